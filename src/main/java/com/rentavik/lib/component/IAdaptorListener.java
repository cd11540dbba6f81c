package com.rentavik.lib.component;

/**
 * Listener that an adaptor reports its ads' loads, failures and clicks to.
 */
public interface IAdaptorListener {

	void didLoad(String networkName, boolean isInterstitial);

	void failedToLoad(String networkName, boolean isInterstitial, String reason);

	void didClick(String networkName);
}
