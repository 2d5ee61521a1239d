package com.igaworks.adpopcorn.activity.popup;

import android.view.View;

class ButtonOneClickListener implements View.OnClickListener
{
  final C dialog;

  ButtonOneClickListener(C dialog)
  {
    this.dialog = dialog;
  }
  /**
   * Passes 1 to C.onButtonClick for the held dialog. The Zero listener passes 0.
   */
  public void onClick(View v) {
    C.onButtonClick(this.dialog, 1);
  }
}
