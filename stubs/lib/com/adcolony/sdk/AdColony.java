package com.adcolony.sdk;

import android.app.Activity;

/**
 * Stand-in for the AdColony SDK: configure does nothing, and every interstitial request goes
 * unfilled (the listener's onRequestNotFilled is called).
 */
public final class AdColony {
    public static boolean configure(Activity activity, String appId, String... zoneIds) {
        return true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        listener.onRequestNotFilled(new AdColonyZone());
        return true;
    }
}
