/*
 * Hosts the clean flow at the router link /clean. The query parameters from and to_result_type are
 * injected, and CleanGodPresenter checks storage permission; once it is granted, the activity
 * places a CleanFragment carrying both parameters. The first back press becomes a BackEvent for
 * the fragment's dialog instead of leaving the screen.
 */
package com.file.explorer.clean;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.arch.router.annotation.Link;
import androidx.arch.router.annotation.LinkQuery;
import androidx.arch.router.service.Router;
import androidx.fragment.app.FragmentTransaction;

import com.file.explorer.event.BackEvent;
import com.file.explorer.event.bus.EventBus;
import com.file.explorer.foundation.base.BasicActivity;

@Link("/clean")
public final class CleanGodActivity extends BasicActivity implements CleanGodContract.UI {

    public CleanGodPresenter presenter;
    @LinkQuery("from")
    public String fromParam;
    @LinkQuery("to_result_type")
    public String toResultType;
    /**
     * Never reset here, so only the first press is redirected; every later press goes to the
     * default handling.
     */
    public boolean backPressed = false;

    @Override
    public Object getContextTarget() {
        return this;
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showCleanFragment() {
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        CleanFragment cleanFragment = new CleanFragment();
        Bundle extras = new Bundle();
        extras.putString("from", fromParam);
        extras.putString("to_result_type", toResultType);
        cleanFragment.setArguments(extras);
        fragmentTransaction.replace(android.R.id.content, cleanFragment, CleanFragment.class.getName());
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Always true, so the presenter's fallback permission request runs in quiet mode with code 72.
     */
    @Override
    public boolean hasPermission() {
        return true;
    }

    @Override
    public void close() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        if (!backPressed) {
            EventBus.getDefault().post(new BackEvent(1, null));
            backPressed = true;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreateActivity(@Nullable Bundle savedInstanceState) {
        // Injection must come before start and showAds, which read fromParam and toResultType.
        Router.getDefault().injectQueryData(this);
        Router.getDefault().attachFragmentActivity(this, android.R.id.content, true);
        presenter = new CleanGodPresenter(this);
        presenter.start();
        presenter.showAds(this, fromParam);
    }
}
