/*
 * Receives the advertising id and stores it in the core's config first, so it is already there
 * when the confirmation for uid is retried.
 */
package com.igaworks.adpopcorn.cores;

import com.igaworks.core.DeviceIDManger;

/** Keeps the advertising id, then confirms the reward again. */
class g implements DeviceIDManger.Callback
{
  private final AdPopcornCore core;
  private final String uid;

  g(AdPopcornCore core, String uid)
  {
    this.core = core;
    this.uid = uid;
  }

  public void onResult(String adId)
  {
    this.core.config.g(adId);
    this.core.didGiveRewardItem(this.uid);
  }
}
