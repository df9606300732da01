package com.file.explorer.manager.space.clean.card;

/**
 * Supplies the flow's from source and result type, alongside showAd, which takes no arguments.
 */
public interface IAdShowAction {

  String getFromSource();

  String getResultType();

  void showAd();
}
