package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

/**
 * Stores the step count and the day count in shared preferences.
 */
public final class StepPrefs {
    /**
     * Shares the "StepUp" file with AuthHelper, whose signOut clears both counts.
     */
    public Context context;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    public final int getSteps() {
        int i = 0;
        try {
            // A missing key or a failed read returns 0.
            i = this.preferences.getInt("Step", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    public final int getDays() {
        int i = 0;
        try {
            i = this.preferences.getInt("days", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Stores [n] as the step count and commits it.
     *
     * @param n The value to set to
     */
    public final void setSteps(int n) {
        try {
            this.editor.putInt("Step", n);
            // commit() writes synchronously; its boolean result is ignored, and exceptions are
            // only printed.
            this.editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores [n] as the day count and commits it.
     *
     * @param n The value to set to
     */
    public final void setDays(int n) {
        try {
            this.editor.putInt("days", n);
            this.editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One editor is created here and reused by both setters.
     */
    public StepPrefs(Context mContext) {
        Intrinsics.checkNotNullParameter(mContext, "mContext");
        this.context = mContext;
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("StepUp", 0);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "mContext.getSharedPreferences(Utils.PREF_NAME, Context.MODE_PRIVATE)");
        this.preferences = sharedPreferences;
        SharedPreferences.Editor edit = sharedPreferences.edit();
        Intrinsics.checkNotNullExpressionValue(edit, "pref.edit()");
        this.editor = edit;
    }
}
