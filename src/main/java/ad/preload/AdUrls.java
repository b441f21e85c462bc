/*
 * Builds ad-server URLs as server, path, then app and tag parameters, both Uri-encoded, with the
 * server from the system property or a local default on port 8088; buildAdUrl("default") gives the
 * server plus "/ad?app=", the appId and "&tag=default".
 */
package ad.preload;

import android.net.Uri;

/**
 * Requests to the ad server, whose address is the system property "ad.preload.server".
 */
final class AdUrls {
	static final String SERVER_PROPERTY = "ad.preload.server";

	private static String base(String path, String adKey) {
		String server = System.getProperty(SERVER_PROPERTY, "http://127.0.0.1:8088");
		return server + path + "?app=" + Uri.encode(MIXView.instance.appId) + "&tag=" + Uri.encode(adKey);
	}

	/**
	 * The header request, or with header false the body request of the ad that adInfo names.
	 */
	static String buildOpenAdUrl(boolean header, String adKey, AdInfo adInfo) {
		String url = base("/open", adKey);
		if (header) {
			return url + "&part=header";
		}
		// adInfo is read only on this path, so it may be null for a header request.
		return url + "&part=body&obj=" + Uri.encode(adInfo.objId);
	}

	/** Headers and the ad's html in one response. */
	static String buildAdUrl(String adKey) {
		return base("/ad", adKey);
	}

	/** The no-material report, to the ad's own fail URL where the server gave one. */
	static String buildFailUrl(String adKey, AdInfo adInfo, String errorNum) {
		// A null or empty failUrl falls back to /fail; the error parameter is appended with &
		// either way.
		String url = adInfo.failUrl == null || adInfo.failUrl.length() == 0 ? base("/fail", adKey) : adInfo.failUrl;
		return url + "&error=" + errorNum;
	}
}
