// Stand-in for Umeng analytics' Cocos2d-x bridge: it sends nothing.
package com.umeng.mobclickcpp;

import android.app.Activity;

public class MobClickCppHelper {
	public static void init(Activity activity) {
	}
}
