package com.mivorio.dev438479.app400734;

import android.app.WallpaperManager;

/**
 * What the device allows the app to do.
 */
public final class DeviceCapabilities {

	private DeviceCapabilities() { }

	/** True when this device or user cannot have the app set a wallpaper. */
	public static boolean isWallpaperUnsupported() {
		WallpaperManager manager = WallpaperManager.getInstance(MivorioApplication.getInstance());
		return !manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed();
	}
}
