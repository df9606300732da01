/*
 * Shows the junk as a flat list built from the groups: rows is rebuilt from each group's expanded
 * flag every time refresh() runs. A row's type depends only on whether it holds a JunkGroup or a
 * SizeSelector. Click handlers capture the group or item object itself rather than a position, and
 * every change redraws the whole list so the group check boxes follow the state of their items.
 * The listener hears each check change.
 */
package com.file.explorer.clean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.file.explorer.foundation.bean.SizeSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * The junk list: a row per group, followed by its items while the group is expanded. A tap on a
 * group row expands or collapses it; the check boxes check or uncheck a group or one item.
 */
public class JunkListAdapter extends RecyclerView.Adapter<JunkListAdapter.RowHolder> {

    /**
     * Called after every check box tap, once the list has been redrawn.
     */
    public interface OnCheckChangedListener {
        void onCheckChanged();
    }

    public static final int TYPE_GROUP = 0;
    public static final int TYPE_ITEM = 1;

    public final OnCheckChangedListener listener;
    /**
     * Kept in the order setGroups received.
     */
    public final List<JunkGroup> groups = new ArrayList<>();
    /**
     * The shown rows: a JunkGroup or a SizeSelector each.
     */
    public final List<Object> rows = new ArrayList<>();

    public JunkListAdapter(OnCheckChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The list is copied, but the JunkGroup objects are shared with the model, so checks made here
     * are what CleanPresenter reads.
     */
    public void setGroups(List<JunkGroup> junkGroups) {
        groups.clear();
        groups.addAll(junkGroups);
        refresh();
    }

    /**
     * For example, two groups with the first expanded over 3 items give five rows: group, three
     * items, group.
     */
    private void refresh() {
        rows.clear();
        for (JunkGroup group : groups) {
            rows.add(group);
            if (group.expanded) {
                rows.addAll(group.items);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A row is a group row only when it holds a JunkGroup; every other row is an item.
        return rows.get(position) instanceof JunkGroup ? TYPE_GROUP : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final int layout = viewType == TYPE_GROUP ? R.layout.item_junk_group : R.layout.item_junk_child;
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        final Object row = rows.get(position);
        if (row instanceof JunkGroup) {
            final JunkGroup group = (JunkGroup) row;
            holder.nameView.setText(group.name);
            holder.sizeView.setText(SizeFormatter.format(group.getSize()).toString());
            // Shown checked only when every item is checked and the group is not empty.
            holder.checkBox.setChecked(group.isChecked());
            holder.checkBox.setOnClickListener(v -> {
                // A partly checked group reads as unchecked, so a tap checks all of its items.
                group.setChecked(!group.isChecked());
                onChecked();
            });
            // A tap anywhere else on the row toggles expansion and rebuilds rows.
            holder.itemView.setOnClickListener(v -> {
                group.expanded = !group.expanded;
                refresh();
            });
        } else {
            final SizeSelector item = (SizeSelector) row;
            holder.nameView.setText(item.title);
            holder.sizeView.setText(SizeFormatter.format(item.size).toString());
            holder.checkBox.setChecked(item.checked);
            holder.checkBox.setOnClickListener(v -> {
                item.checked = !item.checked;
                onChecked();
            });
        }
    }

    private void onChecked() {
        // The whole list is redrawn, so a group row picks up an item's change as well.
        notifyDataSetChanged();
        listener.onCheckChanged();
    }

    public static class RowHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView sizeView;
        public final CheckBox checkBox;

        public RowHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.junkName);
            sizeView = itemView.findViewById(R.id.junkSize);
            checkBox = itemView.findViewById(R.id.junkCheck);
        }
    }
}
