/*
 * Adds RxLifecycle support to BasicFragment: a LifecyclePublisher observes this fragment's
 * lifecycle, and bindLifecycle exposes it through this LifecycleComponent.
 */
package com.file.explorer.foundation.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.arch.support.rxjava.LifecycleComponent;
import androidx.arch.support.rxjava.LifecyclePublisher;
import androidx.arch.support.rxjava.RxLifecycle;

public abstract class BasicRxFragment extends BasicFragment implements LifecycleComponent {

    public final LifecyclePublisher lifecyclePublisher = new LifecyclePublisher();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass that overrides onCreate must call super, or no lifecycle events reach the
        // publisher.
        getLifecycle().addObserver(lifecyclePublisher);
    }

    @Override
    public LifecyclePublisher getLifeCyclePublisher() {
        return lifecyclePublisher;
    }

    public RxLifecycle bindLifecycle() {
        return RxLifecycle.bind(this);
    }
}
