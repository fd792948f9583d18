/*
 * Forwards debug messages to Log.d only while OnTest is true.
 */
package com.gallavan.browser.app;

import android.util.Log;

public class GallaVanBrowserLog {

	public static void log(String className, String msg) {
		
		if (GallaVanBrowser.OnTest) {
			Log.d(className, msg);
		}
	}
}
