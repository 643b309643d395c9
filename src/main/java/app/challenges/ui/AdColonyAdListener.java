package app.challenges.ui;

import android.content.Context;
import android.hardware.SensorManager;
import android.util.Log;

import app.util.AuthHelper;

import com.elverel.stepcount.R;

import h.a.a.k_2;
import h.a.a.l_2;
import h.a.a.m_2;

import kotlin.jvm.internal.Intrinsics;

public final class AdColonyAdListener extends l_2 {
    public final StepCountFragment fragment;

    @Override
    public void a(k_2 ad) {
        try {
            Log.d("AdcolonyAds", "closed");
            this.fragment.adShowing = false;
            Context context = this.fragment.requireContext();
            Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
            AuthHelper helper = new AuthHelper(context);
            if (helper.isSignedIn()) {
                SensorManager sensorManager = this.fragment.sensorManager;
                Intrinsics.checkNotNull(sensorManager);
                // Delay 0 is SENSOR_DELAY_FASTEST. The listener and sensor must match the ones
                // unregistered when the ad opens.
                sensorManager.registerListener(StepCountFragment.getInstance(), this.fragment.stepSensor, 0);
            }
            String adId = this.fragment.getResources().getString(R.string.adcolony_zone_id);
            l_2 listener = this.fragment.adListener;
            if (listener == null) {
                Intrinsics.throwUninitializedPropertyAccessException("listener");
            }
            h.a.a.b.e(adId, listener, new h.a.a.c());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void e(m_2 zone) {
        Intrinsics.checkNotNullParameter(zone, "zone");
        try {
            Log.d("AdcolonyAds", "notfilled");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void b(k_2 ad) {
        Intrinsics.checkNotNullParameter(ad, "ad");
        try {
            Log.d("AdcolonyAds", "expired");
            String adId = this.fragment.getResources().getString(R.string.adcolony_zone_id);
            l_2 listener = this.fragment.adListener;
            if (listener == null) {
                Intrinsics.throwUninitializedPropertyAccessException("listener");
            }
            h.a.a.b.e(adId, listener, new h.a.a.c());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void c(k_2 ad) {
        Intrinsics.checkNotNullParameter(ad, "ad");
        try {
            Log.d("AdcolonyAds", "opened");
            this.fragment.adShowing = true;
            SensorManager sensorManager = this.fragment.sensorManager;
            Intrinsics.checkNotNull(sensorManager);
            sensorManager.unregisterListener(StepCountFragment.getInstance(), this.fragment.stepSensor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void d(k_2 ad) {
        Intrinsics.checkNotNullParameter(ad, "ad");
        try {
            Log.d("AdcolonyAds", "requestFilled");
            this.fragment.rewardAd = ad;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AdColonyAdListener(StepCountFragment fragment) {
        this.fragment = fragment;
    }
}
