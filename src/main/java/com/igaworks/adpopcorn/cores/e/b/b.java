/*
 * Keeps the app key, usn, market and context from a(...), which must run before b builds the
 * reward info URL.
 */
package com.igaworks.adpopcorn.cores.e.b;

import android.content.Context;

/** Builds the reward info URL on the reward server setting. */
public class b
{
  private String appKey, usn, market;
  private Context context;

  public void a(String appKey, String usn, String market, Context context)
  {
    this.appKey = appKey;
    this.usn = usn;
    this.market = market;
    this.context = context;
  }

  public String b(String hashKey) throws Exception
  {
    // Parameters are signed in this order, giving
    // <server>/info?appkey=K&usn=U&market=M&sign=<hex>.
    return com.igaworks.adpopcorn.cores.common.a.g(this.context) + "/info?"
      + com.igaworks.adpopcorn.cores.common.a.e(hashKey, "appkey", this.appKey, "usn", this.usn, "market", this.market);
  }
}
