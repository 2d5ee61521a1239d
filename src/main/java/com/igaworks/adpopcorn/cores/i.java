/*
 * Stores the advertising id in the core's config, then starts the reward info request again.
 */
package com.igaworks.adpopcorn.cores;

import com.igaworks.core.DeviceIDManger;

/** Keeps the advertising id, then asks for reward info again. */
class i implements DeviceIDManger.Callback
{
  private final AdPopcornCore core;

  i(AdPopcornCore core)
  {
    this.core = core;
  }

  public void onResult(String adId)
  {
    this.core.config.g(adId);
    this.core.startRewardRequest();
  }
}
