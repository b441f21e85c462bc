/*
 * Robolectric tests run the SDK against a local ad server that serves a temporary "default"
 * folder: an ad page linking to LINK with a picture placeholder, the picture, an APK and a headers
 * file. Before each test the host game starts and the default tag must finish preloading; the
 * tests then wait for, or count, named events through Host. They cover showing and reporting, the
 * no-material report, cache reuse and the confirmation flags.
 */
package ad.preload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelberia.letpiggo.Host;
import com.pelberia.letpiggo.letpiggo;

import crazy.Ad.zhiyouhui.ZhiyouhuiAD;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class MIXViewTest {
	private static final String LINK = "http://localhost/go";
	private static final String APK = "application/vnd.android.package-archive";

	@Rule
	public TemporaryFolder ads = new TemporaryFolder();
	private File ad;
	private AdServer server;
	private ActivityController<letpiggo> game;
	private AdPreloader preloader;

	@Before
	public void preloadTheDefaultTag() throws Exception {
		ad = ads.newFolder("default");
		server = Host.adServer(ads.getRoot());
		write("ad.html", "<a href=\"" + LINK + "\"><img src=\"[[[pic.png]]]\"></a>");
		write("pic.png", "picture");
		write("app.apk", "app");
		// Flags "0" ask no questions before opening or downloading, and template version "1" is
		// the starting one.
		headers("0", "2026-12-01 10:00:00", "1");
		game = Host.startGame();
		// The same preloader that MIXView's helper keeps for "default", so isPreloaded reflects
		// the background preload.
		preloader = MIXView.instance.adHelper.getPreloader("default");
		Host.await("default preloaded", new Callable<Boolean>() {
			public Boolean call() {
				return preloader.isPreloaded();
			}
		});
	}

	@After
	public void stopAdServer() {
		server.stop();
	}

	private void write(String name, String text) throws Exception {
		Files.write(new File(ad, name).toPath(), text.getBytes("UTF-8"));
	}

	private void headers(String checkFlags, String updateTime, String tpVar) throws Exception {
		// Both check flags take the same value; objId 9 shows up in the click event, and the
		// download URL points at app.apk on this server.
		write("headers.properties", "G-ObjID=9\nG-ActID=4\nG-UpdateTime=" + updateTime + "\nG-MobileCheck=" + checkFlags
				+ "\nG-DoubleCheck=" + checkFlags + "\nG-DownUrl=" + server.url() + "/files/default/app.apk\nG-Tp-Var="
				+ tpVar);
	}

	/** Preloads again on this thread, once the preload under way has finished. */
	private void preloadAgain() throws Exception {
		// Header requests are counted first and preload is retried until one more arrives, so a
		// preload already running when this is called does not count.
		final int headers = Host.count("ad server: header default");
		Host.await("preloaded again", new Callable<Boolean>() {
			public Boolean call() {
				preloader.preload();
				return Host.count("ad server: header default") > headers;
			}
		});
	}

	private ActivityController<MIXViewActivity> showAd() throws Exception {
		((ZhiyouhuiAD) ZhiyouhuiAD.getInstance()).showSpotAd("default");
		final ShadowActivity host = shadowOf(game.get());
		Host.await("ad screen started", new Callable<Boolean>() {
			public Boolean call() {
				return host.peekNextStartedActivity() != null;
			}
		});
		// setup() takes the screen through onCreate and the later start-up steps with the intent
		// the host started.
		return Robolectric.buildActivity(MIXViewActivity.class, host.getNextStartedActivity()).setup();
	}

	private static WebView page(MIXViewActivity screen) {
		return (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static void click(MIXViewActivity screen, String url) {
		shadowOf(page(screen)).getWebViewClient().shouldOverrideUrlLoading(page(screen), url);
	}

	private static void answerYes() throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.runLooper(0);
	}

	@Test
	public void spotAdShowsReportsAndPreloadsAgain() throws Exception {
		ActivityController<MIXViewActivity> screen = showAd();
		String html = shadowOf(page(screen.get())).getLastLoadDataWithBaseURL().data;
		// The picture placeholder has been replaced by the local file: URL of the cached picture.
		assertTrue(html, html.contains("<img src=\"file:") && html.endsWith("_pic.png\"></a>"));
		Host.await("ad server: impression default", 1);
		Host.await("game: showSpotAdSuccess", 1);

		click(screen.get(), LINK);
		Host.await("game: clickSpotAd", 1);
		Host.await("ad server: click 9 default", 1);
		// LINK is not the download URL and the flags are "0", so it opens at once in an
		// ACTION_VIEW activity.
		assertEquals(LINK, shadowOf(screen.get()).getNextStartedActivity().getDataString());

		screen.pause().stop().destroy();
		Host.await("ad server: duration", 1);
		Host.await("ad server: header default", 2);
		assertFalse(MIXView.isShowing);
	}

	@Test
	public void noMaterialIsReported() throws Exception {
		((ZhiyouhuiAD) ZhiyouhuiAD.getInstance()).showSpotAd("theme");
		// Only a "default" folder exists on the server, so the "theme" tag has no material and is
		// reported with error 1.
		Host.await("ad server: no material theme error 1", 1);
		Host.await("listener told", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowLog.getLogsForTag("GHMIX").toString().contains("mixViewNoAdWillPresent :theme");
			}
		});
	}

	@Test
	public void cacheRules() throws Exception {
		preloadAgain();
		assertEquals("the same template version keeps the body", 1, Host.count("ad server: body default"));
		headers("0", "2026-12-01 10:00:00", "2");
		preloadAgain();
		assertEquals("a higher template version fetches it again", 2, Host.count("ad server: body default"));

		// Deleting the cached picture makes the ad incomplete, so getAd requests the ad directly
		// and the page refers to the picture on the server.
		for (File file : new File(AdStorage.getCacheDir()).listFiles()) {
			if (file.getName().endsWith("_pic.png")) {
				file.delete();
			}
		}
		AdInfo direct = preloader.getAd();
		assertEquals(1, Host.count("ad server: direct default"));
		assertTrue(direct.content, direct.content.contains(server.url() + "/files/default/pic.png"));

		headers("0", "yesterday", "2");
		preloadAgain();
		assertFalse(preloader.isPreloaded());
	}

	@Test
	public void flagsOfOneAskBeforeOpeningOrDownloading() throws Exception {
		headers("1", "2026-12-01 10:00:00", "1");
		// preloadAgain makes sure the new flags are in the cache before the ad is shown.
		preloadAgain();
		MIXViewActivity screen = showAd().get();
		click(screen, LINK);
		// With confirmGotoFlag "1" the click only opens a dialog.
		assertNull(shadowOf(screen).getNextStartedActivity());
		answerYes();
		assertEquals(LINK, shadowOf(screen).getNextStartedActivity().getDataString());

		String download = server.url() + "/files/default/app.apk";
		// This URL matches G-DownUrl, so after the go-to question a second one asks before
		// downloading, and the page loads it only after both.
		click(screen, download);
		answerYes();
		assertNull(shadowOf(page(screen)).getLastLoadedUrl());
		answerYes();
		assertEquals(download, shadowOf(page(screen)).getLastLoadedUrl());
		// Starts the download as the WebView would; the length 3 is that of the three-byte "app"
		// file.
		shadowOf(page(screen)).getDownloadListener().onDownloadStart(download, "", "", APK, 3);
		final ShadowActivity shadow = shadowOf(screen);
		// Done once an activity starts with the package-archive type, which DownloadTask's
		// installer intent carries.
		Host.await("installer opened", new Callable<Boolean>() {
			public Boolean call() {
				Intent next = shadow.peekNextStartedActivity();
				return next != null && APK.equals(next.getType());
			}
		});
	}
}
