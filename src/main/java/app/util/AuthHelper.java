/*
 * Combines FirebaseAuth state with the userid, device_token and email entries of the "StepUp"
 * preferences file to decide sign-in. It can also end both the Firebase and Google sessions and
 * wipe that file, after which isSignedIn returns false. Both methods print exceptions instead of
 * throwing them.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.elverel.stepcount.R;
import com.shashank.sony.fancytoastlib.FancyToast;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AuthHelper {
    /**
     * Returns true if the User is SignedIn, false otherwise.
     */
    public final boolean isSignedIn() {
        // Any exception outside the inner catches, such as one from FirebaseAuth.getInstance,
        // reaches the outer catch and yields false.
        try {
            boolean signedIn;
            boolean result = false;
            // The flag starts true only when Firebase has a current user, and each later check can
            // only clear it.
            signedIn = FirebaseAuth.getInstance().getCurrentUser() != null;
            Context context = this.context;
            Intrinsics.checkNotNullParameter(context, "mContext");
            // Mode 0 is Context.MODE_PRIVATE, and the same file is reopened before each of the
            // three reads.
            SharedPreferences sharedPreferences = context.getSharedPreferences("StepUp", 0);
            Intrinsics.checkNotNullExpressionValue(sharedPreferences, "mContext.getSharedPreferences(Utils.PREF_NAME, Context.MODE_PRIVATE)");
            Intrinsics.checkNotNullExpressionValue(sharedPreferences.edit(), "pref.edit()");
            String string;
            try {
                string = sharedPreferences.getString("userid", "");
            } catch (Exception e) {
                e.printStackTrace();
                string = "";
            }
            // An empty or missing userid (the default "") clears the flag. The non-short-circuit &
            // still lets all three entries be read.
            signedIn = signedIn & (!StringsKt.equals(string, "", false));
            context = this.context;
            Intrinsics.checkNotNullParameter(context, "mContext");
            sharedPreferences = context.getSharedPreferences("StepUp", 0);
            Intrinsics.checkNotNullExpressionValue(sharedPreferences, "mContext.getSharedPreferences(Utils.PREF_NAME, Context.MODE_PRIVATE)");
            Intrinsics.checkNotNullExpressionValue(sharedPreferences.edit(), "pref.edit()");
            try {
                string = sharedPreferences.getString("device_token", "");
            } catch (Exception e) {
                e.printStackTrace();
                string = "";
            }
            signedIn &= !StringsKt.equals(string, "", false);
            context = this.context;
            Intrinsics.checkNotNullParameter(context, "mContext");
            sharedPreferences = context.getSharedPreferences("StepUp", 0);
            Intrinsics.checkNotNullExpressionValue(sharedPreferences, "mContext.getSharedPreferences(Utils.PREF_NAME, Context.MODE_PRIVATE)");
            Intrinsics.checkNotNullExpressionValue(sharedPreferences.edit(), "pref.edit()");
            try {
                string = sharedPreferences.getString("email", "");
            } catch (Exception e) {
                e.printStackTrace();
                string = "";
            }
            // Example: a Firebase user, userid "u1" and device_token "t1" but an empty email gives
            // false, because all four conditions must hold.
            if (signedIn && !StringsKt.equals(string, "", false)) {
                result = true;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Signs out of Firebase and Google and clears the stored preferences.
     *
     * @param showMessage 0 to show a confirmation toast after signing out.
     */
    public final void signOut(int showMessage) {
        // If Firebase sign-out or the Google client setup throws, the outer catch skips the
        // preference clearing and the toast.
        try {
            FirebaseAuth.getInstance().signOut();
            GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
            builder.requestIdToken(this.context.getResources().getString(R.string.client_id));
            builder.requestEmail();
            GoogleSignInOptions options = builder.build();
            // The Google signOut returns a Task that is not awaited, so that session may still be
            // ending when this method returns.
            GoogleSignIn.getClient(this.context, options).signOut();
            Context context = this.context;
            Intrinsics.checkNotNullParameter(context, "mContext");
            SharedPreferences sharedPreferences = context.getSharedPreferences("StepUp", 0);
            Intrinsics.checkNotNullExpressionValue(sharedPreferences, "mContext.getSharedPreferences(Utils.PREF_NAME, Context.MODE_PRIVATE)");
            SharedPreferences.Editor edit = sharedPreferences.edit();
            Intrinsics.checkNotNullExpressionValue(edit, "pref.edit()");
            try {
                // clear wipes every key in "StepUp", including the Step and days counts StepPrefs
                // keeps there, so they read back as 0. apply writes to disk asynchronously, but
                // readers see the cleared values at once.
                edit.clear().apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any value other than 0 signs out without a toast.
            if (showMessage == 0) {
                context = this.context;
                Intrinsics.checkNotNullParameter(context, "mContext");
                try {
                    FancyToast.makeText(context, "SignOut Success.", 0, 1, false).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Context context;

    /**
     * A null context makes the Kotlin check throw before the field is set.
     */
    public AuthHelper(Context mContext) {
        Intrinsics.checkNotNullParameter(mContext, "mContext");
        this.context = mContext;
    }
}
