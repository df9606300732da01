/*
 * Tests that TrailNodeView turns a path into one text child per segment, keeps the last node
 * selected, reports the prefix path up to a clicked node and moves the selection there, and
 * rebuilds the trail when given a new path.
 */
package com.file.explorer.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrailNodeViewTest {

    /**
     * Exact 2000 by 100 measure and layout give the children their bounds, as a parent would.
     */
    private static void layout(TrailNodeView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 2000, 100);
    }

    @Test
    public void showsSegmentsAndSelectsTheChosenNode() {
        TrailNodeView view = new TrailNodeView(RuntimeEnvironment.getApplication());
        List<String> chosen = new ArrayList<>();
        view.setOnNodeSelectedListener(chosen::add);
        // The leading slash yields no empty node, so this path gives four nodes.
        view.setPath("/storage/emulated/0/Download");
        layout(view);

        assertEquals(4, view.getChildCount());
        String[] names = {"storage", "emulated", "0", "Download"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) view.getChildAt(i)).getText().toString());
        }
        // The last node starts selected.
        assertTrue(view.getChildAt(3).isActivated());

        view.getChildAt(1).performClick();

        // Clicking the second node reports the path up to and including its segment.
        assertEquals("/storage/emulated", chosen.get(0));
        assertTrue(view.getChildAt(1).isActivated());
        assertFalse(view.getChildAt(3).isActivated());
        // The selected path follows the click, not the path last set.
        assertEquals("/storage/emulated", view.getSelectedPath());

        // A new path replaces the trail, selecting its last node again.
        view.setPath("/storage/emulated");
        layout(view);
        assertEquals(2, view.getChildCount());
        assertTrue(view.getChildAt(1).isActivated());
        assertFalse(view.getChildAt(0).isActivated());
    }
}
