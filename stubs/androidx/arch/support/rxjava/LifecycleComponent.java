// Stand-in for the app framework's Rx lifecycle owner contract (androidx.arch, not AndroidX).
package androidx.arch.support.rxjava;

public interface LifecycleComponent {

    LifecyclePublisher getLifeCyclePublisher();
}
