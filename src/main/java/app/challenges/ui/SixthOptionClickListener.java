/*
 * Calls resetOptions, then applyThirdAction. An exception from applyThirdAction is printed and
 * dropped, but one from resetOptions propagates to the caller.
 */
package app.challenges.ui;

import android.view.View;

public final class SixthOptionClickListener implements View.OnClickListener {
    public final EditProfileFragment fragment;

    @Override
    public final void onClick(View view) {
        fragment.resetOptions();
        try {
            fragment.applyThirdAction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SixthOptionClickListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }
}
