/*
 * Fetches the ad for a tag off the UI thread. On success it copies the ad's tracking, fallback,
 * referer and confirmation settings into shared static fields, then posts display to the UI
 * thread. On failure it tells the listener and clears the showing flag.
 */
package ad.preload;

final class AdLoadThread extends Thread {
	
	MIXView mixView;	
	
	private final String adTag;
	
	AdLoadThread(final MIXView mixView, final String adTag) {
		super();
		
		this.mixView = mixView;
		this.adTag = adTag;
	}
	
	@Override
	public final void run() {	
		final AdInfo adInfo = MIXView.instance.adHelper.getAdInfo(adTag);
		
		// An ad with null content fails just like a missing ad.
		if(adInfo != null && adInfo.content != null) {			
			MIXViewActivity.trackUrl = adInfo.impInfoUrl;
			MIXViewActivity.adName = adTag;
			MIXViewActivity.baseUrl = adInfo.failUrl;
			MIXViewActivity.confirmDownloadFlag = adInfo.doubleCheck;
			MIXViewActivity.referer = adInfo.objId;
			MIXViewActivity.confirmGotoFlag = adInfo.mobileCheck;
			MIXView.downloadUrl = adInfo.downUrl;
			
			//show ad
			MIXView.activity.runOnUiThread(new AdShowRunnable(this, adInfo));
		}
		else {			
			if(MIXView.getListener() != null) {
				MIXView.getListener().mixViewDidFailtoShowAd(adTag);
			}
			
			MIXView.isShowing = false;
		}
	}
}
