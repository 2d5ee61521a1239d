/*
 * Static bridge between the Unity game and native push code. The game hands over its activity,
 * then asks for GCM registration, and push tokens go back to the Unity object NativeUtility
 * through UnitySendMessage on that activity's UI thread. All state lives in static fields, so
 * setActivity must come before registerGCM and updateGaltevelPushToken, which pass that activity
 * to GaltevelPush. It also holds a debug flag that gates debugLog, an MCC string and a permission
 * flag, each set and read by the game.
 */
package com.galtevel.kma_util;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.galtevel.push.GaltevelPush;
import com.unity3d.player.UnityPlayer;

public class NavitePlugin 
{
	static Activity currentActivity = null;
	static String g_mcc = null;
	
	public static void setDebug(boolean value) 
	{
		g_isDebug = value;
	}
	
	public static boolean isDebug() 
	{
		return g_isDebug;
	}
	
	static boolean g_isDebug = false;
	public static void debugLog(String str) {
		if(g_isDebug){
			Log.d("NavitePlugin", str);			
		}
	}
	
	
	
	public static void setActivity(Activity gameActivity) 
	{
		debugLog("setActivity");
		currentActivity = gameActivity;
	}
	
	public static void registerGCM(String projectNumber) 
	{
		debugLog("projectNumber :: "+projectNumber);
		GaltevelPush.getInstance().registerGCM(currentActivity, projectNumber);
		
		// A null or empty stored token is only logged and not sent to Unity.
		String push_token = GaltevelPush.getInstance().getPushToken(currentActivity);
		if(push_token != null && push_token.length() > 0){
			debugLog("push_token :: "+push_token);		
			SendMessagePushToken(push_token);
		}else{
			debugLog("push_token :: null");		
		}
		
	}
	
	public static void updateGaltevelPushToken(String _usn, String _country_code, String _userClass, String _charCls, int _svrVer) 
	{
		debugLog("projectNumber :: ");
		GaltevelPush.getInstance().updatePushToken(currentActivity, _usn, _country_code, _userClass, _charCls, _svrVer);
	}
	
	public static void SendMessagePushToken(final String pushToken) {
		debugLog("SendMessagePushToken :: ");
		// A process that GCM started before Unity called setActivity has no activity yet; the id
		// stays kept, and registerGCM sends it when the game calls it.
		if (currentActivity == null) {
			return;
		}
		currentActivity.runOnUiThread(new Runnable() {
	        public void run() {
	        	UnityPlayer.UnitySendMessage("NativeUtility", "SetPushToken", pushToken);
	        }
	        }); 
	}
	
	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}
	
	
	
	public static void setMCC(String mcc) {
		g_mcc = mcc;
		debugLog("!!!!!!!!!!!!!!!!!! MCC == " + g_mcc);
	}
	
	public static String getMCC() {
		return g_mcc;
	}
	
	public static void setPermission(boolean bPermission)
	{
		g_isPermission = bPermission;
	}
	
	public static boolean getPermission()
	{
		return g_isPermission;
	}
	
	/**
	 * True until setPermission is called.
	 */
	static boolean g_isPermission = true;
	
}
