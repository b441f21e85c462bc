/*
 * Keeps the SDK's shared state in statics: the instance from initWithID, the showing activity, the
 * isShowing flag and the listener. preloadAd runs a tag's preload on a new thread; showAd records
 * the activity, sets isShowing and starts AdLoadThread, and openAdActivity starts MIXViewActivity
 * from that activity.
 */
package ad.preload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Entry of the ad SDK: one instance, made by initWithID, preloads and shows the ads of each tag.
 */
public final class MIXView {
	static MIXView instance;

	/** The activity that showed the last ad. */
	static Activity activity;

	/**
	 * volatile because showAd sets it and MIXViewActivity.onDestroy clears it, possibly on
	 * different threads from its readers.
	 */
	static volatile boolean isShowing = false;

	/** The download URL of the ad being shown. */
	static String downloadUrl;

	/**
	 * Static, so setListener on any instance sets it for all.
	 */
	private static MIXViewListener listener;

	final String appId;
	final Context context;
	final AdHelper adHelper = new AdHelper();

	private MIXView(String appId, Context context) {
		this.appId = appId;
		this.context = context.getApplicationContext();
	}

	public static MIXView initWithID(String appId, Activity activity) {
		// A second call replaces the instance and its AdHelper, so preloaders made earlier are no
		// longer reached.
		instance = new MIXView(appId, activity);
		return instance;
	}

	public void setListener(MIXViewListener mixViewListener) {
		listener = mixViewListener;
	}

	public static MIXViewListener getListener() {
		return listener;
	}

	/**
	 * Loads the tag's ad into the cache on a background thread.
	 */
	public void preloadAd(final String adTag) {
		new Thread() {
			@Override
			public void run() {
				adHelper.getPreloader(adTag).preload();
			}
		}.start();
	}

	public void showAd(Activity showActivity, String adTag) {
		activity = showActivity;
		isShowing = true;
		new AdLoadThread(this, adTag).start();
	}

	void openAdActivity() {
		activity.startActivity(new Intent(activity, MIXViewActivity.class));
	}
}
