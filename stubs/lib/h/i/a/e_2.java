package h.i.a;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for the KProgressHUD library under the names app.util.LoadingDialog calls: a plain dialog
 * with a spinner and a label.
 */
public final class e_2 {
    /** The dialog. */
    public final a a_4;
    /** The context the dialog was made with. */
    public final Context d;
    /** Animation speed (unused by this plain spinner). */
    public int e;
    /** Set when the hud was dismissed. */
    public boolean f;

    public e_2(Context context) {
        d = context;
        a_4 = new a(context);
    }

    /** Sets the style; the only style is a spinner. */
    public e_2 a(b style) {
        return this;
    }

    public enum b { SPIN_INDETERMINATE }

    public static final class a extends Dialog {
        /** The label text. */
        public String t;
        /** The label, made when the dialog is first shown. */
        public TextView r;

        public a(Context context) {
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
            r = new TextView(getContext());
            r.setText(t);
            box.addView(r);
            setContentView(box);
        }
    }
}
