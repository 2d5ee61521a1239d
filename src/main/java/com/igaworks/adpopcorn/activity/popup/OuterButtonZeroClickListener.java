package com.igaworks.adpopcorn.activity.popup;

import android.view.View;

class OuterButtonZeroClickListener implements View.OnClickListener
{
  final o popupView;

  OuterButtonZeroClickListener(o popupView)
  {
    this.popupView = popupView;
  }
  /**
   * Passes 0 to o.onButtonClick for the held view. The One listener passes 1.
   */
  public void onClick(View v) {
    o.onButtonClick(this.popupView, 0);
  }
}
