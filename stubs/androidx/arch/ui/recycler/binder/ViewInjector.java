// Stand-in for the app framework's item binding contract (androidx.arch, not AndroidX): binds one
// model of an adapter whose items are of type E.
package androidx.arch.ui.recycler.binder;

import androidx.arch.ui.recycler.adapter.RecyclerAdapter;
import androidx.arch.ui.recycler.holder.ViewTypeHolder;

import java.util.List;

public interface ViewInjector<E, T> {

    void onBindViewHolder(RecyclerAdapter<E> adapter, T model, ViewTypeHolder holder, List<Object> payloads);
}
