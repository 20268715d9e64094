/*
 * Content provider that serves files bundled in the app's assets, naming each asset by the URI
 * path without its leading slash. query answers with a one-row cursor of metadata, getType always
 * claims JPEG, and the two asset-open methods return a descriptor straight from the AssetManager
 * obtained in onCreate. Insert, update and delete change nothing, and openFile returns null.
 */
package com.mivorio.dev438479.app400734;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

	private AssetManager assetManager;

	public FileAssetProvider() { }

	/**
	 * Formats the localized message with the URI as its argument, for the FileNotFoundException
	 * thrown by both open methods.
	 */
	private static String getOpenErrorMessage(Uri uri) {
		return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		//
		// Hard-coded to be a jpeg file
		//
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		assetManager = getContext().getAssets();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Example: the path "/images/photo.jpg" becomes the asset name "images/photo.jpg".
		String fileName = uri.getPath().substring(1);
		long fileSize = 0;
		if (fileName != null) {
			try {
				// openFd throws IOException for a missing asset or one that cannot be opened as a
				// descriptor, such as a compressed one; fileSize then stays 0.
				AssetFileDescriptor afd = assetManager.openFd(fileName);
				if (afd != null) {
					fileSize = afd.getLength();
					try {
						afd.close();
					} catch (IOException e) { }
				}
			} catch (IOException e) { }
		}

		//
		// Include the size column only when the file size is known
		//
		String[] projectionTypes;
		// A size of 0 is treated as unknown, so the SIZE column is left out.
		if (fileSize == 0) {
			projectionTypes = new String[] {
					OpenableColumns.DISPLAY_NAME,
					"mime_type",
					MediaStore.MediaColumns.DATA
			};
		} else {
			projectionTypes = new String[] {
					OpenableColumns.DISPLAY_NAME,
					OpenableColumns.SIZE,
					"mime_type",
					MediaStore.MediaColumns.DATA
			};
		}

		final MatrixCursor cursor = new MatrixCursor(projectionTypes);

		Object[] row;
		// Each row must match its projection's column order; the DATA column gets the last path
		// segment, such as "photo.jpg", not a filesystem path.
		if (fileSize == 0) {
			row = new Object[] {
					uri.getLastPathSegment(),
					"image/jpeg",
					uri.getLastPathSegment()
			};
		} else {
			row = new Object[] {
					uri.getLastPathSegment(),
					fileSize,
					"image/jpeg",
					uri.getLastPathSegment()
			};
		}

		cursor.addRow(row);

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
	
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		//
		// Not supported; assets are opened through openAssetFile
		//
		return null;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		//
		// Strip the leading slash
		//
		String fileName = uri.getPath().substring(1);
		if (fileName == null) {
			throw new FileNotFoundException(getOpenErrorMessage(uri));
		}

		try {
			return assetManager.openFd(fileName);
		} catch (IOException e) {
			throw new FileNotFoundException(getOpenErrorMessage(uri));
		}
	}

	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
		//
		// Strip the leading slash
		//
		String fileName = uri.getPath().substring(1);
		if (fileName == null) {
			throw new FileNotFoundException(getOpenErrorMessage(uri));
		}

		try {
			return assetManager.openFd(fileName);
		} catch (IOException e) {
			throw new FileNotFoundException(getOpenErrorMessage(uri));
		}
	}

}
