/*
 * Preloads and serves the ad for one ad key. preload first fetches headers and parses them through
 * AdInfo.parseHeaders, then copies the metadata into its own fields. It fetches and saves the body
 * only when the cache was wiped or the ad is not cached, and finally tells the MIXView listener
 * whether it succeeded. getAd rebuilds an AdInfo from those stored fields and serves the cached
 * body when it is complete; otherwise it falls back to requestAd, a single direct request that
 * reports missing material through a NoMaterialReporter thread. The preloaded flag and the copied
 * fields are the state shared by preload, getAd and isCacheValid.
 */
package ad.preload;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

final class AdPreloader {

	/**
	 * Set at the start of preload and cleared at its end, so a call made while one is running
	 * returns at once.
	 */
	private boolean loading = false;

	private String adKey = null;

	/**
	 * Metadata from the last header parse that succeeded, later used by getAd and isCacheValid to
	 * rebuild an AdInfo.
	 */
	private String objId = null;
	private String actId = null;
	private String failUrl = null;
	private String impInfoUrl = null;

	// 记录广告更新时间
	private long updateTime;

	private String doubleCheck;

	private String mobileCheck;
	private String downUrl;

	// 记录是否预加载过
	private boolean preloaded = false;

	// 标记这次加载是否出错
	private boolean loadFailed;

	/**
	 * Builds the fail url with the given error number, sends it on its own thread so the caller
	 * does not wait on the network, and notifies the listener. Callers pass "1" when no ad source
	 * was returned and "3" when there was no response at all.
	 */
	private void notifyNoMaterial(AdInfo adInfo, String adKey, String errorNum) {
		String failUrl = AdUrls.buildFailUrl(adKey, adInfo, errorNum);
		NoMaterialReporter reporter = new NoMaterialReporter(failUrl);
		reporter.start();

		if (MIXView.instance.getListener() != null) {
			MIXView.instance.getListener().mixViewNoAdWillPresent(adKey);
		}
		AdLog.warn("No material received (request directly). @" + adKey);
	}

	/**
	 * 实时拉取广告信息和广告内容
	 * 
	 * @return 拿到广告内容时返回广告信息，否则返回null
	 */
	private AdInfo requestAd() {
		// Uses buildAdUrl, whose single response carries both headers and content. parseHeaders is
		// not used, so actId, updateTime and adInfo.pluType keep their defaults.
		String openAdUrl = AdUrls.buildAdUrl(adKey);
		HttpResponse adResponse = AdHelper.fetch(openAdUrl, true);
		AdInfo adInfo = new AdInfo(adKey);
		if (adResponse != null) {
			Header[] pluTypeHeader = adResponse.getHeaders("G-PluType");
			String pluType = "-1";
			if (pluTypeHeader != null && pluTypeHeader.length > 0) {
				pluType = pluTypeHeader[0].getValue().trim();
			}
			if (pluType.equals("-1")) {
				// no adsource..failed.
				Header[] errorNumHeader = adResponse
						.getHeaders("G-ErrorNum");
				if (errorNumHeader != null && errorNumHeader.length > 0) {
					// The server's G-ErrorNum stays on adInfo, while the fail url is built with
					// the fixed code "1".
					adInfo.errorNum = (errorNumHeader[0].getValue().trim());
				}
				notifyNoMaterial(adInfo, adKey, "1");
				return null;
			} else {
				// to parse

				Header[] objIDHeader = adResponse.getHeaders("G-ObjID");
				if (objIDHeader != null && objIDHeader.length > 0) {
					adInfo.objId = (objIDHeader[0].getValue().trim());
				}
				Header[] failUrlHeader = adResponse.getHeaders("G-FailUrl");
				if (failUrlHeader != null && failUrlHeader.length > 0) {
					adInfo.failUrl = (failUrlHeader[0].getValue().trim());
				}
				Header[] impurlHeader = adResponse.getHeaders("G-ImpInfoUrl");
				if (impurlHeader != null && impurlHeader.length > 0) {
					adInfo.impInfoUrl = (impurlHeader[0].getValue().trim());
				}
				Header[] errorNumHeader = adResponse.getHeaders("G-ErrorNum");
				if (errorNumHeader != null && errorNumHeader.length > 0) {
					adInfo.errorNum = (errorNumHeader[0].getValue().trim());
				}

				Header[] doubleCheckHeader = adResponse
						.getHeaders("G-DoubleCheck");
				if (doubleCheckHeader != null && doubleCheckHeader.length > 0) {
					adInfo.doubleCheck = (doubleCheckHeader[0].getValue().trim());
				}

				Header[] downUrlHeader = adResponse.getHeaders("G-DownUrl");
				if (downUrlHeader != null && downUrlHeader.length > 0) {

					adInfo.downUrl = (downUrlHeader[0].getValue().trim());
				}

				Header[] mobileCheckHeader = adResponse
						.getHeaders("G-MobileCheck");
				if (mobileCheckHeader != null && mobileCheckHeader.length > 0) {
					adInfo.mobileCheck = (mobileCheckHeader[0].getValue().trim());
				}
				HttpEntity adHtmlEntity = adResponse.getEntity();
				try {
					// The body becomes content as-is, with no placeholder replacement, unlike the
					// preload path.
					adInfo.content = EntityUtils
							.toString(adHtmlEntity, "UTF-8");
				} catch (Exception e) {
					AdLog.warn("Get ad content error while requesting ad. @"
							+ adKey + e.toString());
					return null;
				}
				// A null body returns null without calling notifyNoMaterial.
				if (adInfo.content == null) {
					// failed, because can't get the right content...
					String fail = adInfo.failUrl;
					return null;
				}
			}
		} else {
			// A null response is treated as a connection failure and reported with code "3".
			AdLog.error("Couldn't get ad..Maybe the connection is unavailable. @"
					+ adKey);
			notifyNoMaterial(adInfo, adKey, "3");
			return null;
		}

		return adInfo;
	}

