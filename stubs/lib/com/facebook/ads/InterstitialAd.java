package com.facebook.ads;

import android.content.Context;

/** Stand-in for Audience Network's interstitial: every load ends in onError (no fill). */
public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadConfig config) {
        // Calls onError synchronously inside loadAd, whereas the Audience Network SDK fetches an
        // ad and reports back later.
        config.listener.onError(this, AdError.NO_FILL);
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
    }

    public static final class LoadConfigBuilder {
        private InterstitialAdListener listener;

        public LoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }

    public static final class LoadConfig {
        final InterstitialAdListener listener;

        LoadConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }
}
