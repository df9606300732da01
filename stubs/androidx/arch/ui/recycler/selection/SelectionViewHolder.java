// Stand-in for the app framework's selectable view holder (androidx.arch, not AndroidX): its owner
// sets the state, and the holder hears each change.
package androidx.arch.ui.recycler.selection;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.arch.ui.recycler.holder.ViewTypeHolder;

public abstract class SelectionViewHolder extends ViewTypeHolder {

    private SelectionState selectionState = SelectionState.UNSELECTED;

    public SelectionViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public SelectionState getSelectionState() {
        return selectionState;
    }

    /** Calls onSelectionStateChanged when the state differs from the current one. */
    public void setSelectionState(SelectionState state) {
        SelectionState prev = selectionState;
        if (prev != state) {
            selectionState = state;
            onSelectionStateChanged(prev, state);
        }
    }

    public abstract void onSelectionStateChanged(SelectionState prev, SelectionState current);
}
