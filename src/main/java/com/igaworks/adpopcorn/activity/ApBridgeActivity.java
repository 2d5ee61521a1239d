/*
 * Hosts the ad page view o for the link in the extra adpopcorn_link_url. Back opens the C dialog
 * instead of closing the page. Both onButtonClick methods end in finish, which is overridden here
 * to report the close to AdPopcornCore.
 */
package com.igaworks.adpopcorn.activity;

import android.app.Activity;
import android.os.Bundle;

import com.igaworks.adpopcorn.activity.popup.C;
import com.igaworks.adpopcorn.activity.popup.o;
import com.igaworks.adpopcorn.cores.AdPopcornCore;

/** Shows the ad page; back asks before closing, and closing tells the core. */
public class ApBridgeActivity extends Activity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(new o(this, getIntent().getStringExtra("adpopcorn_link_url")));
  }

  @Override
  public void onBackPressed()
  {
    new C(this).show();
  }

  @Override
  public void finish()
  {
    super.finish();
    AdPopcornCore.notifyAdPageClosed();
  }
}
