/*
 * Shows a gallery's photos, stored as package assets listed in a string array, in a swipeable
 * pager, and lets the user toggle captions, share the current photo or set it as wallpaper. The
 * inner adapter builds each page's fragment from parallel file, title and caption arrays and keeps
 * weak references to the fragments it creates, so a caption toggle can reach pages already on
 * screen. Setting a wallpaper first passes a storage-permission check; once permission is granted,
 * the asset is either streamed straight into WallpaperManager or copied into the public Pictures
 * folder, registered with the media store and offered through a "set as" chooser. Sharing copies
 * the asset into app-private storage and hands it out through a file provider URI. A receiver
 * registered in onCreate and removed in onDestroy shows a success toast after a direct wallpaper
 * set.
 */
package com.mivorio.dev438479.app400734;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery47984_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Request code used by the rationale dialog's listener; checkStoragePermission sets it to 2
	 * each time it runs, matching the case handled in onRequestPermissionsResult.
	 */
	private int permissionRequestCode;

	/**
	 * Static, so one checker is shared by every instance of this activity; only isParentReachable
	 * consults it.
	 */
	private static ActivityChecker activityChecker = new ActivityChecker();
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	int selectedIndex = -1;
	/**
	 * When true, onCreate moves the pager to the page given by the launching intent's
	 * "index_position" extra.
	 */
	private boolean useIntentIndex = true;
	/**
	 * Computed once per instance at construction; gates the wallpaper menu entries and every
	 * wallpaper path below.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/**
	 * Set just before a direct WallpaperManager write and cleared by the receiver's toast or on
	 * failure, so wallpaper changes not started here produce no toast.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Starts from captionsEnabled and is overwritten in onCreate from saved state; this is the
	 * live flag handed to every new page fragment.
	 */
	private boolean captionState = captionsEnabled;
	/**
	 * Obtained in onCreate and passed to every fragment the adapter creates.
	 */
	private BitmapCache bitmapCache = null;

	private Uri copyToPictures(int index, boolean isWallpaper) {

		String path = getPhotoAssetPath(index);
		Uri resultUri;

		if (path != "") {
			Uri uri = Uri.parse(path);
			if (uri != null) {
				String fileName = uri.getLastPathSegment();
				// The extension includes the dot and is taken from the last dot of the final path
				// segment.
				String extension = fileName.substring(fileName.lastIndexOf("."));
				if (isWallpaper) {
					if (fileName != null && !"".equals(fileName)) {
						extension = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					} else {
						fileName = "wallpaper";
						extension = ".jpg";
					}
				} else {
					if (fileName == null || "".equals(fileName)) {
						fileName = "image";
						extension = ".jpg";
					}
				}

				File saveDirectory;
				// Froyo and later ask the platform for the public Pictures directory; older
				// releases build the equivalent path by hand under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					saveDirectory = new File(Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES), File.separator + "Pastel Mobile Wallpapers");
				} else {
					saveDirectory = new File(Environment.getExternalStorageDirectory() + File.separator +
							"Pictures" + File.separator + "Pastel Mobile Wallpapers");
				}
				// The result of mkdirs is not checked; if the folder cannot be made, opening the
				// output file throws an IOException, which the catch below handles.
				if (!saveDirectory.exists()) {
					saveDirectory.mkdirs();
				}

				String saveFileUrl = null;
				String savePath = saveDirectory.getAbsolutePath();
				if (savePath != null) {
					saveFileUrl = uniqueFileUrl(savePath, fileName, extension);
				}

				File saveFile = null;
				if (saveFileUrl != null) {
					resultUri = Uri.parse(saveFileUrl);
					if (resultUri != null) {
						saveFile = new File(resultUri.getPath());
					}
				} else {
					resultUri = null;
				}

				if (saveFile != null) {
					try {
						// openFd works only for assets stored uncompressed in the package. An
						// IOException here is logged, the partial file deleted and the failure
						// toast shown; the Uri is still returned for a file that does not exist.
						AssetFileDescriptor afd = getResources().getAssets().openFd(path);
						copyAssetToFile(afd, saveFile);
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri));
					} catch (IOException e) {
						e.printStackTrace();
						saveFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}

			} else {
				resultUri = null;
			}
		} else {
			resultUri = null;
		}

		return resultUri;
	}

	private static String uniqueFileUrl(String directory, String fileName, String fileExtension) {
		int num = 0;
		String newFileName = fileName + fileExtension;
		File testFile = new File(directory, newFileName);
		while (testFile.exists()) {
			num++;
			newFileName = fileName + String.valueOf(num) + fileExtension;
			testFile = new File(directory, newFileName);
		}
		return "file://" + directory + File.separator + newFileName;
	}

	/**
	 * Gatekeeper for the wallpaper action. If write-storage permission is already held, the
	 * current page is set at once. Otherwise the permission is requested, with a rationale dialog
	 * first when the platform asks for one. A later grant continues in onRequestPermissionsResult
	 * under code 2, and a refusal or Cancel ends the action.
	 */
	private void checkStoragePermission() {
		permissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String rationale = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel shares this listener, so only the OK button goes on to the
						// permission request; Cancel just dismisses the dialog.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							ActivityCompat.requestPermissions(Gallery47984_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									permissionRequestCode);
						}
					}
				};

				(new android.support.v7.app.AlertDialog.Builder(this))
						.setMessage(rationale)
						.setPositiveButton(android.R.string.ok, listener)
						.setNegativeButton(android.R.string.cancel, listener)
						.create().show();
			} else {
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			}
		} else {
			setWallpaper(pager.getCurrentItem());
		}
	}

	/**
	 * Receives ACTION_WALLPAPER_CHANGED. It toasts only while a direct set from this activity is
	 * pending, then clears the flag so one change gives one toast.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver {
		@Override public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * Applies a caption visibility to the fragment at position and ignores out-of-range positions
	 * such as position + 1 on the last page. instantiateItem returns the page's existing fragment
	 * when there is one, or else creates it, and it also records the fragment in fragmentRefs.
	 */
	private void updateFragmentState(int position, boolean captionState, boolean force) {
		if (position >= 0 && position < pagerAdapter.getCount()) {
			PhotoViewerFragment frag = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
			if (frag != null) {
				frag.setCaptionsVisible(captionState, force);
			}
		}
	}

	/**
	 * Streams the descriptor's bytes into file in 8 KB chunks until read returns -1. Both streams
	 * are closed in finally, and any IOException from copying or closing is printed and rethrown
	 * to the caller.
	 */
	private static void copyAssetToFile(AssetFileDescriptor afd, File file) throws IOException {
		InputStream is = null;
		OutputStream os = null;
		try {
			byte[] buffer = new byte[8192];
			is = new BufferedInputStream(afd.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(file));

			int n;
			while ((n = is.read(buffer)) != -1) {
				os.write(buffer, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Builds an ACTION_SEND intent for the photo at index. It returns null when sharing is off,
	 * when the index has no asset, or when any copy or URI step throws. The asset is copied into
	 * app-private files as <current millis><extension>, e.g. <millis>.png, and exposed through the
	 * file provider whose authority is the package name plus ".provider". The read-grant flag lets
	 * the receiving app open that content URI.
	 */
	private Intent createShareIntent(int index) {
		if (shareEnabled) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");

			String path = getPhotoAssetPath(index);
			if (path != "") {
				String extension = path.substring(path.lastIndexOf("."));
				String fileName = Long.toString(System.currentTimeMillis()) + extension;
				File imageFile = new File(getFilesDir(), fileName);
				try {
					try (InputStream input = getAssets().open(path);
							FileOutputStream out = new FileOutputStream(imageFile)) {
						byte[] buffer = new byte[1024];
						int count;
						// Copies in 1 KB blocks; a read returning 0 or -1 ends the loop.
						while ((count = input.read(buffer, 0, buffer.length)) > 0) {
							out.write(buffer, 0, count);
						}
					}

					Uri imageUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", imageFile);
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
					return shareIntent;
				} catch (Exception e) {
					// Falls through and returns null
				}
			}
		}
		return null;
	}

	/**
	 * Wraps the share intent in a chooser. A null result passes through unchanged, so callers must
	 * check it before calling startActivity.
	 */
	private Intent createShareChooser(int index) {
		Intent chooser = null;
		if (shareEnabled) {
			Intent shareIntent = createShareIntent(index);
			if (shareIntent != null) {
				chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}
		return chooser;
	}

	@Override
	public final void onPageScrollStateChanged(int state) {}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Refresh the caption state of the current page and the next one.
		updateFragmentState(position, captionState, false);
		updateFragmentState(position + 1, captionState, false);
	}

	@Override
	public final void onPageSelected(int position) {
		pager.activeView = null;
		updateFragmentState(position, captionState, false);
	}

	/**
	 * Maps an index to its path under the gallery's asset folder. An out-of-range index or an
	 * empty array entry gives the empty string, which callers test for before opening the asset.
	 */
	private String getPhotoAssetPath(int index) {
		String[] photos = getResources().getStringArray(R.array.Gallery47984_photo_files);
		if (index >= 0 && index < photos.length && !"".equals(photos[index])) {
			return "Gallery47984/gallery_400734_438479_47984/" + photos[index];
		} else {
			return "";
		}
	}

	/**
	 * Sets the photo at index as the wallpaper by one of two routes. The chooser route is used on
	 * Gingerbread and later, or when WallpaperHelper reports support; otherwise the asset is
	 * streamed straight into WallpaperManager. The chooser route copies the asset to public
	 * Pictures, finds or inserts its media-store row and launches ACTION_ATTACH_DATA. If no
	 * activity can handle that intent, WallpaperHelper's fallback is shown when one exists;
	 * otherwise the direct stream route is used.
	 */
	private void setWallpaper(int index) {

		if (wallpaperEnabled) {
			boolean useSetAsChooser = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsSetAsChooser();
			if (!useSetAsChooser) {
				String path = getPhotoAssetPath(index);
				if (path != "") {
					try {
						// Set before the write so the wallpaper-changed broadcast that follows
						// finds it true and shows the success toast; it is reset on failure so
						// that later changes do not toast.
						wallpaperPending = true;
						try (InputStream asset = getResources().getAssets().open(path)) {
							WallpaperManager.getInstance(this)
									.setStream(asset);
						}
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
								.show();
					}
				}
			} else if (wallpaperEnabled) {

				// copy the image to a public location so that the
				// "set as" chooser can access it through the media store

				String path = getPhotoAssetPath(index);
				if (path != "") {
					Uri image = copyToPictures(index, wallpaperEnabled);
					File imageFile = new File(image.getPath());
					Uri uri = null;
					String imagePath = imageFile.getAbsolutePath();
					ContentResolver cr = getContentResolver();

					// Looks for a media-store row already recorded for this file path, for example
					// one added after the scanner broadcast in copyToPictures. A new row holding
					// only the DATA path is inserted only when no row exists and the file is on
					// disk.
					Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					        new String[] { MediaStore.Images.Media._ID },
					        MediaStore.Images.Media.DATA + "=? ",
					        new String[] { imagePath }, null);

					if (cursor != null && cursor.moveToFirst()) {
						int id = cursor.getInt(cursor
						        .getColumnIndex(MediaStore.MediaColumns._ID));
						// The content URI is the images collection URI with the row id appended.
						uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
					} else if (imageFile.exists()) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, imagePath);

						uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					if (cursor != null) {
						cursor.close();
					}

					if (uri != null) {
						// ACTION_ATTACH_DATA with an image type lets the user pick a "set as"
						// target; the read and write grants let that target open the content URI.
						Intent chooserIntent = new Intent(Intent.ACTION_ATTACH_DATA);
						chooserIntent.setDataAndType(uri, "image/*");
						chooserIntent.putExtra("mimeType", "image/*");
						chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
						        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

						chooserIntent = Intent.createChooser(chooserIntent,
						        getString(R.string.set_as_chooser_title));
						chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						getActivityTitleForAnalytics();

						try {
							startActivity(chooserIntent);
						} catch (ActivityNotFoundException ex) {
							// wallpaperSet only records that the helper's fallback took over; when
							// it stays false, the asset is streamed to WallpaperManager directly,
							// as on the non-chooser route.
							boolean wallpaperSet = false;
							if (WallpaperHelper.hasFallback()) {
								WallpaperHelper.showFallback(this);
								wallpaperSet = true;
							}
							if (!wallpaperSet) {
								try {
									if (path != "") {
										try {
											wallpaperPending = true;
											try (InputStream asset = getResources().getAssets().open(path)) {
												WallpaperManager.getInstance(this).setStream(asset);
											}
											getActivityTitleForAnalytics();
										} catch (IOException e) {
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper,
													Toast.LENGTH_LONG).show();
										}
									}
								} catch (NullPointerException e) {
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery47984_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	/**
	 * Swaps the base class's unpinned detail styles for their pinned counterparts and keeps the
	 * with-image or no-image choice; any other style passes through unchanged.
	 */
	@Override
	protected int getDetailOverridesResId() {
		int result = super.getDetailOverridesResId();
		if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			result = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
			result = R.style.DetailOverrides_PinnedNoImage;
		}
		return result;
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	/**
	 * Builds one PhotoViewerFragment per entry of the photo files array and tracks the created
	 * fragments by position in weak references. The activity reads fragmentRefs to push caption
	 * changes to pages that are still alive, and the weak references keep the map from holding
	 * destroyed fragments in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Resources res = getResources();
			if (res != null) {
				String[] photos = res.getStringArray(R.array.Gallery47984_photo_files);
				String[] titles = res.getStringArray(R.array.Gallery47984_photo_titles);
				String[] captions = res.getStringArray(R.array.Gallery47984_photo_captions);

				// Assumes titles and captions have at least as many entries as photos, because
				// getCount looks only at the photos array.
				if (photos != null && titles != null && captions != null) {
					return PhotoViewerFragment.newInstance("Gallery47984/gallery_400734_438479_47984/" + photos[position], titles[position],
							captions[position], captionState, bitmapCache);
				} else {
					return null;
				}
			} else {
				return null;
			}
		}

		@Override
		public int getCount() {
			// The page count comes from the photos array, which is read again on each call.
			return getResources().getStringArray(R.array.Gallery47984_photo_files).length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object obj = super.instantiateItem(container, position);
			if (obj != null) {
				PhotoViewerFragment frag = (PhotoViewerFragment)obj;
				// Any earlier reference for this position is cleared before it is replaced.
				WeakReference<Fragment> ref = fragmentRefs.get(position);
				if (ref != null) {
					ref.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(frag));
			}
			return obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// Clearing instead of removing leaves a map entry whose get() returns null, which the
			// caption loop in onOptionsItemSelected skips.
			WeakReference<Fragment> ref = fragmentRefs.get(position);
			if (ref != null) {
				ref.clear();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int currentItem = pager.getCurrentItem();
		if (currentItem != -1) {
			// Group ids match those given in onCreateContextMenu: 1 is wallpaper and 3 is share.
			// Group 2 is accepted but does nothing, and every handled group returns true.
			switch (item.getGroupId()) {
			case 1:
				// set as wallpaper
				if (wallpaperEnabled) {
					checkStoragePermission();
				}
				break;

			case 2:
				break;

			case 3:
				if (shareEnabled) {
					Intent shareIntent = createShareChooser(currentItem);
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery47984_activity_title);

		// Saved state takes priority. A bundle without the key shows captions (the default is
		// true), while a fresh start uses captionsEnabled.
		captionState = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;
		bitmapCache = BitmapCache.getInstance(this);

		IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy, so the receiver listens for the whole
		// life of the activity, including while it is stopped.
		registerReceiver(wallpaperReceiver, wallpaperChangedFilter);

		// Instantiate a ViewPager and a PagerAdapter.
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.pager);
		// A 16 dp gap between pages, converted to pixels for this screen's density.
		pager.setPageMargin( (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()) );

		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		if (useIntentIndex) {
			Bundle extras = getIntent().getExtras();
			// If the bundle or the extra is missing, the pager stays on page 0; otherwise it jumps
			// to the given page without animation.
			int index = extras != null ? extras.getInt("index_position", -1) : -1;
			if (index != -1) {
				pager.setCurrentItem(index, false);
			}
		}

		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			// The first argument is the group id that onContextItemSelected switches on.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		
		// Delete menu items based on settings (restricts features).
		if (menu != null) {
			if (!captionsEnabled) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		
		// Build and add the share action dynamically.
		if (shareEnabled) {
			
			// Added with R.id.share so onOptionsItemSelected handles it like an inflated item.
			MenuItem share = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (share != null) {
				share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (share != null) {
					share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					share.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Flips captions and forces the change on the current page, then applies it without
			// forcing to every other page whose fragment can still be reached. Pages created later
			// take captionState from getItem.
			case R.id.captions: {
				captionState = !captionState;
				int position = pager.getCurrentItem();
				
				updateFragmentState(position, captionState, true);
				
				for (int i=0; i<pagerAdapter.getCount(); i++) {
					PhotoViewerFragment frag = null;
					WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
					if (ref != null) {
						frag = (PhotoViewerFragment)ref.get();
					}
					if (i != position && frag != null) {
						frag.setCaptionsVisible(captionState, false);
					}
				}
				
				return true;
			}

			case R.id.share: {
				Intent shareIntent = createShareChooser(pager.getCurrentItem());
				if (shareIntent != null) {
					startActivity(shareIntent);
				}
				return true;
			}

			case R.id.set_as_wallpaper: {
				// Goes through the same permission check as the context menu; this item exists
				// only when wallpaperEnabled, because onCreateOptionsMenu removes it otherwise.
				checkStoragePermission();
				return true;
			}
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode) {
			// Code 2 is the storage request from checkStoragePermission; only a grant goes on to
			// set the current page as the wallpaper.
			case 2: {
				// If request is cancelled, the result array will be empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setWallpaper(pager.getCurrentItem());
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		if (state != null) {
			// Runs after onCreate, which has already read the same key; both fall back to showing
			// captions when the key is absent.
			captionState = state.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(state);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// This key is read back in both onCreate and onRestoreInstanceState.
			outState.putBoolean("CaptionState", captionState);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		boolean isReachable = false;
		if (activityChecker.isReachable(this, "material")) {
			isReachable = true;
		}
		return isReachable;
	}

	@Override
	public String[] getParentClassNamesArray() {
		// Parent activity class names come from a string array resource, not from code.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}
}
