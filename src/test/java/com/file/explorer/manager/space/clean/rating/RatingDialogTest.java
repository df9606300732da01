/*
 * Tests RatingDialog inside a fully set up DashBoard host: ratings go in through onRatingChanged
 * flagged as user input, and the tests check rounding to whole stars with its description, and
 * which intent the action button starts for zero, five and fewer stars.
 */
package com.file.explorer.manager.space.clean.rating;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.file.explorer.manager.space.clean.home.DashBoard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RatingDialogTest {

    /**
     * setup() runs the whole lifecycle, giving the dialog a resumed window owner; activities the
     * dialog starts are recorded on this host's shadow.
     */
    private final Activity host = Robolectric.buildActivity(DashBoard.class).setup().get();

    /** Rates as the user's touch would, then taps the action; returns what it opened. */
    private Intent rate(RatingDialog dialog, float stars) {
        dialog.onRatingChanged(dialog.ratingBar, stars, true);
        dialog.actionButton.performClick();
        // Returns null when the tap started nothing.
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void ratingsRoundToWholeStars() {
        RatingDialog dialog = new RatingDialog(host);
        dialog.show();
        // 3.4 rounds down to 3 and 3.5 rounds up to 4, so halves round upward.
        dialog.onRatingChanged(dialog.ratingBar, 3.4f, true);
        assertEquals(3f, dialog.ratingBar.getRating(), 0f);
        assertEquals("It's OK", dialog.ratingDesc.getText().toString());
        dialog.onRatingChanged(dialog.ratingBar, 3.5f, true);
        assertEquals(4f, dialog.ratingBar.getRating(), 0f);
        assertEquals("Good", dialog.ratingDesc.getText().toString());
    }

    @Test
    public void fiveStarsOpenTheStoreFewerOpenFeedbackNoneStaysOpen() {
        RatingDialog dialog = new RatingDialog(host);
        dialog.show();
        // With no stars the action starts nothing and the dialog stays open.
        assertNull(rate(dialog, 0f));
        assertTrue(dialog.isShowing());

        // 4.5 rounds up to 5 stars, which leads to the store page.
        Intent store = rate(dialog, 4.5f);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + host.getPackageName(), store.getDataString());
        assertFalse(dialog.isShowing());

        // A fresh dialog is needed because the store tap dismissed the previous one.
        dialog = new RatingDialog(host);
        dialog.show();
        Intent mail = rate(dialog, 2f);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The feedback body carries the rating as a float, so 2 stars reads "Rating: 2.0".
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Rating: 2.0"));
        assertFalse(dialog.isShowing());
    }
}
