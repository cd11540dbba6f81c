// Stand-in for the Medialets SDK's AdManager: it holds the sync listener that AdManagerService reports to.
package com.medialets.advertising;

import android.app.Activity;

public class AdManager {
	private static final AdManager INSTANCE = new AdManager();
	SyncListener mSyncListener;

	public interface SyncListener {
		void onSyncStarted();

		void onSyncFailed(int errorCode);

		void onSyncComplete();
	}

	public static AdManager getInstance() {
		return INSTANCE;
	}

	public void setCurrentActivity(Activity activity) {
	}

	public void start(Activity activity) {
	}

	public void resume(Activity activity) {
	}

	public void stop(Activity activity) {
	}

	public void setSyncListener(SyncListener listener) {
		mSyncListener = listener;
	}
}
