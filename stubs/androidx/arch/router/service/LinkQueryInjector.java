// Stand-in for the app framework's query injector contract (androidx.arch, not AndroidX): a
// Target$Injector class fills the target's @LinkQuery fields from its launch data.
package androidx.arch.router.service;

public interface LinkQueryInjector {

    void inject(Object target);

    void unInject(Object target);
}
