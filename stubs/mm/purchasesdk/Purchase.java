// Stand-in for the carrier billing SDK. It takes no money: every order ends unpaid, unless a test
// has called setPaying(true), and then an order reports 102 (paid).
package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

public class Purchase {
	public static final int INIT_OK = 100;
	public static final int ORDER_OK = 102;
	public static final int ORDER_UNPAID = 401;
	public static final int ORDER_NO_PAYCODE = 402;

	private static Purchase instance;
	private static boolean paying = false;
	private static int orders = 0;

	private String appId;

	public static synchronized Purchase getInstance() {
		if (instance == null) {
			instance = new Purchase();
		}
		return instance;
	}

	/** For tests only: makes later orders pay. */
	public static void setPaying(boolean pay) {
		paying = pay;
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_OK:
			return "initialised";
		case ORDER_OK:
			return "paid";
		case ORDER_NO_PAYCODE:
			return "no such paycode";
		default:
			return "not paid";
		}
	}

	public void setAppInfo(String appId, String appKey) {
		this.appId = appId;
	}

	public void init(Context context, OnPurchaseListener listener) {
		listener.onInitFinish(INIT_OK);
	}

	public String order(Context context, String paycode, int count, String data, boolean nextCycle,
			OnPurchaseListener listener) {
		String orderId = appId + "-" + (++orders);
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("OrderId", orderId);
		result.put("Paycode", paycode);
		if (paycode == null || paycode.length() == 0) {
			listener.onBillingFinish(ORDER_NO_PAYCODE, result);
		} else {
			listener.onBillingFinish(paying ? ORDER_OK : ORDER_UNPAID, result);
		}
		return orderId;
	}
}
