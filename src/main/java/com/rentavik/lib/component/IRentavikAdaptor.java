package com.rentavik.lib.component;

import android.view.View;

/**
 * Interface through which the view works with an ad network adaptor.
 */
public interface IRentavikAdaptor {

	/**
	 * Types of ads an adaptor serves.
	 */
	enum RentavikAdType {
		BANNER_AD_TYPE
	}

	View getNewAd();

	View precacheAd();

	String getNetworkName();

	boolean supports(String action);

	RentavikAdType getAdType();

	void resume();

	void stop();

	void destroy();
}
