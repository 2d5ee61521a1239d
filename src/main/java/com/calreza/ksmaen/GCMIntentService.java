package com.calreza.ksmaen;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galtevel.kma_util.NavitePlugin;
import com.galtevel.push.GaltevelPush;
import com.google.android.gcm.GCMBaseIntentService;

/**
 * GCM callbacks for this package. Incoming messages go to GaltevelPush, and new registration IDs go
 * to Unity through NavitePlugin.
 */
public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onError(Context context, String errorId) {
	}

	@Override
	protected void onMessage(Context context, Intent data) {
		Log.d(TAG, "onMessage");
		GaltevelPush.getInstance().onMessage(context, data);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.d(TAG, "onRegistered : " + registrationId);
		// The token is posted on the UI thread of the activity given to NavitePlugin.setActivity;
		// before that call, it is sent when the game calls registerGCM.
		NavitePlugin.SendMessagePushToken(registrationId);  
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}
}
