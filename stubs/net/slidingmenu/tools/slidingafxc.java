// Stand-in for the outside ad SDK's entry (names as the project calls them): init marks the SDK ready.
package net.slidingmenu.tools;

import android.content.Context;

public class slidingafxc {
	private static slidingafxc instance;
	private static boolean initialised = false;

	public static synchronized slidingafxc getInstance(Context context) {
		if (instance == null) {
			instance = new slidingafxc();
		}
		return instance;
	}

	public static boolean isInitialised() {
		return initialised;
	}

	public void init(String appId, String appSecret, boolean testMode) {
		initialised = true;
	}
}
