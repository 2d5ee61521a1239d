// Stand-in for Unity's launcher activity: it opens UnityPlayerNativeActivity and finishes.
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UnityPlayerProxyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, UnityPlayerNativeActivity.class));
		finish();
	}
}
