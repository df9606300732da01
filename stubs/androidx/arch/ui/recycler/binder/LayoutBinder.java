// Stand-in for the app framework's layout binder (androidx.arch, not AndroidX): inflates a layout
// per holder and hands each model to an injector.
package androidx.arch.ui.recycler.binder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.arch.ui.recycler.adapter.RecyclerAdapter;
import androidx.arch.ui.recycler.holder.ViewTypeHolder;

import java.util.List;

public class LayoutBinder<T> extends ViewBinder<T> {

    private final int layout;
    @SuppressWarnings("rawtypes")
    private final ViewInjector injector;

    public LayoutBinder(int layout, ViewInjector<?, ? super T> injector) {
        this.layout = layout;
        this.injector = injector;
    }

    @Override
    public ViewTypeHolder onCreateViewTypeHolder(RecyclerAdapter<Object> adapter, ViewGroup parent) {
        return new ViewTypeHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerAdapter<Object> adapter, T model, ViewTypeHolder holder,
                                 List<Object> payloads) {
        if (injector != null) {
            injector.onBindViewHolder(adapter, model, holder, payloads);
        }
    }
}
