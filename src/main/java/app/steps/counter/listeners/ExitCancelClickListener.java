/*
 * Closes the exit dialog when its cancel button is pressed, leaving the activity running.
 */
package app.steps.counter.listeners;

import android.content.DialogInterface;

/** Exit dialog's "No": only closes the dialog. */
public final class ExitCancelClickListener implements DialogInterface.OnClickListener {
    /**
     * A single shared instance is enough because the listener holds no state.
     */
    public static final ExitCancelClickListener INSTANCE = new ExitCancelClickListener();

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
