// Stand-in for the Medialets SDK's BannerAdView: prepare() shows it at once, dismiss() takes it away.
package com.medialets.advertising;

import android.content.Context;
import android.view.ViewGroup;

public class BannerAdView extends AdView {
	public BannerAdView(Context context) {
		super(context);
	}

	public void prepare() {
		mAdListener.onFinishedLoadingView(this);
		mAdListener.onAdVisible(this);
	}

	public void dismiss() {
		ViewGroup parent = (ViewGroup)getParent();
		if (null != parent) {
			parent.removeView(this);
		}
	}
}
