/*
 * Drives the DashBoard home screen. It opens on the middle of five tabs, and selecting a tab logs
 * a page-view event under the "StatisUtils" tag. Cards found by their text start routed
 * activities, and a data URI relaunches its route with the query copied into extras. Back presses
 * show an ExitRetainDialog whose type follows which functions have gone unused. A
 * "last_exit_dialog_show_time" stamp gates the prompt; once it is stamped, or when no function is
 * left, back finishes at once. The texts helper both reads a page and clicks cards, so one walk of
 * the view tree serves both.
 */
package com.file.explorer.manager.space.clean.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.file.explorer.foundation.preference.KeyValueStore;
import com.file.explorer.manager.space.clean.R;
import com.file.explorer.manager.space.clean.dialog.ExitRetainDialog;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashBoardTest {

    private static DashBoard launch(Intent intent) {
        DashBoard home = Robolectric.buildActivity(DashBoard.class, intent).setup().get();
        // Idling after setup runs work posted during start, such as attaching pager pages.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Texts of the shown TextViews under view, in tree order; clicks the one named click. */
    private static List<String> texts(View view, String click) {
        List<String> texts = new ArrayList<>();
        // Only shown TextViews count. Each is added first, so texts.get(0) is this view's own
        // text, and a match clicks its parent card rather than the text.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
            View card = (View) view.getParent();
            if (texts.get(0).equals(click)) card.performClick();
        }
        // A TextView is not a ViewGroup, so the walk stops at it; children of hidden groups are
        // not shown, so they add nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i), click));
        }
        return texts;
    }

    private static View page(DashBoard home, int position) {
        // This is the tag FragmentPagerAdapter gives its pages: "android:switcher:" plus the pager
        // id and the position.
        return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position).getView();
    }

    private static Intent routed(DashBoard home, String target) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(target, intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void homeOpensOnMainPageWithFiveTabsThatLogTheirPages() {
        DashBoard home = launch(null);
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        // Index 2 is "Home" in the titles below.
        assertEquals(2, home.viewPager.getCurrentItem());
        String[] titles = {"Settings", "Toolkit", "Home", "Connection", "Search"};
        String[] events = {"setting_tab_pv", "toolkit_tab_pv", "main_page_pv", "connection_tab_pv", "search_pv"};
        List<List<String>> pages = List.of(List.of("Nothing here"), List.of("Toolkit", "Phone Boost", "Battery Saver", "CPU Cooler"),
                List.of("Home", "Junk Clean"), List.of("Connection", "Wi-Fi Share", "Transfer to PC", "Connections"), List.of("Nothing here"));
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText());
            assertNotNull(tabs.getTabAt(i).getIcon());
            ShadowLog.clear();
            tabs.getTabAt(i).select();
            shadowOf(Looper.getMainLooper()).idle();
            // On Home the page-view event is the second entry logged; on the other tabs it is the
            // first.
            assertEquals(events[i], ShadowLog.getLogsForTag("StatisUtils").get(i == 2 ? 1 : 0).msg);
            assertEquals(pages.get(i), texts(page(home, i), null));
        }
        tabs.getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        // "Transfer to PC" starts nothing, while "Wi-Fi Share" routes to its activity.
        texts(page(home, 3), "Transfer to PC");
        assertNull(shadowOf(home).getNextStartedActivity());
        texts(page(home, 3), "Wi-Fi Share");
        routed(home, "com.file.explorer.transfer.WifiShareActivity");
    }

    @Test
    public void toolkitAndMainPageCardsOpenTheirFeatures() {
        DashBoard home = launch(null);
        texts(page(home, 2), "Junk Clean");
        // The Junk Clean card opens CleanGodActivity with "from" set to "home_cleanup".
        assertEquals("home_cleanup", routed(home, "com.file.explorer.clean.CleanGodActivity").getStringExtra("from"));
        texts(page(home, 1), "CPU Cooler");
        Intent cpu = routed(home, "com.file.explorer.manager.space.clean.card.master.ToolkitMasterActivity");
        assertEquals("CPUCOOL", cpu.getStringExtra("function"));
        assertEquals("CPU Cooler", cpu.getStringExtra("title"));
        assertEquals("toolkit", cpu.getStringExtra("from"));
        assertEquals("inapp", cpu.getStringExtra("to_result_type"));
    }

    @Test
    public void dataUriOpensItsRouteWithTheQueryInjected() {
        DashBoard home = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("app:///home?first_open=true")));
        assertFalse(home.first_open);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals("true", next.getStringExtra("first_open"));
        assertTrue(launch(next).first_open);
    }

    @Test
    public void backShowsExitPromptWithItsFigureOnceThenLeaves() {
        // 3L << 20 is 3,145,728 bytes, which the message shows as "3.0 MB".
        KeyValueStore.get("clean").put("clean_cache_size", 3L << 20);
        DashBoard home = launch(null);
        home.onBackPressed();
        ExitRetainDialog dialog = (ExitRetainDialog) ShadowDialog.getLatestDialog();
        assertEquals(ExitRetainDialog.TYPE_CLEAN, dialog.type);
        assertEquals("3.0 MB of junk files found. Clean them before you leave?", dialog.messageView.getText().toString());
        assertEquals("Clean", dialog.actionButton.getText().toString());
        // Cancel finishes the home screen instead of only closing the dialog.
        dialog.cancelButton.performClick();
        assertTrue(home.isFinishing());

        // The prompt's stamp shuts the gate: the next back leaves at once.
        home = launch(null);
        home.onBackPressed();
        // The latest dialog is still the first one, so the second back made none.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(home.isFinishing());
    }

    @Test
    public void exitTypesFollowTheirOrderAndActionsRouteThem() {
        KeyValueStore app = KeyValueStore.get("app");
        app.put("first_open_time", System.currentTimeMillis());
        DashBoard home = launch(null);
        // Keys and types share an index in the order the prompt moves through: clean, battery,
        // security, cpu, boost.
        String[] keys = {"last_clean_time", "last_battery_time", "last_security_time", "last_cpu_time", "last_boost_time"};
        int[] types = {ExitRetainDialog.TYPE_CLEAN, ExitRetainDialog.TYPE_BATTERY, ExitRetainDialog.TYPE_SECURITY,
                ExitRetainDialog.TYPE_CPU, ExitRetainDialog.TYPE_BOOST};
        // An empty entry means that type's message is not checked.
        String[] plain = {"Clean junk files before you leave?", "", "Scan your phone for security risks?", "", ""};
        for (int i = 0; i < 5; i++) {
            // Clearing the stamp each round reopens the gate.
            app.put("last_exit_dialog_show_time", 0L);
            home.onBackPressed();
            ExitRetainDialog dialog = (ExitRetainDialog) ShadowDialog.getLatestDialog();
            assertEquals(types[i], dialog.type);
            if (!plain[i].isEmpty()) assertEquals(plain[i], dialog.messageView.getText().toString());
            dialog.actionButton.performClick();
            assertFalse(dialog.isShowing());
            // Security is not held here: the router logs it and opens nothing.
            Intent started = shadowOf(home).getNextStartedActivity();
            if (i == 2) assertNull(started);
            // Stamping this function as used moves the next prompt to the next type.
            app.put(keys[i], System.currentTimeMillis());
        }
        assertFalse(home.isFinishing());
        app.put("last_exit_dialog_show_time", 0L);
        // With the gate open but all five functions stamped, no prompt is left and back finishes
        // the screen.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
