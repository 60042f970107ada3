/*
 * Stand-in for the Facebook Audience Network ad SDK: an ad service, so it is not rebuilt here nor
 * taken from Maven Central. No ad ever loads, so isAdLoaded() is false and no listener is called.
 * See the README.
 */
package com.facebook.ads;

/** What the app calls on every ad: a load request that never brings an ad. */
public abstract class LoadableAd<L extends AdListener> implements Ad {
    public LoadConfigBuilder<L> buildLoadAdConfig() {
        return new LoadConfigBuilder<L>();
    }

    public void loadAd() {
    }

    public void loadAd(LoadConfig config) {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public static class LoadConfigBuilder<L> {
        /**
         * The listener is dropped here, while the real builder keeps it for load callbacks.
         */
        public LoadConfigBuilder<L> withAdListener(L listener) {
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig();
        }
    }

    public static class LoadConfig {
    }
}
