// Stand-in for the app framework's recycler view holder (androidx.arch, not AndroidX): a holder
// with a ViewFinder over its item view.
package androidx.arch.ui.recycler.holder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ViewTypeHolder extends RecyclerView.ViewHolder {

    private ViewFinder finder;

    public ViewTypeHolder(@NonNull View itemView) {
        super(itemView);
    }

    public ViewFinder getFinder() {
        if (finder == null) {
            finder = new ViewFinder(itemView);
        }
        return finder;
    }
}
