/*
 * Consumes every touch by returning true, so the attached view's onTouchEvent handling never runs.
 */
package app.challenges.ui;

import android.view.MotionEvent;
import android.view.View;

public final class HomeTouchBlocker implements View.OnTouchListener {
    public static final HomeTouchBlocker INSTANCE = new HomeTouchBlocker();

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
