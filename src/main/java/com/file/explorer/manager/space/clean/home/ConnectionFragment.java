/*
 * Shows connection tools as a two-column grid of cards under one full-width title row.
 * createContentView builds the RecyclerView, the grid and an adapter that maps String items to a
 * title binder and Connection items to a card layout. onActivityCreated then submits the title
 * string followed by the list from buildConnections. Tapping a card runs the Runnable held by its
 * Connection, which routes to a screen.
 */
package com.file.explorer.manager.space.clean.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.app.components.Resource;
import androidx.arch.router.service.Router;
import androidx.arch.ui.recycler.adapter.RecyclerAdapter;
import androidx.arch.ui.recycler.generator.ClassType;
import androidx.arch.ui.recycler.holder.ViewFinder;
import androidx.arch.ui.recycler.holder.ViewTypeHolder;
import androidx.arch.utils.UnitUtils;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.file.explorer.foundation.adapt.AnyInjector;
import com.file.explorer.foundation.base.BasicRxFragment;
import com.file.explorer.manager.space.clean.R;
import com.file.explorer.manager.space.clean.bean.Connection;
import com.file.explorer.manager.space.clean.home.binder.CardTitleBinder;

import java.util.ArrayList;
import java.util.List;

public final class ConnectionFragment extends BasicRxFragment {

    /**
     * Created in createContentView and only filled in onActivityCreated, so it exists only once
     * the view has been built.
     */
    public RecyclerAdapter<Object> adapter;

    /**
     * List order is display order: the /wifi_share, /transfer_pc and /connections routes, each
     * launched from this fragment. Only the last passes a title extra, the same string as its card
     * label.
     */
    @NonNull
    private List<Connection> buildConnections() {
        List<Connection> connections = new ArrayList<>();
        connections.add(new Connection(R.mipmap.ic_connection_wifi, Resource.getString(R.string.app_connection_wifi_share), () -> {
            Router.link("/wifi_share").go(ConnectionFragment.this);
        }));
        connections.add(new Connection(R.mipmap.ic_connection_transform, Resource.getString(R.string.app_connection_transform), () -> {
            Router.link("/transfer_pc").go(ConnectionFragment.this);
        }));
        connections.add(new Connection(R.mipmap.ic_connection_cons, Resource.getString(R.string.app_connection_connections), () -> {
            Router.link("/connections").with("title", Resource.getString(R.string.app_connection_connections)).go(ConnectionFragment.this);
        }));
        return connections;
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setId(R.id.recycler_view);
        // Horizontal padding only, converted from dp so the inset has the same physical size on
        // any density.
        int padding = UnitUtils.dp2px(14.0f);
        recyclerView.setPadding(padding, 0, padding, 0);
        // -1 is MATCH_PARENT for both width and height.
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The title row spans both columns
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Only position 0 spans 2; every later item takes one of the 2 spans, so the three
                // cards fill one row of two and a row of one.
                if (position == 0) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        // The item class decides the view type: String uses CardTitleBinder, and Connection uses
        // the card layout, injector and performer.
        adapter = ClassType.type(String.class)
                .binder(new CardTitleBinder() {
                    @Override
                    public ViewTypeHolder onCreateViewTypeHolder(RecyclerAdapter<Object> adapter, ViewGroup parent) {
                        // Margins are changed on the params the base binder created; the cast
                        // requires them to be MarginLayoutParams.
                        ViewTypeHolder holder = super.onCreateViewTypeHolder(adapter, parent);
                        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
                        param.leftMargin = param.rightMargin = UnitUtils.dp2px(6.0f);
                        param.topMargin = UnitUtils.dp2px(24.0f);
                        return holder;
                    }
                })
                .type(Connection.class)
                .layout(R.layout.app_connection_card_item)
                .injector(new AnyInjector<Connection>() {
                    @Override
                    public void onBindViewHolder(RecyclerAdapter<Object> adapter, Connection model, @NonNull ViewTypeHolder holder, List<Object> payloads) {
                        ViewFinder finder = holder.getFinder();
                        finder.image(R.id.cardIcon, model.icon);
                        finder.label(R.id.cardName, model.name);
                    }
                })
                .performer((adapter, holder, parent) -> {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Object item = adapter.getItem(holder.getAdapterPosition());
                            if (item instanceof Connection) {
                                ((Connection) item).action.run();
                            }
                        }
                    });
                })
                .save()
                .adapt();
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle state) {
        super.onActivityCreated(state);

        // The title must be first, because the span lookup makes position 0 the full-width row.
        List<Object> datas = new ArrayList<>();
        datas.add(Resource.getString(R.string.app_fragment_connection));
        datas.addAll(buildConnections());
        adapter.submitData(datas);
    }
}
