/*
 * Receives purchase SDK callbacks and mostly logs them. A successful billing result is passed to
 * native code on the main thread through the static native onBillingFinish. The apply and download
 * hooks are empty, and query and unsubscribe results are turned into text using
 * Purchase.getReason.
 */
package com.pay.MobileMM;

import android.os.Handler;
import android.os.Looper;

import com.pelberia.letpiggo.letpiggo;

import crazy.kt.tools.Tools;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPListener implements OnPurchaseListener {
	letpiggo _activity = null;
	Purchase _purchase = null;

	@Override
	public void onAfterApply() {

	}

	@Override
	public void onAfterDownload() {

	}

	@Override
	public void onBeforeApply() {

	}

	@Override
	public void onBeforeDownload() {

	}

	@Override
	public void onInitFinish(int code) {
		String msg = "Init finish, status code = " + code;
		Tools.Log("onInitFinish", msg);
	}

	@Override
	public void onBillingFinish(int code, HashMap arg1) {
		String msg = "billing finish, status code = " + code;
		Tools.Log("onBillingFinish", msg);
		// Codes 102 and 104 both count as success; any other code is logged with the SDK's reason
		// text.
		if (code == 102 || code == 104) {
			msg = "订购结果：订购成功。";
			Tools.Log("onBillingFinish", msg);

			// 设置UI线程来调用游戏方法
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					// 直接在这个位置调用要回调的方法就可以了。
					IAPListener.onBillingFinish(code);
				}
			});
		} else {
			String reason = Purchase.getReason(code);
			msg = "订购结果：" + reason;
			Tools.Log("onBillingFinish", msg);
		}
	}

	@Override
	public void onQueryFinish(int code, HashMap arg1) {
		String msg = "license finish, status code = " + code;
		Tools.Log("onQueryFinish", msg);

		msg = "查询成功,该商品已购买";
		// Only code 101 reads LeftDay and OrderId from the map, and missing or blank values are
		// left out of the message.
		if (code != 101) {
			String reason = Purchase.getReason(code);
			msg = "查询结果：" + reason;
		} else {
			String leftday = (String) arg1.get("LeftDay");
			if (leftday != null && leftday.trim().length() != 0) {
				msg += (",剩余时间 ： " + leftday);
			}
			String orderId = (String) arg1.get("OrderId");
			if (orderId != null && orderId.trim().length() != 0) {
				msg += (",OrderID ： " + orderId);
			}
		}

	}

	@Override
	public void onUnsubscribeFinish(int code) {
		String msg = Purchase.getReason(code);
		String result = "退订结果：" + msg;
		System.out.println(result);
	}

	/**
	 * Has no Java body, so its native library must be loaded before the first successful purchase,
	 * or the call throws UnsatisfiedLinkError.
	 */
	public static native void onBillingFinish(int code);
}
