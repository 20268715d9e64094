package com.mivorio.dev438479.app400734;

import android.app.Application;

/**
 * The application object; getInstance gives code without a Context (such as FileAssetProvider's
 * error messages) access to the app's resources.
 */
public class MivorioApplication extends Application {

	private static MivorioApplication instance;

	public static MivorioApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
