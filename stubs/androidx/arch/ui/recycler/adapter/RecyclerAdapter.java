// Stand-in for the app framework's recycler adapter (androidx.arch, not AndroidX): items live in a
// DataSet; each item's class picks the binder that creates and binds its holder.
package androidx.arch.ui.recycler.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.arch.ui.recycler.binder.ViewBinder;
import androidx.arch.ui.recycler.data.DataSet;
import androidx.arch.ui.recycler.holder.ViewTypeHolder;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "rawtypes"})
public class RecyclerAdapter<T> extends RecyclerView.Adapter<ViewTypeHolder> {

    public interface OnItemClickListener<T> {
        void onItemClick(RecyclerAdapter<T> adapter, ViewTypeHolder holder, int position);
    }

    /** Runs once on each new holder, e.g. to set listeners on its views. */
    public interface Performer {
        void perform(RecyclerAdapter<Object> adapter, ViewTypeHolder holder, ViewGroup parent);
    }

    /** One view type: the items of itemClass (any item when null), their binder and performer. */
    public static final class ViewType {
        public final Class<?> itemClass;
        public final ViewBinder<?> binder;
        public final Performer performer;

        public ViewType(Class<?> itemClass, ViewBinder<?> binder, Performer performer) {
            this.itemClass = itemClass;
            this.binder = binder;
            this.performer = performer;
        }
    }

    private final List<ViewType> viewTypes;
    private final DataSet<T> dataSet = new DataSet<>(this);
    private OnItemClickListener<T> itemClickListener;

    public RecyclerAdapter(List<ViewType> viewTypes) {
        this.viewTypes = viewTypes;
    }

    public T getItem(int position) {
        return dataSet.getDataSet().get(position);
    }

    @Override
    public int getItemCount() {
        return dataSet.getDataSet().size();
    }

    public DataSet<T> getDataSet() {
        return dataSet;
    }

    /** Replaces all items with data. */
    public void submitData(List<? extends T> data) {
        List<T> items = dataSet.getDataSet();
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public RecyclerAdapter<T> setItemClickListener(OnItemClickListener<T> listener) {
        this.itemClickListener = listener;
        return this;
    }

    public RecyclerAdapter<T> attachTo(RecyclerView recyclerView) {
        recyclerView.setAdapter(this);
        return this;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        for (int index = 0; index < viewTypes.size(); index++) {
            Class<?> itemClass = viewTypes.get(index).itemClass;
            if (itemClass == null || itemClass.isInstance(item)) {
                return index;
            }
        }
        throw new IllegalStateException("No view type for " + item);
    }

    @NonNull
    @Override
    public ViewTypeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewType type = viewTypes.get(viewType);
        ViewTypeHolder holder = type.binder.onCreateViewTypeHolder((RecyclerAdapter) this, parent);
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(view -> {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && itemClickListener != null) {
                    itemClickListener.onItemClick(this, holder, position);
                }
            });
        }
        if (type.performer != null) {
            type.performer.perform((RecyclerAdapter) this, holder, parent);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewTypeHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(@NonNull ViewTypeHolder holder, int position, @NonNull List<Object> payloads) {
        ViewBinder binder = viewTypes.get(holder.getItemViewType()).binder;
        binder.onBindViewHolder(this, getItem(position), holder, payloads);
    }
}
