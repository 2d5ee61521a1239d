/*
 * Receives the close of an ad page or of the coupon window.
 */
package com.igaworks.adpopcorn.interfaces;

public interface IAdPOPcornExtensionEventListener
{
  void OnClosedAdPage();

  void OnClosedCouponWindow();
}
