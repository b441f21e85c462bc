/*
 * Reads productId and price from one JSON string; a missing field throws JSONException from the
 * constructor.
 */
package com.pay.google.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product's details, as getSkuDetails lists them.
 */
public class SkuDetails {
	private final String sku;
	private final String price;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		sku = o.getString("productId");
		price = o.getString("price");
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}
}
