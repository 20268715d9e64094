/*
 * Exercises the app's content providers through the ContentResolver by URI, its Glide
 * configuration and the Parcel round trip of AudioItem. The asset provider is checked for a
 * readable asset and for a missing one, and the file provider is checked with a copy written to
 * the files directory.
 */
package com.mivorio.dev438479.app400734;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The app's providers (as the share intents name them), its Glide module and AudioItem's parcel. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

	/**
	 * This is the base URI for the asset provider, and an asset path relative to the assets root
	 * is appended to it.
	 */
	static final String ASSETS = "content://com.mivorio.dev438479.app400734.provider.FileAssetProvider/";
	static final String PHOTO = "Gallery47969/gallery_400734_438479_47969/photo_01.jpg";

	final Application app = RuntimeEnvironment.getApplication();
	final ContentResolver resolver = app.getContentResolver();

	@Test
	public void assetProviderAnswersQueryAndServesTheAssetBytes() throws Exception {
		Uri uri = Uri.parse(ASSETS + PHOTO);
		byte[] photo = HomeScreenTest.bytes(app.getAssets().open(PHOTO));
		// The query returns one row describing the asset.
		try (Cursor c = resolver.query(uri, null, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("photo_01.jpg", c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
			assertEquals(photo.length, c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE)));
			assertEquals("image/jpeg", c.getString(c.getColumnIndexOrThrow("mime_type")));
			// The DATA column holds only the file name, not a full path.
			assertEquals("photo_01.jpg", c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
		}
		assertEquals("image/jpeg", resolver.getType(uri));
		// Plain and typed opens must both serve the asset's exact bytes.
		assertArrayEquals(photo, HomeScreenTest.bytes(resolver.openAssetFileDescriptor(uri, "r").createInputStream()));
		assertArrayEquals(photo, HomeScreenTest.bytes(resolver.openTypedAssetFileDescriptor(uri, "image/*", null).createInputStream()));
	}

	@Test
	public void missingAssetHasNoSizeColumnAndFailsToOpenWithTheAppsMessage() throws Exception {
		Uri uri = Uri.parse(ASSETS + "Gallery47969/gallery_400734_438479_47969/missing.jpg");
		try (Cursor c = resolver.query(uri, null, null, null, null)) {
			// For a missing asset the SIZE column is dropped and the other three columns keep this
			// order.
			assertEquals(Arrays.asList(OpenableColumns.DISPLAY_NAME, "mime_type", MediaStore.MediaColumns.DATA),
					Arrays.asList(c.getColumnNames()));
			assertTrue(c.moveToFirst());
			assertEquals("missing.jpg", c.getString(0));
			assertEquals("image/jpeg", c.getString(1));
		}
		// The expected message formats the requested URI into the app's unable_to_open_file
		// string.
		String message = app.getString(R.string.unable_to_open_file, uri);
		try {
			resolver.openAssetFileDescriptor(uri, "r");
			fail();
		} catch (FileNotFoundException e) {
			assertEquals(message, e.getMessage());
		}
		try {
			resolver.openTypedAssetFileDescriptor(uri, "image/*", null);
			fail();
		} catch (FileNotFoundException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void fileProviderServesACopyInTheFilesDir() throws Exception {
		File copy = new File(app.getFilesDir(), "123.jpg");
		byte[] photo = HomeScreenTest.bytes(app.getAssets().open(PHOTO));
		try (FileOutputStream out = new FileOutputStream(copy)) {
			out.write(photo);
		}
		// The authority is the package name plus ".provider", and the copy lies under the files
		// directory.
		Uri uri = FileProviderWrapper.getUriForFile(app, app.getPackageName() + ".provider", copy);
		assertEquals(app.getPackageName() + ".provider", uri.getAuthority());
		assertArrayEquals(photo, HomeScreenTest.bytes(resolver.openInputStream(uri)));
	}

	@Test
	public void glideBuiltForTheAppPrefersArgb8888() {
		// Reads Glide's private decodeFormat field from the instance built for the app.
		assertEquals(DecodeFormat.PREFER_ARGB_8888, ReflectionHelpers.getField(Glide.get(app), "decodeFormat"));
	}

	@Test
	public void audioItemsRoundTripThroughAParcel() {
		Parcel parcel = Parcel.obtain();
		// Builds an item from an empty parcel, then writes two items followed by 7. Reading 7 back
		// afterwards shows that the array read consumed exactly what was written.
		AudioItem item = AudioItem.CREATOR.createFromParcel(parcel);
		parcel.writeTypedArray(new AudioItem[] { item, item }, 0);
		parcel.writeInt(7);
		parcel.setDataPosition(0);
		AudioItem[] read = parcel.createTypedArray(AudioItem.CREATOR);
		assertEquals(2, read.length);
		assertTrue(read[0] != null && read[1] != null);
		assertEquals(7, parcel.readInt());
		parcel.recycle();
	}
}
