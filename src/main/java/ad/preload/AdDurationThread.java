/*
 * Reports how long an ad stayed open by sending the elapsed seconds to the tracking URL on a
 * background thread.
 */
package ad.preload;

final class AdDurationThread extends Thread {
	
	private final long startTime;
	
	AdDurationThread(final long startTime) {
		super();
		
		this.startTime = startTime;
	}
	
	@Override
	public final void run() {
		// The difference is in milliseconds, so 12500 minus 10000 gives 2.5 seconds.
		float duration = (startTime - MIXViewActivity.impressionTime) / 1e3f;
		
		AdLog.info("the ad opened duration is :" + duration);
		
		AdHelper.httpGet(MIXViewActivity.trackUrl + "&time=" + duration);
	}
}
