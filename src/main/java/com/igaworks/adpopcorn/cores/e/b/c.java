/*
 * A plain holder; each letter pairs a setter with the getter for one field.
 */
package com.igaworks.adpopcorn.cores.e.b;

/** The values the last reward info answer gave, which the confirmations carry. */
public class c
{
  private boolean result;
  private int code;
  private long time;
  private String message, usk, market, usn;

  /**
   * a is overloaded by argument type: a(true) sets result, a(5) sets code and a(5L) sets time. An
   * int passed where time is meant therefore lands in code.
   */
  public void a(boolean result) { this.result = result; }
  public boolean a() { return this.result; }
  public void a(int code) { this.code = code; }
  public void a(long time) { this.time = time; }
  public void b(String message) { this.message = message; }
  public String b() { return this.message; }
  public void c(String usk) { this.usk = usk; }
  public String c() { return this.usk; }
  public void d(String market) { this.market = market; }
  public String d() { return this.market; }
  public void e(String usn) { this.usn = usn; }
  public String e() { return this.usn; }
}
