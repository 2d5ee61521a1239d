/*
 * Drives AdPopcornCore against StandInServer, which each test starts. The tests cover
 * configuration from the manifest and restored values, reward info, and confirmations, including a
 * repeated one and two that overlap. They also cover the ad page, the close notices, and what is
 * used when no usn is set. Reward results reach the Recorder only after awaitReply lets the main
 * looper handle the answer j posted.
 */
package com.igaworks.adpopcorn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import com.igaworks.adpopcorn.activity.ApBridgeActivity;
import com.igaworks.adpopcorn.activity.popup.APDialogCreator;
import com.igaworks.adpopcorn.cores.AdPopcornCore;
import com.igaworks.adpopcorn.cores.AdPopcornConfig;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornExtensionEventListener;
import com.igaworks.impl.CommonFrameworkImpl;
import com.igaworks.interfaces.IgawRewardItem;
import com.igaworks.interfaces.IgawRewardItemEventListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import servers.StandInServer;
import testing.Await;

@RunWith(RobolectricTestRunner.class)
public class AdPopcornCoreTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final Recorder recorder = new Recorder();

	/**
	 * Records each callback as one string, so a whole sequence is checked with one equals.
	 * Example: a success for r1 with timestamp 12 reads "r1 true true", and a failure reads the
	 * key, false and the message.
	 */
	static class Recorder implements IgawRewardItemEventListener, IAdPOPcornEventListener, IAdPOPcornExtensionEventListener {
		final List<String> events = new ArrayList<>();
		IgawRewardItem[] items;

		public void onGetRewardInfo(boolean success, String message, IgawRewardItem[] items) {
			this.items = items;
			events.add("info " + success);
		}

		public void onDidGiveRewardItemResult(boolean success, String message, int timestamp, String rewardKey) {
			events.add(rewardKey + " " + success + " " + (success ? timestamp > 0 : message));
		}

		public void OnClosedOfferWallPage() { events.add("offer wall"); }
		public void OnClosedAdPage() { events.add("ad page"); }
		public void OnClosedCouponWindow() { events.add("coupon window"); }
	}

	@Before
	public void setUp() throws Exception {
		StandInServer.start(context);
	}

	/** Waits (at most 5 s) until the j thread's answer reaches the main looper, then runs it. */
	private static void awaitReply() throws InterruptedException {
		// isIdle stays true until j posts its answer. The loop sleeps 10 ms at a time, at most 500
		// times, then idle runs whatever is queued; if no answer came in time, nothing runs.
		for (int n = 0; n < 500 && shadowOf(Looper.getMainLooper()).isIdle(); n++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AdPopcornCore core(Context context, String usn) {
		// A fresh AdPopcornConfig each time, so each core starts from an empty config.
		AdPopcornCore core = new AdPopcornCore(context, new AdPopcornConfig());
		core.setUsn(usn);
		core.setRewardItemEventListener(recorder);
		return core;
	}

	@Test
	public void configurationFromManifestAndRestoredValues() {
		// The market set here is what restoreMarket later reads back through another core.
		core(context, "u9").setMarket("one-store");
		AdPopcornConfig config = new AdPopcornCore(context, new AdPopcornConfig()).getConfig();
		// A new core's config comes filled from the manifest meta-data, giving the app key and the
		// market google.
		assertEquals("standin-app-key google", config.c() + " " + config.e());
		assertEquals("standin-hash-key", config.h());
		// Both restores write into the config they are given, which is why this same object then
		// shows u9 and one-store.
		new AdPopcornCore(context, config).restoreUsn(context);
		new AdPopcornCore(context, config).restoreMarket(context);
		assertEquals("u9 one-store", config.d() + " " + config.e());
	}

	@Test
	public void rewardInfoReachesTheListener() throws Exception {
		StandInServer.addReward("u10", "r1", "gold", 100);
		core(context, "u10").startRewardRequest();
		awaitReply();
		assertEquals(List.of("info true"), recorder.events);
		IgawRewardItem item = recorder.items[0];
		assertEquals("r1 gold 100", item.getRewardId() + " " + item.getName() + " " + item.getQuantity());
	}

	@Test
	public void confirmationsAnswerOnceEach() throws Exception {
		StandInServer.addReward("u11", "r1", "gold", 1);
		StandInServer.addReward("u11", "r2", "gem", 2);
		StandInServer.addReward("u11", "r3", "key", 3);
		StandInServer.addReward("u11", "r4", "gem", 4);
		StandInServer.addReward("u11", "r5", "key", 5);
		AdPopcornCore core = core(context, "u11");
		core.startRewardRequest();
		awaitReply();
		// Confirming through the item takes the same path as calling didGiveRewardItem with its
		// id.
		recorder.items[0].didGiveRewardItem();
		awaitReply();
		core.didGiveRewardItem("r2");
		awaitReply();
		// The Unity path takes a uid first and the reward key second; the result names the key.
		core.didGiveRewardItemForUnity("campaign", "r3");
		awaitReply();
		// A reward that was already given fails with the server's message.
		core.didGiveRewardItem("r2");
		awaitReply();
		assertEquals(List.of("info true", "r1 true true", "r2 true true",
				"r3 true true", "r2 false unknown or already given reward"), recorder.events);

		// Two confirmations before the first answer: each result carries its own id.
		core.didGiveRewardItem("r4");
		core.didGiveRewardItemForUnity("campaign", "r5");
		Await.until(() -> recorder.events.size() == 7);
		// The two answers may arrive in either order, so they are sorted before comparing.
		assertEquals(List.of("r4 true true", "r5 true true"), recorder.events.subList(5, 7).stream().sorted().toList());
	}

	@Test
	public void adPageShowsTheLinkAndCloses() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// The listener is set on one core, yet it hears the close of a page shown by another.
		core(game, "u12").setExtensionEventListener(recorder);
		new AdPopcornCore(game, new AdPopcornConfig()).showAdPage("http://127.0.0.1:18090/ad?id=5", "logo", "t1", true);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(ApBridgeActivity.class.getName(), intent.getComponent().getClassName());
		ApBridgeActivity page = Robolectric.buildActivity(ApBridgeActivity.class, intent).setup().get();
		// The content view's first child is o. Its child 0 is the WebView and child 1 is the Close
		// button.
		ViewGroup popup = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		popup.getChildAt(1).performClick();
		assertTrue(page.isFinishing());
		assertEquals(List.of("ad page"), recorder.events);
	}

	@Test
	public void closeNoticesReachTheListeners() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		AdPopcornCore core = core(game, "u13");
		core.setEventListener(recorder);
		core.setExtensionEventListener(recorder);
		// The coupon dialog lives in a static field; notifyCouponWindowClosed dismisses it and
		// reports the close.
		AdPopcornCore.couponBoxDialog = new APDialogCreator.CouponBoxDialog(game);
		AdPopcornCore.couponBoxDialog.show();
		AdPopcornCore.notifyCouponWindowClosed();
		AdPopcornCore.notifyOfferWallClosed();
		assertFalse(AdPopcornCore.couponBoxDialog.isShowing());
		assertEquals(List.of("coupon window", "offer wall"), recorder.events);
	}

	@Test
	public void deviceIdUsnNewAppKeyEmptyListUnknownRewardAndCommonListener() throws Exception {
		// No usn is set on this core. The logged request shows ANDROID_ID used as the usn and the
		// app key given by setParameter.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
		CommonFrameworkImpl.setClientRewardListener(recorder);
		AdPopcornCore core = new AdPopcornCore(context, new AdPopcornConfig());
		core.setParameter("igaworks_app_key", "other-key");
		core.startRewardRequest();
		awaitReply();
		core.didGiveRewardItem("r404");
		awaitReply();
		// The common listener is static, so it is cleared before other tests run.
		CommonFrameworkImpl.setClientRewardListener(null);
		assertTrue(ShadowLog.getLogsForTag("IGAW_ADPOPCORN_CLIENT_REWARD").stream()
				.anyMatch(log -> log.msg.contains("/reward/info?appkey=other-key&usn=device-7&")));
		// The unknown reward fails with the same message as a repeated one.
		assertEquals(List.of("r404 false unknown or already given reward"), recorder.events);
	}
}
