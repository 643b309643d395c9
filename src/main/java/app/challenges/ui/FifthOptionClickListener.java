/*
 * Calls resetOptions, then applySecondAction. An exception from applySecondAction is printed and
 * dropped, but one from resetOptions propagates to the caller.
 */
package app.challenges.ui;

import android.view.View;

public final class FifthOptionClickListener implements View.OnClickListener {
    public final EditProfileFragment fragment;

    @Override
    public final void onClick(View view) {
        fragment.resetOptions();
        try {
            fragment.applySecondAction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FifthOptionClickListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }
}
