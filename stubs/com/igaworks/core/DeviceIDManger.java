// Stand-in for the IGAWorks common library (not served), whose device id manager asks Google Play
// services for the advertising id: here one random id, kept per install in shared preferences, and
// handed to the callback at once.
package com.igaworks.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceIDManger {
	public interface Callback {
		void onResult(String adId);
	}

	private static final DeviceIDManger instance = new DeviceIDManger();

	public static DeviceIDManger getInstance(Context context) {
		return instance;
	}

	public void getAndroidADID(Context context, Callback callback) {
		SharedPreferences preferences = context.getSharedPreferences("igaworks_adid", Context.MODE_PRIVATE);
		String adId = preferences.getString("adid", null);
		if (adId == null) {
			adId = UUID.randomUUID().toString();
			preferences.edit().putString("adid", adId).apply();
		}
		callback.onResult(adId);
	}
}
