/*
 * Calls resetOptions, then applyFirstAction. An exception from applyFirstAction is printed and
 * dropped, but one from resetOptions propagates to the caller.
 */
package app.challenges.ui;

import android.view.View;

public final class FirstOptionClickListener implements View.OnClickListener {
    public final EditProfileFragment fragment;

    @Override
    public final void onClick(View view) {
        fragment.resetOptions();
        try {
            fragment.applyFirstAction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FirstOptionClickListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }
}
