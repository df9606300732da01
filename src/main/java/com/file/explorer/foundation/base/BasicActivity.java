package com.file.explorer.foundation.base;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity. onCreate runs the hooks in order: onCreateActivity (sets the content view),
 * then initTitleBar, initComponents and initComponentsData, which find views in it. The action
 * bar's Up arrow is a back press.
 */
public class BasicActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateActivity(savedInstanceState);
        initTitleBar();
        initComponents();
        initComponentsData();
    }

    public void onCreateActivity(@Nullable Bundle savedInstanceState) {
    }

    public void initTitleBar() {
    }

    public void initComponents() {
    }

    public void initComponentsData() {
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
