/*
 * Shows the gallery's bundled photo assets in a swipeable pager with captions that can be toggled,
 * and lets the user share the current photo or set it as wallpaper from the options or context
 * menu. The adapter builds one PhotoViewerFragment per entry of the photo file array and keeps
 * weak references by position, so a caption toggle can reach pages that are already built. Caption
 * visibility lives in captionsShown, which is saved under the "CaptionState" bundle key and pushed
 * to fragments when the toggle is chosen and from the pager listener callbacks. Setting a
 * wallpaper checks the write-storage permission first, then either streams the asset to
 * WallpaperManager or copies it into public storage, registers it with MediaStore and offers an
 * attach-data chooser. A receiver registered in onCreate and unregistered in onDestroy shows a
 * success toast only while wallpaperPending is set.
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
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

public class Gallery47981_Content extends MivorioActivity
		implements ViewPager.OnPageChangeListener {

	/**
	 * Builds pages on demand and tracks the live fragment for each position, so code outside the
	 * pager can change caption state on pages already created.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Weak references keep this map from holding destroyed fragments alive; an entry can
		 * outlive its fragment and then returns null from get().
		 */
		Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// Only the reference is cleared and the key stays, so the caption loop in
			// onOptionsItemSelected finds a null fragment for this position and skips it.
			WeakReference<Fragment> weakReference = fragmentCache.get(position);
			if (weakReference != null) weakReference.clear();
		}

        @Override
        public int getCount() {
            // The page count comes from the files array alone; getItem indexes the titles and
            // captions arrays by the same position, so those arrays must be at least as long.
            return getResources().getStringArray(R.array.Gallery47981_photo_files).length;
        }

        @Override
        public Fragment getItem(int position) {
        	Fragment result=null;
        	Resources res = getResources();
        	if(res!=null) {
	        	String files[]  = res.getStringArray(R.array.Gallery47981_photo_files);
	        	String titles[] = res.getStringArray(R.array.Gallery47981_photo_titles);
	        	String captions[] = res.getStringArray(R.array.Gallery47981_photo_captions);
	        	
	        	if(files!=null && titles!=null && captions!=null) {
	        		// The asset path is the fixed gallery folder plus the file name, e.g. "a.jpg"
	        		// becomes "Gallery47981/gallery_400734_438479_47981/a.jpg"; getPhotoAssetPath
	        		// builds the same prefix, so the two must stay in step.
	        		result = PhotoViewerFragment.newInstance("Gallery47981" + "/" + "gallery_400734_438479_47981" + "/" + files[position], titles[position], captions[position], captionsShown, bitmapCache);
	        	}
        	}
        	return result;
        }

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass returns the fragment already attached at this position, or calls
			// getItem to build one, so the cached reference always points at the fragment
			// currently in use.
			Object result = super.instantiateItem(container, position);
			if (result != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) result;
				WeakReference<Fragment> weakReference = fragmentCache.get(position);
				// The old reference is cleared before the new one replaces it, so nothing holding
				// the old WeakReference can still reach a fragment the pager has dropped.
				if (weakReference != null) weakReference.clear();
				fragmentCache.put(position, new WeakReference<>(fragment));
			}
			return result;
		}
    }

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    
    
	/**
	 * Static, so one checker is shared by every instance of this activity.
	 */
	static private MivorioActivity.ActivityChecker activityChecker = new MivorioActivity.ActivityChecker();
	@Override protected boolean isParentReachable() {
		return activityChecker.isReachable(this, "material");
	}

	@Override
	protected int getDetailOverridesResId() {
		// Unpinned detail styles are swapped for their pinned counterparts; any other style id is
		// returned unchanged.
		int overrides = super.getDetailOverridesResId();
		if (overrides == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			overrides = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (overrides == R.style.DetailOverrides_UnpinnedNoImage) {
			overrides = R.style.DetailOverrides_PinnedNoImage;
		}
		return overrides;
	}

	@Override protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override public void onBackPressed() {
		super.onBackPressed();
	}
	@Override protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery47981_activity_title);
	}
	@Override protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		
		if (savedInstanceState != null) {
			// A missing key defaults to shown; onCreate reads the same key, so both paths agree on
			// the restored value.
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		}
		
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if (outState != null) {
			// Saved so that a recreated activity gets the user's last toggle instead of
			// captionsDefault.
			outState.putBoolean("CaptionState", captionsShown);
		}
	}
	@Override protected void onStart() {
		super.onStart();
	}
	@Override protected void onStop() {
		super.onStop();
	}
	@Override protected void onPause() {
		super.onPause();
	}
	@Override protected void onResume() {
		super.onResume();
	}

	@Override public void onDestroy() {
		super.onDestroy();
		
		// Pairs with registerReceiver in onCreate; each created instance registers exactly once
		// and unregisters here.
		unregisterReceiver(this.wallpaperChangedReceiver);
	}

	@Override protected boolean isToolbarEnabled() {
		return true;
	}
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setToolbarTitle(R.string.Gallery47981_activity_title);

		final boolean restoring = savedInstanceState != null;
		// A fresh launch starts from captionsDefault, which is false, so captions start hidden; a
		// restored launch uses the saved toggle, or true if the key is absent.
		captionsShown = (restoring) ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;

		// Must be set before the adapter is attached below, because getItem passes bitmapCache
		// into every fragment it creates.
		this.bitmapCache = BitmapCache.getInstance(this);

		// setup the system broadcast receiver to pick up wallpaper completion
		final IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// The receiver sees every wallpaper change on the device, but it only reacts while
		// wallpaperPending is true.
		this.registerReceiver(wallpaperChangedReceiver, wallpaperFilter);
		
		this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		
		this.pager = this.findViewById(R.id.pager);
		// 16 dp is converted to pixels for the current screen, e.g. 32 px at a density of 2.0.
		this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, this.getResources().getDisplayMetrics()));
		this.pager.setAdapter(this.pagerAdapter);
		// Registers this activity as the pager's listener; its callbacks below reapply
		// captionsShown to the pages involved.
		this.pager.setOnPageChangeListener(this);

		int startPosition = -1;
		if (useIntentIndex) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// -1 marks a missing "index_position" extra, and in that case the pager stays on
				// its first page.
				startPosition = extras.getInt("index_position", -1);
			}
		}
		if (startPosition != -1) {
			this.pager.setCurrentItem(startPosition, false);
		}

		LinearLayout contentLayout = findViewById(R.id.contentAdLayout);
		// The content ad is requested here and again in onDelayedAdLoad.
		AdLoader.loadAd(this, contentLayout, AdConfig.AdPlacement.CONTENT);
	}
	@Override public void onRequestPermissionsResult(int requestCode,
														String permissions[], int[] grantResults) {
		switch (requestCode) {
			// Both permission request paths in setWallpaperWithPermission use code 2, so either
			// one ends up here.
			case STORAGE_FOR_WALLPAPER: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// The wallpaper comes from the page current when the result arrives, which can
					// differ from the page shown when the request was made.
					setAsWallpaper(this.pager.getCurrentItem());
				}
				return;
			}
			default: super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	@Override public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout contentLayout = findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentLayout, AdConfig.AdPlacement.CONTENT);
	}
	// implement the "named routine" to respond to each item in the options menu
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.set_as_wallpaper: {
				setWallpaperWithPermission();
				break;
			}
			case R.id.captions: {
				// toggle caption state
				this.captionsShown = !this.captionsShown;

				// update the visible fragment (this is done for immediate feedback)
				final int pagerPosition = this.pager.getCurrentItem();
				// Only the visible page animates; the loop below updates the others without
				// animation.
				updateFragment(pagerPosition, this.captionsShown, true);
				
				// update all other fragments already loaded with the new setting
				for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
					Fragment cached = null;
					WeakReference<Fragment> weakReference = this.pagerAdapter.fragmentCache.get(i);
					if (weakReference != null) cached = weakReference.get();
					PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
					if (i != pagerPosition && fragment != null) fragment.setCaptionsVisible(captionsShown, false);
				}
				
				break;
			}
			case R.id.share: {
				// Share always targets the page currently shown in the pager.
				Intent shareChooser = createShareChooser(this.pager.getCurrentItem());
				if (shareChooser != null) {
					startActivity(shareChooser);
				}
				break;
			}
			default: {
				result = super.onOptionsItemSelected(item);
				break;
			}
		}
		return result;
	}
	// create the options menu and remove captions if disabled
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			// captionsDefault is final false, so the captions item is always removed here.
			if (!captionsDefault) menu.removeItem(R.id.captions);
			if (!wallpaperEnabled) menu.removeItem(R.id.set_as_wallpaper);
		}
		if (shareEnabled) {
			// The share item is added in code rather than inflated, and its id matches the
			// R.id.share case in onOptionsItemSelected.
			MenuItem menuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (menuItem != null) {
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (menuItem!= null) {
					menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					menuItem.setIcon(com.mivorio.dev438479.app400734.R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	/** context menu support for the photo viewer pager **/
	@Override public void onCreateContextMenu(
			ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		
		final int ITEM_ID = 0;
		// Both items use item id 0, so onContextItemSelected tells them apart by group: 1 is
		// wallpaper and 3 is share.
		final int ORDER = 0;

		menu.setHeaderTitle(R.string.photo_context_menu_title);
		
		if (wallpaperEnabled) menu.add(1, ITEM_ID, ORDER, R.string.photo_context_menu_wallpaper);
		if (shareEnabled) menu.add(3, ITEM_ID, ORDER, R.string.photo_context_menu_share);
	}
	@Override public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		final int pagerPosition = this.pager.getCurrentItem();
		if (pagerPosition != -1) {
			// The switch is on group id because every item added in onCreateContextMenu has the
			// same item id.
			switch (item.getGroupId()) {
				case 1: {
					if (wallpaperEnabled) setWallpaperWithPermission();
					break;
				}
				case 2: {
					// No item is added with group 2, so this case does nothing.
					break;
				}
				case 3: {
					if (shareEnabled) {
						Intent shareChooser = createShareChooser(pagerPosition);
						// createShareChooser returns null when the asset copy fails, and in that
						// case nothing is started.
						if (shareChooser != null) {
							startActivity(shareChooser);
						}
					}
					break;
				}
				default: {
					result = super.onContextItemSelected(item);
					break;
				}
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	 //===============================================================================================
    // ViewPager Page Change Listener Interface
    //===============================================================================================
	@Override public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
		// Updates the given page and the next one without animation; for the last page, page + 1
		// equals the count and is rejected by updateFragment's range check.
		updateFragment(page, this.captionsShown, false);
		updateFragment(page + 1, this.captionsShown, false);
	}
	@Override public void onPageSelected(int page) {
		// the selected page
		this.pager.activeView = null;
		// After the pager's activeView is cleared, the given page gets the current caption state
		// without animation.
		updateFragment(page, this.captionsShown, false);
	} 
	@Override public void onPageScrollStateChanged(int state) { }

	//===============================================================================================
    // private methods
    //===============================================================================================
	private void updateFragment(int page, boolean captionsShown, boolean animate) {
		// Out-of-range pages are ignored. instantiateItem returns the existing fragment or builds
		// one, and it also refreshes the fragmentCache entry for that position.
		if (page >= 0 && page < pagerAdapter.getCount()) {
			final PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(this.pager, page);
			if (fragment != null) {
				fragment.setCaptionsVisible(captionsShown, animate);
			}
		}
	}

	/**
	 * The single source of caption state; fragments only receive copies through setCaptionsVisible
	 * or newInstance.
	 */
	private boolean captionsShown;
	private BitmapCache bitmapCache;

	private final static int STORAGE_FOR_WALLPAPER = 2;
	/**
	 * Read by the rationale dialog's positive button when it requests the permission;
	 * setWallpaperWithPermission resets it to STORAGE_FOR_WALLPAPER first.
	 */
	private int permissionRequestCode = STORAGE_FOR_WALLPAPER;

	private Uri copyAssetToGallery(int pagerPosition, boolean forWallpaper) {
		Uri result = null;

		String assetFilePath = getPhotoAssetPath(pagerPosition);
		if (assetFilePath != "") {
			Uri assetUri = Uri.parse(assetFilePath);
			if (assetUri != null) {

				String extension = ".jpg";
				String basename  = "image";
				{
					String lastSegment = assetUri.getLastPathSegment();
					// The extension keeps its leading dot, e.g. ".png" from "sunset.png".
					extension = lastSegment.substring(lastSegment.lastIndexOf("."));
					basename  = lastSegment;
				}

				if (forWallpaper) {
					if (basename == null || "".equals(basename)) {
						basename  = "wallpaper";
						extension = ".jpg";
					} else {
						extension = basename.substring(basename.lastIndexOf("."));
						basename  = "wallpaper";
					}
				} else if (basename == null || "".equals(basename)) {
					basename  = "image";
					extension = ".jpg";
				}

				File dir = null;
				// From API 8 the public Pictures directory is used; older versions build a
				// Pictures path under the external storage root. Both use the same fixed
				// subfolder.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Pastel Mobile Wallpapers");
				} else {
					final String EXTERNAL_STORAGE_DIR = "Pictures";
					dir = new File(Environment.getExternalStorageDirectory() + File.separator + EXTERNAL_STORAGE_DIR + File.separator + "Pastel Mobile Wallpapers");
				}
				if (!dir.exists()) dir.mkdirs();

				String directoryPath = null;
				if (dir != null) {
					directoryPath = dir.getAbsolutePath();
				}

				String outUri = null;
				if (directoryPath != null) {
					// A numbered name is chosen so that an earlier copy is never overwritten.
					outUri = uniqueFileUri(directoryPath, basename, extension);
				}

				File file = null;
				if (outUri != null) {
					result = Uri.parse(outUri);
					if (result != null) {
						file = new File(result.getPath());
					}
				}

				if (file != null) {
					try {
						// AssetManager.openFd only works for assets stored uncompressed; a
						// compressed asset throws here and ends in the catch, with no file
						// written.
						copyStream(getResources().getAssets().openFd(assetFilePath), file);
						// Tell the media scanner about the new file so that it is immediately available
						// to the user.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));

					} catch (IOException e) {
						e.printStackTrace();
						file.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}

			}
		}
		return result;
	}
	/**
	 * Tries basename+extension, then adds a rising counter until no file exists, e.g.
	 * "wallpaper.jpg", then "wallpaper1.jpg", then "wallpaper2.jpg". It only checks for existence
	 * and does not create the file.
	 */
	private static String uniqueFileUri(String directoryPath, String basename, String extension) {
		String result = null;

		String filename = basename + extension;
		File file = new File(directoryPath, filename);

		int sequence = 0;
		while (file.exists()) {
			filename = basename + (++sequence) + extension;
			file = new File(directoryPath, filename);
		}
		result = "file://" + directoryPath + File.separator + filename;

		return result;
	}
	/**
	 * Copies the asset in 8 KB chunks until read returns -1, closes both streams in finally, and
	 * rethrows any IOException to the caller.
	 */
	private static void copyStream(AssetFileDescriptor infd, File file) throws IOException {
		int count;
		InputStream in = null;
		OutputStream out = null;
		try {
			byte data[] = new byte[8192];

			in = new BufferedInputStream(infd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(file));
			while ((count = in.read(data)) != -1) {
				out.write(data, 0, count);
			}

		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				try {
					if (in != null) in.close();
				} finally {
					if (out != null) out.close();
				}

			} catch (IOException e) {				
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * With the permission already granted the wallpaper is set at once. Otherwise the request goes
	 * out either directly or from the rationale dialog's positive button, and the outcome arrives
	 * in onRequestPermissionsResult.
	 */
	private void setWallpaperWithPermission() {
		permissionRequestCode = STORAGE_FOR_WALLPAPER;
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
											Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
											Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				// Show an explanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.
				final String message = this.getString(R.string.file_save_permission_request);
				// One listener serves both dialog buttons; only the positive button requests the
				// permission, and the negative button just lets the dialog close.
				DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dlg, int i) {
						switch (i) {
							case DialogInterface.BUTTON_POSITIVE: {
								ActivityCompat.requestPermissions(Gallery47981_Content.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);

								break;
							}
							case DialogInterface.BUTTON_NEGATIVE: {
								break;
							}
						}
					}
				};
				android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this)
						.setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create();
				dialog.show();

			} else {

				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						STORAGE_FOR_WALLPAPER);

			}
		} else {
			setAsWallpaper(this.pager.getCurrentItem());
		}
	}
	// copy the photo asset to a temporary file and build the share intent for it
	private Intent createShareIntent(final int pagerPosition) {
		Intent result = null;
		if (shareEnabled) {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/*");
			String assetPath = getPhotoAssetPath(pagerPosition);
			String fileTypeExtension;
			if (assetPath != "") {
				fileTypeExtension = assetPath.substring(assetPath.lastIndexOf("."));
				String tempFileName = System.currentTimeMillis() + fileTypeExtension;
				File tempFile = new File(getFilesDir(), tempFileName);

				try {
					try (InputStream is = getAssets().open(assetPath);
							FileOutputStream fos = new FileOutputStream(tempFile)) {
						byte[] buffer = new byte[1024];
						while (true) {
							// Copies in 1 KB chunks and stops on the first read that returns zero or
							// less.
							int len = is.read(buffer, 0, 1024);
							if (len <= 0) {
								break;
							}
							fos.write(buffer, 0, len);
						}
					}
					Uri path = FileProviderWrapper.getUriForFile(this.getApplicationContext(), getPackageName() + ".provider", tempFile);
					// Without this grant the receiving app could not open the content Uri.
					share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					share.putExtra(Intent.EXTRA_STREAM, path);

					result = share;

				} catch (Exception e) {}
			}
		}
		return result;
	}
	// create the chooser intent that handles the share
	private Intent createShareChooser(final int pagerPosition) {
		Intent result = null;
		if (shareEnabled) {
			Intent shareIntent = createShareIntent(pagerPosition);
			if (shareIntent != null) {
				// Returns null when sharing is off or the intent could not be built, so callers
				// must check for null.
				result = Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}
		return result;
	}
	// get the path of the asset for the specified index position
	private String getPhotoAssetPath(final int pagerPosition) {
		String result = "";
		Resources res = getResources();
		final String[] assetFileNames = res.getStringArray(R.array.Gallery47981_photo_files);
		// A position outside the files array, e.g. 5 in a five-entry array, leaves the
		// empty-string default in place.
		if (pagerPosition >= 0 && pagerPosition < assetFileNames.length && !"".equals(assetFileNames[pagerPosition])) {
			result = "Gallery47981" + "/" + "gallery_400734_438479_47981" + "/" + assetFileNames[pagerPosition];
		}
		return result;
	}
	/**
	 * Before Gingerbread, when WallpaperHelper reports no set-as chooser, the asset is streamed
	 * straight into WallpaperManager. Otherwise the asset is copied to public storage, its
	 * MediaStore entry is found or created, and an attach-data chooser is offered, with a direct
	 * stream or the helper's fallback when no activity handles it.
	 */
	private void setAsWallpaper(final int pagerPosition) {
		if (wallpaperEnabled) {
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsSetAsChooser()) {
				String assetFilePath = getPhotoAssetPath(pagerPosition);
				if (assetFilePath != "") {
					try {
						// let the wallpaper manager immediately handle setting 
						// the wallpaper from this asset
						wallpaperPending = true;
						try (InputStream imageToSet = getResources().getAssets().open(assetFilePath)) {
							WallpaperManager.getInstance(Gallery47981_Content.this).setStream(imageToSet);
						}
						
						getActivityTitleForAnalytics();
						
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(Gallery47981_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				if (wallpaperEnabled) {
					final String assetFilePath = getPhotoAssetPath(pagerPosition);
					if (assetFilePath != "") {
						// wallpaperEnabled is true inside this branch, so the copy is always named
						// "wallpaper" plus the asset's extension.
						Uri wallpaper = copyAssetToGallery(pagerPosition, wallpaperEnabled);

						File wallpaperFile = new File(wallpaper.getPath());
						String path = wallpaperFile.getAbsolutePath();

						ContentResolver cr = getContentResolver();
						// Looks up an existing media entry whose stored file path equals the
						// copy's absolute path.
						Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[]{MediaStore.Images.Media._ID},
								MediaStore.Images.Media.DATA + "=? ",
								new String[]{path}, null);
						Uri uri = null;
						if (cursor != null && cursor.moveToFirst()) {
							int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
							// The content Uri is the images collection Uri with the row id
							// appended.
							uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
						} else if (wallpaperFile.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, path);
							// When no entry matches, a new row holding only the file path is
							// inserted, provided the copy exists on disk.
							uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (cursor != null) {
							cursor.close();
						}

						if (uri != null) {
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(uri, "image/*");
							intent.putExtra("mimeType", "image/*");
							// The chosen handler gets read and write access to the media Uri.
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							Intent chooserIntent = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
							chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							getActivityTitleForAnalytics();

							try {
								startActivity(chooserIntent);

							} catch (ActivityNotFoundException e){
								// With no activity able to handle the chooser, the helper's
								// fallback is preferred before falling back to a direct stream
								// into WallpaperManager.
								if (WallpaperHelper.hasFallback()) {
									WallpaperHelper.showFallback(this);

								} else {
									try {
										if (assetFilePath != "") {
											try {
												// let the wallpaper manager immediately handle setting
												// the wallpaper from this asset
												wallpaperPending = true;
												try (InputStream imageToSet = getResources().getAssets().open(assetFilePath)) {
													WallpaperManager.getInstance(Gallery47981_Content.this).setStream(imageToSet);
												}

												getActivityTitleForAnalytics();

											} catch (IOException e2) {
												wallpaperPending = false;
												Toast.makeText(Gallery47981_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									} catch(NullPointerException npe) {
										// no-op
									}
								}
							}
						}
					}
				}
			}
		}
	}

	//=====================================================================================================================
    // Broadcast Receiver to handle results from wallpaper picker
    //=====================================================================================================================
	/* the receiver for the wallpaper changed broadcast intent */		
	private boolean wallpaperPending;
	private BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();

	// sub-class that implements the broadcast receiver for the wallpaper completion
	private final class WallpaperSetReceiver extends BroadcastReceiver {
		@Override public void onReceive(Context context, Intent intent) {
			// The toast appears only for a change this activity started, and clearing the flag
			// keeps later changes from showing it again.
			if (wallpaperPending == true) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * Evaluated once per instance; it hides the wallpaper menu items and blocks every wallpaper
	 * path when the device reports no support.
	 */
	private final boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
	private final boolean shareEnabled = true;

	private final boolean captionsDefault = false;

	/**
	 * When true, onCreate opens the page given by the launching intent's "index_position" extra.
	 */
	private boolean useIntentIndex =  true;

	int currentIndex = -1;
}
