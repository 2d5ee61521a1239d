/*
 * Exercises NavitePlugin and GaltevelPush under Robolectric, with a UnityPlayerNativeActivity set
 * as the current activity. The tests cover GCM registration, how the id reaches Unity, the push
 * server update, notifications from each GCMIntentService, and simple values. Messages sent to
 * Unity appear as log lines under the tag Unity, and the tests wait for them with Await.
 */
package com.galtevel.kma_util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.galtevel.push.GaltevelPush;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

import servers.StandInServer;
import testing.Await;

@RunWith(RobolectricTestRunner.class)
public class NavitePluginTest {
	private Application app;

	@Before
	public void startUnity() {
		app = RuntimeEnvironment.getApplication();
		Activity game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		NavitePlugin.setActivity(game);
	}

	/** Registers as the game does, and runs the GCMIntentService that GCM's answer starts. */
	private String register() throws InterruptedException {
		// Robolectric records started services without running them. The helper therefore checks
		// that the app's GCMIntentService was started and runs it by hand.
		NavitePlugin.registerGCM("1234");
		Intent registration = shadowOf(app).getNextStartedService();
		assertEquals("com.calreza.ksmaen.GCMIntentService", registration.getComponent().getClassName());
		Robolectric.buildService(com.calreza.ksmaen.GCMIntentService.class, registration).create().startCommand(0, 1);
		// Waits until the id has been sent to Unity, so the token returned is the one Unity
		// received.
		Await.until(() -> Await.logged("Unity", "SetPushToken"));
		return GaltevelPush.getInstance().getPushToken(app);
	}

	@Test
	public void registrationIdReachesUnityAndIsSentAtOnceWhenKept() throws InterruptedException {
		String id = register();
		assertFalse(id.isEmpty());
		assertEquals("UnitySendMessage(NativeUtility, SetPushToken, " + id + ")", ShadowLog.getLogsForTag("Unity").get(0).msg);

		// With an id kept, no service is started, yet a second Unity message arrives, so the kept
		// id is sent again.
		NavitePlugin.registerGCM("1234");
		assertNull(shadowOf(app).getNextStartedService());
		Await.until(() -> ShadowLog.getLogsForTag("Unity").size() == 2);
	}

	@Test
	public void registrationBeforeSetActivityIsSentWhenTheGameRegisters() throws InterruptedException {
		Activity game = NavitePlugin.currentActivity;
		// The id arrives while no activity is set. The test checks that it still reaches Unity
		// once the game sets its activity and registers.
		NavitePlugin.setActivity(null);
		Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "early");
		Service service = Robolectric.buildService(com.calreza.ksmaen.GCMIntentService.class, registration).create().startCommand(0, 1).get();
		// The service stops itself only when onRegistered returns.
		Await.until(() -> shadowOf(service).isStoppedBySelf());
		NavitePlugin.setActivity(game);
		NavitePlugin.registerGCM("1234");
		Await.until(() -> Await.logged("Unity", "SetPushToken, early"));
	}

	@Test
	public void pushTokenUpdateReachesThePushServer() throws Exception {
		// StandInServer records each push token update by usn. The update runs on its own thread,
		// hence the wait below.
		StandInServer.start(app);
		String id = register();
		NavitePlugin.updateGaltevelPushToken("u100", "JP", "vip", "knight", 7);
		Await.until(() -> StandInServer.pushTokens.containsKey("u100"));
		Map<String, String> stored = StandInServer.pushTokens.get("u100");
		assertEquals(id, stored.get("token"));
		assertEquals("JP vip knight 7", stored.get("country") + " " + stored.get("userClass") + " " + stored.get("charCls") + " " + stored.get("svrVer"));
	}

	@Test
	public void eachGcmServiceShowsAnIncomingPush() throws InterruptedException {
		NotificationManager shown = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// One GCMIntentService per package, and each must show its own push.
		Class<?>[] services = { com.calreza.ksmaen.GCMIntentService.class, com.galtevel.kma.GCMIntentService.class,
				com.galtevel.kman.GCMIntentService.class, com.galtevel.kmat.GCMIntentService.class };
		for (int i = 0; i < services.length; i++) {
			// The notification id is read from this string extra, so the pushes get ids 100 to
			// 103; only the first lacks amb_title.
			Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("amb_msg", "Raid " + i)
					.putExtra("amb_notificationID", Integer.toString(100 + i));
			if (i > 0) {
				push.putExtra("amb_title", "Guild");
			}
			Robolectric.buildService(services[i].asSubclass(android.app.Service.class), push).create().startCommand(0, 1);
		}
		Await.until(() -> shadowOf(shown).size() == 4);
		Notification untitled = shadowOf(shown).getNotification(100);
		// A push without amb_title gets ksmaen as its title.
		assertEquals("ksmaen", shadowOf(untitled).getContentTitle());
		assertEquals("Raid 0", shadowOf(untitled).getContentText());
		assertEquals("Guild", shadowOf(shadowOf(shown).getNotification(103)).getContentTitle());
	}

	@Test
	public void valuesForTheGame() {
		// Permission starts out true.
		assertTrue(NavitePlugin.getPermission());
		NavitePlugin.setPermission(false);
		assertFalse(NavitePlugin.getPermission());
		NavitePlugin.setMCC("440");
		assertEquals("440", NavitePlugin.getMCC());
		assertEquals(Build.VERSION.SDK_INT, NavitePlugin.getSdkVersion());

		// Lines are logged only while debug is on, so quiet is dropped and exactly one line
		// appears.
		NavitePlugin.debugLog("quiet");
		NavitePlugin.setDebug(true);
		NavitePlugin.debugLog("loud");
		assertTrue(NavitePlugin.isDebug());
		assertEquals(1, ShadowLog.getLogsForTag("NavitePlugin").size());
	}
}
