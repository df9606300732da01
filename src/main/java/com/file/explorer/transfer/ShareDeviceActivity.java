/*
 * Lists nearby devices found through network service discovery. A tap hands the chosen device and
 * the URIs of the injected documents to TransferService. NSD callbacks push found services into a
 * blocking queue. A background Rx source drains the queue, resolves one service at a time and
 * emits devices, which the subscriber adds to the list. The loop ends when discoveryStopped is set
 * by the stop menu item, onDiscoveryStopped or onDestroy. The screen moves between loading,
 * content, empty and error states.
 */
package com.file.explorer.transfer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.arch.app.components.Resource;
import androidx.arch.app.components.proto.ActionBarContainer;
import androidx.arch.router.annotation.Link;
import androidx.arch.router.annotation.LinkQuery;
import androidx.arch.router.service.Router;
import androidx.arch.support.rxjava.RxLifecycle;
import androidx.arch.ui.recycler.adapter.RecyclerAdapter;
import androidx.arch.ui.recycler.data.DataSet;
import androidx.arch.ui.recycler.decoration.LinearDecoration;
import androidx.arch.ui.recycler.generator.SingleType;
import androidx.arch.ui.recycler.holder.ViewFinder;
import androidx.arch.ui.recycler.holder.ViewTypeHolder;
import androidx.arch.ui.state.StateLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.file.explorer.R;
import com.file.explorer.foundation.adapt.TargetInjector;
import com.file.explorer.foundation.base.BaseRxActivity;
import com.file.explorer.foundation.bean.DocumentField;
import com.file.explorer.foundation.rx.Callback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.reactivestreams.Subscription;

