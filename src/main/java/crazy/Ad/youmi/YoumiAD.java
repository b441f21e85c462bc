/*
 * Wraps the Youmi ad SDK as a lazily created singleton. init stores the activity, configures the
 * SDK and builds a Handler. showSpotAd, checkVideoAd and showVideoAd only post a message code; the
 * handler then calls the SDK and reports video results through the native AdCallBackFunc
 * callbacks. closeSpotAd, stop and destroy call the SDK directly. init must run before any other
 * method, because _handler and _activity stay null until then.
 */
package crazy.Ad.youmi;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelberia.letpiggo.letpiggo;

import crazy.Ad.AdCallBackFunc;
import crazy.kt.tools.Tools;

import net.slidingmenu.tools.slidingafxc;
import net.slidingmenu.tools.st.slidingbxxc;
import net.slidingmenu.tools.st.slidingbyxc;
import net.slidingmenu.tools.video.slidingcaxc;
import net.slidingmenu.tools.video.slidingcbxc;
import net.slidingmenu.tools.video.slidingccxc;

public class YoumiAD{
	private native int pointsBalanceChange(int pay);
	
	private static YoumiAD _instance = null;
	/**
	 * Returns Object, so callers cast the result to YoumiAD.
	 */
	public static Object getInstance(){
		if(_instance == null){
			_instance = new YoumiAD();
		}
		
		return _instance;
	}
	
	letpiggo _activity;
	
	//handle
	private static final int SHOW_SPOT_AD = 100;
	private static final int SHOW_VIDEO_AD = 101;
	private static final int REQUEST_VIDEO_AD = 102;
	
	/**
	 * A Boolean constant that letpiggo unboxes to decide whether to initialise this wrapper and
	 * forward lifecycle events to it.
	 */
	public static final Boolean Youmi_On = true;
	
	//video check
	private static final int showVideo_fail = 0;
	/**
	 * Status codes passed to showVideoAdCallFunc: 0 comes from slibwsd, 1 from slibvsd, 2 from
	 * slibusd and 3 from slibxsd.
	 */
	private static final int showVideo_complete = 1;
	private static final int showVideo_complete_server = 2;
	private static final int showVideo_break = 3;
	
