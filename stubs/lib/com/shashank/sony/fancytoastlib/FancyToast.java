package com.shashank.sony.fancytoastlib;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the FancyToast library (not served by Maven Central): a plain Toast with the message.
 * Types as the app passes them: 1 success, 3 error.
 */
public final class FancyToast {
    public static Toast makeText(Context context, String message, int duration, int type, boolean androidIcon) {
        return Toast.makeText(context, message, duration);
    }
}
