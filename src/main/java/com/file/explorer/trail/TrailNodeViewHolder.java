/*
 * Mirrors the selection state of a trail node item onto its view's activated flag, so the item's
 * look follows selection.
 */
package com.file.explorer.trail;

import android.view.View;

import androidx.arch.ui.recycler.selection.SelectionState;
import androidx.arch.ui.recycler.selection.SelectionViewHolder;

public class TrailNodeViewHolder extends SelectionViewHolder
{
    private final TrailNodeView owner;

    public TrailNodeViewHolder(TrailNodeView owner, View itemView) {
        super(itemView);
        this.owner = owner;
    }

    @Override
    public void onSelectionStateChanged(SelectionState prev, SelectionState current)
    {
        // Only SELECTED activates the view; every other state clears the flag.
        itemView.setActivated(current == SelectionState.SELECTED);
    }
}
