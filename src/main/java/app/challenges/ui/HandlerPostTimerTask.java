/*
 * Runs on the Timer's thread and only posts the runnable to the handler, so the runnable runs on
 * the handler's looper thread.
 */
package app.challenges.ui;

import android.os.Handler;

import java.util.TimerTask;

public final class HandlerPostTimerTask extends TimerTask {
    public final Handler handler;
    public final Runnable runnable;

    @Override
    public void run() {
        this.handler.post(this.runnable);
    }

    public HandlerPostTimerTask(Handler handler, Runnable runnable) {
        this.handler = handler;
        this.runnable = runnable;
    }
}
