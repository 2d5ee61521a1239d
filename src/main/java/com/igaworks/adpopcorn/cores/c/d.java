/*
 * Parses the reward info answer at construction, so malformed text fails there. a() turns the
 * items array into IgawRewardItem objects, each confirming itself through the core by its id. The
 * other getters read top-level fields with opt defaults, so a missing key gives false or 0 instead
 * of throwing.
 */
package com.igaworks.adpopcorn.cores.c;

import com.igaworks.adpopcorn.cores.AdPopcornCore;
import com.igaworks.interfaces.IgawRewardItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The reward server's reward info: the user's pending rewards and the values later requests carry. */
public class d
{
  private final JSONObject json;
  private final AdPopcornCore core;

  public d(String json, AdPopcornCore core) throws JSONException
  {
    this.json = new JSONObject(json);
    this.core = core;
  }

  /** Each item confirms itself through the core. */
  public List<IgawRewardItem> a() throws JSONException
  {
    List<IgawRewardItem> items = new ArrayList<>();
    JSONArray array = this.json.getJSONArray("items");
    // A missing items array, or an item without id, name or quantity, throws and no list is
    // returned. Each call builds new item objects.
    for (int n = 0; n < array.length(); n++) {
      JSONObject item = array.getJSONObject(n);
      String id = item.getString("id");
      String name = item.getString("name");
      int quantity = item.getInt("quantity");
      // The item captures its id and the core, so confirming it later needs no other state.
      items.add(new IgawRewardItem() {
        public String getRewardId() { return id; }
        public String getName() { return name; }
        public int getQuantity() { return quantity; }
        public void didGiveRewardItem() { core.didGiveRewardItem(id); }
      });
    }
    return items;
  }

  public boolean b() { return this.json.optBoolean("result"); }
  public int c() { return this.json.optInt("code"); }
  public long d() { return this.json.optLong("time"); }
  public String h() { return this.json.optString("message"); }
  public String e() { return this.json.optString("market"); }
  public String f() { return this.json.optString("usk"); }
  public String g() { return this.json.optString("usn"); }
}
