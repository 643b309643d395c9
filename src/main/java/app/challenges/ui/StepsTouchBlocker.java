/*
 * Returns true for every touch, consuming it before the view's own onTouchEvent handling can run.
 */
package app.challenges.ui;

import android.view.MotionEvent;
import android.view.View;

public final class StepsTouchBlocker implements View.OnTouchListener {
    public static final StepsTouchBlocker INSTANCE = new StepsTouchBlocker();

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
