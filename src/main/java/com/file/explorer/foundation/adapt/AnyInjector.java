package com.file.explorer.foundation.adapt;

import androidx.arch.ui.recycler.adapter.RecyclerAdapter;
import androidx.arch.ui.recycler.binder.ViewInjector;
import androidx.arch.ui.recycler.holder.ViewTypeHolder;

import java.util.List;

/**
 * Binds a model of type T in an adapter of mixed items (RecyclerAdapter&lt;Object&gt;).
 */
public interface AnyInjector<T> extends ViewInjector<Object, T> {

    @Override
    void onBindViewHolder(RecyclerAdapter<Object> adapter, T model, ViewTypeHolder holder, List<Object> payloads);
}
