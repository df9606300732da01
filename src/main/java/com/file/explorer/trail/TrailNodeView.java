package com.file.explorer.trail;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.ui.recycler.selection.SelectionState;
import androidx.arch.utils.UnitUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Breadcrumb of a folder path: one node per path segment in a horizontal list. Choosing a node
 * selects it (the previously chosen one is deselected) and tells the listener that node's full path.
 */
public class TrailNodeView extends RecyclerView
{
    public interface OnNodeSelectedListener
    {
        void onNodeSelected(String path);
    }

    private static final int[][] STATES = {{android.R.attr.state_activated}, {}};

    /** The full path of each node, root side first. */
    private final List<String> nodePaths = new ArrayList<>();
    private final List<String> nodeNames = new ArrayList<>();
    private int selectedPosition = NO_POSITION;
    private OnNodeSelectedListener listener;

    public TrailNodeView(@NonNull Context context) {
        this(context, null);
    }

    public TrailNodeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
        setAdapter(new NodeAdapter());
    }

    public void setOnNodeSelectedListener(OnNodeSelectedListener listener)
    {
        this.listener = listener;
    }

    /**
     * Shows the segments of path in order ("/a/b" gives "a" and "b") with the last one selected.
     */
    public void setPath(String path)
    {
        nodePaths.clear();
        nodeNames.clear();
        StringBuilder fullPath = new StringBuilder();
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (fullPath.length() > 0 || path.startsWith("/")) {
                fullPath.append('/');
            }
            fullPath.append(segment);
            nodePaths.add(fullPath.toString());
            nodeNames.add(segment);
        }
        selectedPosition = nodePaths.size() - 1;
        getAdapter().notifyDataSetChanged();
        if (selectedPosition >= 0) {
            scrollToPosition(selectedPosition);
        }
    }

    public String getSelectedPath()
    {
        return selectedPosition >= 0 ? nodePaths.get(selectedPosition) : null;
    }

    /**
     * Selects the node at position, deselects the previous one and tells the listener its path.
     */
    public void selectNode(int position)
    {
        if (position < 0 || position >= nodePaths.size()) {
            return;
        }
        int previous = selectedPosition;
        selectedPosition = position;
        applySelection(previous);
        applySelection(position);
        if (listener != null) {
            listener.onNodeSelected(nodePaths.get(position));
        }
    }

    private void applySelection(int position)
    {
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        if (holder instanceof TrailNodeViewHolder) {
            ((TrailNodeViewHolder) holder).setSelectionState(position == selectedPosition
                    ? SelectionState.SELECTED : SelectionState.UNSELECTED);
        }
    }

    private final class NodeAdapter extends Adapter<TrailNodeViewHolder>
    {
        @NonNull
        @Override
        public TrailNodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            TextView node = new TextView(parent.getContext());
            int padding = UnitUtils.dp2px(8F);
            node.setPadding(padding, padding, padding, padding);
            node.setGravity(Gravity.CENTER_VERTICAL);
            node.setTextColor(new ColorStateList(STATES, new int[]{0xFF2196F3, 0x8A000000}));
            node.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            TrailNodeViewHolder holder = new TrailNodeViewHolder(TrailNodeView.this, node);
            node.setOnClickListener(view -> selectNode(holder.getAdapterPosition()));
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull TrailNodeViewHolder holder, int position)
        {
            ((TextView) holder.itemView).setText(nodeNames.get(position));
            holder.setSelectionState(position == selectedPosition
                    ? SelectionState.SELECTED : SelectionState.UNSELECTED);
        }

        @Override
        public int getItemCount()
        {
            return nodePaths.size();
        }
    }
}
