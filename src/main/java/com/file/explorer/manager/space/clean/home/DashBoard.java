/*
 * Hosts the main screen: a tabbed ViewPager whose pages come from DashBoardPageAdapter, opened on
 * page 2. Tab selections are logged as page views. An incoming intent switches to page 2, and any
 * data Uri it carries goes to the Router. On back press it may show an ExitRetainDialog instead of
 * leaving, chosen by how long ago each tool last ran. It registers with the EventBus on creation,
 * unregisters on destroy, and releases the ad services when finishing.
 */
package com.file.explorer.manager.space.clean.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.arch.core.module.SliceComponent;
import androidx.arch.router.annotation.Link;
import androidx.arch.router.annotation.LinkQuery;
import androidx.arch.router.service.Router;
import androidx.viewpager.widget.ViewPager;

import com.amber.lib.ticker.TimeTickerManager;
import com.file.explorer.event.UserInputEvent;
import com.file.explorer.event.bus.EventBus;
import com.file.explorer.event.bus.EventObserver;
import com.file.explorer.foundation.base.BaseRxActivity;
import com.file.explorer.foundation.service.InterstiAdService;
import com.file.explorer.foundation.service.NativeAdService;
import com.file.explorer.foundation.utils.StatisUtils;
import com.file.explorer.manager.space.clean.R;
import com.file.explorer.manager.space.clean.dialog.ExitRetainDialog;
import com.file.explorer.manager.space.clean.rating.RatingDialog;
import com.file.explorer.widget.ViewPagerCompat;
import com.google.android.material.tabs.TabLayout;

import com.file.explorer.foundation.preference.KeyValueStore;

import java.util.Calendar;

@Link("/home")
public final class DashBoard extends BaseRxActivity implements EventObserver<UserInputEvent> {

    public ViewPagerCompat viewPager;
    public DashBoardPageAdapter pageAdapter;
    /**
     * Set from the link's first_open query by injectQueryData; it is only reported as a parameter
     * of the page-2 click event.
     */
    @LinkQuery("first_open")
    public boolean first_open;

    /**
     * Returns TYPE_NONE while isTickReady is false for the last-dialog key; otherwise it checks
     * clean, battery, security, CPU, then boost. A timed tool qualifies once more than 30 minutes
     * (1,800,000 ms) have passed since its stored time; security qualifies if its time is before
     * the end of yesterday. Clean 10 minutes ago and battery 45 minutes ago gives TYPE_BATTERY.
     */
    private int getExitDialogType() {
        long currentTime = System.currentTimeMillis();
        if (!TimeTickerManager.isTickReady(this, "last_exit_dialog_show_time")) {
            return ExitRetainDialog.TYPE_NONE;
        }
        long lastCleanTime = KeyValueStore.get("app").readLong("last_clean_time");
        long lastBatteryTime = KeyValueStore.get("app").readLong("last_battery_time");
        long lastSecurityTime = KeyValueStore.get("app").readLong("last_security_time");
        long lastCpuTime = KeyValueStore.get("app").readLong("last_cpu_time");
        long lastBoostTime = KeyValueStore.get("app").readLong("last_boost_time");
        if (currentTime - lastCleanTime > 30 * 60 * 1000) {
            return ExitRetainDialog.TYPE_CLEAN;
        } else if (currentTime - lastBatteryTime > 30 * 60 * 1000) {
            return ExitRetainDialog.TYPE_BATTERY;
        } else if (isBeforeToday(lastSecurityTime)) {
            return ExitRetainDialog.TYPE_SECURITY;
        } else if (currentTime - lastCpuTime > 30 * 60 * 1000) {
            return ExitRetainDialog.TYPE_CPU;
        } else if (currentTime - lastBoostTime > 30 * 60 * 1000) {
            return ExitRetainDialog.TYPE_BOOST;
        } else {
            return ExitRetainDialog.TYPE_NONE;
        }
    }

