/*
 * A compile-time constant: classes that read it inline it and need recompiling to see a change.
 */
package com.igaworks.adpopcorn.cores.common;

public class APUpdateLog
{
  public static final String SDK_VERSION = "1.0.0";
}
