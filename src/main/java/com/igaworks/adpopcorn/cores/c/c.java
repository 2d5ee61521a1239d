/*
 * Parses a confirmation answer on demand. a() must run before b(), c() or d(), which read result,
 * time and message; a missing result or time gives false or 0.
 */
package com.igaworks.adpopcorn.cores.c;

import org.json.JSONException;
import org.json.JSONObject;

/** The reward server's answer to a confirmation. */
public class c
{
  private final String json;
  private JSONObject answer;

  public c(String json)
  {
    this.json = json;
  }

  /**
   * Throws JSONException on malformed text and leaves the answer unset.
   */
  public void a() throws JSONException
  {
    this.answer = new JSONObject(this.json);
  }

  public boolean b() { return this.answer.optBoolean("result"); }
  public int c() { return this.answer.optInt("time"); }
  public String d() { return this.answer.optString("message"); }
}
