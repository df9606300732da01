/*
 * Fills a ToolkitMasterActivity's functionName, pageTitle, fromSource and resultType from the
 * function, title, from and to_result_type string extras of its intent. An absent extra sets its
 * field to null.
 */
package com.file.explorer.manager.space.clean.card.master;

import android.content.Intent;

import androidx.arch.router.service.LinkQueryInjector;

public class ToolkitMasterActivity$Injector implements LinkQueryInjector {
  @Override
  public void inject(Object target) {
    // The target must be a ToolkitMasterActivity; any other object fails this cast.
    ToolkitMasterActivity activity = (ToolkitMasterActivity) target;
    Intent intent = activity.getIntent();
    // Without an intent, the fields keep their current values.
    if (intent == null) {
      return;
    }
    activity.functionName = intent.getStringExtra("function");
    activity.pageTitle = intent.getStringExtra("title");
    activity.fromSource = intent.getStringExtra("from");
    activity.resultType = intent.getStringExtra("to_result_type");
  }

  /**
   * Nothing to undo.
   */
  @Override
  public void unInject(Object target) {
  }
}
