package com.adcolony.sdk;

/** Stand-in for AdColony's interstitial listener. */
public abstract class AdColonyInterstitialListener {
    /**
     * Lacks AdColony's onClicked and onLeftApplication callbacks.
     */
    public void onClosed(AdColonyInterstitial ad) {}

    public void onExpiring(AdColonyInterstitial ad) {}

    public void onOpened(AdColonyInterstitial ad) {}

    public abstract void onRequestFilled(AdColonyInterstitial ad);

    public void onRequestNotFilled(AdColonyZone zone) {}
}
