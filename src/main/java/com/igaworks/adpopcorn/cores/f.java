/*
 * Runs on the looper it is given, so j's answers are handled one at a time. Messages whose what is
 * neither 2 nor 3 are dropped.
 */
package com.igaworks.adpopcorn.cores;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Hands j's answers to the core on the main thread: 2 reward info, 3 a confirmation. */
class f extends Handler
{
  private final AdPopcornCore core;

  f(AdPopcornCore core, Looper looper)
  {
    super(looper);
    this.core = core;
  }

  @Override
  public void handleMessage(Message msg)
  {
    if (msg.what == 2)
      this.core.handleRewardResponse((String)msg.obj, this.core.context);
    else if (msg.what == 3) {
      // Set before the completion runs, so it holds this answer's track id for the whole of that
      // call.
      AdPopcornCore.lastTrackId = msg.getData().getString("trackId");
      this.core.handleRewardCompletion((String)msg.obj, this.core.context);
    }
  }
}