@Link("/share_devices")
public final class ShareDeviceActivity extends BaseRxActivity implements ActionBarContainer,
        NsdManager.DiscoveryListener
{
    /**
     * The router fills this from the link's fields query. It may be null, in which case no URIs
     * are sent.
     */
    @LinkQuery("fields")
    public List<DocumentField> documentFields;

    public StateLayoutManager stateLayoutManager;
    public NsdManager nsdManager;
    public RecyclerAdapter<Device> deviceAdapter;
    /**
     * Null until the options menu is created; the stream callbacks check for that before hiding
     * it.
     */
    public MenuItem menuStopItem;
    public Subscription subscription;
    /**
     * Filled on NSD callbacks and drained by the background loop. It is unbounded, so put in
     * onServiceFound never waits for room.
     */
    public final BlockingQueue<NsdServiceInfo> foundServices = new LinkedBlockingQueue<>();
    /**
     * Volatile because it is set from the menu, NSD and lifecycle callbacks and read by the
     * background loop.
     */
    public volatile boolean discoveryStopped = false;
    /**
     * The background loop rebuilds this before resolving any service, so it is complete before any
     * device row can exist to be tapped.
     */
    public final ArrayList<Uri> documentUris = new ArrayList<>();

    @Override
    public void initComponents()
    {
        // Binds the empty-device, loading and error layouts to state keys 2, 1 and 3.
        stateLayoutManager = StateLayoutManager.newBuilder(this)
                .bindState(2, R.layout.explorer_empty_device_layout)
                .bindState(1, R.layout.explorer_device_loading_layout)
                .bindState(3, R.layout.foundation_error_layout)
                .build()
                .attach(this);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        deviceAdapter = SingleType.<Device>type()
                .layout(R.layout.explorer_item_device)
                .injector(new TargetInjector<Device>() {
                    @Override
                    public void onBindViewHolder(RecyclerAdapter<Device> adapter,
                                                 Device target,
                                                 @NonNull ViewTypeHolder holder,
                                                 List<Object> payloads)
                    {
                        ViewFinder finder = holder.getFinder();
                        finder.label(android.R.id.title, target.getName());
                        // Each row shows the device name and its host address as text.
                        finder.label(android.R.id.summary, target.getAddress().getHostAddress());
                    }
                })
                .adapt()
                .setItemClickListener((adapter, holder, position) -> {
                    // Find the selected device.
                    Device device = deviceAdapter.getItem(position);
                    Context context = ShareDeviceActivity.this;
                    Intent intent = new Intent(context, TransferService.class);
                    // The service receives the tapped device and every collected URI, and the
                    // picker then closes.
                    intent.setAction(TransferHelper.startTransferAction);
                    intent.putExtra("EXTRA_DEVICE", device);
                    intent.putParcelableArrayListExtra("EXTRA_URLS", documentUris);
                    startService(intent);
                    finish();
                })
                .attachTo(recyclerView);
        recyclerView.addItemDecoration(new LinearDecoration.Builder(1)
                .color(Resource.getColor(R.color.divider))
                .size(1)
                .build());
    }

    @Override
    public void initComponentsData()
    {
        // Stays in loading until the first device arrives or the search ends.
        stateLayoutManager.showLoading(false);

        nsdManager = (NsdManager) getSystemService(Context.NSD_SERVICE);
        // Without the NSD service there is nothing to search, so the error state is shown and
        // discovery never starts.
        if (nsdManager == null) {
            stateLayoutManager.showError(false);
            return;
        }

        Observable.create((ObservableEmitter<Device> emitter) -> {
            // The loop blocks on the queue and on resolve locks, so running it on the main thread
            // is refused.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new UnsupportedOperationException("Wrong thread running");
            }

            // Cleared first, so a second subscription does not add the URIs twice.
            documentUris.clear();
            if (documentFields != null) {
                for (DocumentField documentField : documentFields) {
                    Uri uri = documentField.getUri();
                    documentUris.add(uri);
                }
            }

            while (!discoveryStopped) {
                try {
                    // A poll with a 500 ms limit, rather than take, lets an idle loop re-check
                    // discoveryStopped about every half second.
                    NsdServiceInfo serviceInfo = foundServices.poll(500L, TimeUnit.MILLISECONDS);
                    if (serviceInfo == null) {
                        continue;
                    }

                    // Each resolve finishes before the next service is taken from the queue. The
                    // loop waits on this lock until either callback has marked it done, which may
                    // happen before the wait begins.
                    final Object resolveLock = new Object();
                    final boolean[] done = {false};
                    nsdManager.resolveService(serviceInfo, new NsdManager.ResolveListener() {
                        @Override
                        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode)
                        {
                            synchronized (resolveLock) {
                                done[0] = true;
                                resolveLock.notify();
                            }
                        }

                        @Override
                        public void onServiceResolved(NsdServiceInfo serviceInfo)
                        {
                            Device device = new Device(serviceInfo.getServiceName(), serviceInfo.getHost(),
                                    serviceInfo.getPort());
                            // The device is emitted before done is marked, so it is passed on
                            // before the loop takes the next service.
                            emitter.onNext(device);
                            synchronized (resolveLock) {
                                done[0] = true;
                                resolveLock.notify();
                            }
                        }
                    });
                    synchronized (resolveLock) {
                        while (!done[0]) {
                            resolveLock.wait();
                        }
                        // After each resolve, successful or not, the loop goes back to polling.
                        // Only an interrupt after stop reaches the break.
                        continue;
                    }
                } catch (InterruptedException e) {
                    // An interrupt while discovery is still on is ignored and polling resumes.
                    // Once stopped, control falls through to break.
                    if (!discoveryStopped) {
                        continue;
                    }
                }
                break;
            }
            // Completes the stream however the loop ended. The timeout chained below fails the
            // stream with TimeoutException if no device arrives within two minutes of subscribing
            // or of the previous device.
            emitter.onComplete();
        })
                .timeout(2L, TimeUnit.MINUTES)
                .compose(bindLifecycle().withObservable())
                .compose(RxLifecycle.applySchedulerObservable())
                .subscribe(new Callback<Device>()
                {
                    @Override
                    public void onNext(@NonNull Device item)
                    {
                        // The first device replaces the loading layout with the list.
                        if (deviceAdapter.getItemCount() <= 0) {
                            stateLayoutManager.showContent(false);
                        }
                        deviceAdapter.getDataSet().addItem(item);
                    }

                    @Override
                    public void onComplete()
                    {
                        // The search is over, so the stop item is hidden if the menu exists.
                        if (menuStopItem != null) {
                            menuStopItem.setVisible(false);
                        }
                        // An empty list ends in the empty state; otherwise the list stays shown.
                        if (deviceAdapter.getItemCount() <= 0) {
                            stateLayoutManager.showEmpty(false);
                        } else {
                            stateLayoutManager.showContent(false);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable error)
                    {
                        if (menuStopItem != null) {
                            menuStopItem.setVisible(false);
                        }
                        // A two-minute timeout is handled like completion, showing empty or
                        // content. Any other error shows the error state.
                        if (error instanceof TimeoutException) {
                            if (deviceAdapter.getItemCount() <= 0) {
                                stateLayoutManager.showEmpty(false);
                            } else {
                                stateLayoutManager.showContent(false);
                            }
                        } else {
                            stateLayoutManager.showError(false);
                        }
                    }
                });
        // Registers this activity as the discovery listener, so its onServiceFound feeds
        // foundServices for the loop above.
        nsdManager.discoverServices("_file_explorer._tcp", NsdManager.PROTOCOL_DNS_SD, this);
    }

    @Override
    public void initTitleBar()
    {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.explorer_near_device_title);
    }

    @Override
    public void onCreateActivity(@Nullable Bundle savedInstanceState)
    {
        super.onCreateActivity(savedInstanceState);
        // Fills documentFields from the link's query.
        Router.getDefault().injectQueryData(this);
        setContentView(R.layout.activity_share_device);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Menu.FIRST is the item id that onOptionsItemSelected checks for.
        menuStopItem = menu.add(Menu.FIRST, Menu.FIRST, Menu.NONE, R.string.app_explorer_action_stop);
        menuStopItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public void onDestroy()
    {
        if (subscription != null) {
            subscription.cancel();
            subscription = null;
        }
        Router.getDefault().unInjectQueryData(this);
        // Lets the background loop exit at its next check, within about 500 ms when the queue is
        // empty.
        discoveryStopped = true;
        if (nsdManager != null) {
            try {
                nsdManager.stopServiceDiscovery(this);
            } catch (IllegalArgumentException e) {
                // A discovery that failed to start holds no listener to stop.
            }
        }
        super.onDestroy();
    }

    @Override
    public void onDiscoveryStarted(String serviceType)
    {
    }

    @Override
    public void onDiscoveryStopped(String serviceType)
    {
        // A platform report that discovery stopped also ends the loop, and the stream completes.
        discoveryStopped = true;
    }

    @Override
    public boolean onOptionsItemSelected(@androidx.annotation.NonNull MenuItem item)
    {
        if (item.getItemId() == Menu.FIRST) {
            // Ends only the background loop; NSD discovery itself keeps running until onDestroy.
            // The stream then completes and onComplete hides this item.
            discoveryStopped = true;
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onServiceFound(NsdServiceInfo serviceInfo)
    {
        String serviceName = serviceInfo.getServiceName();
        // Services named after this device's model are skipped and never resolved.
        if (serviceName.equals(Build.MODEL)) {
            return;
        }

        try {
            // Hands the service to the background loop, which resolves queued services one at a
            // time.
            foundServices.put(serviceInfo);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceLost(NsdServiceInfo serviceInfo)
    {
        // The list's data set is changed on the UI thread, where it is displayed.
        runOnUiThread(() -> {
            DataSet<Device> dataSet = deviceAdapter.getDataSet();
            for (Device device : dataSet.getDataSet()) {
                // Removes the first device whose name matches; Objects.equals tolerates a null
                // name. The break ends the iteration right after the removal.
                if (Objects.equals(device.getName(), serviceInfo.getServiceName())) {
                    dataSet.remove(device);
                    break;
                }
            }
        });
    }

    /**
     * A failed start never queues anything, so the list stays loading until stop is pressed or the
     * two-minute timeout shows the empty state.
     */
    @Override
    public void onStartDiscoveryFailed(String serviceType, int errorCode)
    {
    }

    @Override
    public void onStopDiscoveryFailed(String serviceType, int errorCode)
    {
    }
}
