package com.mivorio.dev438479.app400734;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Display sizes for ColumnGridLayoutManager.
 */
public final class DisplayUtils {

	private DisplayUtils() { }

	/** The display's shorter side in pixels: the width the columns were designed for. */
	public static int getBaseWidth(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return Math.min(metrics.widthPixels, metrics.heightPixels);
	}

	/** True when the display is now wider than its base width, as in landscape. */
	public static boolean shouldAdaptColumns(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels > getBaseWidth(context);
	}
}
