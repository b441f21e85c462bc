/*
 * Sends a GET to the URL built in the builder, on its own thread; the builder is only read when
 * run executes.
 */
package ad.preload;

final class HttpGetBuilderThread extends Thread {
	private final StringBuilder builder;
	
	HttpGetBuilderThread(final StringBuilder builder) {
		super();
		
		this.builder = builder;
	}
	
	@Override
	public final void run() {
		AdHelper.httpGet(builder.toString());
	}
}
