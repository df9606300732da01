/*
 * Opens with receiving switched on. Setting the switch starts TransferService with
 * startServerAction, and clearing it sends stopServiceAction, the broadcast the service and its
 * notification also use. A receiver registered in initComponents clears the switch when that
 * broadcast arrives from anywhere. initComponents must run before initComponentsData, because the
 * listener has to be in place when the switch is first checked.
 */
package com.file.explorer.transfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.arch.app.components.proto.ActionBarContainer;
import androidx.arch.router.annotation.Link;

import com.file.explorer.R;
import com.file.explorer.foundation.base.BasicActivity;

/**
 * Turns receiving on when it opens: TransferService listens and advertises this device as
 * Build.MODEL. The switch turns receiving off and on again.
 */
@Link("/wifi_share")
public final class WifiShareActivity extends BasicActivity implements ActionBarContainer
{
    /**
     * Assigned in initComponents, and read by the switch listener and by stopReceiver.
     */
    public SwitchCompat receiveSwitch;
    /**
     * The switch follows the service: receiving stopped elsewhere (the notification's Stop) turns
     * it off.
     */
    public final BroadcastReceiver stopReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Clearing the switch fires the listener, which sends the stop broadcast once more.
            // That second broadcast finds the switch already off, and setChecked with an unchanged
            // value fires no listener, so the exchange ends there.
            receiveSwitch.setChecked(false);
        }
    };

    @Override
    public void onCreateActivity(@Nullable Bundle savedInstanceState)
    {
        super.onCreateActivity(savedInstanceState);
        setContentView(R.layout.activity_wifi_share);
    }

    @Override
    public void initTitleBar()
    {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.service_transfer_server_title);
    }

    @Override
    public void initComponents()
    {
        TextView deviceName = findViewById(R.id.device_name);
        deviceName.setText(getString(R.string.transfer_visible_as, Build.MODEL));
        receiveSwitch = findViewById(R.id.receive_switch);
        // The listener is attached before initComponentsData checks the switch, so that first
        // check is what starts the server.
        receiveSwitch.setOnCheckedChangeListener((view, checked) -> setReceiving(checked));
        // Registered here and unregistered in onDestroy.
        registerReceiver(stopReceiver, new IntentFilter(TransferHelper.stopServiceAction));
    }

    @Override
    public void initComponentsData()
    {
        receiveSwitch.setChecked(true);
    }

    public void setReceiving(boolean receiving)
    {
        if (receiving) {
            // If the service is already listening, startServer opens no new socket and only enters
            // server mode again.
            startService(new Intent(this, TransferService.class).setAction(TransferHelper.startServerAction));
        } else {
            // The same broadcast as the notification's stop action.
            sendBroadcast(new Intent(TransferHelper.stopServiceAction).setPackage(getPackageName()));
        }
    }

    @Override
    public void onDestroy()
    {
        unregisterReceiver(stopReceiver);
        super.onDestroy();
    }
}
