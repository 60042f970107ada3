/*
 * Stand-in for the Facebook Audience Network ad SDK: an ad service, so it is not rebuilt here nor
 * taken from Maven Central. No ad ever loads, so isAdLoaded() is false and no listener is called.
 * See the README.
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
