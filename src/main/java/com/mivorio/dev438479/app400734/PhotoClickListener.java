package com.mivorio.dev438479.app400734;

/**
 * Receives taps on a photo of an index screen.
 */
public interface PhotoClickListener {

	void openPhotoDetail(int index);
}
