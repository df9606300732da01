/*
 * Fragment base that logs every lifecycle callback and wraps the subclass's content view in a
 * state layout, so loading, empty, error and custom views can replace the content. onAttach stores
 * the host activity. The final onCreateView then asks createContentView for the content and
 * createStateLayoutManager for the manager, and wraps one in the other. After that, the show
 * methods drive the stored manager. Subclasses customise the fragment by overriding the two
 * factory methods, wrapWithStateLayout and onClick. Returning null from createStateLayoutManager
 * opts out of state views and makes every show method do nothing.
 */
package com.file.explorer.foundation.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.arch.log.track.LogTracker;
import androidx.arch.ui.state.StateLayoutManager;
import androidx.fragment.app.Fragment;

import com.file.explorer.foundation.R;

public abstract class BasicFragment extends Fragment implements StateLayoutManager.OnStateViewClickListener {

    /**
     * Built from the runtime class, so each subclass logs under its own simple name.
     */
    public final String TAG = getClass().getSimpleName();
    /**
     * Same value as Features.State.CUSTOM; the default builder binds no layout to it.
     */
    public static final int STATE_CUSTOM = 5;
    /**
     * Set in onCreate from getActivity(), so it is null before onCreate and holds the same host
     * object as activity.
     */
    public Context context;
    public AppCompatActivity activity;

    /**
     * Left unassigned when createContentView returns null, and set to null when
     * createStateLayoutManager returns null; every show method checks for null before using it.
     */
    public StateLayoutManager stateLayoutManager;

    public BasicFragment() {
        LogTracker.d(TAG + " construct method be called");
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        LogTracker.d(TAG + " onAttach method be called");
        // The cast requires the host to be an AppCompatActivity; any other host throws
        // ClassCastException here.
        this.activity = (AppCompatActivity) getActivity();
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        LogTracker.d(TAG + " onAttachFragment method be called");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity();

        LogTracker.d(TAG + " onCreate method be called");
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogTracker.d(TAG + " onCreateView method be called");
        View contentView = createContentView(inflater, container, savedInstanceState);
        // A fragment with no UI returns before any state manager is built.
        if (contentView == null) {
            return null;
        }
        stateLayoutManager = createStateLayoutManager();
        // The subclass has opted out of state views, so the content is returned unwrapped.
        if (stateLayoutManager == null) {
            return contentView;
        }
        // Content inflated without a parent has no layout params, so full-size params are given
        // before it goes into the state layout.
        if (contentView.getLayoutParams() == null) {
            contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return wrapWithStateLayout(stateLayoutManager, contentView);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogTracker.d(TAG + " onViewCreated method be called");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogTracker.d(TAG + " onActivityCreated method be called");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogTracker.d(TAG + " onStart method be called");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogTracker.d(TAG + " onResume method be called");
    }


    @Override
    public void onPause() {
        super.onPause();
        LogTracker.d(TAG + " onPause method be called");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogTracker.d(TAG + " onStop method be called");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogTracker.d(TAG + " onDestroy method be called");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogTracker.d(TAG + " onDestroyView method be called");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogTracker.d(TAG + " onDetach method be called");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogTracker.d(TAG + " onHiddenChanged method be called");
    }

    public abstract View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState);

    // States: 2 = empty, 3 = error, 1 = loading
    public StateLayoutManager createStateLayoutManager() {
        // Relies on activity, which onAttach has already set by the time onCreateView calls this
        // method; this fragment is registered as the listener, so clicks on the state views reach
        // onClick.
        return StateLayoutManager.newBuilder(activity)
                .bindState(2, R.layout.foundation_empty_layout)
                .bindState(3, R.layout.foundation_error_layout)
                .bindState(1, R.layout.foundation_loading_layout)
                .setOnStateViewClickListener(this)
                .build();
    }

    public View wrapWithStateLayout(StateLayoutManager stateLayoutManager, View contentView) {
        return stateLayoutManager.createStateLayout(activity, contentView);
    }

    public void showEmpty() {
        if (stateLayoutManager != null) {
            stateLayoutManager.showEmpty(true);
        }
    }

    public void showError(@Nullable String error) {
        if (stateLayoutManager != null) {
            stateLayoutManager.showError(true);
            // A null or empty message keeps the error layout's own text; otherwise the view bound
            // to state 3 must be a TextView for the cast to succeed.
            if (!TextUtils.isEmpty(error)) {
                ((TextView) stateLayoutManager.getViewByState(3)).setText(error);
            }

        }
    }

    public void showLoading() {
        if (stateLayoutManager != null) {
            stateLayoutManager.showLoading(false);
        }
    }

    public void showContent() {
        if (stateLayoutManager != null) {
            stateLayoutManager.showContent(false);
        }
    }

    public void showState(int state) {
        if (stateLayoutManager != null) {
            stateLayoutManager.showState(state, true);
        }
    }

    public void showCustomState() {
        // The default createStateLayoutManager binds no layout to state 5, so a subclass that uses
        // this method binds one in its own override.
        showState(STATE_CUSTOM);
    }

    /**
     * Receives clicks on the state views; the default ignores them, and subclasses override it to
     * react, for example by retrying a load.
     */
    @Override
    public void onClick(int viewState, View view) {

    }


}
