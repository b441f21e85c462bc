package ad.preload;

/**
 * Sends one report to url on its own thread.
 */
final class NoMaterialReporter extends Thread {

	private final String url;

	NoMaterialReporter(String url) {
		this.url = url;
	}

	@Override
	public final void run() {
		AdHelper.reportUrl(url);
	}
}
