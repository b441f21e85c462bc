/*
 * Runs Google Play in-app purchases of coin products for a letpiggo activity through IabHelper.
 * init must be called first: it starts asynchronous setup, and only when setup succeeds does it
 * set _iap_is_ok and build the default price lists. A purchase request goes through
 * paymentWithProcuctID, which posts a message whose what is the product number to iapHandler, and
 * the handler launches the purchase flow or shows a failure dialog. The purchase and consume
 * listeners chain together, so a bought coin pack is consumed and then confirmed in a dialog. The
 * activity must forward onActivityResult for the flow to finish, and onDestroy releases the
 * helper.
 */
package com.pay.google;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.pay.google.billing.IInAppBillingService;
import com.pay.google.util.IabHelper;
import com.pay.google.util.IabResult;
import com.pay.google.util.Inventory;
import com.pay.google.util.Purchase;
import com.pay.google.util.SkuDetails;
import com.pelberia.letpiggo.letpiggo;

import crazy.kt.tools.Tools;

import java.util.ArrayList;

import org.json.JSONException;

public class GooglePay {
	// Debug tag, for logging
	static final String TAG = "TrivialDrive";
	/**
	 * Passed with every purchase flow launch, so the activity result that comes back can be
	 * matched to the flow by this code.
	 */
	static final int RC_REQUEST = 10001;
	/**
	 * Created on the first getInstance call and shared from then on.
	 */
	static private GooglePay _instance = null;

	/**
	 * Set by init and used both to host the purchase flow and to own every dialog; it is null
	 * until init runs.
	 */
	letpiggo _activity = null;
	IabHelper _mHelper = null;

	int _mTank;

	// Indexes into _skus for the coin products
	final private int coin_One = 1;
	final private int coin_Two = 2;
	final private int coin_Three = 3;
	final private int coin_Four = 4;

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener;

	private IInAppBillingService _billingservice;

	private boolean _iap_is_ok = false;
	/**
	 * Index 0 is a test SKU, and indexes 1 to 4 are the coin packs named by the coin_One to
	 * coin_Four constants, which are also the handler's message codes.
	 */
	private String[] _skus = {
			"android.test.purchased",
			"com.pelberia.letpiggo_coinone",
			"com.pelberia.letpiggo_cointwo", 
			"com.pelberia.letpiggo_cointhree",
			"com.pelberia.letpiggo_coinfour"};
	/**
	 * Parallel to _price_list, so position i of one describes position i of the other; both stay
	 * null until setup succeeds.
	 */
	private ArrayList<String> _sku_list;
	private ArrayList<String> _price_list;

	/**
	 * Returns Object, so callers must cast to GooglePay.
	 */
	public static Object getInstance() {
		if (_instance == null) {
			_instance = new GooglePay();
		}

		return _instance;
	}

