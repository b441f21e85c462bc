/*
 * Declares the billing-service calls that IabHelper makes, under the service's binder descriptor.
 * Stub resolves only a service living in this process: asInterface returns what
 * queryLocalInterface finds and null otherwise, as there is no proxy for a remote binder.
 */
package com.pay.google.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The Play billing service (API version 3), as the in-app billing helper calls it.
 */
public interface IInAppBillingService extends IInterface {
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	/** skusBundle holds ITEM_ID_LIST; the answer holds RESPONSE_CODE and DETAILS_LIST. */
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
			throws RemoteException;

	/** The answer holds RESPONSE_CODE and, when it is 0, the PendingIntent BUY_INTENT. */
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	/** A service that runs in this process. */
	public static abstract class Stub extends Binder implements IInAppBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			// Registers this object under DESCRIPTOR so queryLocalInterface on it returns itself.
			attachInterface(this, DESCRIPTOR);
		}

		/** The local service behind binder, or null when it is none. */
		public static IInAppBillingService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			// A binder from another process has no local interface, so this gives null, which
			// IabHelper setup reports as IABHELPER_BAD_RESPONSE.
			return local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
