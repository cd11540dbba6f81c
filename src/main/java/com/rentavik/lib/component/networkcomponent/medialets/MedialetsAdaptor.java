package com.rentavik.lib.component.networkcomponent.medialets;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.medialets.advertising.AdManager;
import com.medialets.advertising.AdManagerService;
import com.medialets.advertising.AdView;
import com.medialets.advertising.BannerAdView;
import com.medialets.advertising.ThriftSource;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Adaptor class for ad network Medialets.
 */
final class MedialetsAdaptor extends AbstractAdaptor {

	private static final String        NETWORK_NAME  = "medialets";
	private              AdManager     mAdManager;
	private              Method        mRefreshMethod;
	private              Method        mSetId;
	BannerAdView mBanner;
	private              SynchronizationListener mSynchronizationListener;
	boolean mShouldBeDestroyed;

	private final MedialetsConfigurator mConfigurator;
	MedialetsLifecycleAdaptor mMedialetsLifecycleAdaptor;

	MedialetsAdaptor(Context context, String viewId) {
		super(context, viewId);
		mTag = viewId + " MedialetsAdaptor";
		// Both methods are looked up once on AdManagerService and made accessible. A failed lookup
		// is only logged, and the field is left null.
		mSetId = getMethod("setApplicationId", String.class);
		mRefreshMethod = getMethod("runCleanSync");
		mAdManager = AdManager.getInstance();
		// The context must be an Activity. Any other context fails this cast with
		// ClassCastException.
		Activity activity = (Activity)getContext();
		mAdManager.setCurrentActivity(activity);
		mAdManager.start(activity);
		mConfigurator  = new MedialetsConfigurator(mTag, getContext());
	}
	
	/* (non-Javadoc)
	 * @see com.rentavik.lib.component.IRentavikAdaptor#resume()
	 */
	@Override
	public void resume() {
		mAdManager.resume((Activity)getContext());
	}

	/**
	 * Gets method object and sets it's accessible flag to true.
	 * 
	 * @param methodName Name of method to get.
	 * @param params Methods parameters
	 */
	private static Method getMethod(String methodName, Class<?>... params) {
		// Returns null when the method is absent or access is refused, so callers never get an
		// exception from the lookup.
		Method result = null;
		try {
			result = AdManagerService.class.getDeclaredMethod(methodName, params);
			result.setAccessible(true);
		} catch (SecurityException e) {
			LOG.logError("MedialetsAdaptor", e.getMessage());
		} catch (NoSuchMethodException e) {
			LOG.logError("MedialetsAdaptor", e.getMessage());
		}
		return result;
	}

	@Override
	public View getNewAd() {
		// Cleared for every new request. Only MedialetsListener.onAdVisible sets it again, and
		// stop() dismisses the banner only while it is set.
		mShouldBeDestroyed = false;
		mMedialetsLifecycleAdaptor = new MedialetsLifecycleAdaptor(new MedialetsListener(this), getViewId());
		// The banner and lifecycle adaptor must exist before the sync listener captures them. The
		// sync is started last so that onSyncComplete has a banner to prepare.
		setNewApplicationId(mConfigurator.getApplicationId());
		createBanner();
		setSyncListener();
		synchronizeMedialetsCache();
		ClickAwareWrapper clickAwareWrapper = new ClickAwareWrapper(getContext(), getAdaptorListener(), getViewId(), NETWORK_NAME);
		clickAwareWrapper.addView(mBanner);
		return clickAwareWrapper;
	}

	/**
	 * Sets newly created synchronization listener and notifies Medialets about it.
	 * 
	 */
	private void setSyncListener() {
		// One listener is reused across requests. Only its weak references to the current banner
		// and lifecycle adaptor are replaced.
		if (null == mSynchronizationListener) {
			mSynchronizationListener = new SynchronizationListener(this);
		}
		mSynchronizationListener.setBannerView(mBanner);
		mSynchronizationListener.setLifecycleAdaptor(mMedialetsLifecycleAdaptor);
		mAdManager.setSyncListener(mSynchronizationListener);
	}

	/**
	 * Creates new BannerAdView, sets its listener and configures it.
	 * 
	 */
	private void createBanner() {
		mBanner = new BannerAdView(getContext());
		mBanner.setAdListener(mMedialetsLifecycleAdaptor);
		mConfigurator.setLayoutParametersResolver(getLayoutParamsResolver());
		mConfigurator.configure(mBanner);
	}

	/**
	 * Sets new ApplicationId.
	 * 
	 */
	private void setNewApplicationId(String applId) {
		invokeServiceMethod(mSetId, applId);
	}

	/**
	 * Runs synchronization method.
	 * 
	 */
	private void synchronizeMedialetsCache() {
		// Any wake lock still held is released before the next sync is started.
		releaseWakeLock();
		invokeServiceMethod(mRefreshMethod);
	}

