/*
 * On each click, builds and shows a new title-less dialog in BottomSheetDialogTheme with the
 * challenges info layout.
 */
package app.challenges.ui;

import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.elverel.stepcount.R;

public final class ChallengesInfoClickListener implements View.OnClickListener {
    public final ChallengesFragment fragment;

    @Override
    public final void onClick(View it) {
        try {
            // requireContext throws when the fragment is not attached to a context, and the catch
            // then prints it so no dialog appears.
            Dialog challengesInfoDialog = new Dialog(fragment.requireContext(), R.style.BottomSheetDialogTheme);
            // This must be requested before setContentView.
            challengesInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            challengesInfoDialog.setContentView(R.layout.challenges_info_layout);
            challengesInfoDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ChallengesInfoClickListener(ChallengesFragment fragment) {
        this.fragment = fragment;
    }
}
