package com.kaopiz.kprogresshud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for the KProgressHUD library as app.util.LoadingDialog calls it: a plain dialog with a
 * spinner and a label.
 */
public final class KProgressHUD {
    public enum Style { SPIN_INDETERMINATE }

    private final Context context;
    private final HudDialog dialog;

    public KProgressHUD(Context context) {
        this.context = context;
        dialog = new HudDialog(context);
    }

    /** The only style is a spinner. */
    public KProgressHUD setStyle(Style style) {
        return this;
    }

    /** This plain spinner has no speed to set. */
    public KProgressHUD setAnimationSpeed(int scale) {
        return this;
    }

    public KProgressHUD setLabel(String label) {
        dialog.label = label;
        return this;
    }

    public KProgressHUD setCancellable(boolean isCancellable) {
        dialog.setCancelable(isCancellable);
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /** Does nothing while the dialog is already showing. */
    public KProgressHUD show() {
        if (!isShowing()) {
            dialog.show();
        }
        return this;
    }

    /** Dismisses the dialog unless its Activity is finishing. */
    public void dismiss() {
        if (!((Activity) context).isFinishing() && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private static final class HudDialog extends Dialog {
        String label;

        HudDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout box = new LinearLayout(getContext());
            box.setOrientation(LinearLayout.VERTICAL);
            box.setPadding(48, 48, 48, 48);
            box.addView(new ProgressBar(getContext()));
            TextView text = new TextView(getContext());
            text.setText(label);
            box.addView(text);
            setContentView(box);
        }
    }
}
