package com.mivorio.dev438479.app400734;

import android.app.Activity;

/**
 * Finds a screen's content id: the number that ends its class name (Gallery47969 gives 47969).
 */
public final class ContentIdResolver {

	private ContentIdResolver() { }

	/** Returns the content id, or -1 when the class name does not end in digits. */
	public static int resolve(Activity activity) {
		String name = activity.getClass().getSimpleName();
		int start = name.length();
		while (start > 0 && Character.isDigit(name.charAt(start - 1))) {
			start--;
		}
		return start < name.length() ? Integer.parseInt(name.substring(start)) : -1;
	}
}
