package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import h.i.a.e_2;

import kotlin.jvm.internal.Intrinsics;

/**
 * [Loading Dialog][e_2] with the label `Please Wait`.
 */
public final class LoadingDialog {
    public Context context;
    public e_2 progressDialog;
    /**
     * The hud's context is cast to Activity without a check, so it must be an Activity.
     */
    public final void dismiss() {
        e_2 kProgressHUD = this.progressDialog;
        kProgressHUD.f = true;
        Context hudContext = kProgressHUD.d;
        // Nothing is dismissed once the Activity is finishing.
        if (!(hudContext == null || ((Activity) hudContext).isFinishing())) {
            Dialog dialog = kProgressHUD.a_4;
            if (dialog != null && dialog.isShowing()) {
                kProgressHUD.a_4.dismiss();
            }
        }
    }

    /**
     * Does nothing while the dialog is already showing, so repeated calls are harmless.
     */
    public final void show() {
        e_2 kProgressHUD = this.progressDialog;
        Dialog dialog = kProgressHUD.a_4;
        boolean showing = false;
        if (dialog != null) {
            showing = dialog.isShowing();
        }
        if (!showing) {
            kProgressHUD.f = false;
            kProgressHUD.a_4.show();
        }
    }

    /**
     * Pass an Activity, because dismiss() casts this context.
     */
    public LoadingDialog(Context mContext) {
        Intrinsics.checkNotNullParameter(mContext, "mContext");
        context = mContext;
        // Animation speed 2, spinner style, "Please Wait" label, not cancellable
        e_2 hud = new e_2(mContext);
        hud.e = 2;
        e_2.a dialog = hud.a_4;
        dialog.t = "Please Wait";
        TextView label = dialog.r;
        if (label != null) {
            label.setText("Please Wait");
            dialog.r.setVisibility(0);
        }
        hud.a(e_2.b.SPIN_INDETERMINATE);
        // Back presses cannot close it; only dismiss() does.
        hud.a_4.setCancelable(false);
        hud.a_4.setOnCancelListener(null);
        Intrinsics.checkNotNullExpressionValue(hud, "KProgressHUD(mContext)\n            .setAnimationSpeed(2)\n            .setLabel(\"Please Wait\")\n            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)\n            .setCancellable(false)");
        progressDialog = hud;
    }
}
