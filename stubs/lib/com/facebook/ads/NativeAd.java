package com.facebook.ads;

import android.content.Context;

/** Stand-in for Audience Network's native ad: every load ends in onError (no fill). */
public class NativeAd implements Ad {
    public NativeAd(Context context, String placementId) {
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadConfig config) {
        // onError fires before loadAd returns; Audience Network fetches an ad first and may call
        // onAdLoaded.
        config.listener.onError(this, AdError.NO_FILL);
    }

    public void destroy() {
    }

    public static final class LoadConfigBuilder {
        private NativeAdListener listener;

        public LoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }

    public static final class LoadConfig {
        final NativeAdListener listener;

        LoadConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }
}
