/*
 * Exercises MedialetsAdaptor on Robolectric. Each test gets a fresh adaptor on a set-up activity,
 * and its listener records every report as a string, so assertions compare the exact order of
 * didLoad, failedToLoad and didClick calls. Any bind to AdManagerService is answered with a
 * created service's binder, and the connection arrives only when the main looper is idled.
 */
package com.rentavik.lib.component.networkcomponent.medialets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.medialets.advertising.AdManagerService;
import com.rentavik.lib.component.IAdaptorListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class MedialetsAdaptorTest {
	private final List<String> mReports = new ArrayList<>();
	private MedialetsAdaptor mAdaptor;

	@Before
	public void setUp() {
		Application application = RuntimeEnvironment.getApplication();
		// The service is created before its binder is taken, so its onCreate has already made the
		// sync wake lock that a later test inspects.
		shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, AdManagerService.class),
				Robolectric.buildService(AdManagerService.class).create().get().onBind(null));
		mAdaptor = new MedialetsAdaptor(Robolectric.buildActivity(Activity.class).setup().get(), "view");
		mAdaptor.setAdaptorListener(new IAdaptorListener() {
			@Override
			public void didLoad(String networkName, boolean isInterstitial) {
				mReports.add("didLoad " + networkName);
			}

			@Override
			public void failedToLoad(String networkName, boolean isInterstitial, String reason) {
				mReports.add("failedToLoad " + networkName + " " + reason);
			}

			@Override
			public void didClick(String networkName) {
				mReports.add("didClick " + networkName);
			}
		});
	}

	@Test
	public void badParametersAreRejected() {
		// An empty applicationId counts as missing. The second call supplies no width or height,
		// and that must throw as well.
		assertThrows(IllegalArgumentException.class,
				() -> mAdaptor.setParameters(Map.of("applicationId", "", "width", "320", "height", "50")));
		assertThrows(IllegalArgumentException.class, () -> mAdaptor.setParameters(Map.of("applicationId", "id")));
	}

	@Test
	public void stopDismissesOnlyAVisibleBannerAndReleasesTheWakeLock() {
		mAdaptor.setParameters(Map.of("applicationId", "id", "width", "320", "height", "50"));
		// Before the service connects there is no sync, so the banner never becomes visible.
		ViewGroup hidden = (ViewGroup)mAdaptor.getNewAd();
		mAdaptor.stop();
		// Stopping a banner that never became visible leaves it in its wrapper, so the wrapper
		// still has one child.
		assertEquals(1, hidden.getChildCount());

		// Idling delivers the service connection, after which a new ad syncs, shows and reports
		// didLoad exactly once.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup visible = (ViewGroup)mAdaptor.getNewAd();
		assertEquals(List.of("didLoad medialets"), mReports);
		// The sync's partial wake lock is the latest one PowerManager made. It must be held while
		// the banner is visible, and stop must both dismiss the banner and release the lock.
		PowerManager.WakeLock syncLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(syncLock.isHeld());
		mAdaptor.stop();
		assertEquals(0, visible.getChildCount());
		assertFalse(syncLock.isHeld());
	}

	@Test
	public void clickAndNoAdsAreReported() {
		mAdaptor.setParameters(Map.of("applicationId", "id", "width", "320", "height", "50"));
		ViewGroup wrapper = (ViewGroup)mAdaptor.getNewAd();
		// The looper is not idled here, so no didLoad comes before the click. A down event at
		// (1,1) reaches the wrapper's intercept and is reported as a click.
		wrapper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Calls the package-visible lifecycle listener directly, as if the network had no ads. The
		// adaptor must turn this into failedToLoad with the reason No ads available.
		mAdaptor.mMedialetsLifecycleAdaptor.onNoAdsAvailable(mAdaptor.mBanner);
		assertEquals(List.of("didClick medialets", "failedToLoad medialets No ads available"), mReports);
	}
}