	/**
	 * Reflectively reads the wake lock of the Medialets service's thrift
	 * source and releases it if it is still held.
	 */
	private void releaseWakeLock() {
        // Any failure here is logged as a warning and ignored. That includes a service not yet
        // connected, an absent field or a failed cast.
        try {
            Field thrift = AdManagerService.class.getDeclaredField("f");
            thrift.setAccessible(true);
            Field wakeLock = ThriftSource.class.getDeclaredField("b");
            wakeLock.setAccessible(true);
            Object thriftObj = thrift.get(mConfigurator.getConnection().getService());
            PowerManager.WakeLock lock = (PowerManager.WakeLock) wakeLock.get(thriftObj);
            // The lock is released only while held, because WakeLock.release throws a
            // RuntimeException on a lock that is not held.
            if (lock != null && lock.isHeld()) {
            	lock.release();
            	LOG.logDebug(mTag, "Wake lock released.");
            }
        } catch (Exception e) {
	        LOG.logWarning(mTag, Log.getStackTraceString(e));
        }
	}

	/**
	 * Invokes service method obtained with onServiceConnected method.
	 * 
	 * @param method Method to invoke
	 * @param param Method parameters
	 * 
	 */
	private void invokeServiceMethod(Method method, Object... param) {
		// The service stays null until onServiceConnected has run. Until then the call is skipped
		// without notice, so the application id and sync requested in getNewAd are dropped.
		AdManagerService service = mConfigurator.getConnection().getService();
		if (null != service) {
			try {
				method.invoke(service, param);
			} catch (IllegalArgumentException e) {
				LOG.logError(mTag, e.getMessage());
			} catch (IllegalAccessException e) {
				LOG.logError(mTag, e.getMessage());
			} catch (InvocationTargetException e) {
				// An exception thrown by the service method itself arrives wrapped, and only its
				// message is logged.
				LOG.logError(mTag, e.getMessage());
			}
		}
	}

	@Override
	public View precacheAd() {
		// Precaching builds a complete ad exactly as getNewAd does.
		return getNewAd();
	}

	@Override
	public String getNetworkName() {
		return NETWORK_NAME;
	}
	
	@Override
    public void stop() {
		super.stop();
	    // A banner that never reported onAdVisible is kept. Only a banner that became visible is
	    // dismissed and released.
	    if (mBanner != null && mShouldBeDestroyed) {
	    	mBanner.dismiss();
	    	mBanner = null;
	    }
	    releaseWakeLock();
    }
	
	@Override
	public void destroy() {
		super.destroy();
		// Unbinding can throw, for example IllegalArgumentException for a connection that is not
		// bound. Failures are logged so the remaining teardown still runs.
		try {
			unBindFromMedialetsService();
		} catch (Exception e) {
			LOG.logWarning(mTag, e.getMessage());			
		}
		mAdManager.stop((Activity)getContext());
		// After destroy the adaptor holds no manager, setter method or connection, so it cannot
		// serve further ads.
		mAdManager = null;
	    mSetId = null;
	    mConfigurator.setConnection(null);
	}

	@Override
	public boolean supports(String action) {
		return true;
	}

	@Override
	protected void checkParameters(Map<String, ?> paramsFromServer) throws IllegalArgumentException {
		// The resolver must be set before initConfigurator, which may reject server parameters by
		// throwing IllegalArgumentException.
		mConfigurator.setLayoutParametersResolver(getLayoutParamsResolver());
		mConfigurator.initConfigurator(paramsFromServer);
	}

	/**
	 * Unbinds from remote Medialets service.
	 * 
	 */
	private void unBindFromMedialetsService() {
		getContext().unbindService(mConfigurator.getConnection());
	}

	/**
	 * Implementation of Medialets service connection.
	 * 
	 */
	static class MedialetsServiceConnection implements ServiceConnection {
		private AdManagerService mService;
		private final String mLogTag;

		/**
		 * Constructor.
		 */
		MedialetsServiceConnection(String logTag) {
			mLogTag = logTag;
		}
		/* (non-Javadoc)
		 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
		 */
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
			LOG.logDebug(mLogTag, "Disconnected from Medialets service.");
		}

