/*
 * Copies the "fields" parcelable list from ShareDeviceActivity's launch intent into its
 * documentFields field; unInject leaves the activity unchanged.
 */
package com.file.explorer.transfer;

import android.content.Intent;

import androidx.arch.router.service.LinkQueryInjector;

public class ShareDeviceActivity$Injector implements LinkQueryInjector {
  @Override
  public void inject(Object target) {
    ShareDeviceActivity activity = (ShareDeviceActivity) target;
    Intent intent = activity.getIntent();
    // With no intent, the field keeps its current value.
    if (intent == null) {
      return;
    }
    // An intent without the "fields" extra sets the field to null.
    activity.documentFields = intent.getParcelableArrayListExtra("fields");
  }

  @Override
  public void unInject(Object target) {
  }
}
