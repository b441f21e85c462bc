/*
 * Looks up owned purchases by sku; hasPurchase is true only when the sku is a key.
 */
package com.pay.google.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases that a user owns, by sku.
 */
public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}
}
