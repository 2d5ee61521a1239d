/*
 * Handles a launch through a URL scheme by recording the scheme as a flag in the app's private
 * preferences, then switching to UnityPlayerProxyActivity and finishing itself. The switch goes
 * through a static handler and a static reference to the running instance, posted 10 ms after
 * onCreate.
 */
package com.example.customurlscheme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.unity3d.player.UnityPlayerProxyActivity;

public class IntentReceiveActivity extends Activity {
	
    /**
     * Cleared after the switch, so a second message finds null and does nothing.
     */
    private static Activity mThisActivity = null;
    
    private static Handler mMoveActivityHandler = new Handler() {
        public void handleMessage(Message msg) {
        	if(mThisActivity != null) {
	            Intent i = new Intent(mThisActivity.getApplication(), UnityPlayerProxyActivity.class);
	            mThisActivity.startActivity(i);
	            mThisActivity.finish();	        
	            mThisActivity = null;
        	}
        }
    };    	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Context _context = getApplicationContext();
		SharedPreferences savedData = _context.getSharedPreferences(_context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = savedData.edit();
		// The launching intent must carry a data URI; its scheme becomes the key, stored with the
		// value 1.
		editor.putInt(getIntent().getData().getScheme(), 1);
		editor.commit();
		
		mThisActivity = this;
		mMoveActivityHandler.sendEmptyMessageDelayed(0, 10);			
	}
	
    /**
     * Empty body without a super call, so Back does not close this screen before the switch.
     */
    public void onBackPressed() 
    {
    	// Do Nothing!
    }
}
