package com.ixterio.matchgame;

import android.app.Dialog;
import android.view.View;
import android.widget.RatingBar;

import com.ixterio.matchgame.util.Utilities;

/**
 * Asks for a rating when due: 4 or 5 stars open the store page, fewer the feedback dialog.
 */
public class MyRatingDialog {

    static void showRatingDialogIfNeeded(final BaseActivity activity, boolean force) {
        Utilities.ReviewHolder review = Utilities.getAppReviewData(activity);
        // the quit dialog's rule: not rated yet and started often enough
        if (!force && (review.rated || review.runCnt < MainActivity.RATE_TRIGGER)) return;

        final Dialog dialog = new Dialog(activity, R.style.myDialogTheme);
        dialog.setContentView(R.layout.my_rating_dlg);
        final RatingBar ratingBar = dialog.findViewById(R.id.ratingDlgBar);
        dialog.findViewById(R.id.ratingDlgButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (ratingBar.getRating() >= 4) {
                    Utilities.storeRated(activity);
                    MainActivity.startMarketPage(activity, activity.getPackageName());
                } else {
                    new MyFeedbackDialog(activity);
                }
            }
        });
        dialog.setOwnerActivity(activity);
        dialog.show();
    }
}
