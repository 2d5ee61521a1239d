// Stand-in for Unity's player bridge (the Unity engine can't be had here): it keeps the game's
// activity and logs each message sent to a game object, under the tag "Unity", so that it can be read.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String objectName, String methodName, String message) {
		// Unity would call the object's method; this stub only logs it.
		Log.i("Unity", "UnitySendMessage(" + objectName + ", " + methodName + ", " + message + ")");
	}
}
