package com.file.explorer.transfer;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
    public SwitchCompat receiveSwitch;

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
        receiveSwitch.setOnCheckedChangeListener((view, checked) -> setReceiving(checked));
    }

    @Override
    public void initComponentsData()
    {
        receiveSwitch.setChecked(true);
    }

    public void setReceiving(boolean receiving)
    {
        if (receiving) {
            startService(new Intent(this, TransferService.class).setAction(TransferHelper.startServerAction));
        } else {
            // The same broadcast as the notification's stop action.
            sendBroadcast(new Intent(TransferHelper.stopServiceAction).setPackage(getPackageName()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
