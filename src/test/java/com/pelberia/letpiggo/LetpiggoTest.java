/*
 * Robolectric tests that start the game activity and drive its Java-side tools, ad and payment
 * classes. They check what reaches the device shadows, the dialogs and the lines the game prints.
 * Before each test an ad server starts over an empty temporary folder, so every ad request gets
 * the no-ad answer, and the server stops afterwards. The payment tests flip the billing classes'
 * test switches. setPaying is reset in finally because it is static and would carry into later
 * tests in the same JVM.
 */
package com.pelberia.letpiggo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Environment;
import android.os.Vibrator;

import com.pay.MobileMM.MobileMM;
import com.pay.google.GooglePay;
import com.pay.google.billing.PlayBillingService;

import crazy.Ad.youmi.YoumiAD;
import crazy.kt.tools.Tools;

import java.io.IOException;

import mm.purchasesdk.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowVibrator;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class LetpiggoTest {
	/**
	 * Created empty for each test and deleted after it, so the ad server never finds an ad.
	 */
	@Rule
	public TemporaryFolder noAds = new TemporaryFolder();
	private AdServer server;

	@Before
	public void startAdServer() throws IOException {
		server = Host.adServer(noAds.getRoot());
	}

	@After
	public void stopAdServer() {
		server.stop();
	}

	@Test
	public void startClassesTheScreenAndBackClosesTheSpotAd() throws Exception {
		// Qualifiers take effect for the activity built by the next startGame; the asserts expect
		// 360x640 dp to count as a phone and 800x1280 dp not.
		RuntimeEnvironment.setQualifiers("w360dp-h640dp");
		letpiggo phone = Host.startGame().get();
		assertTrue(Tools.isPhone());
		((YoumiAD) YoumiAD.getInstance()).showSpotAd();
		// One idle runs whatever showing the ad posted, before the latest dialog is read.
		Host.runLooper(0);
		Dialog spotAd = ShadowDialog.getLatestDialog();
		assertTrue(spotAd.isShowing());
		phone.onBackPressed();
		assertFalse(spotAd.isShowing());

		// The phone activity is left as it is; startGame builds a second one under tablet
		// qualifiers.
		RuntimeEnvironment.setQualifiers("w800dp-h1280dp");
		Host.startGame();
		assertFalse(Tools.isPhone());
	}

	@Test
	public void toolsReachTheDevice() throws Exception {
		letpiggo game = Host.startGame().get();
		assertEquals(3, Tools.getVersion());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(Environment.getExternalStorageDirectory().toString(), Tools.getSDPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals("", Tools.getSDPath());

		// The shadow keeps the last vibration's length, repeat index and cancel state; passing
		// true with the pattern {0, 100, 50} is expected to give repeat index 1.
		ShadowVibrator vibrator = shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE));
		Tools.vibrate(300);
		assertEquals(300, vibrator.getMilliseconds());
		Tools.vibrate(new long[] {0, 100, 50}, true);
		assertEquals(1, vibrator.getRepeat());
		Tools.cancelVibrate();
		assertTrue(vibrator.isCancelled());

		Tools.copyToBoard("100 coins");
		// Idling between copy and paste lets any copy work posted to the main thread finish first.
		Host.runLooper(0);
		assertEquals("100 coins", Tools.pasteFromBoard());

		Tools.openUrl("http://localhost/help");
		// getNextStartedActivity removes the intent it returns, so calling it again would not
		// return the same one.
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost/help", view.getDataString());
	}

	@Test
	public void youmiVideoResultsReachTheGame() throws Exception {
		Host.startGame();
		YoumiAD youmi = (YoumiAD) YoumiAD.getInstance();
		// Each result reaches the game as a printed line, so await polls for it. The expected 1,
		// 1, then 0 match slidingcbxc, where a check sets ready and a successful show clears it,
		// so a second show without a new check fails.
		youmi.checkVideoAd();
		Host.await("game: checkVideoAdCallFunc 1", 1);
		youmi.showVideoAd();
		Host.await("game: showVideoAdCallFunc 1", 1);
		youmi.showVideoAd();
		Host.await("game: showVideoAdCallFunc 0", 1);
	}

	@Test
	public void mobileMMOrdersReachTheGameOnlyWhenPaid() throws Exception {
		Host.startGame();
		MobileMM mm = (MobileMM) MobileMM.getInstance();
		mm.initProcuctID(1, "30000000000001");
		// This order runs while Purchase's static paying flag is still false, so Purchase reports
		// it unpaid.
		mm.paymentWithProcuctID(1, 1);
		Host.runLooper(0);
		Purchase.setPaying(true);
		try {
			// With 0 as the second argument, the test expects no onBillingFinish line at all, even
			// though paying is on.
			mm.paymentWithProcuctID(1, 0);
			Host.runLooper(0);
			assertEquals(0, Host.count("game: onBillingFinish"));
			mm.paymentWithProcuctID(1, 1);
			// 102 is Purchase.ORDER_OK, which Purchase reports only while paying is true.
			Host.await("game: onBillingFinish 102", 1);
		} finally {
			Purchase.setPaying(false);
		}
	}

	@Test
	public void googlePayNeedsTheServiceAndAVerifiedPurchase() throws Exception {
		letpiggo game = Host.startGame().get();
		GooglePay pay = (GooglePay) GooglePay.getInstance();
		pay.init(game);
		// No billing service can be bound yet, so the payment is expected to end in the Google
		// Play init failure alert.
		pay.paymentWithProcuctID(2);
		Host.runLooper(0);
		assertTrue(latestAlert().contains("Google Play初始化失败"));

		// Both registrations are needed: the resolve info answers the package manager's lookup of
		// Play's billing intent, and the bound service hands init this PlayBillingService in the
		// same process.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo resolved = new ResolveInfo();
		resolved.serviceInfo = new ServiceInfo();
		resolved.serviceInfo.packageName = "com.android.vending";
		resolved.serviceInfo.name = "PlayBillingService";
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(bind, resolved);
		PlayBillingService play = new PlayBillingService(game);
		shadowOf(game.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "PlayBillingService"), play);
		pay.init(game);
		Host.runLooper(0);
		assertEquals("HK$40", pay.getPrice(4));
		pay.paymentWithProcuctID(2);
		Host.runLooper(0);
		// Without setHandOutBuyIntent, PlayBillingService answers the buy request with
		// RESULT_USER_CANCELED and no intent, which is expected to surface as this purchase error.
		assertTrue(latestAlert(), latestAlert().startsWith("Error: Error purchasing: Unable to buy item"));

		play.setHandOutBuyIntent(true);
		pay.paymentWithProcuctID(3);
		Host.runLooper(0);
		// The buy result is passed in by hand because no purchase activity runs here; the test
		// expects this signature to fail verification.
		game.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"com.pelberia.letpiggo_cointhree\"}")
				.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk"));
		assertTrue(latestAlert(), latestAlert().startsWith("Error: Error purchasing: Signature verification failed"));
		pay.onDestroy();
	}

	private static String latestAlert() {
		// Only the newest alert is read, so each check has to follow the step that raised its
		// alert.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