	protected AdPreloader(String adKey) {
		this.adKey = adKey;
	}

	protected final boolean isPreloaded() {
		return preloaded;
	}

	/**
	 * 预加载时在<b>非UI线程</b>调用该方法拉取广告的头部信息，并加载body的内容。<br/>
	 * 这个方法不能在UI线程中调用。
	 */
	protected final void preload() {
		if (loading)
			return;

		boolean needUpdate = false;

		// Reset on every run so a failure from an earlier run does not carry over.
		loadFailed = false;

		loading = true;

		AdInfo adInfo = new AdInfo(adKey);
		// 发送请求，获取广告Header信息
		String openAdUrl = AdUrls.buildOpenAdUrl(true, adKey, null);
		// Passing true with a null AdInfo requests the header stage only.
		HttpResponse headerResponse = AdHelper.fetch(openAdUrl, true);

		if (headerResponse == null) {
			AdLog.warn("Couldn't get ad header,due to network problem. @"
					+ adKey);
			// 远程头部获取失败，通知调用者加载失败
			loadFailed = true;

		} else {
			AdLog.info("Get ad header successfully. @" + adKey);
			// 成功获取到广告头部信息，并进行解析
			int result = adInfo.parseHeaders(headerResponse);

			// pluType is tested before result. If parsing throws before G-PluType is read, for
			// example on a malformed G-UpdateTime, pluType still holds "-1" and the outcome is
			// logged as no material rather than as a parse failure.
			if (adInfo.pluType.equals("-1")) {
				// 没有material传了
				AdLog.warn("No material received. @" + adKey);
				loadFailed = true;
			} else if (result == -1) {
				AdLog.warn("Ad Header parse failed. @" + adKey);
				// header解析失败。
				loadFailed = true;
			} else if (result == 1) {
				// 原有缓存已被删除，需要重新加载body
				needUpdate = true;
				// header信息获取成功，更新信息
				objId = adInfo.objId;
				actId = adInfo.actId;
				failUrl = adInfo.failUrl;
				impInfoUrl = adInfo.impInfoUrl;
				updateTime = adInfo.updateTime;
				doubleCheck = adInfo.doubleCheck;
				mobileCheck = adInfo.mobileCheck;
				downUrl = adInfo.downUrl;
				loadFailed = false;
			} else {

				loadFailed = false;

				// Same copy as in the result 1 branch; here the body is fetched only when
				// AdStorage says this ad is not cached.
				objId = adInfo.objId;
				actId = adInfo.actId;
				failUrl = adInfo.failUrl;
				impInfoUrl = adInfo.impInfoUrl;
				updateTime = adInfo.updateTime;
				doubleCheck = adInfo.doubleCheck;
				mobileCheck = adInfo.mobileCheck;
				downUrl = adInfo.downUrl;

				// 检查广告是否有缓存
				if (!AdStorage.isAdCached(adInfo))
					needUpdate = true;
			}
		}

		// The body url is built from adInfo, so it carries the metadata just parsed from the
		// headers.
		if (!loadFailed && needUpdate) {
			// 需要加载body.发送请求，获取广告body
			HttpResponse bodyResponse = AdHelper.fetch(
					AdUrls.buildOpenAdUrl(false, adKey, adInfo), true);
			if (bodyResponse == null) {
				// 远程body获取失败，通知调用者广告加载失败
				loadFailed = true;
				AdLog.warn("Couldn't get ad body, due to network problem. @"
						+ adKey);
			} else {
				// 成功获取到广告body信息，并进行解析。
				AdLog.info("Get ad body successfully. @" + adKey);
				// adInfo is both receiver and argument, so saveAdInfo receives the same object
				// whose content is filled.
				boolean successful = adInfo.parseBody(bodyResponse, adInfo);
				// 获取广告内容成功，则保存广告body
				if (adInfo.content == null || !successful) {
					loadFailed = true;
					AdLog.error("An error occured while parsing body response. @"
							+ adKey);
				} else {
					// The load only counts as successful once the body is saved, because getAd
					// later reads it back through loadAdBody.
					if (AdStorage.saveAdBody(adInfo)) {
						// 加载成功
						loadFailed = false;
					} else {
						// 加载失败
						loadFailed = true;
					}
				}
			}

		}
		// Also reached without any body request when the headers matched a cached ad.
		if (!loadFailed) {
			preloaded = true;
			if (MIXView.instance.getListener() != null) {
				MIXView.instance.getListener().mixViewPreloadSucceed(adKey);
			}
			AdLog.info("Preload successful.adId:" + adInfo.objId + " @"
					+ adInfo.adKey);
		} else {
			// A failed run clears preloaded, so getAd makes a direct request even if an earlier
			// preload succeeded.
			preloaded = false;
			if (MIXView.instance != null && MIXView.instance.getListener() != null) {
				MIXView.instance.getListener().mixViewDidFailtoLoadAd(adKey);
			}
		}
		loading = false;
	}

