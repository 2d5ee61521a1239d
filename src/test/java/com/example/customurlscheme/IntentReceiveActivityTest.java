/*
 * Follows a ksmaen URL from the browser into the game. IntentReceiveActivity receives it and
 * stores 1 under the key ksmaen in the package-named preferences. Back does not close it at once;
 * after the main looper runs, it finishes and starts UnityPlayerProxyActivity, which starts
 * UnityPlayerNativeActivity.
 */
package com.example.customurlscheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;


import com.unity3d.player.UnityPlayerNativeActivity;
import com.unity3d.player.UnityPlayerProxyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IntentReceiveActivityTest {
	@Test
	public void urlSchemeIsStoredThenUnityOpens() {
		Application app = RuntimeEnvironment.getApplication();
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("ksmaen://open?from=mail")).addCategory(Intent.CATEGORY_BROWSABLE);
		// Checks that the manifest routes this scheme, with the BROWSABLE category, to
		// IntentReceiveActivity.
		assertEquals(IntentReceiveActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);

		IntentReceiveActivity entry = Robolectric.buildActivity(IntentReceiveActivity.class, view).create().get();
		assertEquals(1, app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getInt("ksmaen", 0));
		entry.onBackPressed();
		assertFalse(entry.isFinishing());

		// Robolectric's main looper is paused, so advancing its clock 10 ms runs the queued finish
		// and start that back alone did not trigger.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertTrue(entry.isFinishing());
		Intent proxy = shadowOf(app).getNextStartedActivity();
		assertEquals(UnityPlayerProxyActivity.class.getName(), proxy.getComponent().getClassName());
		// setup takes the proxy through create, start and resume, and the proxy starts the native
		// activity.
		Robolectric.buildActivity(UnityPlayerProxyActivity.class, proxy).setup();
		assertEquals(UnityPlayerNativeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
