/*
 * Confirms closing the ad page with a No and a Yes button in one row, both built by o.button.
 */
package com.igaworks.adpopcorn.activity.popup;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;

/** Asks whether to close the ad page. */
public class C extends Dialog
{
  private final Activity activity;

  public C(Activity activity)
  {
    super(activity);
    this.activity = activity;
    setTitle("Close this page?");
    LinearLayout buttons = new LinearLayout(activity);
    buttons.addView(o.button(activity, "No", new ButtonZeroClickListener(this)));
    buttons.addView(o.button(activity, "Yes", new ButtonOneClickListener(this)));
    setContentView(buttons);
  }

  /**
   * Always dismisses first, so the dialog is gone before its activity finishes. It finishes the
   * activity only when which is 1; any other value just closes the dialog.
   */
  static void onButtonClick(C dialog, int which)
  {
    dialog.dismiss();
    if (which == 1)
      dialog.activity.finish();
  }
}
