/*
 * An empty Parcelable: it writes nothing, and reading always yields a fresh instance, created only
 * through CREATOR because the constructor is private.
 */
package com.mivorio.dev438479.app400734;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioItem implements Parcelable {

	private AudioItem() { }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) { }

	public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {

		@Override
		public AudioItem createFromParcel(Parcel source) {
			return new AudioItem();
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}

	};
}
