/*
 * Returns the running app's integer version code, read from its own PackageInfo and logged; a
 * second method only writes a debug log line.
 */
package com.galnenex.appversion;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class AppVersion {
	public void TestFunc(final String _str) {
		Log.d("Unity Native Log ", _str);
	}
	public int getAppVersion(Context _context) {
		try {
			PackageInfo inf = _context.getPackageManager().getPackageInfo(
					_context.getPackageName(), 0);
			int version_code = inf.versionCode;

			Log.d("Unity Native Log", "AppVersionCode : " + version_code);

			return version_code;

		} catch (PackageManager.NameNotFoundException e) {
			// The checked lookup failure becomes an unchecked exception, so callers never get a
			// fallback version.
			throw new RuntimeException("パッケージ名が見つかりません : " + e);
		}
	}
}
