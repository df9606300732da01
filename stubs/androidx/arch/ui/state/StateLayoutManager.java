// Stand-in for the app framework's state layout (androidx.arch, not AndroidX): a FrameLayout that
// holds the content view and one inflated view per bound state (1 loading, 2 empty, 3 error),
// showing one of them at a time.
package androidx.arch.ui.state;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class StateLayoutManager {

    public interface OnStateViewClickListener {
        void onClick(int viewState, View view);
    }

    private static final int STATE_CONTENT = 0;

    private final SparseIntArray stateLayouts;
    private final OnStateViewClickListener clickListener;
    private final SparseArray<View> stateViews = new SparseArray<>();
    private View contentView;

    private StateLayoutManager(Builder builder) {
        this.stateLayouts = builder.stateLayouts;
        this.clickListener = builder.clickListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * A FrameLayout holding content and the bound state views; the content shows first.
     */
    public FrameLayout createStateLayout(Context context, View content) {
        FrameLayout layout = new FrameLayout(context);
        contentView = content;
        layout.addView(content);
        stateViews.clear();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int index = 0; index < stateLayouts.size(); index++) {
            final int state = stateLayouts.keyAt(index);
            View view = inflater.inflate(stateLayouts.valueAt(index), layout, false);
            view.setVisibility(View.GONE);
            if (clickListener != null) {
                view.setOnClickListener(v -> clickListener.onClick(state, v));
            }
            layout.addView(view);
            stateViews.put(state, view);
        }
        return layout;
    }

    /**
     * Wraps the activity's content view (the first child of android.R.id.content).
     */
    public StateLayoutManager attach(Activity activity) {
        ViewGroup root = activity.findViewById(android.R.id.content);
        View content = root.getChildAt(0);
        root.removeView(content);
        root.addView(createStateLayout(activity, content), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    public View getViewByState(int state) {
        return stateViews.get(state);
    }

    public void showLoading(boolean anim) {
        showState(1, anim);
    }

    public void showEmpty(boolean anim) {
        showState(2, anim);
    }

    public void showError(boolean anim) {
        showState(3, anim);
    }

    public void showContent(boolean anim) {
        showState(STATE_CONTENT, anim);
    }

    /**
     * Shows the view of state and hides the others; a state with no bound view changes nothing.
     */
    public void showState(int state, boolean anim) {
        View shown = state == STATE_CONTENT ? contentView : stateViews.get(state);
        if (shown == null) {
            return;
        }
        if (contentView != null && contentView != shown) {
            contentView.setVisibility(View.GONE);
        }
        for (int index = 0; index < stateViews.size(); index++) {
            View view = stateViews.valueAt(index);
            if (view != shown) {
                view.setVisibility(View.GONE);
            }
        }
        if (shown.getVisibility() != View.VISIBLE) {
            shown.setVisibility(View.VISIBLE);
            if (anim) {
                shown.setAlpha(0F);
                shown.animate().alpha(1F).setDuration(200L).start();
            }
        }
    }

    public static final class Builder {
        private final SparseIntArray stateLayouts = new SparseIntArray();
        private OnStateViewClickListener clickListener;

        public Builder bindState(int state, int layoutRes) {
            stateLayouts.put(state, layoutRes);
            return this;
        }

        public Builder setOnStateViewClickListener(OnStateViewClickListener listener) {
            this.clickListener = listener;
            return this;
        }

        public StateLayoutManager build() {
            return new StateLayoutManager(this);
        }
    }
}
