/*
 * Runs the whole game by hand with the sample ads in stubs/ads. It starts the ad server and builds
 * the activity, then gives it time to load. It shows a spot ad and a video ad, then closes
 * everything in reverse order. It asserts nothing; the printed ad-server and game lines are its
 * output.
 */
package com.pelberia.letpiggo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ad.preload.MIXViewActivity;
import adserver.AdServer;
import crazy.Ad.youmi.YoumiAD;
import crazy.Ad.zhiyouhui.ZhiyouhuiAD;

/**
 * Starts the game as Android and the native game would, under Robolectric, with the sample ads:
 * mvn -B test -Dtest=Start -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		AdServer server = Host.adServer(new File("stubs/ads"));
		ActivityController<letpiggo> game = Host.startGame();
		Host.runLooper(3000);

		((ZhiyouhuiAD) ZhiyouhuiAD.getInstance()).showSpotAd("default");
		Host.runLooper(2000);
		Intent adScreen = shadowOf(game.get()).getNextStartedActivity();
		// The spot ad may open no screen, for instance when the server has no ad for the tag, so
		// the ad activity is built only if an intent was started.
		if (adScreen != null) {
			ActivityController<MIXViewActivity> ad = Robolectric.buildActivity(MIXViewActivity.class, adScreen).setup();
			Host.runLooper(2000);
			ad.pause().stop().destroy();
		}
		((YoumiAD) YoumiAD.getInstance()).checkVideoAd();
		((YoumiAD) YoumiAD.getInstance()).showVideoAd();
		Host.runLooper(2000);

		game.get().onBackPressed();
		game.pause().stop().destroy();
		server.stop();
	}
}
