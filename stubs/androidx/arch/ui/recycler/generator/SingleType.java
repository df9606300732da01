// Stand-in for the app framework's single-type adapter generator (androidx.arch, not AndroidX):
// every item uses one layout and one injector.
package androidx.arch.ui.recycler.generator;

import androidx.arch.ui.recycler.adapter.RecyclerAdapter;
import androidx.arch.ui.recycler.binder.LayoutBinder;
import androidx.arch.ui.recycler.binder.ViewInjector;

import java.util.Collections;

public final class SingleType<T> {

    private int layout;
    private ViewInjector<T, ? super T> injector;

    private SingleType() {
    }

    public static <T> SingleType<T> type() {
        return new SingleType<>();
    }

    public SingleType<T> layout(int layout) {
        this.layout = layout;
        return this;
    }

    public SingleType<T> injector(ViewInjector<T, ? super T> injector) {
        this.injector = injector;
        return this;
    }

    public RecyclerAdapter<T> adapt() {
        return new RecyclerAdapter<>(Collections.singletonList(
                new RecyclerAdapter.ViewType(null, new LayoutBinder<T>(layout, injector), null)));
    }
}
