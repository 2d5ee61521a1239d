/*
 * Holds the SDK configuration as plain fields, plus a map of every named parameter.
 */
package com.igaworks.adpopcorn.cores;

import com.igaworks.adpopcorn.interfaces.b;

import java.util.HashMap;
import java.util.Map;

/** The game's configuration: ids and keys, usn, market, and every parameter set later. */
public class AdPopcornConfig implements b
{
  /**
   * Every a(key, value) call lands here; a repeated key keeps its last value.
   */
  private final Map<String, String> parameters = new HashMap<>();
  private String deviceId, appKey, hashKey, market, usn, adId;

  public void b(String deviceId) { this.deviceId = deviceId; }
  public String b() { return this.deviceId; }
  public void c(String appKey) { this.appKey = appKey; }
  public String c() { return this.appKey; }
  public void h(String hashKey) { this.hashKey = hashKey; }
  public String h() { return this.hashKey; }
  /**
   * Setter and getter letters do not line up: a(String) sets the market that e() returns, while
   * e(String) sets the usn that d() returns.
   */
  public void a(String market) { this.market = market; }
  public String e() { return this.market; }
  public void e(String usn) { this.usn = usn; }
  public String d() { return this.usn; }

  /**
   * Besides storing the pair, copies igaworks_app_key and igaworks_hash_key into their fields, so
   * c() and h() return the latest value set either way.
   */
  public void a(String key, String value)
  {
    this.parameters.put(key, value);
    if (key.equals("igaworks_app_key"))
      this.appKey = value;
    else if (key.equals("igaworks_hash_key"))
      this.hashKey = value;
  }

  /** Pages always open full-screen: no inline mode is offered. */
  public boolean f() { return false; }

  /** The advertising id, once DeviceIDManger has answered. */
  public void g(String adId) { this.adId = adId; }
  /**
   * True once g has been given a non-null id.
   */
  public boolean j() { return this.adId != null; }
}
