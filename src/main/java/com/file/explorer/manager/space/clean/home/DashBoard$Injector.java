package com.file.explorer.manager.space.clean.home;

import android.content.Intent;

import androidx.arch.router.service.LinkQueryInjector;

public class DashBoard$Injector implements LinkQueryInjector {
  @Override
  public void inject(Object target) {
    DashBoard activity = (DashBoard) target;
    Intent intent = activity.getIntent();
    if (intent == null || !intent.hasExtra("first_open")) {
      return;
    }
    // A boolean when linked in the app; a "true"/"false" string when it came through a uri.
    Object value = intent.getExtras().get("first_open");
    activity.first_open = value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
  }

  /**
   * Nothing to undo.
   */
  @Override
  public void unInject(Object target) {
  }
}
