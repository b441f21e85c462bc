/*
 * Writes SDK messages to the Android log under the tag "MIXView"; the two-argument warn joins
 * message and detail with a space.
 */
package ad.preload;

import android.util.Log;

final class AdLog {
	private static final String TAG = "MIXView";

	static void info(String msg) {
		Log.i(TAG, msg);
	}

	static void warn(String msg) {
		Log.w(TAG, msg);
	}

	static void warn(String msg, String detail) {
		Log.w(TAG, msg + " " + detail);
	}

	static void error(String msg) {
		Log.e(TAG, msg);
	}
}
