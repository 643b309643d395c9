/*
 * Keeps a StepCountFragment's ad state and step-sensor listener in step with an AdColony
 * interstitial's lifecycle. A filled request stores the ad in the fragment's rewardAd. Opening the
 * ad sets adShowing and unregisters the step listener. Closing clears adShowing, re-registers the
 * listener for signed-in users and requests the next ad, and expiry also requests one. Each
 * callback prints and swallows exceptions raised inside its try block.
 */
package app.challenges.ui;

import android.content.Context;
import android.hardware.SensorManager;
import android.util.Log;

import app.util.AuthHelper;

import com.elverel.stepcount.R;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;

import kotlin.jvm.internal.Intrinsics;

public final class AdColonyAdListener extends AdColonyInterstitialListener {
    public final StepCountFragment fragment;

    /**
     * Closing runs its steps in order, and an exception at any step, such as a null sensor
     * manager, skips the rest, including the next ad request.
     */
    @Override
    public void onClosed(AdColonyInterstitial ad) {
        try {
            Log.d("AdcolonyAds", "closed");
            this.fragment.adShowing = false;
            Context context = this.fragment.requireContext();
            AuthHelper helper = new AuthHelper(context);
            // For a signed-out user the step listener stays unregistered after the ad closes, but
            // the next ad is still requested.
            if (helper.isSignedIn()) {
                SensorManager sensorManager = this.fragment.sensorManager;
                Intrinsics.checkNotNull(sensorManager);
                // The listener and sensor must match the ones unregistered when the ad opens.
                sensorManager.registerListener(StepCountFragment.getInstance(), this.fragment.stepSensor, SensorManager.SENSOR_DELAY_FASTEST);
            }
            String adId = this.fragment.getResources().getString(R.string.adcolony_zone_id);
            AdColonyInterstitialListener listener = this.fragment.adListener;
            // throwUninitializedPropertyAccessException always throws, so a null adListener ends
            // in the catch and no new ad is requested.
            if (listener == null) {
                Intrinsics.throwUninitializedPropertyAccessException("listener");
            }
            AdColony.requestInterstitial(adId, listener, new AdColonyAdOptions());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs the failed fill, so rewardAd keeps whatever ad it already held and no retry is
     * made here.
     */
    @Override
    public void onRequestNotFilled(AdColonyZone zone) {
        // These parameter checks sit outside the try, so a null argument throws to the SDK caller
        // instead of being printed.
        Intrinsics.checkNotNullParameter(zone, "zone");
        try {
            Log.d("AdcolonyAds", "notfilled");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onExpiring(AdColonyInterstitial ad) {
        Intrinsics.checkNotNullParameter(ad, "ad");
        try {
            Log.d("AdcolonyAds", "expired");
            // rewardAd still refers to the expiring ad until onRequestFilled overwrites it with
            // the replacement.
            String adId = this.fragment.getResources().getString(R.string.adcolony_zone_id);
            AdColonyInterstitialListener listener = this.fragment.adListener;
            if (listener == null) {
                Intrinsics.throwUninitializedPropertyAccessException("listener");
            }
            AdColony.requestInterstitial(adId, listener, new AdColonyAdOptions());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOpened(AdColonyInterstitial ad) {
        Intrinsics.checkNotNullParameter(ad, "ad");
        try {
            Log.d("AdcolonyAds", "opened");
            // adShowing is set before the sensor step, so it stays true even if unregistering
            // fails.
            this.fragment.adShowing = true;
            SensorManager sensorManager = this.fragment.sensorManager;
            Intrinsics.checkNotNull(sensorManager);
            sensorManager.unregisterListener(StepCountFragment.getInstance(), this.fragment.stepSensor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestFilled(AdColonyInterstitial ad) {
        Intrinsics.checkNotNullParameter(ad, "ad");
        try {
            Log.d("AdcolonyAds", "requestFilled");
            // Each fill replaces the previous reference, so only the latest filled ad is kept.
            this.fragment.rewardAd = ad;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AdColonyAdListener(StepCountFragment fragment) {
        this.fragment = fragment;
    }
}
