/*
 * Contracts for one screen: a UI that switches between error, empty, loading and content states
 * and supplies an RxLifecycle, an empty Model, and a Presenter that is started.
 */
package com.file.explorer.foundation.archive;

import androidx.arch.support.rxjava.RxLifecycle;

public interface MVP {

    interface UI {
        void showError(String error);

        void showEmpty();

        void showLoading();

        void showContent();

        RxLifecycle bindLifecycle();
    }

    interface Model {
    }

    interface Presenter {
        void start();
    }
}
