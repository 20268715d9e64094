/*
 * Stand-in for the ad service (not rebuilt): it shows no ad and leaves the ad slot empty.
 */
package com.mivorio.dev438479.app400734;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdLoader {

	private AdLoader() { }

	public static void loadAd(Activity activity, LinearLayout slot) {
		loadAd(activity, slot, AdConfig.AdPlacement.CONTENT);
	}

	public static void loadAd(Activity activity, LinearLayout slot, AdConfig.AdPlacement placement) {
		if (slot != null) {
			slot.removeAllViews();
		}
	}
}
