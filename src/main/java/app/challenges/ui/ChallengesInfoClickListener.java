package app.challenges.ui;

import android.app.Dialog;
import android.view.View;

import com.elverel.stepcount.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * Each click builds and shows a new challenges info sheet.
 */
public final class ChallengesInfoClickListener implements View.OnClickListener {
    public final ChallengesFragment fragment;

    @Override
    public final void onClick(View it) {
        ChallengesFragment fragment = this.fragment;
        int i = ChallengesFragment.defaultTab;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        try {
            Dialog challengesInfoDialog = new Dialog(fragment.requireContext(), R.style.BottomSheetDialogTheme);
            // Feature 1 is Window.FEATURE_NO_TITLE, and it must be requested before
            // setContentView.
            challengesInfoDialog.requestWindowFeature(1);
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
