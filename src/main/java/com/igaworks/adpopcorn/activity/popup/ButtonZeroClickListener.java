package com.igaworks.adpopcorn.activity.popup;

import android.view.View;

class ButtonZeroClickListener implements View.OnClickListener
{
  final C dialog;

  ButtonZeroClickListener(C dialog)
  {
    this.dialog = dialog;
  }
  /**
   * Passes 0 to C.onButtonClick for the held dialog. The One listener passes 1.
   */
  public void onClick(View v) {
    C.onButtonClick(this.dialog, 0);
  }
}
