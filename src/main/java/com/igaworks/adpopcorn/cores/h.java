/*
 * Receives the advertising id and stores it in the core's config before retrying
 * didGiveRewardItemForUnity with the same uid and uKey.
 */
package com.igaworks.adpopcorn.cores;

import com.igaworks.core.DeviceIDManger;

/** Keeps the advertising id, then confirms the Unity reward again. */
class h implements DeviceIDManger.Callback
{
  private final AdPopcornCore core;
  private final String uid;
  private final String uKey;

  h(AdPopcornCore core, String uid, String uKey)
  {
    this.core = core;
    this.uid = uid;
    this.uKey = uKey;
  }

  public void onResult(String adId)
  {
    this.core.config.g(adId);
    this.core.didGiveRewardItemForUnity(this.uid, this.uKey);
  }
}
