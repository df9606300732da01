/*
 * Runs a transfer service's notifications: one shared foreground notification, plus one
 * notification per transfer keyed by that transfer's id. Callers report server mode and each
 * transfer's start, progress and end. The helper counts running transfers under its own monitor
 * and rewrites the foreground text from that count. Once server mode is off and the count reaches
 * zero, it stops the service. URL notifications take ids from a counter kept above the foreground
 * id.
 */
package com.file.explorer.transfer;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.arch.app.components.Resource;
import androidx.core.app.NotificationCompat;

import com.file.explorer.R;

public class NotificationHelper
{
    public static final String serverChannelId = "server_channel";
    public static final String transferChannelId = "transfer_channel";
    public static final String receiveChannelId = "receive_channel";

    /**
     * startForeground and every refresh reuse this id, so the single foreground notification is
     * updated in place rather than duplicated.
     */
    public static final int foregroundNotificationId = 1;

    public final Service service;
    public final NotificationCompat.Builder notificationBuilder;
    public final NotificationManager notificationManager;
    public final PendingIntent contentIntent;
    /**
     * In this class, serverActive and transferCount are read and written only inside
     * synchronized(this) blocks or methods called from them. Together they decide whether the
     * service may stop.
     */
    public boolean serverActive = false;
    public int transferCount = 0;
    /**
     * Starts one above the foreground id, so ids from nextNotificationId (2, 3, 4 and on) never
     * replace the foreground notification.
     */
    public int notificationIdCounter = foregroundNotificationId + 1;

