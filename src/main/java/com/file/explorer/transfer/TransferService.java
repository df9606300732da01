/*
 * Runs the app's device-to-device transfers as a started service. onStartCommand dispatches on the
 * intent's action. Starting the server opens a socket on a free port, registers it with NsdManager
 * and accepts peers on an executor thread. Starting a transfer wraps a device and its URIs in a
 * Transfer, and stopping a transfer cancels the one stored under the given id. Every Transfer is
 * put in the transfers map, announced to NotificationHelper and run on the shared thread pool, and
 * it removes itself from the map when it ends. The stopServiceAction broadcast closes the server
 * and leaves server mode, and onDestroy also cancels any transfers still running.
 */
package com.file.explorer.transfer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.OpenableColumns;
import android.util.Log;

import com.file.explorer.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends documents to a peer, and in server mode listens for peers' transfers and advertises itself
 * through NSD. Each transfer runs on its own thread and reports through NotificationHelper, whose
 * counts decide when the service stops.
 */
public class TransferService extends Service implements NsdManager.RegistrationListener
{
    private static final String TAG = "TransferService";

    /**
     * Created in onCreate and called from transfer and accept threads as well as the main thread.
     */
    public NotificationHelper notificationHelper;
    public NsdManager nsdManager;
    /**
     * Null whenever the service is not listening. startServer tests it so a second start does not
     * open another socket, and stopServer sets it back to null.
     */
    public ServerSocket serverSocket;
    /**
     * True from registerService until stopServer or onRegistrationFailed, so unregisterService is
     * only called for a registration that was requested.
     */
    public boolean serviceRegistered = false;
    /**
     * A cached pool creates threads as needed, so the accept loop and any number of transfers run
     * at once. shutdown in onDestroy only refuses new tasks and does not interrupt running ones.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * The running transfers by id, so that stopTransferAction finds the one to cancel.
     */
    public final Map<Integer, Transfer> transfers = new ConcurrentHashMap<>();

    /**
     * It handles the same broadcast that WifiShareActivity sends. It stops listening and
     * advertising but leaves transfers already running alone.
     */
    public final BroadcastReceiver stopReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            stopServer();
            notificationHelper.exitServerMode();
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Two channels are created: the service channel at low importance and the transfers
        // channel at default importance.
        manager.createNotificationChannel(new NotificationChannel(NotificationHelper.transferChannelId,
                getString(R.string.transfer_channel_service), NotificationManager.IMPORTANCE_LOW));
        manager.createNotificationChannel(new NotificationChannel(NotificationHelper.receiveChannelId,
                getString(R.string.transfer_channel_transfers), NotificationManager.IMPORTANCE_DEFAULT));
        notificationHelper = new NotificationHelper(this);
        nsdManager = (NsdManager) getSystemService(Context.NSD_SERVICE);
        // Registered here and unregistered in onDestroy, so the stop broadcast is handled for the
        // whole life of the service.
        registerReceiver(stopReceiver, new IntentFilter(TransferHelper.stopServiceAction));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent, or one with an unknown action, matches no branch and goes straight to the
        // idle check below.
        String action = intent == null ? null : intent.getAction();
        if (TransferHelper.startServerAction.equals(action)) {
            startServer();
        } else if (TransferHelper.startTransferAction.equals(action)) {
            Device device = intent.getParcelableExtra(TransferHelper.EXTRA_DEVICE);
            ArrayList<Uri> uris = intent.getParcelableArrayListExtra(TransferHelper.EXTRA_URLS);
            // A retry carries the failed transfer's id, so its notifications replace the old ones.
            int id = intent.getIntExtra(TransferHelper.EXTRA_ID, 0);
            if (id == 0) {
                id = notificationHelper.nextNotificationId();
            }
            // A send is labelled with the name the peer advertised through NSD.
            TransferStatus status = new TransferStatus(id, TransferStatus.Direction.Send, device.getName());
            startTransfer(new Transfer(status, null, device, uris, intent));
        } else if (TransferHelper.stopTransferAction.equals(action)) {
            // A missing extra reads as 0. An id that is no longer in the map, because that
            // transfer has already ended, is ignored.
            Transfer transfer = transfers.get(intent.getIntExtra(TransferHelper.EXTRA_TRANSFER, 0));
            if (transfer != null) {
                transfer.cancel();
            }
        }
        // Nothing to do (a stop for a transfer that already ended, or a failed server start).
        notificationHelper.stopServiceIfIdleSync();
        // If the process is killed, the system does not recreate the service until another start
        // intent arrives.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onDestroy()
    {
        // stopServer closes the listening socket, which ends the accept loop. Cancelling closes
        // each transfer's socket, so its blocked reads or writes fail and its thread finishes.
        unregisterReceiver(stopReceiver);
        stopServer();
        for (Transfer transfer : transfers.values()) {
            transfer.cancel();
        }
        executor.shutdown();
        super.onDestroy();
    }

