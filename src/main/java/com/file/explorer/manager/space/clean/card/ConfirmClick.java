/*
 * Callback interface with a single no-argument method, onConfirm, that returns nothing.
 */
package com.file.explorer.manager.space.clean.card;

public interface ConfirmClick {

  void onConfirm();
}
