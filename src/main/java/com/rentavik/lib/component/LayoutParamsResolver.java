package com.rentavik.lib.component;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Turns an ad's size in dp into layout params in pixels for this screen.
 */
public class LayoutParamsResolver {
	private final float mDensity;

	LayoutParamsResolver(Context context) {
		mDensity = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Returns layout params of the given size.
	 * 
	 * @param widthDp Width in dp.
	 * @param heightDp Height in dp.
	 */
	public ViewGroup.LayoutParams resolve(int widthDp, int heightDp) {
		return new ViewGroup.LayoutParams(Math.round(widthDp * mDensity), Math.round(heightDp * mDensity));
	}
}
