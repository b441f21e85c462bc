// Stand-in for the Play Store's billing service. It says in-app billing is supported, lists a
// price for each sku asked, and answers a buy request unpaid, unless a test has called
// setHandOutBuyIntent(true); then it hands out a buy intent, and nothing is ever owned.
package com.pay.google.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayBillingService extends IInAppBillingService.Stub {
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Context context;
	private boolean handOutBuyIntent = false;

	public PlayBillingService(Context context) {
		this.context = context;
	}

	/** For tests only. */
	public void setHandOutBuyIntent(boolean handOut) {
		handOutBuyIntent = handOut;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Always OK, unlike Play, which reports billing unavailable where it is.
		return RESULT_OK;
	}

	/** Each sku's price is its place in the list asked: "$1.00", "$2.00", ... */
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
		try {
			for (int i = 0; i < skus.size(); i++) {
				// Prices come from list position, not from the catalogue as in Play.
				details.add(new JSONObject().put("productId", skus.get(i)).put("price", "$" + (i + 1) + ".00")
						.toString());
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", handOutBuyIntent ? RESULT_OK : RESULT_USER_CANCELED);
		if (handOutBuyIntent) {
			Intent buy = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_IMMUTABLE));
		}
		return answer;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		// Never consumes, unlike Play, which returns OK for an owned purchase.
		return RESULT_ITEM_NOT_OWNED;
	}
}
