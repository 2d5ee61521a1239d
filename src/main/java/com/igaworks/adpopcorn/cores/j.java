package com.igaworks.adpopcorn.cores;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Fetches a reward server URL and hands the body to the core's main handler, the type as msg.what. */
class j extends Thread
{
  private final AdPopcornCore core;
  private final String url;
  private final int type;

  j(AdPopcornCore core, String url, int type)
  {
    this.core = core;
    this.url = url;
    this.type = type;
  }

  @Override
  public void run()
  {
    try {
      HttpURLConnection connection = (HttpURLConnection)new URL(this.url).openConnection();
      try (InputStream in = connection.getInputStream()) {
        this.core.mainHandler.obtainMessage(this.type,
          new String(in.readAllBytes(), StandardCharsets.UTF_8)).sendToTarget();
      } finally {
        connection.disconnect();
      }
    } catch (Exception e) {
      this.core.logException(e, this.type);
    }
  }
}
