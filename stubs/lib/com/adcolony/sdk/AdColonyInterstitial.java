package com.adcolony.sdk;

/** Stand-in for an AdColony interstitial; the stand-in never fills, so none is ever made or shown. */
public class AdColonyInterstitial {
    public boolean isExpired() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
