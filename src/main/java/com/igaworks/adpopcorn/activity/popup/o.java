/*
 * Lays out the ad page vertically: the link in a WebView, then a Close button and a Browser
 * button. onButtonClick takes the view and a button number.
 */
package com.igaworks.adpopcorn.activity.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

/** The ad page: the link in a WebView, then a close button and a button that opens it in the browser. */
public class o extends LinearLayout
{
  private final Activity activity;
  private final String link;

  public o(Activity activity, String link)
  {
    super(activity);
    this.activity = activity;
    this.link = link;
    setOrientation(VERTICAL);
    WebView page = new WebView(activity);
    // With a WebViewClient set, links followed inside the page load in this WebView instead of
    // being handed to another app.
    page.setWebViewClient(new WebViewClient());
    page.loadUrl(link);
    // A height of 0 with weight 1 gives the WebView all the height the two buttons leave.
    addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    addView(button(activity, "Close", new OuterButtonZeroClickListener(this)));
    addView(button(activity, "Browser", new OuterButtonOneClickListener(this)));
  }

  static Button button(Context context, String label, View.OnClickListener listener)
  {
    Button button = new Button(context);
    button.setText(label);
    button.setOnClickListener(listener);
    return button;
  }

  /**
   * which 0 finishes the activity. Any other value opens the link with ACTION_VIEW and leaves the
   * page open.
   */
  static void onButtonClick(o view, int which)
  {
    if (which == 0)
      view.activity.finish();
    else
      view.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(view.link)));
  }
}
