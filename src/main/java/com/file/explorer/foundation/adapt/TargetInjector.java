package com.file.explorer.foundation.adapt;

import androidx.arch.ui.recycler.adapter.RecyclerAdapter;
import androidx.arch.ui.recycler.binder.ViewInjector;
import androidx.arch.ui.recycler.holder.ViewTypeHolder;

import java.util.List;

/**
 * Binds a target in an adapter whose items are all of type T.
 */
public interface TargetInjector<T> extends ViewInjector<T, T> {

    @Override
    void onBindViewHolder(RecyclerAdapter<T> adapter, T target, ViewTypeHolder holder, List<Object> payloads);
}
