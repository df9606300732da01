/*
 * Declares the three roles of the junk-clean screen: a Presenter that the fragment drives (scan,
 * list binding, clean, release), a UI that the presenter updates with scan progress and results,
 * and a Model that runs the scan and exposes its junk groups, paths and size selectors.
 */
package com.file.explorer.clean;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.file.explorer.foundation.archive.MVP;
import com.file.explorer.foundation.bean.SizeSelector;

import java.util.List;

public interface CleanContract {

    interface Presenter extends MVP.Presenter {

        void startScan();

        void bindList(RecyclerView recyclerView);

        // do clean junk if user confirmed
        void cleanJunk();

        void release();
    }

    interface UI {

        void showScanning();

        void showScanFinished(long size);

        void showError();

        void hideList();

        void showResult(long size);

        /**
         * A null sizeStr leaves the progress text unchanged.
         */
        void showScanProgress(long totalSize, boolean hasJunk, long size, String sizeStr);

        Activity getContext();
    }

    interface Model {

        void start();

        // get junks
        List<JunkGroup> getJunkGroups();

        List<String> getPaths();

        List<SizeSelector> getSizeSelectors();

        boolean isFinished();

        void release();
    }
}
