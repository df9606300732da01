/*
 * Copies the launch intent's "from" and "to_result_type" extras into CleanGodActivity's fields; an
 * extra that is absent sets its field to null.
 */
package com.file.explorer.clean;

import android.content.Intent;

import androidx.arch.router.service.LinkQueryInjector;

public class CleanGodActivity$Injector implements LinkQueryInjector {
  @Override
  public void inject(Object target) {
    CleanGodActivity activity = (CleanGodActivity) target;
    Intent intent = activity.getIntent();
    // With no intent, the fields keep their current values.
    if (intent == null) {
      return;
    }
    activity.fromParam = intent.getStringExtra("from");
    activity.toResultType = intent.getStringExtra("to_result_type");
  }

  /**
   * Nothing to undo.
   */
  @Override
  public void unInject(Object target) {
  }
}
