/*
 * Wraps a MIXView ad SDK instance as a lazily created singleton that also serves as its own
 * listener. init creates the view, preloads the "default", "gameover" and "theme" tags, and then
 * registers this listener. showSpotAd and preloadAd need init to have run first, since _mixView is
 * null until then. The listener callbacks log each event, report shown and clicked ads to native
 * code, and preload a tag again when its ad closes.
 */
package crazy.Ad.zhiyouhui;

import android.os.Handler;

import ad.preload.MIXView;
import ad.preload.MIXViewListener;

import com.pelberia.letpiggo.letpiggo;

import crazy.Ad.AdCallBackFunc;
import crazy.kt.tools.Tools;

public class ZhiyouhuiAD implements MIXViewListener{		
	private static ZhiyouhuiAD _instance = null;
	public static Object getInstance(){
		if(_instance == null){
			_instance = new ZhiyouhuiAD();
		}
		
		return _instance;
	}
	
	letpiggo _activity;
	MIXView _mixView;
	private static Handler _handler;
	
	public void init(letpiggo activity){
		_activity = activity;
		
		// gamehilight sdk 初始化
		_mixView = MIXView.initWithID("e7de5937856951bb", _activity);
		
		preloadAd("default");
		preloadAd("gameover");
		preloadAd("theme");
		
		_mixView.setListener(this);
	}
	
	public void showSpotAd(String adTag){
		_mixView.showAd(_activity, adTag);
	}
	
	public void preloadAd(String adTag){
		_mixView.preloadAd(adTag);
	}
	
	@Override
	public void mixViewDidFailtoShowAd(String adTag) {
		Tools.Log("GHMIX", "mixViewDidFailtoShowAd :" + adTag);
	}

	@Override
	public void mixViewDidShowAd(String adTag) {
		AdCallBackFunc.showSpotAdSuccess();
		Tools.Log("GHMIX", "mixViewDidShowAd :" + adTag);
	}

	@Override
	public void mixViewDidClickedAd(String adTag) {
		AdCallBackFunc.clickSpotAd();
		Tools.Log("GHMIX", "mixViewDidClickedAd :" + adTag);
	}

	@Override
	public void mixViewDidClosed(String adTag) {
		// Preloading the closed tag again keeps an ad ready for the next showSpotAd call with that
		// tag.
		_mixView.preloadAd(adTag);
		Tools.Log("GHMIX", "mixViewDidClosed :" + adTag);
	}

	@Override
	public void mixViewNoAdWillPresent(String adTag) {
		Tools.Log("GHMIX", "mixViewNoAdWillPresent :" + adTag);
	}

	@Override
	public void mixViewPreloadSucceed(String adTag) {
		Tools.Log("GHMIX", "mixViewPreloadSucceed :" + adTag);
	}

	@Override
	public void mixViewDidFailtoLoadAd(String adTag) {
		Tools.Log("GHMIX", "mixViewDidFailtoLoadAd :" + adTag);
	}
}
