package com.igaworks.adpopcorn.activity.popup;

import android.view.View;

class OuterButtonOneClickListener implements View.OnClickListener
{
  final o popupView;

  OuterButtonOneClickListener(o popupView)
  {
    this.popupView = popupView;
  }
  /**
   * Passes 1 to o.onButtonClick for the held view. The Zero listener passes 0.
   */
  public void onClick(View v) {
    o.onButtonClick(this.popupView, 1);
  }
}
