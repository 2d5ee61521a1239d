package jp.nordaren.amber;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class LocalNotificationReceiver extends BroadcastReceiver {
	@SuppressLint("InlinedApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("amber", "LocalNotificationReceiver.onReceive ");
		Bundle bundle = intent.getExtras();
		// Only the extras put in by getLocalPendingIntent are expected here, and missing or empty
		// extras show no notification.
		if (bundle != null && !bundle.isEmpty()) { 
			AmbPushNoticePlugin.sendNotification(context, bundle);
		}
	}
}
