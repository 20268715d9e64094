package com.mivorio.dev438479.app400734;

import android.app.Activity;
import android.content.Intent;

/**
 * Wallpaper routes beside the direct set: the "set as" chooser and the platform's wallpaper
 * picker as a fallback.
 */
public final class WallpaperHelper {

	private WallpaperHelper() { }

	/** True when an activity takes images through ACTION_ATTACH_DATA. */
	public static boolean supportsSetAsChooser() {
		Intent intent = new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*");
		return intent.resolveActivity(MivorioApplication.getInstance().getPackageManager()) != null;
	}

	/** True when the platform's wallpaper picker can be opened. */
	public static boolean hasFallback() {
		return pickerIntent().resolveActivity(MivorioApplication.getInstance().getPackageManager()) != null;
	}

	public static void showFallback(Activity activity) {
		activity.startActivity(pickerIntent());
	}

	private static Intent pickerIntent() {
		return new Intent(Intent.ACTION_SET_WALLPAPER);
	}
}
