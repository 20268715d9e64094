package com.mivorio.dev438479.app400734;

/**
 * The app's styleable attribute arrays, under the names the custom views read.
 */
public final class AttrResources {

	private AttrResources() { }

	public static final class StyleableAttrs {

		private StyleableAttrs() { }

		public static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;
	}
}