    public void startServer()
    {
        if (serverSocket == null) {
            try {
                // Port 0 lets the system choose a free port, which is then read back and
                // advertised.
                serverSocket = new ServerSocket(0);
            } catch (IOException e) {
                Log.w(TAG, "Cannot listen", e);
                return;
            }
            NsdServiceInfo serviceInfo = new NsdServiceInfo();
            serviceInfo.setServiceName(Build.MODEL);
            serviceInfo.setServiceType(TransferHelper.serviceType);
            serviceInfo.setPort(serverSocket.getLocalPort());
            // Registration completes asynchronously through this object's callbacks. The flag is
            // set at once, and onRegistrationFailed clears it if the registration fails.
            nsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, this);
            serviceRegistered = true;
            // The loop keeps its own reference to this socket. After stopServer nulls the field,
            // or a later start opens a new socket, this loop still sees its own socket closed and
            // exits.
            ServerSocket server = serverSocket;
            executor.execute(() -> {
                // Ends when stopServer closes the socket.
                while (!server.isClosed()) {
                    try {
                        // accept blocks until a peer connects. Once stopServer closes the socket,
                        // accept throws an IOException, which is logged, and then the loop
                        // condition ends the thread.
                        Socket socket = server.accept();
                        // A receive is labelled with the peer's IP address until receive() reads
                        // the sender's name from the stream.
                        TransferStatus status = new TransferStatus(notificationHelper.nextNotificationId(),
                                TransferStatus.Direction.Receive, socket.getInetAddress().getHostAddress());
                        startTransfer(new Transfer(status, socket, null, null, null));
                    } catch (IOException e) {
                        Log.d(TAG, "Server stopped", e);
                    }
                }
            });
        }
        // This is reached whenever a listening socket exists, including on a repeated start. It is
        // skipped when the socket cannot be opened, so the idle check in onStartCommand can then
        // stop the service.
        notificationHelper.enterServerMode();
    }

    public void stopServer()
    {
        // Each step is guarded, so a second call, such as the stop broadcast followed by
        // onDestroy, does nothing more.
        if (serviceRegistered) {
            serviceRegistered = false;
            nsdManager.unregisterService(this);
        }
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                Log.w(TAG, "Cannot close the server", e);
            }
            serverSocket = null;
        }
    }

    public void startTransfer(Transfer transfer)
    {
        // The transfer is stored before its thread starts, so a stop action sent from the first
        // notification already finds it.
        transfers.put(transfer.status.getId(), transfer);
        notificationHelper.onTransferStarted(transfer.status);
        executor.execute(transfer);
    }

    @Override
    public void onServiceRegistered(NsdServiceInfo serviceInfo)
    {
    }

    @Override
    public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode)
    {
        // Clearing the flag keeps stopServer from unregistering a registration that never took
        // effect.
        serviceRegistered = false;
        Log.w(TAG, "NSD registration failed: " + errorCode);
    }

    @Override
    public void onServiceUnregistered(NsdServiceInfo serviceInfo)
    {
    }

    @Override
    public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode)
    {
    }

    /**
     * One transfer over one connection: a send to a device, or a receive on an accepted socket.
     */
    public class Transfer implements Runnable
    {
        public final TransferStatus status;
        public final Device device;
        public final List<Uri> uris;
        /**
         * The intent that started a send; a failed send's retry action starts it again.
         */
        public final Intent intent;
        /**
         * The transfer thread writes this socket in send(), and cancel() reads it from the main
         * thread. Volatile makes a socket assigned on one thread visible to the other.
         */
        public volatile Socket socket;
        /**
         * run reads this after a failure to report a cancellation instead of the socket error that
         * the close caused.
         */
        public volatile boolean cancelled = false;
        /**
         * Starting at -1, below any percentage, makes the first chunk copied always post a
         * notification.
         */
        public int shownProgress = -1;

        public Transfer(TransferStatus status, Socket socket, Device device, List<Uri> uris, Intent intent)
        {
            this.status = status;
            this.socket = socket;
            this.device = device;
            this.uris = uris;
            this.intent = intent;
        }

        public void cancel()
        {
            // The flag is set before the socket is closed, so the failure caused by the close is
            // reported as cancelled. If send has not created its socket yet, its own check of the
            // flag catches the cancellation.
            cancelled = true;
            closeSocket();
        }

        @Override
        public void run()
        {
            // The first post shows the initial Connecting state before any network work begins.
            notificationHelper.updateTransferNotification(status, intent);
            try {
                if (status.getDirection() == TransferStatus.Direction.Send) {
                    send();
                } else {
                    receive();
                }
                status.setState(TransferStatus.State.Succeeded);
            } catch (IOException | SecurityException e) {
                // Some exceptions carry no message, so the class name stands in for the message.
                String error = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
                status.setFailed(cancelled ? getString(R.string.transfer_error_cancelled) : error);
            } finally {
                // For a receive, this close is what ends the sender's final read with -1. Removing
                // the entry here, on success or failure, keeps the map to running transfers only.
                closeSocket();
                transfers.remove(status.getId());
            }
            // This post comes after the finally block, so it shows Succeeded or Failed.
            notificationHelper.updateTransferNotification(status, intent);
        }

        public void send() throws IOException
        {
            ContentResolver resolver = getContentResolver();
            List<String> names = new ArrayList<>();
            List<Long> sizes = new ArrayList<>();
            long totalBytes = 0;
            // A first pass collects names and sizes so the total can go into the header before any
            // bytes are sent. A file URI takes its size from the file's length. A content URI asks
            // the provider for its display name and size. Any other scheme, such as an http URL,
            // keeps its last path segment and a size of 0, so it adds nothing to the total.
            for (Uri uri : uris) {
                String name = uri.getLastPathSegment();
                long size = 0;
                if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                    size = new File(uri.getPath()).length();
                } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                    try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME,
                            OpenableColumns.SIZE}, null, null, null)) {
                        if (cursor != null && cursor.moveToFirst()) {
                            name = cursor.getString(0);
                            size = cursor.getLong(1);
                        }
                    }
                }
                names.add(name);
                sizes.add(size);
                totalBytes += size;
            }
            status.setTotalBytes(totalBytes);

            Socket connection = new Socket();
            // The socket is published before the flag is checked. A cancel() that ran earlier set
            // the flag and is caught here. One that runs later closes this socket, so connect
            // fails.
            socket = connection;
            if (cancelled) {
                throw new IOException("Cancelled");
            }
            connection.connect(new InetSocketAddress(device.getAddress(), device.getPort()),
                    TransferHelper.connectTimeoutMillis);
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(connection.getOutputStream()));
            out.writeUTF(Build.MODEL);
            out.writeInt(uris.size());
            out.writeLong(totalBytes);
            // Items go out in the order of uris, so index i matches the names and sizes collected
            // above.
            for (int i = 0; i < uris.size(); i++) {
                Uri uri = uris.get(i);
                String scheme = uri.getScheme();
                // Documents are sent as files; a web address is sent as a URL.
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    out.writeByte(TransferHelper.itemUrl);
                    out.writeUTF(uri.toString());
                    continue;
                }
                out.writeByte(TransferHelper.itemFile);
                out.writeUTF(names.get(i));
                out.writeLong(sizes.get(i));
                try (InputStream in = resolver.openInputStream(uri)) {
                    // Exactly the announced size is copied. A stream that ends early throws
                    // EOFException, and bytes beyond the size are not sent. The receiver reads
                    // exactly that many bytes, so the next item's type byte lines up.
                    copy(in, out, sizes.get(i));
                }
            }
            out.flush();
            // This half-closes the connection: the receiver sees the end of the data, while the
            // input side stays open for the read below.
            connection.shutdownOutput();
            // Waits for the receiver to close the connection once it has everything.
            connection.setSoTimeout(TransferHelper.readTimeoutMillis);
            // read returns -1 once the receiver closes its socket after the last item. Silence
            // beyond the read timeout throws SocketTimeoutException, so the transfer fails.
            if (connection.getInputStream().read() != -1) {
                throw new IOException("Unexpected reply");
            }
        }

        public void receive() throws IOException
        {
            // With this timeout, a sender that stalls fails the transfer instead of blocking its
            // thread forever.
            socket.setSoTimeout(TransferHelper.readTimeoutMillis);
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            status.setRemoteDeviceName(in.readUTF());
            int count = in.readInt();
            status.setTotalBytes(in.readLong());
            // mkdirs does nothing when the directory already exists.
            File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            directory.mkdirs();
            for (int i = 0; i < count; i++) {
                // Any type byte other than itemUrl is read as a file item.
                if (in.readByte() == TransferHelper.itemUrl) {
                    notificationHelper.showUrlNotification(in.readUTF());
                    continue;
                }
                // Only the name's last part is used, so a name cannot point outside Downloads.
                String name = new File(in.readUTF()).getName();
                long size = in.readLong();
                File file = new File(directory, name);
                // If a.txt exists, this tries "(1) a.txt", then "(2) a.txt", and so on until a
                // free name is found.
                for (int n = 1; file.exists(); n++) {
                    file = new File(directory, "(" + n + ") " + name);
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    copy(in, out, size);
                } catch (IOException e) {
                    // A partly written file is removed, so an interrupted receive leaves nothing
                    // behind.
                    file.delete();
                    throw e;
                }
            }
        }

        /**
         * Copies exactly size bytes, counting them into the status.
         */
        public void copy(InputStream in, OutputStream out, long size) throws IOException
        {
            // This runs once for each file, so the state switches to Transferring with the first
            // file that carries data.
            status.setState(TransferStatus.State.Transferring);
            byte[] buffer = new byte[8192];
            long left = size;
            while (left > 0) {
                // The read is capped at the bytes left so the next item's bytes are not consumed.
                // For a size of 10000, the first read takes up to 8192 and the next up to 1808.
                // The cast cannot overflow because the minimum is at most 8192.
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (read < 0) {
                    throw new EOFException();
                }
                out.write(buffer, 0, read);
                left -= read;
                status.addTransferredBytes(read);
                // Posts only when the percentage changes.
                if (status.getProgress() != shownProgress) {
                    shownProgress = status.getProgress();
                    notificationHelper.updateTransferNotification(status, intent);
                }
            }
        }

        public void closeSocket()
        {
            // socket is read once into a local, so the null check and the close act on the same
            // object.
            Socket current = socket;
            if (current != null) {
                try {
                    current.close();
                } catch (IOException e) {
                    Log.w(TAG, "Cannot close the connection", e);
                }
            }
        }
    }
}
