package com.mivorio.dev438479.app400734;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens screens on behalf of the index screens.
 */
public final class Navigator {

	private Navigator() { }

	public static void startActivity(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}
}
