/*
 * Hosts the Unity player and lays two Rentavik ad views over it: a banner at the bottom center
 * inside a full-screen horizontal layout, and a full-screen interstitial added on top. The public
 * Show and Hide methods run on the UI thread; they drive the view's ad calls, then send a code to
 * the handler, which sets the view's visibility. The lifecycle callbacks forward show and hide to
 * both views, and the interstitial is precached again on each resume. onCreate must run before
 * anything else, because it builds the views that every other method uses.
 */
package com.velteno.tinytroopersfree.android.aja;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rentavik.lib.RentavikSdk;
import com.rentavik.lib.ui.RentavikView;
import com.kuaiyouxi.gamepad.sdk.shell.assist.SDKAssist;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class RentavikActivity extends UnityPlayerActivity {
	// Ad views
	private RentavikView mBanner, mInterstitial;
	/**
	 * Set in onCreate and left as is afterwards, so it is null until the first onCreate and then
	 * holds the most recently created activity.
	 */
	private static RentavikActivity m_instance;

	public static RentavikActivity instance()
	{
		return m_instance;
	}
	
	// Toggles ad view visibility: 0/1 hide/show banner, 2/3 hide/show interstitial
	private Handler handler = new Handler() {

        // The no-argument Handler binds to the looper of the thread that builds the activity, the
        // main thread, so visibility changes always run on the UI thread.
        @Override
        public void handleMessage(Message msg) {
            // Any code other than 0 to 3 falls to default and is ignored.
            switch (msg.what) {
                case 0:
                	mBanner.setVisibility(View.GONE);
                	break;
                case 1:
                	mBanner.setVisibility(View.VISIBLE);
                	break;
                case 2:
                	mInterstitial.setVisibility(View.GONE);
                	break;
                case 3:
                	mInterstitial.setVisibility(View.VISIBLE);
                	break;
                default:
                        break;
            }
        }
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_instance = this;
		
		// Initialize KYSDK
    	SDKAssist.onCreate(this);
		
		// Initialize Rentavik
		RentavikSdk.init(this);
		
		// Set up Rentavik banner and interstitial views
		SetupView();
	}
	
	private void SetupView() {
		// Layout
		LinearLayout adCodeLayout = new LinearLayout(this);
		adCodeLayout.setOrientation(LinearLayout.HORIZONTAL);
		adCodeLayout.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		
		// Configure the Rentavik Banner
		mBanner = new RentavikView(this);
		mInterstitial = new RentavikView(this);
		// With WRAP_CONTENT the banner takes only its own size, so the layout's bottom center
		// gravity decides where it sits.
		adCodeLayout.addView(mBanner,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addContentView(adCodeLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Added after the banner layout, so the full-screen interstitial is drawn above it.
		addContentView(mInterstitial, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        mBanner.setPublisherId("YOUR_PUBLISHER_ID");
        mBanner.setZoneId("YOUR_BANNER_ZONE_ID");
        mBanner.setRentavikViewId("bannerRentavikView");
        mBanner.setDefaultSessionLife(15);
        
        mInterstitial.setPublisherId("YOUR_PUBLISHER_ID");
        mInterstitial.setZoneId("YOUR_INTERSTITIAL_ZONE_ID");
        mInterstitial.setRentavikViewId("interstitialRentavikView");
        // Precaching here lets the first ShowInterstitialAds call display an ad that is already
        // loaded.
        mInterstitial.precacheAd();
	}

	@Override
	public void onDestroy(){
		// Call Rentavik destroys to shutdown
		mBanner.destroy();
		mInterstitial.destroy();
		// Destroy SDK
		RentavikSdk.shutdown(this);

		super.onDestroy();
	}
	
	public void ShowBannerAds()
	{
		// RentavikView calls are posted to the UI thread, so these methods can be called from any
		// thread.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			public void run()
			{
				mBanner.sendRequestForAd();
				// The visibility change is queued on the handler and runs after this runnable has
				// finished.
				handler.sendEmptyMessage(1);
				mBanner.onShowActivity();
			}
		});
		
	}
	public void HideBannerAds()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			public void run()
			{
				mBanner.onHideActivity();
				handler.sendEmptyMessage(0);
			}
		});	
	}
	
	public void ShowInterstitialAds()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			public void run()
			{
				mInterstitial.sendRequestForAd();
				handler.sendEmptyMessage(3);
				mInterstitial.onShowActivity();
			}
		});
		
	}
	public void HideInterstitialAds()
	{
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			public void run()
			{
				mInterstitial.onHideActivity();
				handler.sendEmptyMessage(2);
			}
		});	
	}
	
	@Override
	public void onResume() {
		
		// onResume already runs on the UI thread, so runOnUiThread runs this block at once, before
		// super.onResume.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			public void run()
			{
				mBanner.onShowActivity();
				mInterstitial.onShowActivity();
				mInterstitial.precacheAd();
			}
		});
		super.onResume();
    	SDKAssist.onResume(this);
		
	}

	@Override
	public void onPause() {
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			public void run()
			{
				mBanner.onHideActivity();
				mInterstitial.onHideActivity();
			}
		});
		
		super.onPause();
		
    	SDKAssist.onPause(this);
	}
	
	@Override  
    protected void onStop() {  
        super.onStop();  
        SDKAssist.onStop(this);  
    }  
}
