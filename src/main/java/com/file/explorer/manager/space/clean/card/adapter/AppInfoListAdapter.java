/*
 * Binds each TaskInfo to one row of the running-apps list, showing its name and icon and a
 * checkbox. When the user taps that checkbox, the new state is written back into the TaskInfo and
 * the registered listener gets the row position and item.
 */
package com.file.explorer.manager.space.clean.card.adapter;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.file.explorer.manager.space.clean.R;
import com.file.explorer.manager.space.clean.task.TaskInfo;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppInfoListAdapter extends BaseQuickAdapter<TaskInfo, BaseViewHolder> {

    public interface OnAppCheckedListener {
        void onAppChecked(int position, TaskInfo info);
    }

    public OnAppCheckedListener appCheckedListener;

    public AppInfoListAdapter(@Nullable List<TaskInfo> data) {
        super(R.layout.item_running_apps, data);
    }

    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, TaskInfo taskInfo) {
        AppCompatCheckBox cbApp = (AppCompatCheckBox) baseViewHolder.getView(R.id.cb_app_boost);
        cbApp.setChecked(taskInfo.isChecked());
        // Only a user press counts. A programmatic setChecked during binding can still fire a
        // listener left over from a recycled row, but it leaves the data untouched.
        cbApp.setOnCheckedChangeListener((buttonView, ischecked) -> {
            if (buttonView.isPressed()) {
                taskInfo.setChecked(ischecked);
                if (appCheckedListener != null) {
                    // The position is read when the click happens rather than when the row was
                    // bound, so it matches the current adapter order even if items moved after
                    // binding.
                    appCheckedListener.onAppChecked(baseViewHolder.getAdapterPosition(), taskInfo);
                }
            }
        });
        baseViewHolder.setText(R.id.tv_app_name, taskInfo.getAppName());
        baseViewHolder.setImageDrawable(R.id.img_app, taskInfo.getIcon());
    }

    public void setOnAppCheckedListener(OnAppCheckedListener appCheckedListener) {
        this.appCheckedListener = appCheckedListener;
    }
}
