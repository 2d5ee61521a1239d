/*
 * Posts status-bar notifications and schedules local ones for a Unity app. The scheduling methods
 * build a broadcast PendingIntent to LocalNotificationReceiver and register it with AlarmManager.
 * That intent's extras are keyed by the values of string resources such as amb_titele_tag and
 * amb_msg_tag. When the alarm fires, the receiver passes the extras to sendNotification(Context,
 * Bundle), which reads them back with the same resource keys and calls the builder overloads. The
 * notification ID is the PendingIntent's request code and the posted notification's ID, so
 * scheduling, cancelling and clearing all address it by that number. An instance can also register
 * with GCM on a background task and report the registration ID to a Unity object.
 */
package jp.nordaren.amber;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.io.IOException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Set;

public class AmbPushNoticePlugin {
	public AmbPushNoticePlugin() {
	}

	/**
	 * Application context set by gcmRegister; the background task uses it if m_gcm is still null.
	 */
	Context m_context;
	/**
	 * GCM client created in gcmRegister before the task starts; the task creates it again only
	 * when it is null.
	 */
	GoogleCloudMessaging m_gcm;

	/**
	 * 通知領域の表示をすべて消去
	 */
	static public void cancelAllNotification() {
		Log.i("amber", "cancelAllNotification");
		// The work is posted to the UI thread, so the end log line below may print before anything
		// is cancelled; the other scheduling and cancelling methods behave the same way.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NotificationManager nm = (NotificationManager)UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancelAll();
			}
		});
		Log.i("amber", "cancelAllNotification_end");
	}

	/**
	 * ローカル通知をキャンセル
	 * @param notificationID 番号
	 */
	static public void cancelLocalNotification(int notificationID) {
		Log.i("amber", "cancelLocalNotification");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Uses the same receiver class and request code as the scheduling methods, so
				// AlarmManager.cancel can match the alarm set for this ID; extras play no part in
				// that match, so null title and text are fine.
				PendingIntent intent = getLocalPendingIntent(null, null, notificationID, 0);
				AlarmManager am = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
				am.cancel(intent);
			}
		});
		Log.i("amber", "cancelLocalNotification_end");
	}

	/**
	 * Google Play開発者サービスが利用可能かを判定する
	 * @param activity アクティビティ
	 */
	private boolean checkPlayServices(Activity activity) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		// Any status other than SUCCESS counts as unavailable, including ones the user could
		// resolve, and gcmRegister then does nothing.
		if (resultCode == ConnectionResult.SUCCESS) {
			// 問題なく端末は動作できる
			return true;
		} else {
			// 端末が対応していない
			return false;
		}
	}

	/**
	 * 指定番号の通知を通知領域から消去
	 * @param notificationID 番号
	 */
	static public void clearLocalNotification(int notificationID) {
		Log.i("amber", "clearLocalNotification");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NotificationManager nm = (NotificationManager)UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
				// Removes only a notification already shown with this ID; an alarm still scheduled
				// under it stays set.
				nm.cancel(notificationID);
			}
		});
		Log.i("amber", "clearLocalNotification_end");
	}

	/**
	 * ローカルnptificationの受け渡し用オブジェクトを作成して返す
	 * @param title タイトル
	 * @param text 本文
	 * @param notificationID 番号
	 * @param badgeNumber バッジ番号
	 * @return PengingIntent
	 */
	private static PendingIntent getLocalPendingIntent(String title, String text, int notificationID, int badgeNumber) {
		// Extra keys are not literals but the values of string resources looked up by name; an
		// identifier of 0 means the resource is absent, and that extra is then left out with a log
		// line.
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		Intent intent = new Intent(context, LocalNotificationReceiver.class);
		int intent_title_id = context.getResources().getIdentifier("amb_titele_tag", "string", context.getPackageName() );
		if(intent_title_id != 0 ){
			intent.putExtra(context.getResources().getString(intent_title_id), title);
		} else {
			Log.i("amber", "err amb_titele_tag not found" );
		}
		int intent_msg_id = context.getResources().getIdentifier("amb_msg_tag", "string", context.getPackageName() );
		if(intent_msg_id != 0 ){
			intent.putExtra(context.getResources().getString(intent_msg_id), text);
		} else {
			Log.i("amber", "err amb_msg_tag not found" );
		}
		int intent_id_id = context.getResources().getIdentifier("amb_notificationID_tag", "string", context.getPackageName() );
		if(intent_id_id != 0 ){
			// The ID is stored as a decimal string, which sendNotification(Context, Bundle) parses
			// back with Integer.parseInt.
			intent.putExtra(context.getResources().getString(intent_id_id), Integer.toString(notificationID));
		} else {
			Log.i("amber", "err amb_notificationID_tag not found" );
		}
		// A badge of 0 or less adds no extra at all.
		if(badgeNumber > 0 ){
			int intent_badge_id = context.getResources().getIdentifier("amb_badgeNumber_tag", "string", context.getPackageName() );
			if(intent_badge_id != 0 ){
				intent.putExtra(context.getResources().getString(intent_badge_id), Integer.toString(badgeNumber));
			} else {
				Log.i("amber", "err amb_badgeNumber_tag not found" );
			}
		}
		// The request code is notificationID, so each ID gets its own PendingIntent;
		// FLAG_CANCEL_CURRENT drops an earlier one with the same ID so that the new extras take
		// effect.
		return PendingIntent.getBroadcast(UnityPlayer.currentActivity, 
				notificationID, 
				intent, 
				PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * サウンドを鳴らし、スプラッシュ通知をだす
	 * 
	 * @param context コンテキスト
	 * @param notificationID 番号（0なら乱数）
	 * @param title タイトル
	 * @param msg メッセージ
	 * @param ticker ティッカー
	 * @param badgeNumber バッジ番号
	 */
	static public void sendNotification(Context context, int notificationID, String title, String msg, String ticker, int badgeNumber){
		// The icon drawable name comes from the amb_icon_name string resource; when that resource
		// is absent, an empty name is passed on.
		int icon_name_id = context.getResources().getIdentifier( "amb_icon_name", "string", context.getPackageName() );
		String icon_name="";
		if(icon_name_id != 0 ){
			icon_name = context.getResources().getString(icon_name_id);
		}
		sendNotification(context, notificationID, title, msg, ticker, badgeNumber, icon_name);
	}

	/**
	 * サウンドを鳴らし、スプラッシュ通知をだす
	 * 
	 * @param context コンテキスト
	 * @param notificationID 番号（0なら乱数）
	 * @param title タイトル
	 * @param msg メッセージ
	 * @param ticker ティッカー
	 * @param badgeNumber バッジ番号
	 * @param icon_name アイコンのdrawable名
	 */
	static public void sendNotification(Context context, int notificationID, String title, String msg, String ticker, int badgeNumber, String icon_name){
		Log.i("amber", "AmbPushNoticePlugin sendNotification()");
		// Tapping opens UnityPlayerNativeActivity unless amb_override_activity_classname names
		// another class; if that class cannot be loaded, the stack trace is printed and the
		// default stays.
		Class<?> activity = UnityPlayerNativeActivity.class;
		int classname_id = context.getResources().getIdentifier( "amb_override_activity_classname", "string", context.getPackageName() );
		if(classname_id != 0 ){
			try {
				activity = Class.forName(context.getResources().getString(classname_id));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} 
		// Request code 0 and flags 0 are used for every notification, so all of them share the
		// same content intent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, activity), 0);

		PackageManager pm = context.getPackageManager();
		ApplicationInfo ai;
		try {
			// The application info supplies the fallback icon and label; if the own package cannot
			// be found, nothing is posted.
			ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}

		final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentIntent(contentIntent);

		// A null or empty ticker falls back to the message text.
		if(ticker != null){
			if(ticker.isEmpty()) {
				mBuilder.setTicker(msg);
			} else {
				mBuilder.setTicker(ticker);
			}
		} else {
			mBuilder.setTicker(msg);
		}
		int icon_id = ai.icon;
		// getIdentifier returns 0 when no drawable has that name, and the app's manifest icon is
		// used then.
		int drawable_id = context.getResources().getIdentifier( icon_name, "drawable", context.getPackageName() );
		if(drawable_id != 0 ){
			mBuilder.setSmallIcon(drawable_id);
		} else {
			mBuilder.setSmallIcon(icon_id);
		}
		// The large icon is always the app icon, whatever small icon was chosen, and is set only
		// on API levels above HONEYCOMB.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon_id));
		}
		// A null or empty title is replaced by the app's label.
		if(title!=null){
			if(title.isEmpty()) {
				mBuilder.setContentTitle(ai.loadLabel(pm).toString());
			} else {
				mBuilder.setContentTitle(title);
			}
		} else{
			mBuilder.setContentTitle(ai.loadLabel(pm).toString());
		}
		mBuilder.setContentText(msg);
		mBuilder.setNumber(badgeNumber);

		mBuilder.setWhen(System.currentTimeMillis());

		// Lights, vibration and sound all use the system defaults, and auto-cancel removes the
		// notification once it is tapped.
		int defaults = NotificationCompat.DEFAULT_LIGHTS;
		defaults |= NotificationCompat.DEFAULT_VIBRATE;
		defaults |= NotificationCompat.DEFAULT_SOUND;

		mBuilder.setDefaults(defaults);
		mBuilder.setAutoCancel(true);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// An ID of 0 becomes a random one from 1 to 10000: Math.random() is in [0,1), so 0.99995
		// gives (int)9999.5 = 9999, plus 1 = 10000. The chosen ID is not returned to the caller.
		if(notificationID == 0) {
			notificationID = (int) (Math.random() * 10000.0) + 1;
		}
		nm.notify(notificationID, mBuilder.build());
		return;
	}

	/**
	 * サウンドを鳴らし、スプラッシュ通知をだす
	 * 
	 * @param context コンテキスト
	 * @param bundle 通知のオプション
	 */
	static public void sendNotification(Context context, Bundle bundle){
		// These defaults are empty, but bundle.getString returns null for a missing key, so title,
		// msg and ticker may end up null; the overload treats null like empty.
		String title = "";
		String msg = "";
		String ticker = "";
		int notificationID = 0;
		int tag_id = context.getResources().getIdentifier( "amb_titele_tag", "string", context.getPackageName() );
		if(tag_id != 0 ){
			title = bundle.getString(context.getResources().getString(tag_id));
		}
		tag_id = context.getResources().getIdentifier( "amb_msg_tag", "string", context.getPackageName() );
		if(tag_id != 0 ){
			msg = bundle.getString(context.getResources().getString(tag_id));
		}
		tag_id = context.getResources().getIdentifier( "amb_ticker_tag", "string", context.getPackageName() );
		if(tag_id != 0 ){
			ticker = bundle.getString(context.getResources().getString(tag_id));
		}
		tag_id = context.getResources().getIdentifier( "amb_notificationID_tag", "string", context.getPackageName() );
		// An absent extra keeps 0, which becomes a random id; parseInt throws NumberFormatException
		// when the extra is not a number.
		if(tag_id != 0 && bundle.getString(context.getResources().getString(tag_id)) != null){
			notificationID = Integer.parseInt(bundle.getString(context.getResources().getString(tag_id)));
		}
		int badgeNumber = 0;
		tag_id = context.getResources().getIdentifier( "amb_badgeNumber_tag", "string", context.getPackageName() );
		// The badge extra is absent when the badge is 0 (see getLocalPendingIntent), and 0 is kept then.
		if(tag_id != 0 && bundle.getString(context.getResources().getString(tag_id)) != null){
			badgeNumber = Integer.parseInt(bundle.getString(context.getResources().getString(tag_id)));
		}
		// With no message extra, the value of the first key the key set yields is used; Bundle key
		// order is not fixed, and getString gives null when that value is not a String.
		if(msg == null || msg.isEmpty()){
			Set<String> keys = bundle.keySet();
			Iterator<String> it = keys.iterator();
			if(it.hasNext()) {
				String key = it.next();
				msg = bundle.getString(key);
			}
		}

		// The ID from the extras is used unchanged, so clearLocalNotification with the scheduled
		// ID removes this notification.
		sendNotification(context, notificationID, title, msg, ticker, badgeNumber);
	}

	/**
	 * 繰り返しのローカル通知を登録する
	 * @param title タイトル
	 * @param text 本文
	 * @param after 当日0時からの待ち時間（秒）
	 * @param notificationID 番号
	 * @param badgeNumber バッジ番号
	 */
	static public void showDailyNotification(final String title, final String text, int after, final int notificationID, final int badgeNumber){
		Log.i("amber", "showLocalDailyNotification_start");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PendingIntent sender = getLocalPendingIntent(title, text, notificationID, badgeNumber);
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				// The time is reset to midnight today in the default time zone, then moved on by
				// after seconds; for example, after = 30600 gives 08:30. If that time has already
				// passed, AlarmManager fires at once and then repeats every INTERVAL_DAY.
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.add(Calendar.SECOND, after);

				//AlarmManagerを使って通知を送る処理を登録する
				AlarmManager am = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
				am.setRepeating(AlarmManager.RTC_WAKEUP, 
						calendar.getTimeInMillis(), 
						AlarmManager.INTERVAL_DAY, 
						sender);
			}
		});
		Log.i("amber", "showLocalDailyNotification_end");
	}

	/**
	 * 指定時間にローカル通知を行う
	 * @param title タイトル
	 * @param text 本文
	 * @param year 年
	 * @param month 月
	 * @param day 日
	 * @param hour 時
	 * @param minute 分
	 * @param notificationID 番号
	 * @param badgeNumber バッジ番号
	 */
	static public void showDateNotification(final String title, final String text, final int year, final int month, final int day, final int hour, final int minute, final int notificationID, final int badgeNumber){
		Log.i("amber", "showDateNotification_start"+year+":"+month+":"+day+":"+hour+":"+minute);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PendingIntent sender = getLocalPendingIntent(title, text, notificationID, badgeNumber);

				Calendar calendar = Calendar.getInstance();
				// The caller's month is 1-based and Calendar's is 0-based, so 12 becomes 11
				// (DECEMBER); seconds are set to 0 and the default time zone applies.
				calendar.set(year, month-1, day, hour, minute, 0);

				//AlarmManagerを使って通知を送る処理を登録する
				AlarmManager am = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, 
						calendar.getTimeInMillis(), 
						sender);
			}
		});
		Log.i("amber", "showDateNotification_end");
	}

	/**
	 * 待ち時間後にローカル通知を行う
	 * @param title タイトル
	 * @param text 本文
	 * @param after 待ち時間（秒）
	 * @param notificationID 番号
	 * @param badgeNumber バッジ番号
	 */
	static public void showLocalNotification(final String title, final String text, int after, final int notificationID, final int badgeNumber){
		Log.i("amber", "showLocalNotification_start");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PendingIntent sender = getLocalPendingIntent(title, text, notificationID, badgeNumber);

				//しばらく经った时间を取得
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				// after counts seconds from now, so 3600 fires an hour later; RTC_WAKEUP wakes the
				// device for it.
				calendar.add(Calendar.SECOND, after);

				//AlarmManagerを使って通知を送る処理を登録する
				AlarmManager am = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, 
						calendar.getTimeInMillis(), 
						sender);
			}
		});
		Log.i("amber", "showLocalNotification_end");
	}

	/**
	 *  Device登録
	 *  @param senderID プロジェクト番号
	 *  @param objectName コールバックを受け取るゲームオブジェクトの名前
	 *  @param onCallBack コールバックの名前
	 */
	public void gcmRegister(final String senderID, final String objectName, final String onCallBack){
		Log.i("amber", "AmbPushNoticePlugin gcmRegister()");
		Activity unity = UnityPlayer.currentActivity;
		// Only the application context is kept for the background task.
		m_context = unity.getApplicationContext();
		if (checkPlayServices(unity)) {
			m_gcm = GoogleCloudMessaging.getInstance(m_context);
			// register makes a network call, so it runs on an AsyncTask's background thread and
			// only the result message returns to the UI thread.
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					String msg = "";
					try {
						if (m_gcm == null) {
							m_gcm = GoogleCloudMessaging.getInstance(m_context);
						}
						String regid = m_gcm.register(senderID);
						// The Unity callback is sent only on success, with the registration ID as
						// its argument; on an IOException Unity receives nothing and the error is
						// only logged in onPostExecute.
						UnityPlayer.UnitySendMessage(objectName, onCallBack, regid);
						msg = "AmbPushNoticePlugin" + " Device registered, registration ID=" + regid;
					} catch (IOException ex) {
						msg = "AmbPushNoticePlugin" + " Error :" + ex.getMessage();
					}
					return msg;
				}
				@Override
				protected void onPostExecute(String msg) {
					Log.i("amber", msg);
				}
			}.execute(null, null, null);
		}
	}

	/**
	 * バージョンの取得を行う
	 * @return バージョン
	 */
	public int getAppVersion(){
		// The lookup matches AppVersion.getAppVersion but without logging; the package name comes
		// from the current activity's application context.
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		try {
			PackageInfo inf = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return inf.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("package not found : " + e);
		}
	}
	/**
	 * 通知の件数を取得する
	 * 現時点では未実装
	 * @return 0
	 */
	public int getNotificationNum(){
		int cnt=0;
		return cnt;	//未実装なので常に0
	}
}
