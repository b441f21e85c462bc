/*
 * Holds one ad's metadata and HTML content, filled in two steps from HTTP responses. parseHeaders
 * copies the G-prefixed headers into the fields and compares the G-Tp-Var template version with
 * the one in AdStorage, clearing the cache directory when a newer version arrives. parseBody then
 * pulls the html, image and static resource lists out of the body, runs each resource through
 * replaceTokens to swap its [[[key]]] placeholder for a local path or the remote url, and stores
 * the path-to-url mappings and the final content. The preloader calls parseHeaders before
 * parseBody on the same instance.
 */
package ad.preload;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

final class AdInfo {
	/**
	 * Milliseconds parsed from G-UpdateTime with the pattern yyyy-MM-dd HH:mm:ss; left at 0 when
	 * that header is absent.
	 */
	protected long updateTime;

	protected String objId = null;
	/**
	 * Defaults to "" rather than null, unlike the other header fields.
	 */
	protected String failUrl = "";
	protected String impInfoUrl = null;
	protected String actId = null;
	protected String content = null;
	protected String errorNum = null;
	protected String doubleCheck = null;
	protected String mobileCheck = null;
	protected String downUrl = null;

	/**
	 * "-1" is the no-material marker that the preloader tests with equals("-1").
	 */
	protected String pluType = "-1";

	protected String adKey = null;

	protected AdInfo(String adKey) {
		this.adKey = adKey;
	}

	/**
	 * For each key, the resource url is extracted from rawbody under that key, given a local file
	 * name and passed to AdStorage.downloadFile. Only the first "[[[key]]]" in html is replaced,
	 * since indexOf runs once per key. A path-to-url mapping is recorded only when that
	 * placeholder exists. With null tokens, html comes back unchanged.
	 */
	private static StringBuilder replaceTokens(HashMap<String, String> tokens, String rawbody,
			StringBuilder html, JSONObject localMappings) {
		if (tokens != null) {
			int size = tokens.size();
			String[] keys = tokens.keySet().toArray(new String[0]);
			for (int i = 0; i < size; i++) {
				String url = AdHelper.extract(rawbody, keys[i]);
				String path = AdStorage.getFileName(url);
				String replace = AdStorage.downloadFile(url, path);
				String key = "[[[" + keys[i] + "]]]";
				int idx;
				// Example: for the key logo, the placeholder searched for is [[[logo]]].
				if ((idx = html.indexOf(key)) != -1) {
					try {
						localMappings.put(path, url);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The value returned by downloadFile is inlined unless it is the "" literal;
					// otherwise the remote url is inlined.
					if (replace != "")
						html.replace(idx, idx + key.length(), replace);
					else
						html.replace(idx, idx + key.length(), url);
				}
			}
		}

		return html;
	}

	/**
	 * Returns 0 on success, 1 when a newer template version caused the cache to be wiped, and -1
	 * on any exception. Headers read before a failing step stay assigned, so on -1 the object can
	 * be partly filled.
	 */
	protected final int parseHeaders(HttpResponse headerResponse) {
		try {
			Header[] headers;

			headers = headerResponse.getHeaders("G-ObjID");
			if (headers != null && headers.length > 0)
				objId = headers[0].getValue().trim();

			headers = headerResponse.getHeaders("G-UpdateTime");
			if (headers != null && headers.length > 0) {
				String time = headers[0].getValue().trim();
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				updateTime = format.parse(time).getTime();
			}

			headers = headerResponse.getHeaders("G-FailUrl");
			if (headers != null && headers.length > 0)
				failUrl = headers[0].getValue().trim();

			headers = headerResponse.getHeaders("G-ImpInfoUrl");
			if (headers != null && headers.length > 0)
				impInfoUrl = headers[0].getValue().trim();

			headers = headerResponse.getHeaders("G-ActID");
			if (headers != null && headers.length > 0)
				actId = headers[0].getValue().trim();

			headers = headerResponse.getHeaders("G-DoubleCheck");
			if (headers != null && headers.length > 0)
				doubleCheck = headers[0].getValue().trim();
			headers = headerResponse.getHeaders("G-DownUrl");
			if (headers != null && headers.length > 0)
				downUrl = headers[0].getValue().trim();
			headers = headerResponse.getHeaders("G-MobileCheck");
			if (headers != null && headers.length > 0)
				mobileCheck = headers[0].getValue().trim();

			// pluType is reset to "-1" when absent, whereas the other fields keep their previous
			// value.
			headers = headerResponse.getHeaders("G-PluType");
			if (headers != null && headers.length > 0)
				pluType = headers[0].getValue().trim();
			else
				pluType = "-1";

			headers = headerResponse.getHeaders("G-PluStyle");
			if (headers != null && headers.length > 0) {
				String pluStyle = headers[0].getValue().trim();
				AdHelper.extract(pluStyle, "width");
				AdHelper.extract(pluStyle, "height");
			}

			headers = headerResponse.getHeaders("G-Tp-Var");
			if (headers != null && headers.length > 0) {
				// A non-integer value throws here and is reported as -1 by the catch below.
				int tpVersion = Integer.valueOf(headers[0].getValue().trim());
				// A stored version of -1 means none recorded yet, so the first value is stored
				// without clearing. Example: stored 3 and header 4 deletes the cache directory,
				// stores 4 and returns 1. A header of 3 or 2 changes nothing.
				if (AdStorage.getTpVer() == -1) {
					AdStorage.setTpVer(tpVersion);
				} else if (AdStorage.getTpVer() < tpVersion) {
					AdStorage.deleteRecursively(new File(AdStorage.getCacheDir()));
					AdStorage.setTpVer(tpVersion);
					return 1;
				}
			}

			AdLog.info("Parse header response successfully.");
			return 0;

		} catch (Exception e) {
			AdLog.warn("An error occured while parsing header response.",
					e.toString());
			return -1;
		}
	}

	/**
	 * Returns false for an empty body or on any exception, leaving content untouched. Static
	 * resources are substituted before images.
	 */
	protected final boolean parseBody(HttpResponse bodyResponse, AdInfo adInfo) {
		boolean success = true;

		try {
			String rawbody = EntityUtils.toString(bodyResponse.getEntity(),
					"UTF-8");
			if (rawbody == null || rawbody.equals("")) {
				success = false;
			} else {
				String html = AdHelper.extract(rawbody, "html");
				String imgs = AdHelper.extract(rawbody, "imgs");
				String staticres = AdHelper.extract(rawbody, "static");

				// If the html extraction yields null, this constructor throws and the catch turns
				// it into false.
				StringBuilder builder = new StringBuilder(html);

				HashMap<String, String> imgMap = AdHelper.parseMap(imgs);
				HashMap<String, String> staticMap = AdHelper.parseMap(staticres);

				JSONObject localMappings = new JSONObject();

				builder = replaceTokens(staticMap, staticres, builder,
						localMappings);
				builder = replaceTokens(imgMap, imgs, builder, localMappings);

				// The mappings come from both replacement passes and are saved before content is
				// assigned.
				AdStorage.saveAdInfo(adInfo, localMappings);

				content = builder.toString();

			}

		} catch (Exception e) {
			AdLog.warn("An error occured while parsing body response.",
					e.toString());
			e.printStackTrace();
			success = false;
		}

		return success;
	}
}
