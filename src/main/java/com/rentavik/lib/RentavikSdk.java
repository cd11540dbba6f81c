package com.rentavik.lib;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Entry point of the Rentavik library: holds the ad server's address and the
 * background executor that the views send their server requests on.
 */
public final class RentavikSdk {
	private static String sServer;
	private static ExecutorService sExecutor;

	private RentavikSdk() {
	}

	/**
	 * Reads the ad server's address from the system property rentavik.server
	 * and starts the background executor.
	 */
	public static void init(Context context) {
		sServer = System.getProperty("rentavik.server");
		sExecutor = Executors.newSingleThreadExecutor();
	}

	/**
	 * Stops the background executor.
	 */
	public static void shutdown(Context context) {
		sExecutor.shutdown();
	}

	public static String getServer() {
		return sServer;
	}

	public static ExecutorService getExecutor() {
		return sExecutor;
	}
}
