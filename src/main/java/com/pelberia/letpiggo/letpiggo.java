/*
 * Starts the game activity: a static block loads the native cocos2dcpp library, and onCreate
 * stores the instance that getInstance hands to static helpers elsewhere. It then sets up the
 * share, analytics, push, payment and ad SDKs and classifies the screen as phone or pad into
 * Tools._isPhone. Lifecycle overrides forward back, stop and destroy to the Youmi ad wrapper when
 * it is switched on, and forward activity results to GooglePay.
 */
package com.pelberia.letpiggo;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import cn.sharesdk.ShareSDKUtils;

import com.pay.MobileMM.MobileMM;
import com.pay.google.GooglePay;
import com.umeng.message.PushAgent;
import com.umeng.mobclickcpp.MobClickCppHelper;

import crazy.Ad.youmi.YoumiAD;
import crazy.Ad.zhiyouhui.ZhiyouhuiAD;
import crazy.kt.tools.Tools;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class letpiggo extends Cocos2dxActivity{
	private static letpiggo _instance = null;
	
	public static letpiggo getInstance() {
		return _instance;
	}
	
	static {
		System.loadLibrary("cocos2dcpp");
    }
    
	protected void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	// Set right after super.onCreate so that getInstance returns this activity before any SDK
    	// init below runs; until this point it is null.
    	_instance = this;
    	
        ShareSDKUtils.prepare();
        
        MobClickCppHelper.init(this);
        
        //screen size
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        int height = metric.heightPixels;
        int densityDpi = metric.densityDpi;
        // The diagonal in pixels divided by densityDpi gives inches; for example 1080x1920 at 480
        // dpi gives sqrt(1080²+1920²) ≈ 2203 px, and 2203 / 480 ≈ 4.6 inches, so the device counts
        // as a phone.
        double screenSize = Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2));
        screenSize = screenSize / densityDpi;  // calculate screen inch
        // A diagonal above 6.0 inches counts as a pad (_isPhone false); 6.0 or below counts as a
        // phone.
        if(screenSize > 6.0){
        	// pad
        	Tools.Log("screenSize = ", "false");
        	Tools._isPhone = false;
        }else{
        	Tools.Log("screenSize = ", "true");
        	Tools._isPhone = true;
        }
        
        //umeng push
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        mPushAgent.enable();
        
        //mm
        MobileMM mm = (MobileMM)MobileMM.getInstance();
    	mm.init(this);
    	
    	//Youmi
    	if(YoumiAD.Youmi_On){
	    	YoumiAD youmi = (YoumiAD)YoumiAD.getInstance();
	    	youmi.init(this);
    	}
    	
    	ZhiyouhuiAD zyh = (ZhiyouhuiAD)ZhiyouhuiAD.getInstance();
    	zyh.init(this);
    }
	
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		((GooglePay)GooglePay.getInstance()).onActivityResult(requestCode, resultCode, data);
    }

	public void onBackPressed() {
		if (YoumiAD.Youmi_On){
			YoumiAD youmi = (YoumiAD)YoumiAD.getInstance();
			youmi.closeSpotAd();
		}
		super.onBackPressed();
	}
	
    protected void onStop() {
    	if (YoumiAD.Youmi_On){
	        YoumiAD youmi = (YoumiAD)YoumiAD.getInstance();
	        youmi.stop();
    	}
        super.onStop();
    }
    
    protected void onDestroy() {
    	if (YoumiAD.Youmi_On){
	    	YoumiAD youmi = (YoumiAD)YoumiAD.getInstance();
	    	youmi.destroy();
    	}
    	super.onDestroy();
    }
    
    public Cocos2dxGLSurfaceView onCreateView() {
    	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
    	// letpiggo should create stencil buffer
    	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        
        return glSurfaceView;
    }
}
