/*
 * Wraps the purchase SDK in a singleton created on first use. init binds the SDK to the activity
 * and an IAPListener. initProcuctID fills a map from product IDs to pay codes.
 * paymentWithProcuctID posts an order for the mapped pay code to the main thread. init must run
 * before any order, because order uses the SDK instance and activity it sets.
 */
package com.pay.MobileMM;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelberia.letpiggo.letpiggo;

import crazy.kt.tools.Tools;

import java.util.HashMap;

import mm.purchasesdk.Purchase;

public class MobileMM {
	private final int coin_One = 1;
	private final int coin_Two = 2;
	private final int coin_Three = 3;
	private final int coin_Four = 4;
	
	private final int loli_skin_cat = 100;
	
	/**
	 * Stays null until the first initProcuctID call, so ordering before that throws
	 * NullPointerException.
	 */
	HashMap<Integer, String> _payCode =null;
	
	Handler _iapHandler;
	private static MobileMM _instance = null;
	
	letpiggo _activity = null;
	Purchase _purchase = null;
	IAPListener _mListener = null;
	
	public void initProcuctID(int key, String value){
		if(_payCode == null){
			_payCode = new HashMap<Integer, String>();
		}
		// A repeated key overwrites the earlier pay code.
		_payCode.put(key, value);
		Tools.Log("initProcuctID" , key + "--------------" + value);
	}
	
	public static Object getInstance() {
		// Created on the first call, and later calls return the same object; the return type is
		// Object, so callers must cast.
		if (_instance == null) {
			_instance = new MobileMM();
		}
		return _instance;
	}

	public MobileMM() {
		// Any message sent to this handler orders the product under key 100; the message content
		// is ignored.
		_iapHandler = new Handler() {
			public void handleMessage(Message msg) {
				order(_payCode.get(loli_skin_cat), coin_One, "", false);
			}
		};
	}

	public void init(letpiggo activity) {
		_activity = activity;

		_purchase = Purchase.getInstance();

		try {
			_purchase.setAppInfo("YOUR_APP_ID",
					"YOUR_APP_KEY");
		} catch (Exception e) {
			e.printStackTrace();
		}

		_mListener = new IAPListener();
		_purchase.init(_activity, _mListener);

	}

	public String order(String paycode, int orderCount, String data,
			boolean nextCycle) {
		// 调用有循环订购接口的订购方法，若nextCycle值为false，则不会循环订购
		return _purchase.order(_activity, paycode, 1, data, nextCycle,
				_mListener);
	}
	
	public void paymentWithProcuctID(final int productID, final int count){
		Tools.Log("Tools Log111111111111111111111", ""+productID);
		// A count below 1 is dropped before anything is posted.
		if (count < 1){
			return;
		}
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				Tools.Log("Tools Log2222222222222222222222", ""+productID);
				Tools.Log("Tools Log3333333333333333", ""+productID);
				// An unmapped productID gives a null pay code, which is passed to the SDK as it
				// is.
				order(_payCode.get(productID), count, "", false);
			}
		});
	}
	
	public String getPrice(int productID){
		return "";
	}

	public void onDestroy(){
	}
}
