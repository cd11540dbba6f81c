package com.rentavik.lib.component.networkcomponent.medialets;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.rentavik.lib.component.LayoutParamsResolver;
import com.medialets.advertising.AdManagerService;
import com.medialets.advertising.BannerAdView;

import java.util.Map;

/**
 * Holds the Medialets adaptor's connection to AdManagerService and the
 * configuration that the ad server gives it.
 */
final class MedialetsConfigurator {
	private MedialetsAdaptor.MedialetsServiceConnection mConnection;
	private LayoutParamsResolver mLayoutParametersResolver;
	private String mApplicationId;
	private ViewGroup.LayoutParams mLayoutParams;

	/**
	 * Constructor. Binds a new connection to the Medialets service.
	 */
	MedialetsConfigurator(String tag, Context context) {
		mConnection = new MedialetsAdaptor.MedialetsServiceConnection(tag);
		context.bindService(new Intent(context, AdManagerService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	MedialetsAdaptor.MedialetsServiceConnection getConnection() {
		return mConnection;
	}

	void setConnection(MedialetsAdaptor.MedialetsServiceConnection connection) {
		mConnection = connection;
	}

	void setLayoutParametersResolver(LayoutParamsResolver resolver) {
		mLayoutParametersResolver = resolver;
	}

	String getApplicationId() {
		return mApplicationId;
	}

	/**
	 * Reads the application id and the banner's size in dp from the server's
	 * parameters, and resolves the size.
	 * 
	 * @throws IllegalArgumentException When one is missing, empty or not a number.
	 */
	void initConfigurator(Map<String, ?> paramsFromServer) throws IllegalArgumentException {
		String applicationId = getParameter(paramsFromServer, "applicationId");
		int width = Integer.parseInt(getParameter(paramsFromServer, "width"));
		int height = Integer.parseInt(getParameter(paramsFromServer, "height"));
		mLayoutParams = mLayoutParametersResolver.resolve(width, height);
		mApplicationId = applicationId;
	}

	private static String getParameter(Map<String, ?> paramsFromServer, String name) {
		Object value = paramsFromServer.get(name);
		if (null == value || value.toString().isEmpty()) {
			throw new IllegalArgumentException("Missing Medialets parameter " + name);
		}
		return value.toString();
	}

	/**
	 * Gives the banner the resolved layout params.
	 */
	void configure(BannerAdView banner) {
		banner.setLayoutParams(mLayoutParams);
	}
}
