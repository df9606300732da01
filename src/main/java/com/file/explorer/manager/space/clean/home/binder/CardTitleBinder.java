package com.file.explorer.manager.space.clean.home.binder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.arch.ui.recycler.adapter.RecyclerAdapter;
import androidx.arch.ui.recycler.binder.ViewBinder;
import androidx.arch.ui.recycler.holder.ViewTypeHolder;

import com.file.explorer.manager.space.clean.R;

import java.util.List;

/**
 * Title row of a card grid: a String item shown as a heading.
 */
public class CardTitleBinder extends ViewBinder<String> {

    @Override
    public ViewTypeHolder onCreateViewTypeHolder(RecyclerAdapter<Object> adapter, ViewGroup parent) {
        // Inflated against the parent, so the row gets the list's (margin) layout params.
        return new ViewTypeHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.app_card_title_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerAdapter<Object> adapter, String model, ViewTypeHolder holder, List<Object> payloads) {
        ((TextView) holder.itemView).setText(model);
    }
}
