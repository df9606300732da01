// Stand-in for the app framework's adapter data (androidx.arch, not AndroidX): the items of one
// adapter; changes made here notify it.
package androidx.arch.ui.recycler.data;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class DataSet<T> {

    private final List<T> items = new ArrayList<>();
    private final RecyclerView.Adapter<?> adapter;

    public DataSet(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
    }

    /** The live item list. */
    public List<T> getDataSet() {
        return items;
    }

    public void addItem(T item) {
        items.add(item);
        adapter.notifyItemInserted(items.size() - 1);
    }

    public void remove(T item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            items.remove(index);
            adapter.notifyItemRemoved(index);
        }
    }
}
