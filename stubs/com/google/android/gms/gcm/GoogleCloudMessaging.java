// Stand-in for Google Play services' GCM client (not served, and GCM itself is gone): register
// answers an id made from the app's package and the sender, or an IOException for no sender.
package com.google.android.gms.gcm;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;

public class GoogleCloudMessaging {
	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		// Each call makes a new client here; Play services returns one shared instance.
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
			throw new IOException("INVALID_SENDER");
		}
		return GCMRegistrar.makeRegistrationId(context, senderIds);
	}
}
