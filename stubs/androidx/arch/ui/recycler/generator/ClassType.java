// Stand-in for the app framework's mixed-type adapter generator (androidx.arch, not AndroidX):
// each item class gets a binder, or a layout with an injector and an optional performer; the
// item's class picks its view type.
package androidx.arch.ui.recycler.generator;

import androidx.arch.ui.recycler.adapter.RecyclerAdapter;
import androidx.arch.ui.recycler.binder.LayoutBinder;
import androidx.arch.ui.recycler.binder.ViewBinder;
import androidx.arch.ui.recycler.binder.ViewInjector;

import java.util.ArrayList;
import java.util.List;

public final class ClassType {

    private ClassType() {
    }

    public static <T> TypeSpec<T> type(Class<T> itemClass) {
        return new Generator().type(itemClass);
    }

    public static final class Generator {
        private final List<RecyclerAdapter.ViewType> viewTypes = new ArrayList<>();

        Generator() {
        }

        public <T> TypeSpec<T> type(Class<T> itemClass) {
            return new TypeSpec<>(this, itemClass);
        }

        public RecyclerAdapter<Object> adapt() {
            return new RecyclerAdapter<>(new ArrayList<>(viewTypes));
        }
    }

    public static final class TypeSpec<T> {
        private final Generator generator;
        private final Class<T> itemClass;
        private int layout;
        private ViewInjector<Object, ? super T> injector;
        private RecyclerAdapter.Performer performer;

        TypeSpec(Generator generator, Class<T> itemClass) {
            this.generator = generator;
            this.itemClass = itemClass;
        }

        /** Saves the type with binder and goes back to the generator. */
        public Generator binder(ViewBinder<? super T> binder) {
            generator.viewTypes.add(new RecyclerAdapter.ViewType(itemClass, binder, performer));
            return generator;
        }

        public TypeSpec<T> layout(int layout) {
            this.layout = layout;
            return this;
        }

        public TypeSpec<T> injector(ViewInjector<Object, ? super T> injector) {
            this.injector = injector;
            return this;
        }

        public TypeSpec<T> performer(RecyclerAdapter.Performer performer) {
            this.performer = performer;
            return this;
        }

        /** Saves the layout type and goes back to the generator. */
        public Generator save() {
            return binder(new LayoutBinder<T>(layout, injector));
        }
    }
}
