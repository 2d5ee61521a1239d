/*
 * Writes the SDK's log lines to the Android log.
 */
package com.igaworks.adpopcorn.cores.common;

import android.util.Log;

/** The SDK's logger. Levels: 0 error, 2 info, 3 debug. */
public class h
{
  public void a(String tag, String message, int level)
  {
    // Only 0 and 2 map to their own priorities; 1, 3 and any other value log at DEBUG.
    Log.println(level == 0 ? Log.ERROR : level == 2 ? Log.INFO : Log.DEBUG, tag, message);
  }

  /** Prefixes the message with the first frame, the place that logged it. */
  public void a(String tag, StackTraceElement[] stackTrace, String message, int level)
  {
    // stackTrace must hold at least one frame.
    a(tag, stackTrace[0] + ": " + message, level);
  }
}
