/*
 * Collects the device's ANDROID_ID, the string settings in the manifest's application meta-data,
 * and the signed query strings that the reward server URLs are built from.
 */
package com.igaworks.adpopcorn.cores.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** The device id, the app's settings from the manifest's meta-data, and the signed queries. */
public class a
{
  public static String b(Context context)
  {
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  public static String c(Context context) { return setting(context, "igaworks_app_key"); }
  public static String d(Context context) { return setting(context, "igaworks_market"); }
  public static String f(Context context) { return setting(context, "igaworks_hash_key"); }
  public static String g(Context context) { return setting(context, "adpopcorn_reward_server"); }

  /**
   * Returns null when the package is not found or the name is absent from the meta-data.
   */
  private static String setting(Context context, String name)
  {
    try {
      return context.getPackageManager().getApplicationInfo(context.getPackageName(),
        PackageManager.GET_META_DATA).metaData.getString(name);
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
  }

  /** Names and values, URL-encoded, then "sign": the hex HMAC-SHA256 of that query with the hash key. */
  public static String e(String hashKey, String... namesAndValues) throws Exception
  {
    StringBuilder query = new StringBuilder();
    // Arguments alternate name and value. Names go in as given; only values are UTF-8 URL-encoded,
    // and a null value becomes empty. Example: e(key, "usn", "a b", "market", null) builds
    // usn=a+b&market=.
    for (int n = 0; n < namesAndValues.length; n += 2)
      query.append(n == 0 ? "" : "&").append(namesAndValues[n]).append('=')
        .append(URLEncoder.encode(Objects.toString(namesAndValues[n + 1], ""), StandardCharsets.UTF_8));
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(hashKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
    StringBuilder sign = new StringBuilder();
    // The signature covers exactly the query built above, so argument order is part of it. Each of
    // the 32 bytes becomes two lower-case hex digits, 64 in all.
    for (byte x : mac.doFinal(query.toString().getBytes(StandardCharsets.UTF_8)))
      sign.append(String.format("%02x", x));
    return query + "&sign=" + sign;
  }
}
