/*
 * Keeps the app key and context from a(appKey, market, context) and builds confirmation URLs with
 * them. That call must come first, because the URL method reads both fields.
 */
package com.igaworks.adpopcorn.cores.e.a;

import android.content.Context;

/** Builds the confirmation URL on the reward server setting. */
public class a
{
  private String appKey;
  private Context context;

  /** The market comes with each confirmation instead. */
  public void a(String appKey, String market, Context context)
  {
    this.appKey = appKey;
    this.context = context;
  }

  /** The server finds the reward by usn and rewardKey. The Unity path passes its uid as market. */
  public String a(String usn, String usk, String market, String rewardKey, String hashKey) throws Exception
  {
    return com.igaworks.adpopcorn.cores.common.a.g(this.context) + "/confirm?"
      + com.igaworks.adpopcorn.cores.common.a.e(hashKey, "appkey", this.appKey, "usn", usn, "usk", usk,
        "market", market, "reward", rewardKey);
  }
}
