/*
 * Builds a two-column card grid for the page named in the page argument. buildItems puts a title
 * string first, then one Connection per card. createContentView makes the RecyclerView and its
 * grid, whose first row spans both columns. Its adapter binds String items with CardTitleBinder
 * and Connection items with the card layout. Clicking a card runs its action, which routes to
 * /toolkit_master with the card's function, or to /clean.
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
import com.file.explorer.foundation.constants.From;
import com.file.explorer.manager.space.clean.R;
import com.file.explorer.manager.space.clean.bean.Connection;
import com.file.explorer.manager.space.clean.home.binder.CardTitleBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Feature tab in ConnectionFragment's form, a title row over a two-column grid of cards: the
 * toolkit page (phone boost, battery saver, CPU cooler) or the main page (junk clean).
 */
public final class CardPageFragment extends BasicRxFragment {

    /**
     * This argument key is read in buildItems. PAGE_TOOLKIT selects the toolkit cards; any other
     * value, PAGE_MAIN included, selects the main page.
     */
    public static final String KEY_PAGE = "page";
    public static final int PAGE_TOOLKIT = 1;
    public static final int PAGE_MAIN = 2;

    public RecyclerAdapter<Object> adapter;

    /**
     * Create instances through this factory: buildItems calls requireArguments, which throws if
     * the fragment has no arguments.
     */
    public static CardPageFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(KEY_PAGE, page);
        CardPageFragment fragment = new CardPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A toolkit card opens /toolkit_master for its function, as the exit prompt routes them.
     */
    private Connection toolkitCard(int icon, int titleId, String function) {
        // The title is resolved once and captured, so the routed page gets the same text the card
        // shows.
        String title = Resource.getString(titleId);
        // Every toolkit card passes from TOOLKIT and to_result_type "inapp"; only function and
        // title differ between cards.
        return new Connection(icon, title, () -> Router.link("/toolkit_master")
                .with("function", function)
                .with("title", title)
                .with("from", From.TOOLKIT)
                .with("to_result_type", "inapp")
                .go(CardPageFragment.this));
    }

    @NonNull
    private List<Object> buildItems() {
        // Title first, then cards; the span lookup depends on this order.
        List<Object> items = new ArrayList<>();
        // Example: PAGE_TOOLKIT gives four items, the title at 0 and boost, battery and CPU at 1
        // to 3. They lay out as a full-width title, then a row of two cards and a row of one.
        if (requireArguments().getInt(KEY_PAGE) == PAGE_TOOLKIT) {
            items.add(Resource.getString(R.string.app_tab_toolkit));
            items.add(toolkitCard(R.mipmap.ic_dialog_exit_boost, R.string.app_card_phone_boost, "BOOST"));
            items.add(toolkitCard(R.mipmap.ic_dialog_exit_battery, R.string.app_card_battery_saver, "BATTERY"));
            items.add(toolkitCard(R.mipmap.ic_dialog_exit_cpu, R.string.app_card_cpu_cooler, "CPUCOOL"));
        } else {
            items.add(Resource.getString(R.string.app_tab_main_page));
            items.add(new Connection(R.mipmap.ic_dialog_exit_clean, Resource.getString(R.string.clean_junk_clean),
                    () -> Router.link("/clean").with("from", From.HOME_CLEANUP).go(CardPageFragment.this)));
        }
        return items;
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setId(R.id.recycler_view);
        // 14 dp of side padding, converted to pixels, with no vertical padding.
        int padding = UnitUtils.dp2px(14.0f);
        recyclerView.setPadding(padding, 0, padding, 0);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
        // The title row spans both columns.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Only position 0 takes both spans; every card takes 1 of the 2 spans.
                return position == 0 ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = ClassType.type(String.class)
                .binder(new CardTitleBinder())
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
                .performer((adapter, holder, parent) -> holder.itemView.setOnClickListener(v -> {
                    // The position is read at click time, so the item matches the current data;
                    // the instanceof check stops a non-card item from running an action.
                    Object item = adapter.getItem(holder.getAdapterPosition());
                    if (item instanceof Connection) {
                        ((Connection) item).action.run();
                    }
                }))
                .save()
                .adapt();
        recyclerView.setAdapter(adapter);
        // The items are rebuilt and submitted each time the content view is created.
        adapter.submitData(buildItems());
        return recyclerView;
    }
}
