// Stand-in for the Medialets SDK's AdManagerService: a bound service whose sync acquires a wake lock and
// reports to the AdManager's sync listener.
package com.medialets.advertising;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

public class AdManagerService extends Service {
	private ThriftSource f;
	private String mApplicationId;

	public class AdBinder extends Binder {
		public AdManagerService getService() {
			return AdManagerService.this;
		}
	}

	@Override
	public void onCreate() {
		PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
		f = new ThriftSource(powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "medialets:sync"));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new AdBinder();
	}

	private void setApplicationId(String applicationId) {
		mApplicationId = applicationId;
	}

	private void runCleanSync() {
		f.b.acquire();
		AdManager.SyncListener listener = AdManager.getInstance().mSyncListener;
		listener.onSyncStarted();
		if (null == mApplicationId) {
			listener.onSyncFailed(0);
		} else {
			listener.onSyncComplete();
		}
	}
}
