/*
 * Runs the app's plug-ins end to end inside Robolectric's simulated Android and prints each
 * result. Its only checks are the Await.until waits, which fail the test when an expected effect
 * never appears. StandInServer is started first because the push-token and reward steps wait on
 * what it stores and serves over loopback. Robolectric only records the activities and services an
 * app starts, so each step pops the next recorded intent from the application's shadow and builds
 * that component itself. Messages meant for the game are read back from ShadowLog under the tag
 * "Unity" and cleared after printing, so each block shows only its own.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.calreza.ksmaen.GCMIntentService;
import com.example.customurlscheme.IntentReceiveActivity;
import com.galnenex.appversion.AppVersion;
import com.galtevel.kma_util.NavitePlugin;
import com.igaworks.adpopcorn.activity.ApBridgeActivity;
import com.igaworks.adpopcorn.activity.popup.APDialogCreator;
import com.igaworks.adpopcorn.cores.AdPopcornCore;
import com.igaworks.adpopcorn.cores.AdPopcornConfig;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornExtensionEventListener;
import com.igaworks.interfaces.IgawRewardItem;
import com.igaworks.interfaces.IgawRewardItemEventListener;
import com.unity3d.player.UnityPlayerNativeActivity;
import com.unity3d.player.UnityPlayerProxyActivity;

import jp.nordaren.amber.AmbPushNoticePlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import servers.StandInServer;
import testing.Await;

/**
 * The start: Android (Robolectric) opens the app through its URL scheme, then this plays a game
 * script's part, calling the plug-ins as Unity would, and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	private static void print(String line) {
		System.out.println(line);
	}

	/**
	 * Prints every line logged under "Unity" since the last clear, then clears the whole log,
	 * other tags included, so the next wait on a Unity message can't be satisfied by an old line.
	 */
	private static void printUnityMessages() {
		ShadowLog.getLogsForTag("Unity").forEach(item -> print("   " + item.msg));
		ShadowLog.clear();
	}

	private static String describe(Notification notification) {
		// number is the badge count handed to the plug-in call that made the notification.
		return "\"" + shadowOf(notification).getContentTitle() + "\" / \"" + shadowOf(notification).getContentText() + "\" badge " + notification.number;
	}

	/** The game's listeners for the ad-reward client: each prints what reaches it. */
	private static class Game implements IgawRewardItemEventListener, IAdPOPcornEventListener, IAdPOPcornExtensionEventListener {
		/**
		 * Filled by onGetRewardInfo; start waits until it is non-empty before confirming the first
		 * item.
		 */
		final List<IgawRewardItem> items = new ArrayList<>();
		/**
		 * One increment per confirmation answer, success or not; start waits for 1, 2 and then 3,
		 * so each wait also proves the previous answer arrived.
		 */
		int answers;

		/**
		 * Expects a non-null array; an empty one prints only the header line and leaves items
		 * empty, so the wait in start would time out.
		 */
		public void onGetRewardInfo(boolean success, String message, IgawRewardItem[] rewards) {
			print("reward info: " + success + " " + message);
			for (IgawRewardItem item : rewards) {
				print("   " + item.getRewardId() + ": " + item.getQuantity() + " " + item.getName());
				items.add(item);
			}
		}

		public void onDidGiveRewardItemResult(boolean success, String message, int timestamp, String id) {
			print("confirmation of " + id + ": " + success + " " + message + " (" + timestamp + ")");
			answers++;
		}

		/**
		 * These only print; the coupon-window and offer-wall notifications at the end of start are
		 * what reach them.
		 */
		public void OnClosedOfferWallPage() { print("OnClosedOfferWallPage"); }
		public void OnClosedAdPage() { print("OnClosedAdPage"); }
		public void OnClosedCouponWindow() { print("OnClosedCouponWindow"); }
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Must come first: it reads its port from the manifest meta-data "galtevel_push_server",
		// and a second start in the same process returns at once.
		StandInServer.start(app);

		print("URL scheme: ksmaen://start opens " + app.getPackageManager().resolveActivity(
				new Intent(Intent.ACTION_VIEW, Uri.parse("ksmaen://start")), 0).activityInfo.name);
		// Only create(), unlike the later setup() calls, so this activity never reaches resume.
		Robolectric.buildActivity(IntentReceiveActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("ksmaen://start"))).create();
		// Advances the paused main looper by 10 ms, so work the activity posted for that span runs
		// before the preference is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		// Reads the int "ksmaen" from the preferences named after the package; 0 also means
		// nothing was stored.
		print("   stored ksmaen=" + app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getInt("ksmaen", 0));
		// getNextStartedActivity removes the oldest recorded start, so the two pops follow the
		// launch chain: IntentReceiveActivity starts the proxy, and the proxy starts the game
		// activity.
		Intent proxy = shadowOf(app).getNextStartedActivity();
		Robolectric.buildActivity(UnityPlayerProxyActivity.class, proxy).setup();
		Intent game = shadowOf(app).getNextStartedActivity();
		// Its onCreate sets UnityPlayer.currentActivity; this is the Activity handed to the
		// plug-ins below.
		Activity unity = Robolectric.buildActivity(UnityPlayerNativeActivity.class, game).setup().get();
		print("   then " + proxy.getComponent().getClassName() + ", then " + game.getComponent().getClassName());

		// The test class expects both calls to give the manifest's version code, 3.
		print("AppVersion.getAppVersion: " + new AppVersion().getAppVersion(unity)
				+ ", AmbPushNoticePlugin.getAppVersion: " + new AmbPushNoticePlugin().getAppVersion());

		print("NavitePlugin.registerGCM(\"123456789\"):");
		NavitePlugin.setActivity(unity);
		NavitePlugin.registerGCM("123456789");
		// The registration intent is only recorded by Robolectric, so the service is built here
		// and started with it, flags 0 and start id 1.
		Robolectric.buildService(GCMIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// Polls for up to about 5 s while idling the main looper, since the answer is produced off
		// the main thread.
		Await.until(() -> Await.logged("Unity", "SetPushToken"));
		printUnityMessages();
		print("   again, with the id kept:");
		// No service is built this time, so the SetPushToken line must come without a new
		// registration intent; the log was cleared, so the first call's line can't satisfy this
		// wait.
		NavitePlugin.registerGCM("123456789");
		Await.until(() -> Await.logged("Unity", "SetPushToken"));
		printUnityMessages();

		// Sends usn u100 with its three other strings and 7; the wait ends once StandInServer has
		// stored an entry for u100.
		NavitePlugin.updateGaltevelPushToken("u100", "JP", "vip", "knight", 7);
		Await.until(() -> StandInServer.pushTokens.containsKey("u100"));
		print("push server stored for u100: " + StandInServer.pushTokens.get("u100"));

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager shown = shadowOf(notifications);
		// An incoming push carried by a RECEIVE intent; amb_notificationID travels as the string
		// "42", and the wait expects a notification under the int id 42.
		Robolectric.buildService(GCMIntentService.class, new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("amb_title", "Guild").putExtra("amb_msg", "Raid starts").putExtra("amb_notificationID", "42")).create().startCommand(0, 1);
		Await.until(() -> shown.getNotification(42) != null);
		print("incoming push shown: " + describe(shown.getNotification(42)));

		NavitePlugin.setMCC("440");
		print("MCC " + NavitePlugin.getMCC() + ", permission " + NavitePlugin.getPermission() + ", debug "
				+ NavitePlugin.isDebug() + ", SDK " + NavitePlugin.getSdkVersion());

		// The shadow only records alarms; they fire only when fireAlarm is called below.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Title, text, delay 90 s, notification id 1, badge 2; the test class checks this order
		// against a trigger about 90 000 ms ahead and a shown number of 2.
		AmbPushNoticePlugin.showLocalNotification("Stamina", "Full again", 90, 1, 2);
		// 09:30 on 24 December 2030 in the default time zone, id 2, badge 0; the cancel below
		// removes it before anything fires, so only ids 1 and 3 are listed.
		AmbPushNoticePlugin.showDateNotification("Event", "Starts now", 2030, 12, 24, 9, 30, 2, 0);
		// 32400 s is 9 h, so this alarm triggers at 09:00 and repeats every day, with id 3 and
		// badge 1.
		AmbPushNoticePlugin.showDailyNotification("Daily", "Bonus", 32400, 3, 1);
		AmbPushNoticePlugin.cancelLocalNotification(2);
		// Runs what the plug-in calls posted to the main looper before the recorded alarms are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		print("alarms set (after cancelling id 2):");
		alarms.getScheduledAlarms().forEach(alarm -> print("   alarm " + new java.util.Date(alarm.getTriggerAtMs())
				+ (alarm.getIntervalMs() > 0 ? ", every " + alarm.getIntervalMs() / 3600000 + " h" : "")));
		// Each alarm's broadcast reaches LocalNotificationReceiver through the manifest; the idle
		// below lets the receiver post notifications 1 and 3.
		alarms.getScheduledAlarms().forEach(alarms::fireAlarm);
		shadowOf(Looper.getMainLooper()).idle();
		print("   when they fire: " + describe(shown.getNotification(1)) + "; " + describe(shown.getNotification(3)));
		// Posted at once, with no alarm; an empty title becomes "ksmaen", as the test class
		// checks.
		AmbPushNoticePlugin.sendNotification(app, 4, "", "Sent at once", null, 0);
		print("   sendNotification: " + describe(shown.getNotification(4)));
		// Removes only id 4, leaving 1 and 3, so 2 is printed; cancelAllNotification then leaves
		// 0.
		AmbPushNoticePlugin.clearLocalNotification(4);
		shadowOf(Looper.getMainLooper()).idle();
		print("   after clearLocalNotification(4): " + shown.size() + " shown");
		AmbPushNoticePlugin.cancelAllNotification();
		shadowOf(Looper.getMainLooper()).idle();
		print("   after cancelAllNotification: " + shown.size() + " shown");

		// Installing a package named com.google.android.gms is what makes the availability check
		// succeed, which gcmRegister needs before it sends the id to the game.
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(playServices);
		// The sender id, then the game object and method that receive the registration id, logged
		// as UnitySendMessage(PushObject, OnRegistered, id).
		new AmbPushNoticePlugin().gcmRegister("123456789", "PushObject", "OnRegistered");
		Await.until(() -> Await.logged("Unity", "OnRegistered"));
		print("gcmRegister with Play services:");
		printUnityMessages();

		// Two pending rewards for u100, kept sorted by id, so the info answer lists r1 before r2.
		StandInServer.addReward("u100", "r1", "Gold", 500);
		StandInServer.addReward("u100", "r2", "Gem", 3);
		AdPopcornCore core = new AdPopcornCore(unity, new AdPopcornConfig());
		core.setUsn("u100");
		print("AdPopcornCore: app key " + core.getConfig().c() + ", market " + core.getConfig().e() + ", usn " + core.getConfig().d());
		Game listener = new Game();
		// One Game object serves all three listener roles, so every callback lands in the same
		// counters.
		core.setRewardItemEventListener(listener);
		core.setEventListener(listener);
		core.setExtensionEventListener(listener);
		core.startRewardRequest();
		Await.until(() -> !listener.items.isEmpty());
		// Three confirmations: r1 through its item, r2 through the Unity entry point, then r1
		// again, which the server answers with failure because the first confirmation removed it;
		// answers still reaches 3.
		listener.items.get(0).didGiveRewardItem();
		Await.until(() -> listener.answers == 1);
		core.didGiveRewardItemForUnity("campaign", "r2");
		Await.until(() -> listener.answers == 2);
		core.didGiveRewardItem("r1");
		Await.until(() -> listener.answers == 3);

		core.showAdPage("http://127.0.0.1:18090/ad?id=5", "logo", "t1", true);
		// The ad page is an activity start, popped here; its link travels in the extra
		// adpopcorn_link_url.
		Intent page = shadowOf(app).getNextStartedActivity();
		print("showAdPage opens " + page.getComponent().getClassName() + " with " + page.getStringExtra("adpopcorn_link_url"));
		ApBridgeActivity bridge = Robolectric.buildActivity(ApBridgeActivity.class, page).setup().get();
		bridge.finish();

		// The static dialog is assigned and shown first, so the print reports whether
		// notifyCouponWindowClosed left it showing.
		AdPopcornCore.couponBoxDialog = new APDialogCreator.CouponBoxDialog(unity);
		AdPopcornCore.couponBoxDialog.show();
		AdPopcornCore.notifyCouponWindowClosed();
		print("coupon window showing: " + AdPopcornCore.couponBoxDialog.isShowing());
		AdPopcornCore.notifyOfferWallClosed();
	}
}
