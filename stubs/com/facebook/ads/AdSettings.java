/*
 * Stand-in for the Facebook Audience Network ad SDK, which no package registry serves: an ad
 * service that is not rebuilt here. No ad ever loads, so isAdLoaded() is false and no listener is
 * called. See the README.
 */
package com.facebook.ads;

public class AdSettings {
    public static void addTestDevice(String deviceHash) {
    }
}
