/*
 * Activity base that feeds its lifecycle events into a LifecyclePublisher, so that bindLifecycle
 * can return an RxLifecycle bound to this activity as a LifecycleComponent.
 */
package com.file.explorer.foundation.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.arch.support.rxjava.LifecycleComponent;
import androidx.arch.support.rxjava.LifecyclePublisher;
import androidx.arch.support.rxjava.RxLifecycle;

public class BaseRxActivity extends BasicActivity implements LifecycleComponent {

    public final LifecyclePublisher lifecyclePublisher = new LifecyclePublisher();

    @Override
    public void onCreateActivity(@Nullable Bundle savedInstanceState) {
        // A subclass that overrides this method must call super, or the publisher is never
        // registered and bindLifecycle receives no events.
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
