package com.rentavik.lib.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import com.rentavik.lib.RentavikSdk;
import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IAdaptorListener;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

import static com.rentavik.lib.component.AbstractAdaptor.LOG;

/**
 * View that shows the ads of the network that the ad server names for its zone.
 */
public class RentavikView extends FrameLayout implements IAdaptorListener {
	private static final String TAG = "RentavikView";
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mPublisherId;
	private String mZoneId;
	private String mViewId;
	private int mDefaultSessionLife;
	/** The server's answer for the zone, and when it expires. Used on the executor thread only. */
	private Properties mSession;
	private long mSessionEnd;
	private AbstractAdaptor mAdaptor;
	private View mPrecachedAd;

	public RentavikView(Context context) {
		super(context);
	}

	public void setPublisherId(String publisherId) {
		mPublisherId = publisherId;
	}

	public void setZoneId(String zoneId) {
		mZoneId = zoneId;
	}

	public void setRentavikViewId(String viewId) {
		mViewId = viewId;
	}

	/**
	 * Sets how long the server's answer is reused.
	 * 
	 * @param seconds Session life in seconds.
	 */
	public void setDefaultSessionLife(int seconds) {
		mDefaultSessionLife = seconds;
	}

	/**
	 * Shows the precached ad if there is one, else requests a new ad and shows it.
	 */
	public void sendRequestForAd() {
		if (null == mPrecachedAd) {
			request(false);
		} else {
			show(mPrecachedAd);
			mPrecachedAd = null;
		}
	}

	/**
	 * Requests an ad and keeps it, unshown, for the next sendRequestForAd.
	 */
	public void precacheAd() {
		request(true);
	}

	public void onShowActivity() {
		if (null != mAdaptor) {
			mAdaptor.resume();
		}
	}

	public void onHideActivity() {
		if (null != mAdaptor) {
			mAdaptor.stop();
		}
	}

	public void destroy() {
		if (null != mAdaptor) {
			mAdaptor.destroy();
			mAdaptor = null;
		}
	}

	/**
	 * Gets the session on the executor thread, then serves it on the UI thread.
	 */
	private void request(final boolean precache) {
		RentavikSdk.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				final Properties session = getSession();
				if (null != session) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							serve(session, precache);
						}
					});
				}
			}
		});
	}

	/**
	 * Returns the live session, asking the server for a new one once it has
	 * expired. Returns null, logging a failure, when the server has no answer.
	 */
	private Properties getSession() {
		if (null == mSession || SystemClock.uptimeMillis() >= mSessionEnd) {
			try (InputStream in = new URL(RentavikSdk.getServer() + "/" + mPublisherId + "/" + mZoneId).openStream()) {
				Properties session = new Properties();
				session.load(in);
				mSession = session;
				mSessionEnd = SystemClock.uptimeMillis() + mDefaultSessionLife * 1000L;
			} catch (Exception e) {
				failedToLoad(null, false, "No answer for zone " + mZoneId + ": " + e);
				return null;
			}
		}
		return mSession;
	}

	/**
	 * Makes the session's adaptor unless the current one is of its network,
	 * hands it the session's parameters, and asks it for an ad in a later
	 * message, after its service connection.
	 */
	@SuppressWarnings("unchecked")
	private void serve(Properties session, final boolean precache) {
		String network = session.getProperty("network");
		try {
			if (null == mAdaptor || !mAdaptor.getNetworkName().equals(network)) {
				destroy();
				String name = "com.rentavik.lib.component.networkcomponent." + network + "."
						+ Character.toUpperCase(network.charAt(0)) + network.substring(1) + "Adaptor";
				Constructor<?> constructor = Class.forName(name).getDeclaredConstructor(Context.class, String.class);
				constructor.setAccessible(true);
				mAdaptor = (AbstractAdaptor)constructor.newInstance(getContext(), mViewId);
				mAdaptor.setAdaptorListener(this);
			}
			mAdaptor.setParameters((Map<String, ?>)(Map<?, ?>)session);
		} catch (Exception e) {
			failedToLoad(network, false, e.toString());
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (precache) {
					mPrecachedAd = mAdaptor.precacheAd();
				} else {
					show(mAdaptor.getNewAd());
				}
			}
		});
	}

	private void show(View ad) {
		removeAllViews();
		addView(ad);
	}

	@Override
	public void didLoad(String networkName, boolean isInterstitial) {
		LOG.logDebug(TAG, mViewId + " loaded an ad of " + networkName);
	}

	@Override
	public void failedToLoad(String networkName, boolean isInterstitial, String reason) {
		LOG.logWarning(TAG, mViewId + " failed to load an ad of " + networkName + ": " + reason);
	}

	@Override
	public void didClick(String networkName) {
		LOG.logDebug(TAG, mViewId + " ad of " + networkName + " clicked");
	}
}
