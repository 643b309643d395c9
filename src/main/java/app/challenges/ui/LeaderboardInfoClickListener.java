/*
 * On each click, builds and shows a new title-less dialog in BottomSheetDialogTheme with the
 * leaderboard info layout.
 */
package app.challenges.ui;

import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.elverel.stepcount.R;

public final class LeaderboardInfoClickListener implements View.OnClickListener {
    public final LeaderboardFragment fragment;

    @Override
    public final void onClick(View it) {
        try {
            // requireContext throws when the fragment is not attached to a context, and the catch
            // then prints it so no dialog appears.
            Dialog leaderboardInfoDialog = new Dialog(fragment.requireContext(), R.style.BottomSheetDialogTheme);
            // This must be requested before setContentView.
            leaderboardInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            leaderboardInfoDialog.setContentView(R.layout.leaderboard_info_layout);
            leaderboardInfoDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public LeaderboardInfoClickListener(LeaderboardFragment fragment) {
        this.fragment = fragment;
    }
}
