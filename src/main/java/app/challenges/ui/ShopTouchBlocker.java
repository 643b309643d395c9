/*
 * Consumes every touch event by returning true, so the view's own onTouchEvent handling never
 * runs.
 */
package app.challenges.ui;

import android.view.MotionEvent;
import android.view.View;

public final class ShopTouchBlocker implements View.OnTouchListener {
    public static final ShopTouchBlocker INSTANCE = new ShopTouchBlocker();

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
