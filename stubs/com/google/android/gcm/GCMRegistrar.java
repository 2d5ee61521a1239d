// Stand-in for the GCM helper library's registrar (not served, and GCM itself is gone). register
// answers as GCM would: it delivers a REGISTRATION intent, with an id made from the package and the
// sender, to the app's <package>.GCMIntentService. The id that service receives is kept here.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.UUID;

public final class GCMRegistrar {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(ACTION_REGISTRATION)
				.setClassName(context, context.getPackageName() + ".GCMIntentService")
				.putExtra("registration_id", makeRegistrationId(context, senderIds));
		context.startService(intent);
	}

	public static String getRegistrationId(Context context) {
		// This stub keeps the id whatever the app version; the GCM library returns an empty id
		// once the app's version code has changed.
		return context.getSharedPreferences("gcm", Context.MODE_PRIVATE).getString("regId", "");
	}

	static void setRegistrationId(Context context, String registrationId) {
		context.getSharedPreferences("gcm", Context.MODE_PRIVATE).edit().putString("regId", registrationId).commit();
	}

	public static String makeRegistrationId(Context context, String... senderIds) {
		return UUID.nameUUIDFromBytes((context.getPackageName() + Arrays.toString(senderIds)).getBytes()).toString();
	}
}
