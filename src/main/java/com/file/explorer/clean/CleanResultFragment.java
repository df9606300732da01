/*
 * Shows the bytes freed by a clean, taken from the "size" argument. Only on first creation does it
 * post the clean card event and lower the stored remaining junk by that amount, so a recreated
 * fragment changes nothing.
 */
package com.file.explorer.clean;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.file.explorer.event.CardEvent;
import com.file.explorer.event.bus.EventBus;
import com.file.explorer.foundation.base.BasicFragment;
import com.file.explorer.foundation.preference.KeyValueStore;

/**
 * Result page of a clean: shows the size freed (argument "size"). On first creation it records
 * the clean (CardEvent id 0) and keeps the junk that remains as clean_cache_size.
 */
public final class CleanResultFragment extends BasicFragment {

    public long size;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments, size stays 0 and the stored value is left as it was.
            size = getArguments().getLong("size");
        }
        // Saved state is non-null on recreation, which is what limits the event and the
        // subtraction to one per result.
        if (savedInstanceState == null) {
            EventBus.getDefault().post(new CardEvent(0, null));
            final KeyValueStore store = KeyValueStore.get("clean");
            // Clamped at zero: 50 MB stored minus 60 MB freed stores 0.
            store.put("clean_cache_size", Math.max(0, store.readLong("clean_cache_size") - size));
        }
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clean_result, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.clean_junk_clean);
        activity.setSupportActionBar(toolbar);
        // For example, 1000 bytes shows "1.0" in resultSize and "KB" in resultUnit.
        final SizeFormatter.UnitSize unitSize = SizeFormatter.format(size);
        ((TextView) view.findViewById(R.id.resultSize)).setText(unitSize.size);
        ((TextView) view.findViewById(R.id.resultUnit)).setText(unitSize.unit);
    }
}
