package com.file.explorer.manager.space.clean.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.app.components.Resource;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.file.explorer.foundation.base.BasicFragment;
import com.file.explorer.manager.space.clean.R;

/**
 * Home tabs in the order DashBoard's trackTabPageView names them: settings, toolkit, main page,
 * connection, search.
 */
public final class DashBoardPageAdapter extends FragmentPagerAdapter {

    private static final int[] TITLES = {R.string.app_tab_settings, R.string.app_tab_toolkit,
            R.string.app_tab_main_page, R.string.app_fragment_connection, R.string.app_tab_search};
    private static final int[] ICONS = {R.drawable.ic_tab_settings, R.drawable.ic_tab_toolkit,
            R.drawable.ic_tab_main_page, R.drawable.ic_tab_connection, R.drawable.ic_tab_search};

    public DashBoardPageAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return CardPageFragment.newInstance(CardPageFragment.PAGE_TOOLKIT);
            case 2:
                return CardPageFragment.newInstance(CardPageFragment.PAGE_MAIN);
            case 3:
                return new ConnectionFragment();
            default:
                // Settings and search belong to the wider file manager, which this app does not hold.
                return new EmptyPageFragment();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Resource.getString(TITLES[position]);
    }

    public int getTabIcon(int position) {
        return ICONS[position];
    }

    /**
     * A page with nothing to offer here: the foundation's empty state.
     */
    public static final class EmptyPageFragment extends BasicFragment {

        @Override
        public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {
            return new FrameLayout(activity);
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle state) {
            super.onViewCreated(view, state);
            showEmpty();
        }
    }
}
