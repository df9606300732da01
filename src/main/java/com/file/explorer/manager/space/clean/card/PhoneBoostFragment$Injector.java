/*
 * Fills a PhoneBoostFragment's fromSource, resultType and pageTitle from its from, to_result_type
 * and title arguments. An absent key sets its field to null, because getString returns null.
 */
package com.file.explorer.manager.space.clean.card;

import android.os.Bundle;

import androidx.arch.router.service.LinkQueryInjector;

public class PhoneBoostFragment$Injector implements LinkQueryInjector {
  @Override
  public void inject(Object target) {
    // The target must be a PhoneBoostFragment; any other object fails this cast.
    PhoneBoostFragment fragment = (PhoneBoostFragment) target;
    Bundle bundle = fragment.getArguments();
    // With no arguments, the fields keep their current values.
    if (bundle == null) {
      return;
    }
    fragment.fromSource = bundle.getString("from");
    fragment.resultType = bundle.getString("to_result_type");
    fragment.pageTitle = bundle.getString("title");
  }

  /**
   * Nothing to undo.
   */
  @Override
  public void unInject(Object target) {
  }
}
