/*
 * Splits the toolkit screen into a UI side, implemented by the activity, and a Presenter. The
 * presenter pulls the activity, toolbar, fragments and names through UI getters. The UI calls the
 * presenter to load tasks, pause or resume the pending result, and recolor the toolbar.
 */
package com.file.explorer.manager.space.clean.card.master;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.file.explorer.manager.space.clean.card.ToolkitConfimFragment;

public interface ToolkitMasterContract {


    interface UI {
        AppCompatActivity getActivity();

        String getFromSource();

        String getPageTitle();

        Fragment getContentFragment();

        Toolbar getToolbar();

        ToolkitConfimFragment getConfirmFragment();

        String getFunctionName();
    }


    interface Presenter {

        void setDarkTheme(boolean dark);

        /**
         * loadTasks sets the start time and the pending result that cancelPending and
         * scheduleResult later act on, so it has to run first.
         */
        void loadTasks(Context context,String resultType);

        void cancelPending();

        void scheduleResult();

        void initToolbar();


    }

}
