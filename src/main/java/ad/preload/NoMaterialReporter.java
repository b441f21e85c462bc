package ad.preload;

/**
 * Sends one report to url on its own thread; the preloader is not kept.
 */
final class NoMaterialReporter extends Thread {

	private final String url;

	NoMaterialReporter(AdPreloader preloader, String url) {
		this.url = url;
	}

	@Override
	public final void run() {
		AdHelper.reportUrl(url);
	}
}
