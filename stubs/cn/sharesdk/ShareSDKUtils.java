// Stand-in for ShareSDK's Cocos2d-x bridge: nothing to prepare without the SDK.
package cn.sharesdk;

public class ShareSDKUtils {
	public static void prepare() {
	}
}
