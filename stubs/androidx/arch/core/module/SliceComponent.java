// Stand-in for the app framework's module registry (androidx.arch, not AndroidX): a "slice" of a
// type is the implementation that META-INF/services names for it, loaded once.
package androidx.arch.core.module;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;

public final class SliceComponent {

    private static final SliceComponent DEFAULT = new SliceComponent();

    private final Map<Class<?>, Object> slices = new HashMap<>();

    public static SliceComponent getDefault() {
        return DEFAULT;
    }

    /**
     * The first implementation that the service files name for type, or null when none does.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getSlice(Class<T> type) {
        if (slices.containsKey(type)) {
            return (T) slices.get(type);
        }
        Iterator<T> iterator = ServiceLoader.load(type, type.getClassLoader()).iterator();
        T slice = iterator.hasNext() ? iterator.next() : null;
        slices.put(type, slice);
        return slice;
    }
}
