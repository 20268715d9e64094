/*
 * Stand-in for the ad service's configuration (the ad service is not rebuilt): it only names the
 * placements the screens ask for.
 */
package com.mivorio.dev438479.app400734;

public final class AdConfig {

	private AdConfig() { }

	public enum AdPlacement {
		CONTENT
	}
}
