package com.rentavik.lib.component;

import android.content.Context;

import com.rentavik.lib.util.Logger;

import java.util.Map;

/**
 * Base class of the ad network adaptors.
 */
public abstract class AbstractAdaptor implements IRentavikAdaptor {

	public static final Logger LOG = new Logger();
	protected String mTag;
	private final Context mContext;
	private final String mViewId;
	private final LayoutParamsResolver mLayoutParamsResolver;
	private IAdaptorListener mAdaptorListener;

	protected AbstractAdaptor(Context context, String viewId) {
		mContext = context;
		mViewId = viewId;
		mLayoutParamsResolver = new LayoutParamsResolver(context);
	}

	protected Context getContext() {
		return mContext;
	}

	protected String getViewId() {
		return mViewId;
	}

	protected IAdaptorListener getAdaptorListener() {
		return mAdaptorListener;
	}

	public void setAdaptorListener(IAdaptorListener adaptorListener) {
		mAdaptorListener = adaptorListener;
	}

	protected LayoutParamsResolver getLayoutParamsResolver() {
		return mLayoutParamsResolver;
	}

	/**
	 * Hands the ad server's parameters to the adaptor.
	 * 
	 * @param paramsFromServer The network's parameters from the server.
	 * @throws IllegalArgumentException When the adaptor rejects them.
	 */
	public void setParameters(Map<String, ?> paramsFromServer) throws IllegalArgumentException {
		checkParameters(paramsFromServer);
	}

	@Override
	public void stop() {
		LOG.logDebug(mTag, "stop");
	}

	@Override
	public void destroy() {
		LOG.logDebug(mTag, "destroy");
	}

	/**
	 * Checks the server's parameters and configures the adaptor with them.
	 * 
	 * @param paramsFromServer The network's parameters from the server.
	 * @throws IllegalArgumentException When a parameter is missing or invalid.
	 */
	protected abstract void checkParameters(Map<String, ?> paramsFromServer) throws IllegalArgumentException;
}
