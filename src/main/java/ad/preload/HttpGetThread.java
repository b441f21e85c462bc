/*
 * Sends one GET request to a fixed URL on a separate thread and ignores its result.
 */
package ad.preload;

final class HttpGetThread extends Thread {
	private final String url;
	
	HttpGetThread(final String url) {
		super();
		
		this.url = url;
	}
	
	@Override
	public final void run() {
		AdHelper.httpGet(url);
	}
}
