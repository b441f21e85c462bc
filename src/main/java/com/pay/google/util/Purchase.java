/*
 * Parses Play purchase JSON in the constructor: a missing productId throws JSONException, a
 * missing purchaseToken becomes "", and the raw text is kept for toString.
 */
package com.pay.google.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, read from the purchase data that Play hands back.
 */
public class Purchase {
	private final String originalJson;
	private final String sku;
	private final String token;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		originalJson = jsonPurchaseInfo;
		sku = o.getString("productId");
		token = o.optString("purchaseToken");
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "Purchase:" + originalJson;
	}
}