	/**
	 * 获取广告信息，优先使用预加载的缓存
	 * 
	 * @return 广告信息，如果没有填充，则返回空
	 */
	protected final AdInfo getAd() {
		AdInfo resultInfo = null;

		// The cache is used only after a successful preload stored objId and actId. requestAd
		// may still return null.
		if (!preloaded || objId == null || actId == null) {
			AdLog.info("Pre-load  process doesn't finish.So request directly.");
			resultInfo = requestAd();
		} else {
			// Rebuilt from the stored fields. The cache is used only if loadAdBody returns a body
			// and isAdComplete confirms the resource files; otherwise content stays null and the
			// request goes out directly.
			resultInfo = new AdInfo(adKey);
			resultInfo.objId = objId;
			resultInfo.actId = actId;
			resultInfo.failUrl = failUrl;
			resultInfo.impInfoUrl = impInfoUrl;
			resultInfo.updateTime = updateTime;
			resultInfo.doubleCheck = doubleCheck;
			resultInfo.mobileCheck = mobileCheck;
			resultInfo.downUrl = downUrl;
			String mark = AdStorage.loadAdBody(resultInfo);
			if (mark == null) {
				/* 缓存的body不可用，就不能加载 */
				AdLog.warn("Cache folder has been changed. adId:"
						+ resultInfo.objId + "@" + resultInfo.adKey);
			} else if (!AdStorage.isAdComplete(resultInfo)) {
				/* 检测图片，如果没有缓存成功，那么也不能使用 */
				AdLog.warn("Cache img files has been changed. adId:"
						+ resultInfo.objId + "@" + resultInfo.adKey);
			} else {
				resultInfo.content = mark;
			}

			if (resultInfo.content == null) {
				// 使用缓存失败，直接请求
				resultInfo = requestAd();
			} else {
				AdLog.info("A preloaded ad will be showed .ID : "
						+ resultInfo.objId);
			}
		}

		return resultInfo;
	}

	/**
	 * Checks only AdStorage.isAdCached using objId, actId and updateTime, without the isAdComplete
	 * check that getAd makes. A true result therefore does not guarantee that getAd will serve
	 * from the cache.
	 */
	protected final boolean isCacheValid() {
		boolean successful = false;

		if (preloaded && objId != null && actId != null) {
			AdInfo adInfo = new AdInfo(adKey);
			adInfo.objId = objId;
			adInfo.actId = actId;
			adInfo.updateTime = updateTime;
			successful = AdStorage.isAdCached(adInfo);
		}
		return successful;
	}
}
