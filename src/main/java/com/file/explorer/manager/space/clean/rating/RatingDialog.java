/*
 * Shows a star-rating dialog that turns the user's pick into either a store-rating redirect or a
 * feedback flow. onCreate inflates the layout, binds the bar, description, action button and
 * header image, and registers this object as the listener for both rating changes and clicks.
 * onRatingChanged snaps each user drag to a whole star and swaps the text, header art and button
 * background to match. onClick reads the bar at submit time: five stars go to the store, one to
 * four go to feedback, and zero does nothing. The submitted flag lets callers learn after
 * dismissal whether a submit was sent.
 */
package com.file.explorer.manager.space.clean.rating;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.amber.lib.tools.ToolUtils;
import com.file.explorer.foundation.utils.Utils;
import com.file.explorer.manager.space.clean.R;

public class RatingDialog extends Dialog implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {
    public Context context;

    public RatingBar ratingBar;
    public TextView ratingDesc, actionButton;
    public ImageView headerBgView;
    /**
     * Set only by a submit with a nonzero rating; closing the dialog any other way leaves it
     * false.
     */
    public boolean submitted = false;

    public RatingDialog(@NonNull Context context) {
        super(context, R.style.BaseDialog);
        this.context = context;
    }

    public String getStringById(@StringRes int id) {
        return getContext().getResources().getString(id);
    }

    public boolean isSubmitted() {
        return submitted;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_evaluation_action) {
            float rating = ratingBar.getRating();
            // Zero stars means nothing was picked yet, so the tap is ignored and the dialog stays
            // open.
            if (rating == 0f) return;
            submitted = true;
            // Only an exact five goes to the store; because onRatingChanged snaps user input to
            // whole stars, ratings 1 through 4 all take the feedback path with the rating passed
            // along.
            if (rating == 5f)
                Utils.openStoreRating(getContext());
            else Utils.openFeedback(getContext(), ratingBar.getRating(), true);
            dismiss();
        } else if (view.getId() == R.id.dialog_close) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rating);

        ratingBar = findViewById(R.id.ratingBarView);
        ratingDesc = findViewById(R.id.tv_rating_des);
        actionButton = findViewById(R.id.tv_evaluation_action);
        headerBgView = findViewById(R.id.headerBgView);

        ratingBar.setOnRatingBarChangeListener(this);

        actionButton.setOnClickListener(this);
        findViewById(R.id.dialog_close).setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        // Widens the window to the full screen width; the transparent inset background set below
        // then keeps the content away from the screen edges.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
        GradientDrawable background = new GradientDrawable();//长方形
        background.setColor(Color.TRANSPARENT);
        int padding = ToolUtils.dpToPx(context, 20);
        // InsetDrawable pads the transparent shape by the same amount on all four sides, so the
        // dialog body sits 20 units in from every edge of the window.
        InsetDrawable insetDrawable = new InsetDrawable(background, padding);
        getWindow().setBackgroundDrawable(insetDrawable);
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // The setRating call below fires this listener again with fromUser false, which is
        // ignored, so snapping does not loop.
        if (fromUser) {

            // Rounds half up to a whole star: 3.5 becomes 4, while 3.4 becomes 3.
            int value = (int) (rating + 0.5f);
            ratingBar.setRating(value);

            // Enabling and the branch below test the raw rating, while the text and image buckets
            // use the rounded value; a rounded value of 0 still lands in the first bucket.
            actionButton.setEnabled(rating != 0.0f);
            if (rating == 0.0f) {

                actionButton.setBackgroundResource(R.drawable.bg_rating_unselected);

            } else {
                actionButton.setBackgroundResource(R.drawable.bg_rating_selected);

                ratingDesc.setVisibility(View.VISIBLE);

                String desc;
                // Each whole star count picks its own text and header image: 0 and 1 share the
                // first pair, 2, 3 and 4 each get their own, and 5 falls to the else.
                if (value >= 0 && value < 2) {
                    desc = getStringById(R.string.app_feed_star_1);
                    headerBgView.setImageResource(R.drawable.ic_feed_star_1);
                } else if (value >= 2 && value < 3) {
                    desc = getStringById(R.string.app_feed_star_2);
                    headerBgView.setImageResource(R.drawable.ic_feed_star_2);
                } else if (value >= 3 && value < 4) {
                    desc = getStringById(R.string.app_feed_star_3);
                    headerBgView.setImageResource(R.drawable.ic_feed_star_3);
                } else if (value >= 4 && value < 5) {
                    desc = getStringById(R.string.app_feed_star_4);
                    headerBgView.setImageResource(R.drawable.ic_feed_star_4);
                } else {
                    desc = getStringById(R.string.app_feed_star_5);
                    headerBgView.setImageResource(R.drawable.ic_feed_star_5);
                }
                ratingDesc.setText(desc);
                actionButton.setBackgroundResource(R.drawable.bg_rating_selected);
            }
        }
    }
}
