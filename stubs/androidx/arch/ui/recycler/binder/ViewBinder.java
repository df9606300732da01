// Stand-in for the app framework's view binder (androidx.arch, not AndroidX): creates the holder
// for one item class of a mixed adapter and binds its models.
package androidx.arch.ui.recycler.binder;

import android.view.ViewGroup;

import androidx.arch.ui.recycler.adapter.RecyclerAdapter;
import androidx.arch.ui.recycler.holder.ViewTypeHolder;

import java.util.List;

public abstract class ViewBinder<T> implements ViewInjector<Object, T> {

    public abstract ViewTypeHolder onCreateViewTypeHolder(RecyclerAdapter<Object> adapter, ViewGroup parent);

    @Override
    public abstract void onBindViewHolder(RecyclerAdapter<Object> adapter, T model, ViewTypeHolder holder,
                                          List<Object> payloads);
}
