// Stand-in for the gamepad SDK's lifecycle hooks: they do nothing.
package com.kuaiyouxi.gamepad.sdk.shell.assist;

import android.app.Activity;

public final class SDKAssist {
	public static void onCreate(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}
}
