/*
 * Runs the whole ad sequence once with no assertions. It echoes the captured log to standard
 * output and prints a one-line summary of both ad views after each step. Bind setup matches the
 * tests: AdManagerService answers with a created service's binder. print drains the SDK executor
 * and the main looper first, so each line reflects finished requests.
 */
package com.velteno.tinytroopersfree.android.aja;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.medialets.advertising.AdManagerService;
import com.rentavik.lib.RentavikSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays Unity's part on Robolectric's Android. Starts the game's
 * activity and calls its ad methods as the game's scripts do, printing what
 * each ad view holds and shows, and what is logged.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void play() throws Exception {
		// Sends log lines to standard output as they are written, so they appear between the
		// printed steps.
		ShadowLog.stream = System.out;
		Application application = RuntimeEnvironment.getApplication();
		shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, AdManagerService.class),
				Robolectric.buildService(AdManagerService.class).create().get().onBind(null));
		ActivityController<RentavikActivity> controller = Robolectric.buildActivity(RentavikActivity.class).setup();
		print("started");
		RentavikActivity.instance().ShowBannerAds();
		print("ShowBannerAds");
		RentavikActivity.instance().HideBannerAds();
		print("HideBannerAds");
		RentavikActivity.instance().ShowInterstitialAds();
		print("ShowInterstitialAds");
		RentavikActivity.instance().HideInterstitialAds();
		print("HideInterstitialAds");
		controller.pause();
		print("paused");
		controller.resume();
		print("resumed");
		controller.pause().stop().destroy();
		print("destroyed");
	}

	/** Lets the server's answers come and the main looper run, then prints both ad views. */
	private static void print(String step) throws Exception {
		// After destroy the executor is shut down, and submit would then be rejected, so the drain
		// is skipped.
		if (!RentavikSdk.getExecutor().isShutdown()) {
			RentavikSdk.getExecutor().submit(() -> null).get();
		}
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = RentavikActivity.instance().findViewById(android.R.id.content);
		// The banner view sits inside a container at content index 0, and the interstitial is at
		// content index 1.
		System.out.println("== " + step + ": banner " + describe(((ViewGroup)content.getChildAt(0)).getChildAt(0))
				+ ", interstitial " + describe(content.getChildAt(1)));
	}

	private static String describe(View view) {
		// Recurses through view groups, bracketing each child, and ends each leaf with its layout
		// width and height in pixels. For example, the output can read RentavikView shown
		// [ClickAwareWrapper shown [BannerAdView shown 320x50]].
		String text = view.getClass().getSimpleName() + (View.VISIBLE == view.getVisibility() ? " shown" : " hidden");
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				text += " [" + describe(((ViewGroup)view).getChildAt(i)) + "]";
			}
		} else {
			text += " " + view.getLayoutParams().width + "x" + view.getLayoutParams().height;
		}
		return text;
	}
}
