// Stand-in for the Medialets SDK's ThriftSource: it holds the sync wake lock in field b.
package com.medialets.advertising;

import android.os.PowerManager;

public class ThriftSource {
	final PowerManager.WakeLock b;

	ThriftSource(PowerManager.WakeLock wakeLock) {
		b = wakeLock;
	}
}
