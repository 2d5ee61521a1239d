/*
 * Holds CouponBoxDialog, a plain Dialog that AdPopcornCore keeps in its static couponBoxDialog
 * field.
 */
package com.igaworks.adpopcorn.activity.popup;

import android.app.Dialog;
import android.content.Context;

public class APDialogCreator
{
  /** The coupon window, which AdPopcornCore.notifyCouponWindowClosed dismisses. */
  public static class CouponBoxDialog extends Dialog
  {
    public CouponBoxDialog(Context context)
    {
      super(context);
    }
  }
}
