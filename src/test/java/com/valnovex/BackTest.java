/*
 * Tests the results screen's back handling and AppRater under Robolectric. Setup runs a Kutno to
 * Poznań Główny search at 8 and keeps the ActivityController, so tests can pause, resume, stop and
 * destroy the screen. The InterstitialAd stub loads only when a connected network is active, so
 * the tests steer ad loads through the connectivity shadow. They read the ad from the private
 * field "interstitial" by reflection.
 */
package com.valnovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.ads.InterstitialAd;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BackTest {
	private ActivityController<ShowActivity> results;
	private ShowActivity show;

	@Before
	public void openResults() throws Exception {
		Stub.start();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Intent intent = Stub.search(main, "Kutno", "Poznań Główny", 8);
		results = Robolectric.buildActivity(ShowActivity.class, intent).setup();
		show = results.get();
	}

	/** Resumes the results screen until a resume loads the interstitial. */
	private void resumeUntilAdLoads() {
		InterstitialAd ad = ReflectionHelpers.getField(show, "interstitial");
		// The loop is capped at 200 pause and resume cycles, so a screen that never loads an ad
		// fails the assertion instead of looping forever.
		for (int i = 0; i < 200 && !ad.isReady(); i++)
			results.pause().resume();
		assertTrue(ad.isReady());
	}

	@Test
	public void backShowsALoadedAdAndTheThirdAdAsksForARating() {
		// Each round loads an ad and presses back, and the screen must stay open every time. After
		// the third round AppRater's prompt must be showing, which matches its threshold of 3
		// calls.
		for (int i = 1; i <= 3; i++) {
			resumeUntilAdLoads();
			show.onBackPressed();
			assertFalse(show.isFinishing());
		}
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		// Rating writes dontshowagain, which the next back press relies on.
		Stub.press(prompt, DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(show).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.valnovex", store.getDataString());

		// A fourth ad still delays leaving, but no new prompt appears, so the latest dialog is the
		// old one, now dismissed.
		resumeUntilAdLoads();
		show.onBackPressed();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The InterstitialAd stub's show() clears ready, so this press finds no ad and the screen
		// finishes.
		show.onBackPressed();
		assertTrue(show.isFinishing());
	}

	/** Resumes the results screen with no network until an ad load fails; the network then returns. */
	private InterstitialAd failAnAdLoad() {
		// The current network is saved so it can be put back once a load has failed.
		ConnectivityManager cm = (ConnectivityManager) show.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		InterstitialAd ad = ReflectionHelpers.getField(show, "interstitial");
		// getNextScheduledTaskTime is zero while nothing is scheduled. The first delayed task on
		// the main looper is taken as the retry that the failed load arranges.
		for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero(); i++)
			results.pause().resume();
		// The network comes back before the retry runs, so the retry can succeed.
		shadowOf(cm).setActiveNetworkInfo(network);
		assertFalse(ad.isReady());
		return ad;
	}

	@Test
	public void aFailedAdLoadIsRetried() {
		InterstitialAd ad = failAnAdLoad();
		// Five seconds of looper time must cover the retry delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(ad.isReady());
	}

	@Test
	public void noRetryOnceTheScreenIsDestroyed() {
		InterstitialAd ad = failAnAdLoad();
		// Destroying the screen must drop the pending retry, so the same idle leaves the ad
		// unready.
		results.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(ad.isReady());
	}

	@Test
	public void laterAsksAgainAndNoThanksStopsAsking() {
		// Three calls reach the threshold and show the prompt.
		for (int i = 0; i < 3; i++)
			AppRater.app_launched(show);
		// Później has no listener, so the flag stays unset and the fourth call must show the
		// dialog again.
		Stub.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
		AppRater.app_launched(show);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again.isShowing());
		Stub.press(again, DialogInterface.BUTTON_NEGATIVE);
		// reset() forgets the last dialog, so the null below proves that no new dialog was built.
		ShadowAlertDialog.reset();
		AppRater.app_launched(show);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
