/*
 * Wraps a Medialets AdView.AdListener so that each of the four banner callbacks is first logged at
 * debug level under the view id and then passed on unchanged to the wrapped listener. It keeps no
 * state beyond its two constructor arguments.
 */
package com.rentavik.lib.component.networkcomponent.medialets;

import com.medialets.advertising.AdView;

import static com.rentavik.lib.component.AbstractAdaptor.LOG;

/**
 * The banner's ad listener: logs each callback under the view id and hands
 * it on to the wrapped listener.
 */
final class MedialetsLifecycleAdaptor implements AdView.AdListener {
	private final AdView.AdListener mListener;
	private final String mViewId;

	/**
	 * The view id is used as the log tag, so callbacks from different ad views can be told apart
	 * in the log.
	 */
	MedialetsLifecycleAdaptor(AdView.AdListener listener, String viewId) {
		mListener = listener;
		mViewId = viewId;
	}

	@Override
	public void onAdVisible(AdView ad) {
		LOG.logDebug(mViewId, "onAdVisible");
		mListener.onAdVisible(ad);
	}

	@Override
	public void onFinishedLoadingView(AdView ad) {
		LOG.logDebug(mViewId, "onFinishedLoadingView");
		mListener.onFinishedLoadingView(ad);
	}

	@Override
	public void onInterstitialDismissed(AdView ad) {
		LOG.logDebug(mViewId, "onInterstitialDismissed");
		mListener.onInterstitialDismissed(ad);
	}

	@Override
	public void onNoAdsAvailable(AdView ad) {
		LOG.logDebug(mViewId, "onNoAdsAvailable");
		mListener.onNoAdsAvailable(ad);
	}
}
