package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** Stand-in for Audience Network's native ad renderer: an empty view (no ad ever loads). */
public final class NativeAdView {
    public static View render(Context context, NativeAd nativeAd) {
        return new View(context);
    }
}
