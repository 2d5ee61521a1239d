/*
 * A one-shot thread per request. Started with start(), it GETs the URL and posts the whole body,
 * decoded as UTF-8, to the core's mainHandler.
 */
package com.igaworks.adpopcorn.cores;

import android.os.Message;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches a reward server URL and hands the body to the core's main handler, the type as msg.what
 * and a confirmation's track id as "trackId" in msg's data.
 */
class j extends Thread
{
  private final AdPopcornCore core;
  private final String url;
  private final int type;
  private final String trackId;

  /**
   * Reward info requests carry no track id; the trackId key is still put, with a null value.
   */
  j(AdPopcornCore core, String url, int type)
  {
    this(core, url, type, null);
  }

  j(AdPopcornCore core, String url, int type, String trackId)
  {
    this.core = core;
    this.url = url;
    this.type = type;
    this.trackId = trackId;
  }

  @Override
  public void run()
  {
    try {
      HttpURLConnection connection = (HttpURLConnection)new URL(this.url).openConnection();
      // Try-with-resources closes the stream, and finally disconnects, even when posting fails.
      try (InputStream in = connection.getInputStream()) {
        Message message = this.core.mainHandler.obtainMessage(this.type,
          new String(in.readAllBytes(), StandardCharsets.UTF_8));
        message.getData().putString("trackId", this.trackId);
        message.sendToTarget();
      } finally {
        connection.disconnect();
      }
    } catch (Exception e) {
      // Any failure, including the IOException that getInputStream throws for an HTTP error
      // status, goes to logException with the type, and no message is posted.
      this.core.logException(e, this.type);
    }
  }
}