	public GooglePay() {
		// The Handler is bound to the Looper of the thread that builds the instance, so purchase
		// flows start on that thread. Each message's what picks the SKU index, and any what
		// outside 0 to 4 is ignored.
		iapHandler = new Handler(){
			@Override
	        public void handleMessage(Message msg) {
	            switch(msg.what){
	                case 0:
						if (_iap_is_ok) {
							_mHelper.launchPurchaseFlow(_activity, _skus[0], RC_REQUEST,
									mPurchaseFinishedListener);
						} else {
							showMessage("提示", "Google Play初始化失败,当前无法进行支付，请确定您所在地区支持Google Play支付或重启游戏再试！");
						}
	            	break;
	                case coin_One:
						if (_iap_is_ok) {
							_mHelper.launchPurchaseFlow(_activity, _skus[0], RC_REQUEST,
									mPurchaseFinishedListener);
						} else {
							showMessage("提示", "Google Play初始化失败,当前无法进行支付，请确定您所在地区支持Google Play支付或重启游戏再试！");
						}
	                	break;
	                case coin_Two:
						if (_iap_is_ok) {
							_mHelper.launchPurchaseFlow(_activity, _skus[coin_Two], RC_REQUEST,
									mPurchaseFinishedListener);
						} else {
							showMessage("提示", "Google Play初始化失败,当前无法进行支付，请确定您所在地区支持Google Play支付或重启游戏再试！");
						}
	                	break;
	                case coin_Three:
	                	if (_iap_is_ok) {
							_mHelper.launchPurchaseFlow(_activity, _skus[coin_Three], RC_REQUEST,
									mPurchaseFinishedListener);
						} else {
							showMessage("提示", "Google Play初始化失败,当前无法进行支付，请确定您所在地区支持Google Play支付或重启游戏再试！");
						}
	                	break;
	                case coin_Four:
						if (_iap_is_ok) {
							_mHelper.launchPurchaseFlow(_activity, _skus[coin_Four], RC_REQUEST,
									mPurchaseFinishedListener);
						} else {
							showMessage("提示", "Google Play初始化失败,当前无法进行支付，请确定您所在地区支持Google Play支付或重启游戏再试！");
						}

	                	break;
	            }
	        }
		};
		// Invoked by IabHelper once the purchase flow started from iapHandler completes. A failed
		// result only raises an error alert.
		mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				Tools.Log(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

				if (result.isFailure()) {
					complain("Error purchasing: " + result);
					return;
				}

				Tools.Log(TAG, "Purchase successful.");

				// All five SKUs are consumed here so they can be bought again, and consumption
				// continues in mConsumeFinishedListener. "double_income" is not consumed and only
				// shows a dialog, and any other SKU is ignored.
				if (purchase.getSku().equals(_skus[coin_One]) 
						|| purchase.getSku().equals(_skus[coin_Two]) 
						|| purchase.getSku().equals(_skus[coin_Three])
						|| purchase.getSku().equals(_skus[coin_Four])
						|| purchase.getSku().equals(_skus[0])) {
					// Consumable coin pack, so consume it.
					_mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				} else if (purchase.getSku().equals("double_income")) {
					showMessage("支付成功", "成功购买双倍经验");
				}
			}
		};

