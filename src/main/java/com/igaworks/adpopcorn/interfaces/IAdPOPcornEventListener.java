/*
 * Receives the close of the offer wall, sent through AdPopcornCore.notifyOfferWallClosed.
 */
package com.igaworks.adpopcorn.interfaces;

public interface IAdPOPcornEventListener
{
  void OnClosedOfferWallPage();
}
