/*
 * Stand-in for the Facebook Audience Network ad SDK: an ad service, so it is not rebuilt here nor
 * taken from Maven Central. No ad ever loads, so isAdLoaded() is false and no listener is called.
 * See the README.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeBannerAdView {
    public enum Type {
        HEIGHT_120
    }

    public static View render(Context context, NativeBannerAd nativeBannerAd, Type type) {
        // Blank view, not the rendered ad.
        return new View(context);
    }
}
