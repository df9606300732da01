package com.file.explorer.manager.space.clean.card;

/**
 * Supplies an ad unit id and placement, alongside showAd, which takes no arguments.
 */
public interface IAdShowAction {

  String getAdUnitId();

  String getAdPlacement();

  void showAd();
}
