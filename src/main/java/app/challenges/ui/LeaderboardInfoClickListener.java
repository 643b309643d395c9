package app.challenges.ui;

import android.app.Dialog;
import android.view.View;

import com.elverel.stepcount.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * Each click builds and shows a new leaderboard info sheet.
 */
public final class LeaderboardInfoClickListener implements View.OnClickListener {
    public final LeaderboardFragment fragment;

    @Override
    public final void onClick(View it) {
        LeaderboardFragment fragment = this.fragment;
        int i = LeaderboardFragment.defaultTab;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        try {
            Dialog leaderboardInfoDialog = new Dialog(fragment.requireContext(), R.style.BottomSheetDialogTheme);
            // Feature 1 is Window.FEATURE_NO_TITLE, and it must be requested before
            // setContentView.
            leaderboardInfoDialog.requestWindowFeature(1);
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