    public NotificationHelper(Service service)
    {
        this.service = service;
        this.notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        long now = System.currentTimeMillis();
        String actionStop = this.service.getString(R.string.app_explorer_action_stop);
        Intent intent = new Intent(this.service, WifiShareActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing WifiShareActivity, rather than
        // stacking a new one, when the notification is tapped.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        contentIntent = PendingIntent.getActivity(this.service, 0, intent, 0);
        // This builder is kept and reused. updateForegroundNotification only changes its text and
        // rebuilds, so the title, icon, intents and stop action set here carry over to every
        // refresh.
        notificationBuilder = new NotificationCompat.Builder(this.service, transferChannelId)
                .setContentIntent(contentIntent)
                .setContentTitle(Resource.getString(R.string.service_transfer_server_title))
                .setColor(Resource.getColor(R.color.colorPrimary))
                .setSmallIcon(R.mipmap.ic_connection_wifi)
                .setLocalOnly(true)
                .setWhen(now)
                .setOngoing(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setShowWhen(false);

        // The stop action sends the stop-service broadcast; FLAG_ONE_SHOT lets that PendingIntent
        // fire only once.
        Intent closeIntent = new Intent(TransferHelper.stopServiceAction);
        PendingIntent closePending = PendingIntent.getBroadcast(this.service, 0,
                closeIntent, PendingIntent.FLAG_ONE_SHOT);
        notificationBuilder.addAction(new NotificationCompat.Action.Builder(R.drawable.ic_action_close,
                actionStop, closePending).build());
    }

    /**
     * Must be called on synchronized context.
     *
     * @return True if service has been stopped, otherwise false.
     */
    private boolean stopServiceIfIdle()
    {
        // The service may stop only when it is neither acting as a server nor running any
        // transfer. For example, serverActive false with transferCount 0 calls stopSelf and
        // returns true.
        if (!serverActive && transferCount == 0) {
            service.stopSelf();
            return true;
        }
        return false;
    }

    private void updateForegroundNotification()
    {
        // Zero transfers shows the listening text. Otherwise the plural resource gets the count
        // twice, once to pick the plural form and once as the format argument, e.g. 3 picks the
        // form for 3 and fills in 3.
        if (transferCount == 0) {
            notificationBuilder.setContentText(service.getString(R.string.service_transfer_server_listening_text));
        } else {
            notificationBuilder.setContentText(service.getResources()
                    .getQuantityString(R.plurals.service_transfer_server_transferring_text,
                            transferCount, transferCount));
        }

        // Calling startForeground again with the same id replaces the shown notification with the
        // new text.
        service.startForeground(foregroundNotificationId, notificationBuilder.build());
    }

    public void onTransferStarted(TransferStatus transfer)
    {
        synchronized (this) {
            // Counts the new transfer, refreshes the foreground text, then clears anything still
            // posted under this transfer's id, such as a result notification from an earlier run.
            transferCount += 1;
            updateForegroundNotification();
            cancelNotification(transfer.getId());
        }
    }

    public void enterServerMode()
    {
        synchronized (this) {
            serverActive = true;
            updateForegroundNotification();
        }
    }

    public void exitServerMode()
    {
        synchronized (this) {
            serverActive = false;
            // Leaving server mode stops the service at once if no transfers remain. Otherwise the
            // last transfer to finish stops it.
            stopServiceIfIdle();
        }
    }

    public void stopServiceIfIdleSync()
    {
        synchronized (this) {
            // Takes the monitor around stopServiceIfIdle for callers outside this class.
            stopServiceIfIdle();
        }
    }

    public void updateTransferNotification(TransferStatus transfer, Intent intent)
    {
        synchronized (this) {
            if (transfer.isFinished()) {
                // The progress notification posted under this transfer's id is removed before any
                // result is shown.
                notificationManager.cancel(transfer.getId());

                // The only case with no result notification is a success that moved zero bytes.
                // Every failure, and every success with data, is reported.
                if (transfer.getState() != TransferStatus.State.Succeeded
                        || transfer.getTransferredBytes() > 0) {
                    String messageText;
                    int smallIcon;
                    if (transfer.getState() == TransferStatus.State.Succeeded) {
                        messageText = service.getString(R.string.service_transfer_status_success,
                                transfer.getRemoteDeviceName());
                        smallIcon = R.drawable.ic_action_done;
                    } else {
                        messageText = service.getString(R.string.service_transfer_status_error,
                                transfer.getRemoteDeviceName(), transfer.getError());
                        smallIcon = R.drawable.ic_action_close;
                    }

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(service, receiveChannelId)
                            .setDefaults(NotificationCompat.DEFAULT_ALL)
                            .setContentIntent(contentIntent)
                            .setContentTitle(service.getString(R.string.service_transfer_server_title))
                            .setContentText(messageText)
                            .setSmallIcon(smallIcon);

                    // Only a failed send gets a retry action. It reuses the caller's intent,
                    // pointed at TransferService with the transfer id as EXTRA_ID. Using the id as
                    // the request code keeps the retry PendingIntents of different transfers
                    // apart.
                    if (transfer.getState() == TransferStatus.State.Failed
                            && transfer.getDirection() == TransferStatus.Direction.Send) {
                        intent.setClass(service, TransferService.class);
                        intent.putExtra("EXTRA_ID", transfer.getId());
                        builder.addAction(new NotificationCompat.Action.Builder(
                                R.drawable.ic_refresh,
                                service.getString(R.string.service_transfer_action_retry),
                                PendingIntent.getService(service, transfer.getId(), intent,
                                        PendingIntent.FLAG_ONE_SHOT))
                                .build());
                    }
                    // Posted under the transfer's id, so onTransferStarted clears it if the same
                    // transfer starts again.
                    notificationManager.notify(transfer.getId(), builder.build());
                }

                // Each finished transfer lowers the count, e.g. from 1 to 0. With server mode off
                // the service then stops, and the return skips the foreground refresh.
                transferCount -= 1;

                if (stopServiceIfIdle()) {
                    return;
                }

                updateForegroundNotification();
            } else {
                int smallIcon;

                String messageText;
                // A receiving transfer shows the system download icon; any other direction shows
                // the upload icon.
                if (transfer.getDirection() == TransferStatus.Direction.Receive) {
                    messageText = service.getString(R.string.service_transfer_status_receiving,
                            transfer.getRemoteDeviceName());
                    smallIcon = android.R.drawable.stat_sys_download;
                } else {
                    messageText = service.getString(R.string.service_transfer_status_sending,
                            transfer.getRemoteDeviceName());
                    smallIcon = android.R.drawable.stat_sys_upload;
                }

                // The stop action targets TransferService with stopTransferAction and the id as
                // EXTRA_TRANSFER. The id is also the request code, so each transfer's action stays
                // distinct.
                Intent cancelIntent = new Intent(service, TransferService.class)
                        .setAction(TransferHelper.stopTransferAction).putExtra("EXTRA_TRANSFER", transfer.getId());

                String title = service.getString(R.string.app_name) + " "
                        + service.getString(R.string.service_transfer_title);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(service, receiveChannelId)
                        .setContentIntent(contentIntent)
                        .setContentTitle(title)
                        .setContentText(messageText)
                        .setOngoing(true)
                        .setProgress(100, transfer.getProgress(), false)
                        .setSmallIcon(smallIcon)
                        .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                        .addAction(new NotificationCompat.Action.Builder(R.drawable.ic_action_close,
                                service.getString(R.string.app_explorer_action_stop),
                                PendingIntent.getService(service, transfer.getId(), cancelIntent, 0))
                                .build());

                // Reposting under the same id updates this transfer's progress notification in
                // place.
                notificationManager.notify(transfer.getId(), builder.build());
            }
        }
    }

    /**
     * Synchronized on the same monitor as the transfer methods, so two callers never get the same
     * id.
     */
    public synchronized int nextNotificationId()
    {
        return notificationIdCounter++;
    }

    public void cancelNotification(int notificationId)
    {
        notificationManager.cancel(notificationId);
    }

    public void showUrlNotification(String url)
    {
        // The id serves as both the notification id and the PendingIntent request code, so each
        // URL notification keeps its own view intent.
        int id = nextNotificationId();
        PendingIntent contentIntent = PendingIntent.getActivity(service, id,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url)),
                0);
        notificationManager.notify(id, new NotificationCompat.Builder(service, receiveChannelId)
                .setContentIntent(contentIntent)
                .setContentTitle(service.getString(R.string.service_transfer_notification_url))
                .setContentText(url)
                .setSmallIcon(R.drawable.ic_url)
                .build());
    }
}
