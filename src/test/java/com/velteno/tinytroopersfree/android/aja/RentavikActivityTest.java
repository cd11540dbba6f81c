/*
 * Drives RentavikActivity end to end against a file-based ad server. Each test copies the zone
 * answers into a temporary folder and points rentavik.server at it with a file: URL, so
 * RentavikView's URL fetch reads those property files. The content view holds the banner view
 * inside a container at index 0 and the interstitial view at index 1. Requests run on the SDK's
 * single-thread executor and are served through the main looper, so tests call answer() before
 * they assert. Captured log lines are the record of loads and failures.
 */
package com.velteno.tinytroopersfree.android.aja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.medialets.advertising.AdManagerService;
import com.medialets.advertising.BannerAdView;
import com.rentavik.lib.RentavikSdk;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.rentavik.lib.ui.RentavikView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class RentavikActivityTest {
	@Rule
	public TemporaryFolder mServer = new TemporaryFolder();
	private File mZones;
	private ActivityController<RentavikActivity> mController;
	private RentavikActivity mGame;
	private RentavikView mBanner;
	private RentavikView mInterstitial;

	@Before
	public void setUp() throws Exception {
		// The folder is named for the publisher id because RentavikView fetches
		// server/publisherId/zoneId. Each file in it is one zone's answer.
		mZones = mServer.newFolder("YOUR_PUBLISHER_ID");
		for (File answer : new File("stubs/rentavik-server/YOUR_PUBLISHER_ID").listFiles()) {
			Files.copy(answer.toPath(), new File(mZones, answer.getName()).toPath());
		}
		// RentavikSdk.init reads this property, so it is set before the activity is built.
		System.setProperty("rentavik.server", "file:" + mServer.getRoot());
		Application application = RuntimeEnvironment.getApplication();
		shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, AdManagerService.class),
				Robolectric.buildService(AdManagerService.class).create().get().onBind(null));
		mController = Robolectric.buildActivity(RentavikActivity.class).setup();
		mGame = RentavikActivity.instance();
		ViewGroup content = mGame.findViewById(android.R.id.content);
		mBanner = (RentavikView)((ViewGroup)content.getChildAt(0)).getChildAt(0);
		mInterstitial = (RentavikView)content.getChildAt(1);
		// Lets the requests made during startup finish before each test, including the
		// interstitial's precache.
		answer();
	}

	/** Lets the server's answers come, then runs the main looper. */
	private static void answer() throws Exception {
		// An empty task queued behind all earlier ones. The executor has one thread, so once it
		// completes, every pending server fetch has run.
		RentavikSdk.getExecutor().submit(() -> null).get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int logged(String start) {
		// Log messages start with the view id, so a prefix such as bannerRentavikView selects one
		// view's lines.
		return (int)ShadowLog.getLogs().stream().filter(item -> item.msg.startsWith(start)).count();
	}

	private static BannerAdView shownAd(RentavikView view) {
		// The shown ad is a BannerAdView inside the ClickAwareWrapper that is the view's first
		// child.
		return (BannerAdView)((ClickAwareWrapper)view.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void bannerIsShownThenHidden() throws Exception {
		mGame.ShowBannerAds();
		answer();
		assertEquals(View.VISIBLE, mBanner.getVisibility());
		BannerAdView ad = shownAd(mBanner);
		// These are the zone answer's 320 by 50 dp after LayoutParamsResolver. The pixel values
		// equal the dp values at a density of 1.
		assertEquals(320, ad.getLayoutParams().width);
		assertEquals(50, ad.getLayoutParams().height);
		assertEquals(1, logged("bannerRentavikView loaded an ad of medialets"));

		mGame.HideBannerAds();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, mBanner.getVisibility());
		// Hiding must dismiss the ad, and dismiss clears the ad's parent.
		assertNull(ad.getParent());
	}

	@Test
	public void precachedInterstitialIsShownThenHidden() {
		mGame.ShowInterstitialAds();
		// Checked before idling: the interstitial was precached at startup, so showing it needs no
		// server round trip. Its 480 height comes from its zone's answer.
		assertEquals(480, shownAd(mInterstitial).getLayoutParams().height);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, mInterstitial.getVisibility());

		mGame.HideInterstitialAds();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, mInterstitial.getVisibility());
	}

	@Test
	public void pauseResumeAndDestroyReachTheAdaptors() throws Exception {
		mGame.ShowBannerAds();
		answer();
		BannerAdView ad = shownAd(mBanner);
		mController.pause();
		// Pausing the activity must stop the banner's adaptor, which dismisses the visible ad.
		assertNull(ad.getParent());

		// The interstitial has already loaded once during setup, so this count is the baseline.
		// Resuming must add exactly one more load.
		int precached = logged("interstitialRentavikView loaded");
		mController.resume();
		answer();
		assertEquals(precached + 1, logged("interstitialRentavikView loaded"));

		mController.pause().stop().destroy();
		// One unbound connection for each of the two views' Medialets adaptors, since each
		// configurator binds its own.
		assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
		assertTrue(RentavikSdk.getExecutor().isShutdown());
	}

	@Test
	public void noBareGameIsHandedOutBeforeOneStarts() throws Exception {
		// Clears the static instance that setup left, through reflection, so instance() is checked
		// with no activity started.
		Field instance = RentavikActivity.class.getDeclaredField("m_instance");
		instance.setAccessible(true);
		instance.set(null, null);
		assertNull(RentavikActivity.instance());
	}

	@Test
	public void sessionIsReusedUntilItsLifeEnds() throws Exception {
		mGame.ShowBannerAds();
		answer();
		// With the zone's answer deleted, a second successful load shows the cached session was
		// reused and no new fetch was made.
		new File(mZones, "YOUR_BANNER_ZONE_ID").delete();
		mGame.ShowBannerAds();
		answer();
		assertEquals(2, logged("bannerRentavikView loaded"));

		// Fifteen seconds is longer than the banner's session life, so the next show fetches
		// again, finds no file and logs one failure.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(15));
		mGame.ShowBannerAds();
		answer();
		assertEquals(1, logged("bannerRentavikView failed to load"));
	}

	@Test
	public void badAnswersShowNoAd() throws Exception {
		// An empty applicationId makes MedialetsConfigurator throw. serve logs that as a failure
		// for network medialets and adds no ad.
		Files.writeString(new File(mZones, "YOUR_BANNER_ZONE_ID").toPath(), "network=medialets\napplicationId=\nwidth=320\nheight=50\n");
		mGame.ShowBannerAds();
		answer();
		assertEquals(1, logged("bannerRentavikView failed to load an ad of medialets"));
		assertEquals(0, mBanner.getChildCount());

		new File(mZones, "YOUR_BANNER_ZONE_ID").delete();
		// Once the session expires, the missing file makes getSession fail, and that failure is
		// logged with a null network name.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(15));
		mGame.ShowBannerAds();
		answer();
		assertEquals(1, logged("bannerRentavikView failed to load an ad of null: No answer"));
		assertEquals(0, mBanner.getChildCount());
	}
}
