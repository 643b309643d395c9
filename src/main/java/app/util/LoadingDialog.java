package app.util;

import android.content.Context;

import com.kaopiz.kprogresshud.KProgressHUD;

import kotlin.jvm.internal.Intrinsics;

/**
 * [Loading Dialog][KProgressHUD] with the label `Please Wait`.
 */
public final class LoadingDialog {
    public Context context;
    public KProgressHUD progressDialog;
    /**
     * The hud's context is cast to Activity without a check, so it must be an Activity.
     * Nothing is dismissed once the Activity is finishing.
     */
    public final void dismiss() {
        this.progressDialog.dismiss();
    }

    /**
     * Does nothing while the dialog is already showing, so repeated calls are harmless.
     */
    public final void show() {
        this.progressDialog.show();
    }

    /**
     * Pass an Activity, because dismiss() casts this context.
     */
    public LoadingDialog(Context mContext) {
        Intrinsics.checkNotNullParameter(mContext, "mContext");
        context = mContext;
        // Back presses cannot close it; only dismiss() does.
        progressDialog = new KProgressHUD(mContext)
                .setAnimationSpeed(2)
                .setLabel("Please Wait")
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false);
    }
}
