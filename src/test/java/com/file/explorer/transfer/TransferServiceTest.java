/*
 * Runs Wi-Fi sharing end to end over loopback sockets: TransferService acts as receiver (server)
 * and as sender, NSD discovery and resolution are driven by hand through the shadow NsdManager,
 * and screens are launched from the intents Router queues. Every controller that start and launch
 * create is kept so the @After method destroys it. Socket work runs on other threads, so await
 * alternates main-looper idling with real sleeps until a condition holds. Transfer progress and
 * results are read from the notification with id 2.
 */
package com.file.explorer.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import androidx.arch.router.service.Router;
import androidx.recyclerview.widget.RecyclerView;

import com.file.explorer.R;
import com.file.explorer.foundation.bean.DocumentField;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TransferServiceTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so teardown destroys every service started by start.
     */
    private final List<ServiceController<TransferService>> services = new ArrayList<>();
    /**
     * Kept so teardown destroys every screen opened by launch; a test that destroys one itself
     * removes it first.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();
    private final InetAddress loopback = InetAddress.getLoopbackAddress();

    @After
    public void stopServicesAndScreens()
    {
        for (ActivityController<?> activity : activities) {
            activity.destroy();
        }
        for (ServiceController<TransferService> service : services) {
            service.destroy();
        }
    }

    @Test
    public void tapOnANearbyDeviceSendsTheDocuments() throws Exception
    {
        // This machine receives: the Wi-Fi Share screen starts the server and advertises it.
        Router.link("/wifi_share").go(app);
        WifiShareActivity wifiShare = launch(WifiShareActivity.class);
        // The Wi-Fi Share screen queues the server start; the service is built from that intent.
        TransferService receiver = start(shadowOf(app).getNextStartedService());
        // The receiver registers itself as the registration listener, so its advertised info is
        // looked up by that listener.
        NsdServiceInfo advertised = shadowOf(receiver.nsdManager).getRegisteredServiceInfo(receiver);
        assertEquals(TransferHelper.serviceType, advertised.getServiceType());
        // The service name is the device model, which is why the sender switches model below.
        assertEquals(Build.MODEL, advertised.getServiceName());

        // It sends from another device name, so it does not skip the service as its own.
        ShadowBuild.setModel("Sender");
        // The second file is 100,000 bytes, much larger than the first.
        byte[] second = new byte[100_000];
        Arrays.fill(second, (byte) 7);
        ArrayList<DocumentField> fields = new ArrayList<>();
        fields.add(new DocumentField(Uri.fromFile(document("notes.txt", "hello".getBytes()))));
        fields.add(new DocumentField(Uri.fromFile(document("photo.jpg", second))));
        Router.link("/share_devices").with("fields", fields).go(app);
        ShareDeviceActivity share = launch(ShareDeviceActivity.class);

        // The network's part: discovery finds the service, which resolves to 127.0.0.1.
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName(advertised.getServiceName());
        found.setServiceType(TransferHelper.serviceType);
        // Hands the found service to the first discovery listener registered for the service type.
        shadowOf(share.nsdManager).getDiscoveryListeners(TransferHelper.serviceType).get(0).onServiceFound(found);
        // Resolution is requested asynchronously, so the test waits until a resolve listener
        // exists for the found service.
        NsdManager.ResolveListener resolve = await(() -> {
            List<NsdManager.ResolveListener> listeners = shadowOf(share.nsdManager).getResolveListeners(found);
            return listeners == null || listeners.isEmpty() ? null : listeners.get(0);
        });
        // Host and port are filled in as resolution would, pointing at the receiver's advertised
        // port.
        found.setHost(loopback);
        found.setPort(advertised.getPort());
        resolve.onServiceResolved(found);

        RecyclerView list = share.findViewById(R.id.recycler_view);
        // Waits for the first device row to be bound, then taps it.
        await(() -> list.findViewHolderForAdapterPosition(0)).itemView.performClick();
        assertTrue(share.isFinishing());
        // The tap queues a send; the sender service is built from that intent.
        TransferService sender = start(shadowOf(app).getNextStartedService());

        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Done when the receiver holds no open transfers and the sender has stopped itself.
        await(() -> receiver.transfers.isEmpty() && shadowOf(sender).isStoppedBySelf() ? true : null);
        // Received files land in the public Downloads folder under their own names.
        assertArrayEquals("hello".getBytes(), Files.readAllBytes(new File(downloads, "notes.txt").toPath()));
        assertArrayEquals(second, Files.readAllBytes(new File(downloads, "photo.jpg").toPath()));

        // Server mode keeps the receiver until receiving is turned off.
        assertFalse(shadowOf(receiver).isStoppedBySelf());
        // Unchecking receive stops the service and withdraws its NSD registration once the looper
        // runs.
        wifiShare.receiveSwitch.setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(receiver).isStoppedBySelf());
        assertNull(shadowOf(receiver.nsdManager).getRegisteredServiceInfo(receiver));
    }

    @Test
    public void failedSendOffersARetryUnderTheSameId() throws Exception
    {
        // Takes a free port and closes it, so the first send is refused.
        ServerSocket unused = new ServerSocket(0);
        int port = unused.getLocalPort();
        unused.close();
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(document("retry.txt", "again".getBytes())));
        TransferService sender = start(new Intent(app, TransferService.class)
                .setAction(TransferHelper.startTransferAction)
                .putExtra("EXTRA_DEVICE", new Device("Peer", loopback, port))
                .putParcelableArrayListExtra("EXTRA_URLS", uris));

        // The sender stops itself after the refused connection.
        await(() -> shadowOf(sender).isStoppedBySelf() ? true : null);
        // The failure notification offers the retry as its first action.
        Notification failed = notification(2);
        assertTrue(text(failed).startsWith("Transfer with Peer failed"));
        Intent retry = shadowOf(failed.actions[0].actionIntent).getSavedIntent();

        // Now something listens on the port, so the retry can connect.
        try (ServerSocket peer = new ServerSocket(port)) {
            peer.setSoTimeout(10_000);
            // Tapped while the service still runs, the retry must not take the next id.
            sender.onStartCommand(retry, 0, 2);
            try (Socket connection = peer.accept()) {
                connection.setSoTimeout(10_000);
                // Reads until the sender closes; the body must contain the file name and end with
                // the file's bytes.
                String received = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(received.contains("retry.txt") && received.endsWith("again"));
            }
            // The finished text replaces the failure under the same id 2.
            await(() -> text(notification(2)).equals("Transfer with Peer finished") ? true : null);
        }
    }

    @Test
    public void serverOffKeepsTheServiceUntilTheCancelledTransferEnds() throws Exception
    {
        TransferService receiver = start(new Intent(app, TransferService.class)
                .setAction(TransferHelper.startServerAction));
        try (Socket peer = new Socket()) {
            peer.connect(new InetSocketAddress(loopback, receiver.serverSocket.getLocalPort()), 5_000);
            // Sends the peer name, a header for one file named partial.bin, and only 100 bytes of
            // body, so the receive stays in progress until it is cancelled.
            DataOutputStream out = new DataOutputStream(peer.getOutputStream());
            out.writeUTF("Peer");
            out.writeInt(1);
            out.writeLong(1000);
            out.writeByte(TransferHelper.itemFile);
            out.writeUTF("partial.bin");
            out.writeLong(1000);
            out.write(new byte[100]);
            out.flush();
            await(() -> text(notification(2)).equals("Receiving from Peer") ? true : null);

            // The stop broadcast closes the server socket but leaves the service running for the
            // open transfer.
            app.sendBroadcast(new Intent(TransferHelper.stopServiceAction));
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(receiver.serverSocket);
            assertFalse(shadowOf(receiver).isStoppedBySelf());

            // The progress notification's stop action cancels the transfer; then the service stops.
            receiver.onStartCommand(shadowOf(notification(2).actions[0].actionIntent).getSavedIntent(), 0, 2);
            await(() -> shadowOf(receiver).isStoppedBySelf() ? true : null);
            // A cancelled receive ends as a failure with the reason Cancelled.
            assertEquals("Transfer with Peer failed: Cancelled", text(notification(2)));
            File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // The partly received file is deleted.
            assertFalse(new File(downloads, "partial.bin").exists());
        }
    }

    @Test
    public void notificationStopTurnsTheSwitchOffAndUpLeavesTheDeviceList() throws Exception
    {
        Router.link("/wifi_share").go(app);
        WifiShareActivity wifiShare = launch(WifiShareActivity.class);
        TransferService receiver = start(shadowOf(app).getNextStartedService());
        // The foreground notification's first action stops the server.
        shadowOf(receiver).getLastForegroundNotification().actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(receiver).isStoppedBySelf());
        // The Wi-Fi Share switch follows the service and turns off.
        assertFalse(wifiShare.receiveSwitch.isChecked());
        wifiShare.receiveSwitch.setChecked(true);
        // Turning the switch back on asks for the server again.
        assertEquals(TransferHelper.startServerAction, shadowOf(app).getNextStartedService().getAction());

        Router.link("/share_devices").go(app);
        ShareDeviceActivity share = launch(ShareDeviceActivity.class);
        // The up button finishes the device list.
        shadowOf(share).clickMenuItem(android.R.id.home);
        assertTrue(share.isFinishing());
    }

    @Test
    public void deviceListClosesAfterDiscoveryFailedToStart()
    {
        Router.link("/share_devices").go(app);
        ShareDeviceActivity share = launch(ShareDeviceActivity.class);
        // As on a device, a discovery that failed to start holds no listener.
        share.nsdManager.stopServiceDiscovery(share);
        // Reports the failed start; the screen must close without a discovery listener to remove.
        share.onStartDiscoveryFailed(TransferHelper.serviceType, NsdManager.FAILURE_INTERNAL_ERROR);
        // Destroyed here and taken off the list so teardown does not destroy it a second time.
        activities.remove(activities.size() - 1).destroy();
        assertTrue(share.isDestroyed());
    }

    private TransferService start(Intent intent)
    {
        ServiceController<TransferService> controller = Robolectric.buildService(TransferService.class, intent)
                .create().startCommand(0, 1);
        services.add(controller);
        return controller.get();
    }

    private <T extends Activity> T launch(Class<T> type)
    {
        // Builds from the next queued activity intent, so a Router call must have queued it first.
        ActivityController<T> controller = Robolectric.buildActivity(type, shadowOf(app).getNextStartedActivity());
        activities.add(controller);
        return controller.setup().get();
    }

    private File document(String name, byte[] bytes) throws IOException
    {
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private Notification notification(int id)
    {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static String text(Notification notification)
    {
        // An absent notification reads as "", so await conditions can call equals before it is
        // posted.
        return notification == null ? "" : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /**
     * Runs the main looper until the value is there, for up to 10 s.
     */
    private static <T> T await(Callable<T> value) throws Exception
    {
        // Each of the 500 rounds idles the looper 20 ms of fake time and sleeps 20 ms of real
        // time, so socket threads advance while the main looper runs.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T result = value.call();
            if (result != null) {
                return result;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("Timed out");
    }
}
