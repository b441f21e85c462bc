/*
 * Callbacks for ad events, each taking a tag; MIXViewActivity passes its adName to the click and
 * close callbacks.
 */
package ad.preload;

/**
 * What a MIXView tells its user about the ads of each tag.
 */
public interface MIXViewListener {
	void mixViewDidFailtoShowAd(String adTag);

	void mixViewDidShowAd(String adTag);

	void mixViewDidClickedAd(String adTag);

	void mixViewDidClosed(String adTag);

	void mixViewNoAdWillPresent(String adTag);

	void mixViewPreloadSucceed(String adTag);

	void mixViewDidFailtoLoadAd(String adTag);
}
