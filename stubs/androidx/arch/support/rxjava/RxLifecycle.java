// Stand-in for the app framework's Rx lifecycle binding (androidx.arch, not AndroidX): ends a
// stream when its component is destroyed, and applies the usual io/main schedulers.
package androidx.arch.support.rxjava;

import androidx.lifecycle.Lifecycle;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class RxLifecycle {

    private final LifecycleComponent component;

    private RxLifecycle(LifecycleComponent component) {
        this.component = component;
    }

    public static RxLifecycle bind(LifecycleComponent component) {
        return new RxLifecycle(component);
    }

    /**
     * Completes the stream (and disposes the upstream) at ON_DESTROY.
     */
    public <T> ObservableTransformer<T, T> withObservable() {
        return upstream -> upstream.takeUntil(component.getLifeCyclePublisher().events()
                .filter(event -> event == Lifecycle.Event.ON_DESTROY));
    }

    /**
     * Subscribes on the io scheduler and delivers on the main thread.
     */
    public static <T> ObservableTransformer<T, T> applySchedulerObservable() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