	private static Handler _handler;
	public void init(letpiggo activity){
		_activity = activity;
		
		// 定义主页式广告视图实例
	    slidingafxc mHome = slidingafxc.getInstance(_activity);

	    //初始化pv
		mHome.init("5e951db491a829d2", "01a1f5395847a57b", false);
		slidingbyxc.sliawsd(_activity).slibjsd();
		
		// please config before showSpotAd(),这一步极为重要<!>
		slidingbyxc.sliawsd(_activity).slicusd(1);
		slidingbyxc.sliawsd(_activity).slicfsd(slidingbyxc.ANIM_ADVANCE);
		
		initHandler();
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that calls init, which is the main
	 * thread when init is called from letpiggo.onCreate, so every SDK show and request call runs
	 * there.
	 */
	private void initHandler(){
		_handler = new Handler() {

			public void handleMessage(android.os.Message msg) {
			    switch (msg.what) {
			    	case SHOW_SPOT_AD:
			    		// The three callbacks of this spot-ad listener are empty, so Youmi spot
			    		// ads report nothing to native code; showSpotAdSuccess and clickSpotAd are
			    		// called only from ZhiyouhuiAD.
			    		slidingbyxc.sliawsd(_activity).slidesd(_activity, new slidingbxxc() {
		                    @Override
		                    public void slibqsd() {
		                    }

		                    @Override
		                    public void slibpsd() {
		                    }

		                    @Override
		                    public void slibrsd() {
		                    }
		                });
			    		break;
			    	case SHOW_VIDEO_AD:
			    		Tools.Log("SHOW_VIDEO_AD", "SHOW_VIDEO_ADSHOW_VIDEO_ADSHOW_VIDEO_ADSHOW_VIDEO_AD11111111111111");
			    		slidingcbxc.getInstance(_activity).slidfsd(_activity, new slidingcaxc() {
		                    @Override
		                    public void slibwsd() {
		                    	Tools.Log("SHOW_VIDEO_AD", "SHOW_VIDEO_ADSHOW_VIDEO_ADSHOW_VIDEO_ADSHOW_VIDEO_AD222222222222");
		                    	AdCallBackFunc.showVideoAdCallFunc(YoumiAD.showVideo_fail);
		                    }

		                    @Override
		                    public void slibvsd() {
		                    	Tools.Log("SHOW_VIDEO_AD", "SHOW_VIDEO_ADSHOW_VIDEO_ADSHOW_VIDEO_ADSHOW_VIDEO_AD33333333333333");
		                    	AdCallBackFunc.showVideoAdCallFunc(YoumiAD.showVideo_complete);
		                    }

		                    @Override
		                    public void slibusd(boolean callback) {
		                    	Tools.Log("SHOW_VIDEO_AD", "SHOW_VIDEO_ADSHOW_VIDEO_ADSHOW_VIDEO_ADSHOW_VIDEO_AD3333333333333");
		                    	AdCallBackFunc.showVideoAdCallFunc(YoumiAD.showVideo_complete_server);
		                    }

		                    @Override
		                    public void slibxsd() {
		                    	Tools.Log("SHOW_VIDEO_AD", "SHOW_VIDEO_ADSHOW_VIDEO_ADSHOW_VIDEO_ADSHOW_VIDEO_AD4444444444444");
		                    	AdCallBackFunc.showVideoAdCallFunc(YoumiAD.showVideo_break);
		                    }
		                });
			    		break;
			    	case REQUEST_VIDEO_AD:{
			    		Tools.Log("REQUEST_VIDEO_AD", "REQUEST_VIDEO_ADREQUEST_VIDEO_ADREQUEST_VIDEO_AD");

			    		// The request result reaches native code as checkVideoAdCallFunc(1) from
			    		// slibosd or checkVideoAdCallFunc(0) from slibnsd; errorCode is not
			    		// forwarded.
			    		slidingcbxc.getInstance(_activity).slibzsd(new slidingccxc() {
		                    @Override
		                    public void slibosd() {
		                    	Tools.Log("REQUEST_VIDEO_AD", "REQUEST_VIDEO_ADREQUEST_VIDEO_ADREQUEST_VIDEO_AD11111111111");
		                    	AdCallBackFunc.checkVideoAdCallFunc(1);
		                    }

		                    @Override
		                    public void slibnsd(int errorCode) {
		                    	Tools.Log("REQUEST_VIDEO_AD", "REQUEST_VIDEO_ADREQUEST_VIDEO_ADREQUEST_VIDEO_AD2222222222222");
		                    	AdCallBackFunc.checkVideoAdCallFunc(0);
		                    }
		                });
			    		break;
			    	}
			    	default:
			    		break;
			    }

			    super.handleMessage(msg);
			}
		};
	}
	
	public void showSpotAd() {
		sendMsgToHandler(SHOW_SPOT_AD);
	}
	
	public void closeSpotAd(){
		// Runs on the caller's thread rather than through the handler, unlike the show methods.
		slidingbyxc.sliawsd(_activity).sliagsd(); 
	}
	
	public void checkVideoAd(){
		sendMsgToHandler(REQUEST_VIDEO_AD);
    }
	
	public void showVideoAd(){
		sendMsgToHandler(SHOW_VIDEO_AD);
    }
	
	public void stop(){
		slidingbyxc.sliawsd(_activity).slibssd(); 
	}
	
	public void destroy(){
		// 在Activity destroy时，可使用以下代码,减少内存消耗
		slidingcbxc.getInstance(_activity).slibksd();
		slidingbyxc.sliawsd(_activity).slibksd();
	}
	
	/**
	 * Being static and synchronized, this method lets any thread queue a message onto the handler;
	 * it throws a NullPointerException if init has not yet created _handler.
	 */
	private static synchronized void sendMsgToHandler(int type){
		Message msg = _handler.obtainMessage();
		msg.what = type;
		msg.sendToTarget();
	}
	
	/**
	 * duration goes straight to Toast.makeText, so it should be Toast.LENGTH_SHORT or
	 * Toast.LENGTH_LONG.
	 */
	public void showTipsInUiThread(final String str, final int duration) {
		// Posting to _handler makes the Toast appear on the handler's thread even when this method
		// is called from another thread.
		_handler.post(new Runnable() {
			public void run() {
				Toast.makeText(_activity, str, duration).show();
			}
		});
	}
}
