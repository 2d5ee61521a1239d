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
   * Passes 1 to o.access$2800 for the held view. The Zero listener passes 0.
   */
  public void onClick(View v) {
    o.access$2800(this.popupView, 1);
  }
}
