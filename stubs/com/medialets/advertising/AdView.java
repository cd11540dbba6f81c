// Stand-in for the Medialets SDK's AdView: a plain view with an ad listener.
package com.medialets.advertising;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	AdListener mAdListener;

	public interface AdListener {
		void onAdVisible(AdView ad);

		void onFinishedLoadingView(AdView ad);

		void onInterstitialDismissed(AdView ad);

		void onNoAdsAvailable(AdView ad);
	}

	AdView(Context context) {
		super(context);
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}
}
