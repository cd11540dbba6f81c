package com.rentavik.lib.component.networkcomponent;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.rentavik.lib.component.IAdaptorListener;

import static com.rentavik.lib.component.AbstractAdaptor.LOG;

/**
 * Holds an ad view and reports a touch on it to the listener as a click,
 * leaving the touch to the ad.
 */
public class ClickAwareWrapper extends FrameLayout {
	private final IAdaptorListener mListener;
	private final String mViewId;
	private final String mNetworkName;

	public ClickAwareWrapper(Context context, IAdaptorListener listener, String viewId, String networkName) {
		super(context);
		mListener = listener;
		mViewId = viewId;
		mNetworkName = networkName;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (MotionEvent.ACTION_DOWN == event.getAction()) {
			LOG.logDebug(mViewId, "Click on " + mNetworkName + " ad.");
			mListener.didClick(mNetworkName);
		}
		return false;
	}
}
