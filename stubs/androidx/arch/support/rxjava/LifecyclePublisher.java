// Stand-in for the app framework's lifecycle event publisher (androidx.arch, not AndroidX): a
// lifecycle observer that republishes each event; late subscribers see the latest one first.
package androidx.arch.support.rxjava;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public class LifecyclePublisher implements LifecycleEventObserver {

    private final BehaviorSubject<Lifecycle.Event> events = BehaviorSubject.create();

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        events.onNext(event);
    }

    public Observable<Lifecycle.Event> events() {
        return events;
    }
}