    /**
     * Switches to page 2 for any non-null intent, even one without data. It reads viewPager, so it
     * runs only after initComponents has set it.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        viewPager.setCurrentItem(2);
        Uri uri = intent.getData();
        if (uri != null) {
            Router.getDefault().enter(this, uri);
        }
    }

    /**
     * Builds yesterday at 23:59:59 in the default time zone and compares against it. The
     * millisecond field keeps its current value, since this set() call does not touch it.
     */
    private boolean isBeforeToday(long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 23, 59, 59);
        return timeStamp < calendar.getTimeInMillis();
    }

    /**
     * Maps pages 0-4 to event names, and page 2 also logs a click with the first_open flag. Any
     * other position leaves the name null, so isEmpty skips logging.
     */
    private void trackTabPageView(int position) {
        // 执行 switch 语句获取埋点标识
        String analyticsIdentifier = null;
        switch (position) {
            case 0:
                analyticsIdentifier = "setting_tab_pv";
                break;
            case 1:
                analyticsIdentifier = "toolkit_tab_pv";
                break;
            case 2:
                StatisUtils.logEventWithParam(this, "main_page_tab_click", "first_open", String.valueOf(first_open));
                analyticsIdentifier = "main_page_pv";
                break;
            case 3:
                analyticsIdentifier = "connection_tab_pv";
                break;
            case 4:
                analyticsIdentifier = "search_pv";
                break;
            default:
                // 不执行任何操作
                break;
        }

        // 如果 analyticsIdentifier 不为空，进行埋点事件统计
        if (!TextUtils.isEmpty(analyticsIdentifier)) {
            StatisUtils.logEvent(this, analyticsIdentifier);
        }
    }

    @Override
    public void onEvent(UserInputEvent event) {
        if (!isFinishing() && !isDestroyed()) {
            if (false) {
                RatingDialog dialog = new RatingDialog(this);
                dialog.show();
            }
        }
    }

    /**
     * Each ad service is released only if the slice lookup returns one.
     */
    @Override
    public void finish() {
        super.finish();

        NativeAdService nativeAdService = SliceComponent.getDefault().getSlice(NativeAdService.class);
        if (nativeAdService != null) {
            nativeAdService.release();
        }
        InterstiAdService interstiAdService = SliceComponent.getDefault().getSlice(InterstiAdService.class);
        if (interstiAdService != null) {
            interstiAdService.release();
        }
    }

    /**
     * Page 2 is selected without animation before the listener is attached, so the opening page
     * logs no tab view; main_page_pv is logged directly instead. Tab icons are set after
     * setupWithViewPager, because that call creates the tabs from the adapter.
     */
    @Override
    public void initComponents() {
        StatisUtils.logEvent(this, "main_page_pv");
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        pageAdapter = new DashBoardPageAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(2, false);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                trackTabPageView(position);
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        for (int index = 0, count = tabLayout.getTabCount(); index < count; index++) {
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            if (tab != null) {
                tab.setIcon(pageAdapter.getTabIcon(index));
            }
        }

        handleIntent(getIntent());
    }

    /**
     * When a type qualifies, the dialog is shown and the time is stored under
     * last_exit_dialog_show_time; the activity then stays open. Otherwise the default back
     * behaviour runs.
     */
    @Override
    public void onBackPressed() {
        int type = getExitDialogType();
        if (type != ExitRetainDialog.TYPE_NONE) {
            ExitRetainDialog exitRetainDialog = new ExitRetainDialog(this, type);
            exitRetainDialog.show();
            KeyValueStore.get("app").put("last_exit_dialog_show_time", System.currentTimeMillis());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreateActivity(@Nullable Bundle state) {
        super.onCreateActivity(state);
        // Copies link query values such as first_open into this activity's fields.
        Router.getDefault().injectQueryData(DashBoard.this);
        setContentView(R.layout.activity_main);

        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base teardown so no more events reach this activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }
}
