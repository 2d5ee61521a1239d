/*
 * Checks the push-notice plug-in against Robolectric's shadow alarm and notification managers.
 * Each test calls the static plug-in methods, idles the main looper so their posted work runs,
 * then reads or fires the recorded alarms and looks notifications up by id. Setup starts the game
 * activity before every test so UnityPlayer.currentActivity points at an activity of that test's
 * application.
 */
package jp.nordaren.amber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.galnenex.appversion.AppVersion;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

import testing.Await;

@RunWith(RobolectricTestRunner.class)
public class AmbPushNoticePluginTest {
	private Application app;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager shown;

	@Before
	public void startUnity() {
		app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Fires the next alarm: its broadcast reaches LocalNotificationReceiver through the manifest. */
	private Notification fire(ShadowAlarmManager.ScheduledAlarm alarm, int notificationID) {
		// Sends the alarm's broadcast; the idle lets it be delivered before the lookup, which
		// gives null if nothing was posted under that id.
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		return shown.getNotification(notificationID);
	}

	@Test
	public void appVersionIsTheManifestsVersionCode() {
		// The tag really ends in a space: "Unity Native Log ".
		new AppVersion().TestFunc("hello");
		assertTrue(Await.logged("Unity Native Log ", "hello"));
		assertEquals(3, new AppVersion().getAppVersion(app));
		assertEquals(3, new AmbPushNoticePlugin().getAppVersion());
	}

	@Test
	public void localDateAndDailyNotificationsAreShownWhenTheirAlarmsFire() {
		// Taken before scheduling; the trigger should be about now + 90 000 ms, and the 5 s
		// tolerance covers the time until the plug-in reads its own clock.
		long now = System.currentTimeMillis();
		AmbPushNoticePlugin.showLocalNotification("Stamina", "Full again", 90, 5, 2);
		shadowOf(Looper.getMainLooper()).idle();
		// Only this alarm is scheduled so far, so it is the next one.
		ShadowAlarmManager.ScheduledAlarm local = alarms.peekNextScheduledAlarm();
		assertTrue(Math.abs(local.getTriggerAtMs() - now - 90000) < 5000);
		Notification notification = fire(local, 5);
		assertEquals("Stamina", shadowOf(notification).getContentTitle());
		assertEquals("Full again", shadowOf(notification).getContentText());
		assertEquals(2, notification.number);

		// A badge of 0 puts no badge extra into the alarm; the receiver shows 0.
		AmbPushNoticePlugin.showDateNotification("Event", "Starts now", 2030, 12, 24, 9, 30, 6, 0);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlarmManager.ScheduledAlarm date = alarms.peekNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(date.getTriggerAtMs());
		// Year, month and day compared as one number; Calendar months count from 0, so December is
		// 11 and the expected value is 20301124.
		assertEquals(2030 * 10000 + 11 * 100 + 24, at.get(Calendar.YEAR) * 10000 + at.get(Calendar.MONTH) * 100 + at.get(Calendar.DAY_OF_MONTH));
		// 09:30 as minutes of the day: 570.
		assertEquals(9 * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
		assertEquals(0, fire(date, 6).number);

		// 32400 s is 9 h, so the trigger hour must be 9; only the hour and the daily interval are
		// checked, not the day.
		AmbPushNoticePlugin.showDailyNotification("Daily", "Bonus", 32400, 7, 1);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlarmManager.ScheduledAlarm daily = alarms.peekNextScheduledAlarm();
		at.setTimeInMillis(daily.getTriggerAtMs());
		assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());
	}

	@Test
	public void cancelledAlarmsAndClearedNotificationsAreGone() {
		AmbPushNoticePlugin.showLocalNotification("A", "a", 60, 8, 0);
		AmbPushNoticePlugin.showLocalNotification("B", "b", 60, 9, 0);
		// Two alarms were recorded; cancelling id 8 must leave only id 9's.
		AmbPushNoticePlugin.cancelLocalNotification(8);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, alarms.getScheduledAlarms().size());

		// Posted at once with no alarm; both the null and the empty fourth argument are accepted,
		// and an empty title falls back to "ksmaen".
		AmbPushNoticePlugin.sendNotification(app, 10, "", "Now", null, 0);
		AmbPushNoticePlugin.sendNotification(app, 11, "Title", "Now", "", 0);
		assertEquals("ksmaen", shadowOf(shown.getNotification(10)).getContentTitle());
		// Clearing 10 must leave 11 as the only notification shown.
		AmbPushNoticePlugin.clearLocalNotification(10);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shown.getNotification(10));
		assertEquals(1, shown.size());
		AmbPushNoticePlugin.cancelAllNotification();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shown.size());
	}

	@Test
	public void extrasWithoutTheExpectedKeys() {
		// An intent with no extras at all must return without throwing; afterwards exactly one
		// notification is shown in all.
		new LocalNotificationReceiver().onReceive(app, new Intent());
		Bundle push = new Bundle();
		push.putString("message", "Hello");
		// A push bundle holding only "message" still shows that message as the text.
		AmbPushNoticePlugin.sendNotification(app, push);
		assertEquals(1, shown.size());
		assertEquals("Hello", shadowOf(shown.getAllNotifications().get(0)).getContentText());
	}

	@Test
	public void gcmRegisterSendsTheIdToTheGameObjectWhenPlayServicesAreThere() throws InterruptedException {
		// Play services are not installed yet, so this call must send nothing to the game; the
		// final count proves it.
		new AmbPushNoticePlugin().gcmRegister("1234", "PushObject", "OnRegistered");
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(playServices);

		// An empty sender makes registration fail with INVALID_SENDER, which is logged under
		// "amber" instead of being sent to the game.
		new AmbPushNoticePlugin().gcmRegister("", "PushObject", "OnRegistered");
		Await.until(() -> Await.logged("amber", "Error :INVALID_SENDER"));
		new AmbPushNoticePlugin().gcmRegister("1234", "PushObject", "OnRegistered");
		Await.until(() -> Await.logged("Unity", "UnitySendMessage(PushObject, OnRegistered, "));
		// Exactly one line: neither the call before Play services nor the empty-sender call
		// reached the game.
		assertEquals(1, ShadowLog.getLogsForTag("Unity").size());
	}
}