		/**
		 * Retrieves service from ibinder.
		 */
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is assumed to be an AdManagerService.AdBinder. Any other binder type
			// fails this cast.
			mService = ((AdManagerService.AdBinder)service).getService();
			LOG.logDebug(mLogTag, "Connected to Medialets service.");
		}

		/**
		 * Returns Medialets service object.
		 * 
		 * @return Medialets service object.
		 */
		AdManagerService getService() {
			return mService;
		}
	}

	@Override
    public IRentavikAdaptor.RentavikAdType getAdType() {
	    return IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
    }

	/**
	 * Implementation of synchronization listener.
	 * 
	 */
	private static class SynchronizationListener implements AdManager.SyncListener {
		private static final String LOG_TAG = "MedialetsSynchronizationListener";
		/**
		 * Weak references keep the registered sync listener from holding the adaptor, banner or
		 * lifecycle adaptor in memory.
		 */
		private final WeakReference<MedialetsAdaptor> mAdaptor;
		private WeakReference<BannerAdView> mBannerView;
		private WeakReference<MedialetsLifecycleAdaptor> mLifecycleAdaptor;

		/**
		 * Constructor. Sets new instance of weak reference to the adaptor.
		 * 
		 * @param adaptor 
		 */
		SynchronizationListener(MedialetsAdaptor adaptor) {
			mAdaptor = new WeakReference<MedialetsAdaptor>(adaptor);
		}

		/* (non-Javadoc)
		 * @see com.medialets.advertising.AdManager.SyncListener#onSyncStarted()
		 */
		@Override
		public void onSyncStarted() {
			MedialetsAdaptor adaptor = mAdaptor.get();
			if (null == adaptor) {
				LOG.logDebug(LOG_TAG, "Medialets adaptor was collected by GC.");
			} else {
				LOG.logDebug(adaptor.mTag, "onSyncStarted");
			}
		}

		/* (non-Javadoc)
		 * @see com.medialets.advertising.AdManager.SyncListener#onSyncFailed(int)
		 */
		@Override
		public void onSyncFailed(int errorCode) {
			MedialetsAdaptor adaptor = mAdaptor.get();
			if (null == adaptor) {
				LOG.logDebug(LOG_TAG, "Medialets adaptor was collected by GC.");
			} else {
				LOG.logDebug(adaptor.mTag, "onSyncFailed");
			}
		}

		/**
		 * Prepares banner when synchronization is completed, if the adaptor,
		 * banner and lifecycle adaptor are still alive.
		 */
		@Override
		public void onSyncComplete() {
			MedialetsAdaptor adaptor = mAdaptor.get();
			BannerAdView banner = mBannerView.get();
			MedialetsLifecycleAdaptor lcaAdaptor = mLifecycleAdaptor.get();
			// If any of the three has been collected, the banner is not prepared and only a debug
			// line is logged.
			if ((null == adaptor)  || (null == banner) || (null == lcaAdaptor)){
				LOG.logDebug(LOG_TAG, "Medialets adaptor was collected by GC.");
			} else {
				LOG.logDebug(adaptor.mTag, "onSyncComplete");
				banner.prepare();
			}
		}

		/**
		 * Sets reference to lifecycle adaptor.
		 * 
		 * @param lifecycleAdaptor
		 */
		private void setLifecycleAdaptor(MedialetsLifecycleAdaptor lifecycleAdaptor) {
			mLifecycleAdaptor = new WeakReference<MedialetsLifecycleAdaptor>(lifecycleAdaptor);
		}

		/**
		 * Sets reference to banner view.
		 * 
		 * @param bannerView
		 */
		private void setBannerView(BannerAdView bannerView) {
			mBannerView = new WeakReference<BannerAdView>(bannerView);
		}
	}

	/**
	 * Implementation of ad listener.
	 */
	private static class MedialetsListener implements AdView.AdListener {
		private static final String LOG_TAG = "MedialetsListener";
		private final WeakReference<MedialetsAdaptor> mAdaptor;

		/**
		 * Constructor. Sets new instance of weak reference to the adaptor.
		 * 
		 * @param adaptor 
		 */
		MedialetsListener(MedialetsAdaptor adaptor) {
			mAdaptor = new WeakReference<MedialetsAdaptor>(adaptor);
		}

		/**
		 * Marks the banner for destruction and reports a successful load
		 * once the ad is visible to user.
		 * 
		 * @param ad 
		 */
		@Override
		public void onAdVisible(AdView ad) {
			MedialetsAdaptor adaptor = mAdaptor.get();
			if (null == adaptor) {
				LOG.logDebug(LOG_TAG, "Medialets adaptor was collected by GC.");
			} else {
				// Marks the banner to be dismissed on the next stop().
				adaptor.mShouldBeDestroyed = true;
				adaptor.getAdaptorListener().didLoad(NETWORK_NAME, false);
			}
		}

		/* (non-Javadoc)
		 * @see com.medialets.advertising.AdView.AdListener#onFinishedLoadingView(com.medialets.advertising.AdView)
		 */
		@Override
		public void onFinishedLoadingView(AdView ad) {
			LOG.logDebug(LOG_TAG, "onFinishedLoadingView");
		}

		/* (non-Javadoc)
		 * @see com.medialets.advertising.AdView.AdListener#onInterstitialDismissed(com.medialets.advertising.AdView)
		 */
		@Override
		public void onInterstitialDismissed(AdView ad) {
			LOG.logDebug(LOG_TAG, "onInterstitialDismissed");
		}

		/**
		 * Reports a failed load when there are no ads available.
		 * 
		 * @param ad 
		 */
		@Override
		public void onNoAdsAvailable(AdView ad) {
			MedialetsAdaptor adaptor = mAdaptor.get();
			if (null == adaptor) {
				LOG.logDebug(LOG_TAG, "Medialets adaptor was collected by GC.");
			} else {
				adaptor.getAdaptorListener().failedToLoad(NETWORK_NAME, false, "No ads available");
			}
		}
	}
}
