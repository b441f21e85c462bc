/*
 * Declares the native entry points through which Java ad callbacks report their results to the
 * game.
 */
package crazy.Ad;

public class AdCallBackFunc {
	public static native void showVideoAdCallFunc(int state);
	public static native void checkVideoAdCallFunc(int state);
	public static native void showSpotAdSuccess();
	public static native void clickSpotAd();
}