		// Called when consumption is complete
		mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				Tools.Log(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

				// The same success dialog is shown for every one of the five SKUs, whichever pack
				// was bought.
				if (result.isSuccess()) {
					if (purchase.getSku().equals("com.pelberia.letpiggo_coinone") 
							|| purchase.getSku().equals(_skus[coin_Two]) 
							|| purchase.getSku().equals(_skus[coin_Three]) 
							|| purchase.getSku().equals(_skus[coin_Four]) 
							|| purchase.getSku().equals(_skus[0])) {
						showMessage("支付成功", "成功购买100猫币");
					}
				} else {
					complain("Error while consuming: " + result);
				}
			}
		};

		// "double_income" is checked first, so if both it and a coin pack are owned, only the
		// first dialog appears.
		mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				Tools.Log(TAG, "Query inventory finished.");

				// Is it a failure?
				if (result.isFailure()) {
					complain("Failed to query inventory: " + result);
					return;
				}

				Tools.Log(TAG, "Query inventory was successful.");

				if (inventory.hasPurchase("double_income")) {
					 showMessage("成功Restore双倍金币", "查询到有双倍金币需要恢复");
					return;
				} else if (inventory.hasPurchase(_skus[coin_One])  //Restore金币
						|| inventory.hasPurchase(_skus[coin_Two])
						|| inventory.hasPurchase(_skus[coin_Three])
						|| inventory.hasPurchase(_skus[coin_Four])
						|| inventory.hasPurchase(_skus[0])) {
					 showMessage("成功Restore100金币", "查询到有100金币需要恢复");
					return;
				}

				showMessage("查询结果", "无需要Restore的Order");
			}
		};
	}

	public void init(letpiggo mainActivity) {
		_activity = mainActivity;

		/* base64EncodedPublicKey is the app-specific public key from the
		 * Google Play developer console, used to verify purchase signatures.
		 */
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		// The helper keeps the activity for its service binding and the key for verifying purchase
		// signatures.
		_mHelper = new IabHelper(_activity, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set
		// this to false).
		_mHelper.enableDebugLogging(false);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Tools.Log(TAG, "Starting setup.");
		// This callback runs later. Until it reports success, _iap_is_ok stays false and every
		// purchase request shows the failure dialog.
		_mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {

				Tools.Log(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					complain("Problem setting up in-app billing: " + result);
					return;
				}

				_iap_is_ok = true;
				Tools.Log(TAG, "Setup successful. Querying inventory.");
				// Default prices until real ones are fetched
				_sku_list = new ArrayList<String>();
				_price_list = new ArrayList<String>();
				_sku_list.add(_skus[coin_One]);
				_price_list.add("HK$40");
				_sku_list.add(_skus[coin_Two]);
				_price_list.add("HK$40");
				_sku_list.add(_skus[coin_Three]);
				_price_list.add("HK$40");
				_sku_list.add(_skus[coin_Four]);
				_price_list.add("HK$40");
			}
		});
	}

	/**
	 * Asks the billing service synchronously, at API version 3, for details of the four "inapp"
	 * coin SKUs and copies each returned price over the matching default. It needs setup to have
	 * succeeded, because _sku_list and _mHelper must exist. A null DETAILS_LIST or a
	 * RemoteException leaves the defaults unchanged.
	 */
	private void getPriceList() {
		ArrayList<String> skuList = new ArrayList<String>();
		skuList.add(_skus[coin_One]);
		skuList.add(_skus[coin_Two]);
		skuList.add(_skus[coin_Three]);
		skuList.add(_skus[coin_Four]);
		_billingservice = _mHelper.getService();

		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		try {
			ArrayList<String> responseList = _billingservice.getSkuDetails(3, _activity.getPackageName(), "inapp",
					querySkus).getStringArrayList("DETAILS_LIST");

			if (null != responseList) {
				for (String thisResponse : responseList) {
					try {
						SkuDetails t = new SkuDetails(thisResponse);
						// Matches by SKU string rather than by position, because the response
						// order is not tied to the request order.
						for (int i = 0; i < _sku_list.size(); i++) {
							if (_sku_list.get(i).equals(t.getSku())) {
								_price_list.set(i, t.getPrice());
								Tools.Log("price", t.getPrice());
							}
						}
						// Each successfully parsed detail posts what 0 to iapHandler, which then
						// starts a purchase flow for _skus[0] when setup has succeeded.
						iapHandler.sendEmptyMessage(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	Handler iapHandler;
	//启动支付流程
	public void paymentWithProcuctID(int productID) {
		iapHandler.sendEmptyMessage(productID);
	}

	/**
	 * Maps 1 to 4 onto list indexes 0 to 3; for example, getPrice(3) returns the price for
	 * _skus[3]. Before setup succeeds _price_list is null and this throws, and 0 or 5 fall outside
	 * the list.
	 */
	public String getPrice(int productID) {
		return _price_list.get(productID - 1);
	}

	/**
	 * Both logs the message and shows it in an alert, so every failure path in the listeners
	 * reaches the user.
	 */
	void complain(String message) {
		Tools.Log(TAG, "**** TrivialDrive Error: " + message);
		alert("Error: " + message);
	}

	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(_activity);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Tools.Log(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	private void showMessage(String title, String message) {
		new AlertDialog.Builder(_activity).setTitle(title).setMessage(message).setPositiveButton("确定", null).show();
	}

	/**
	 * Returns false when IabHelper handled the result, meaning it belonged to a purchase flow, and
	 * true otherwise.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Tools.Log(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		boolean result = true;

		// Pass on the activity result to the helper for handling
		if (!_mHelper.handleActivityResult(requestCode, resultCode, data)) {
			result = true;
		} else {
			Tools.Log(TAG, "onActivityResult handled by IABUtil.");
			result = false;
		}

		return result;
	}

	/**
	 * Clearing the field after dispose means any later call that uses _mHelper fails, so this
	 * belongs at the end of the activity's life.
	 */
	public void onDestroy() {
		// destroy billing service
		if (_mHelper != null) {
			_mHelper.dispose();
		}
		_mHelper = null;
	}

}
