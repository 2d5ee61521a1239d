/*
 * Connects the game to GCM and to its push server. registerGCM asks GCM for a registration id only
 * while none is kept, and getPushToken returns the kept id. updatePushToken reads that id at call
 * time and sends it, with the player's values, as the query of a GET to the server URL in the
 * manifest meta-data. onMessage hands an incoming push's extras to AmbPushNoticePlugin to be
 * shown. One eager instance is shared through getInstance.
 */
package com.galtevel.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import jp.nordaren.amber.AmbPushNoticePlugin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Registers the device with GCM, keeps the game's push server up to date with the registration id,
 * and shows incoming push messages. The push server's address is the manifest's meta-data
 * "galtevel_push_server".
 */
public class GaltevelPush {
	private static final String TAG = "GaltevelPush";
	/**
	 * Created when the class loads, so getInstance never returns null and needs no locking.
	 */
	private static final GaltevelPush instance = new GaltevelPush();

	public static GaltevelPush getInstance() {
		return instance;
	}

	/**
	 * Registers only when no registration id is kept yet. The id arrives later, in
	 * GCMIntentService.onRegistered.
	 */
	public void registerGCM(Activity activity, String projectNumber) {
		if (getPushToken(activity).length() == 0) {
			GCMRegistrar.register(activity, projectNumber);
		}
	}

	/** The kept registration id, empty when there is none. */
	public String getPushToken(Context context) {
		return GCMRegistrar.getRegistrationId(context);
	}

	/** Sends the registration id and the player's values to the push server, off the UI thread. */
	public void updatePushToken(Activity activity, String usn, String countryCode, String userClass, String charCls, int svrVer) {
		try {
			final String url = Uri.parse(activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("galtevel_push_server")).buildUpon()
					.appendQueryParameter("usn", usn)
					.appendQueryParameter("token", getPushToken(activity))
					.appendQueryParameter("country", countryCode)
					.appendQueryParameter("userClass", userClass)
					.appendQueryParameter("charCls", charCls)
					.appendQueryParameter("svrVer", Integer.toString(svrVer))
					.build().toString();
			// The request runs on its own thread because Android throws
			// NetworkOnMainThreadException for network use on the main thread. The result is only
			// logged, and a failure is neither retried nor reported to the caller.
			new Thread() {
				public void run() {
					try {
						HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
						InputStream in = connection.getInputStream();
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						in.transferTo(body);
						in.close();
						Log.d(TAG, "updatePushToken : " + connection.getResponseCode() + " " + body);
					} catch (Exception e) {
						Log.e(TAG, "updatePushToken failed", e);
					}
				}
			}.start();
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "updatePushToken failed", e);
		}
	}

	/** Shows a push message as a notification; its extras use the same keys as local notifications. */
	public void onMessage(Context context, Intent intent) {
		AmbPushNoticePlugin.sendNotification(context, intent.getExtras());
	}
}
