/*
 * Configures Glide so that its builder prefers decoding images in the ARGB_8888 format.
 */
package com.mivorio.dev438479.app400734;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {

	@Override
	public void a(GlideBuilder builder) {
	  builder.decodeFormat = DecodeFormat.PREFER_ARGB_8888;
	}
}
