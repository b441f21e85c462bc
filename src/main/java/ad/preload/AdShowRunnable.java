/*
 * Runs on the UI thread after loading: it puts the ad content into the ad activity, then opens
 * that activity through the loader's view.
 */
package ad.preload;

final class AdShowRunnable implements Runnable {
	private AdLoadThread loader;
	
	private final AdInfo adInfo;
	
	AdShowRunnable(final AdLoadThread loader, final AdInfo adInfo) {
		this.loader = loader;
		this.adInfo = adInfo;
	}
	
	@Override
	public final void run() {
		MIXViewActivity.loadContent(adInfo.content);
		
		loader.mixView.openAdActivity();
	}
}
