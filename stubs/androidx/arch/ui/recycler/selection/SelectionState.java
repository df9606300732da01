// Stand-in for the app framework's selection states (androidx.arch, not AndroidX).
package androidx.arch.ui.recycler.selection;

public enum SelectionState {
    UNSELECTED,
    SELECTED
}
