/*
 * Consumes every touch event by returning true, so the attached view never handles touches itself.
 */
package app.challenges.ui;

import android.view.MotionEvent;
import android.view.View;

public final class HelpTouchBlocker implements View.OnTouchListener {
    public static final HelpTouchBlocker INSTANCE = new HelpTouchBlocker();

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
