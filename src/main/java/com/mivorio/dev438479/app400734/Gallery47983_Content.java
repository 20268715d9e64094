/*
 * Shows a swipeable, full-screen pager of photos bundled as app assets, with menu actions to
 * toggle captions, share the current photo or set it as wallpaper. PhotoPagerAdapter builds one
 * PhotoViewerFragment per entry of the photo file array and keeps weak references to them, so
 * caption changes can reach the live pages. Sharing copies the asset into internal storage and
 * hands out a provider URI. Setting a wallpaper first checks the storage permission, then either
 * streams the asset straight to WallpaperManager or copies it to public Pictures storage and
 * offers an ATTACH_DATA chooser. The pending flag and the registered receiver together decide when
 * a success toast appears.
 */
package com.mivorio.dev438479.app400734;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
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
import android.support.v7.app.AlertDialog;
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

public class Gallery47983_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
	private static MivorioActivity.ActivityChecker activityChecker = new MivorioActivity.ActivityChecker();
	private int permissionRequestCode;
	int selectedIndex = -1;
	private boolean restorePosition = true;
	/**
	 * Computed once when the activity is built; it decides whether the wallpaper menu item and
	 * context item exist and whether setWallpaper does anything.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
	private boolean shareEnabled = true;
	private boolean captionsDefault = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
	 */
	private final BroadcastReceiver wallpaperReceiver  = new WallpaperChangeReceiver();
	/**
	 * Set to true only just before a direct WallpaperManager.setStream call, so the receiver
	 * toasts only for wallpaper changes this screen started.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Restored from saved state or reset to captionsDefault in onCreate, then passed to every
	 * fragment the adapter creates.
	 */
	private boolean captionsShown = captionsDefault;
	/**
	 * Shared BitmapCache handed to each PhotoViewerFragment; it stays null until onCreate fills
	 * it, so getItem must not run earlier.
	 */
	private BitmapCache bitmapCache = null;
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	/**
	 * Copies the asset at index into a fixed subfolder of the public Pictures directory and asks
	 * the media scanner to index it. With forWallpaper true the base name is "wallpaper" plus the
	 * asset's extension; otherwise the asset's own file name is kept and the extension is appended
	 * again. uniqueFilePath still adds a counter, so an existing file is never replaced. When the
	 * copy throws, the partial file is deleted and the failure toast shown; the URI is still
	 * returned, and it is null only when the index has no path.
	 */
	private Uri copyPhotoToStorage(int index, final boolean forWallpaper) {
		Uri destUri = null;
		String photoPath = getPhotoPath(index);
		if (photoPath != "")
		{
			Uri assetPathUri = Uri.parse(photoPath);
			if (assetPathUri != null)
			{
				String lastSegment, fileName, fileExtension;
				lastSegment = assetPathUri.getLastPathSegment();
				// Takes the extension from the last dot, e.g. "sunset.jpg" gives ".jpg"; later
				// branches may replace it.
				fileExtension = lastSegment.substring(lastSegment.lastIndexOf("."));
				if (forWallpaper)
				{
					if (lastSegment != null && !"".equals(lastSegment))
					{
						fileExtension = lastSegment.substring(lastSegment.lastIndexOf("."));
						fileName = "wallpaper";
					}
					else
					{
						fileExtension = ".jpg";
						fileName = "wallpaper";
					}
				}
				else
				{
					if (lastSegment == null || "".equals(lastSegment))
					{
						fileName = "image";
						fileExtension = ".jpg";
					}
					else
					{
						fileName = lastSegment;
					}
				}
				File storageDir;
				// API 8 and later resolve the public Pictures directory through the platform;
				// older versions build the same path by hand under external storage.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Pastel Mobile Wallpapers");
				}
				else
				{
					storageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Pastel Mobile Wallpapers");
				}
				if (!storageDir.exists())
				{
					// Creates any missing parent folders; a failure here is not checked and would
					// show up later as an IOException during the copy.
					storageDir.mkdirs();
				}
				String storagePath = storageDir.getAbsolutePath();
				String destPath = null;
				if (storagePath != null){
					destPath = uniqueFilePath(storagePath, fileName, fileExtension);
				}
				destUri = null;
				File destFile = null;
				if (destPath != null) {
					destUri = Uri.parse(destPath);
					if (destUri != null) {
						destFile = new File(destUri.getPath());
					}
				}
				if (destFile != null) {
					try {
						// openFd works only for assets stored uncompressed in the package;
						// otherwise it throws, the copy is skipped, the stack trace is printed and
						// the failure toast is shown.
						AssetFileDescriptor assetFd = getResources().getAssets().openFd(photoPath);
						copyAssetToFile(assetFd, destFile);
						// The scan broadcast lets the file appear in MediaStore, which
						// setWallpaper then queries by path.
						Intent sendPhotoToMediaStore = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri);
						sendBroadcast(sendPhotoToMediaStore);
					} catch (IOException ioEx) {
						ioEx.printStackTrace();
						destFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		return destUri;
	}

	/**
	 * Streams the asset into destinationFile in 8 KB chunks. Both streams are closed in finally,
	 * and any IOException is printed and rethrown to the caller.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File destinationFile) throws IOException {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			byte[] buffer = new byte[8192];
			inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));
			int n = 0;
			while ((n = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	// Appends a counter to the file name until no file of that name exists in the directory.
	private static String uniqueFilePath(String storageDir, String fileName, String fileExtension) {
		int counter = 0;
		String fileNameCopy = fileName + fileExtension;
		File f = new File(storageDir, fileNameCopy);
		while (f.exists()) {
			counter++;
			fileNameCopy = fileName + counter + fileExtension;
			f = new File(storageDir, fileNameCopy);
		}
		return "file://"+storageDir+File.separator+fileNameCopy;
	}


	/**
	 * Sets a wallpaper from the current page once write access to external storage is held. The
	 * request code 2 must match the value tested in onRequestPermissionsResult, which resumes the
	 * wallpaper flow after a grant. When a rationale is due, the message is shown first, and only
	 * a BUTTON_POSITIVE click asks for the permission.
	 */
	private void checkStoragePermissionThenSet() {
		this.permissionRequestCode = 2;
		int permissionCheck = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String theMessage = getString(R.string.file_save_permission_request);
				final DialogInterface.OnClickListener theOnClickListener = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which)
						{
							case Dialog.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery47983_Content.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);
								break;
						}
					}
				};
				new AlertDialog.Builder(this)
						.setMessage(theMessage)
						.setPositiveButton(android.R.string.ok, theOnClickListener)
						.setNegativeButton(android.R.string.cancel, theOnClickListener)
						.create().show();
			} else {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						2);
			}
		} else {
			// Already granted, so the wallpaper is set at once for the page now showing.
			setWallpaper(pager.getCurrentItem());
		}
	}

	/**
	 * Supplies PhotoViewerFragment pages and records each one it hands out in fragmentRefs by
	 * position. The menu code uses that map to push caption visibility to pages that are not
	 * current.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Weak references let the fragment manager discard off-screen pages without this map
		 * keeping them alive; entries are cleared but never removed.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			// Clears the reference to the destroyed page so later caption updates skip it.
			super.destroyItem(container, position, object);
			WeakReference<Fragment> ref = fragmentRefs.get(position);
			if (ref != null)
			{
				ref.clear();
			}
		}
		@Override
		public final int getCount()
		{
			Resources resources = getResources();
			// The file array alone sets the page count, so the titles and captions arrays need at
			// least as many entries or getItem fails with an index error.
			return resources.getStringArray(R.array.Gallery47983_photo_files).length;
		}
		@Override
        public final Fragment getItem(int position)
		{
			Fragment result = null;
			Resources resources = getResources();
			if (resources != null)
			{
				String[] fileNames = resources.getStringArray(R.array.Gallery47983_photo_files);
				String[] titles = resources.getStringArray(R.array.Gallery47983_photo_titles);
				String[] captions = resources.getStringArray(R.array.Gallery47983_photo_captions);
				if (fileNames != null && titles != null && captions != null)
				{
					// Each page gets the asset path under the gallery folder, the matching title
					// and caption, the current caption state and the shared cache.
					result = PhotoViewerFragment.newInstance("Gallery47983/gallery_400734_438479_47983/" + fileNames[position], titles[position], captions[position],
							Gallery47983_Content.this.captionsShown, Gallery47983_Content.this.bitmapCache);
				}
			}
			return result;
		}
		@Override
		public final Object instantiateItem(ViewGroup container, int position)
		{
			// The superclass returns the page already held for this position when one exists and
			// only calls getItem otherwise, so this also serves as a lookup.
			Object item = super.instantiateItem(container, position);
			if (item != null)
			{
				PhotoViewerFragment fragment = (PhotoViewerFragment) item;

				WeakReference<Fragment> ref = fragmentRefs.get(position);
				if (ref != null)
				{
					ref.clear();
				}
				// Replaces any older reference so the map always points at the fragment most
				// recently returned for this position.
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			return item;
		}
    }
	@Override
	public final void onPageScrollStateChanged(int state)
	{
	}
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// Updates both the left page and the one to its right, because two pages can be on screen
		// at once; updateFragmentAt ignores position + 1 past the end.
		updateFragmentAt(position, this.captionsShown, false);
		updateFragmentAt(position + 1, this.captionsShown, false);
	}
	@Override
	public final void onPageSelected(int position)
	{
		// Drops the pager's activeView before refreshing captions on the newly selected page.
		this.pager.activeView = null;
		updateFragmentAt(position, this.captionsShown, false);
	}

	/**
	 * Applies caption visibility to the page at position, with animate passed through as the
	 * second argument. Out-of-range positions are ignored, and the fragment comes from
	 * instantiateItem, which also records it in fragmentRefs.
	 */
	private void updateFragmentAt(int position, boolean visible, boolean animate)
	{
		if ((position >= 0) && (position < this.pagerAdapter.getCount()))
		{
			PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, position);
			if (fragment != null) {
				fragment.setCaptionsVisible(visible, animate);
			}
		}
	}
	/**
	 * Shows the success toast when a wallpaper change broadcast arrives while a direct set is
	 * pending, then clears the flag so it shows only once.
	 */
	private final class WallpaperChangeReceiver
	  extends BroadcastReceiver
	{
	  @Override
	  public final void onReceive(Context context, Intent intent)
	  {
	    if (Gallery47983_Content.this.wallpaperPending)
	    {
	      Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
	      Gallery47983_Content.this.wallpaperPending = false;
	    }
	  }
	}
	/**
	 * Builds an ACTION_SEND intent for the photo at position. It copies the asset into the app's
	 * internal files directory under the current millisecond time plus the asset's extension, e.g.
	 * "photo.png" becomes something like "<millis>.png", and exposes it through
	 * FileProviderWrapper with the package name plus ".provider" as authority. Any failure, or a
	 * position with no path, returns null.
	 */
	private Intent createShareIntent(int position) {
		Intent result = null;
		if (shareEnabled)
		{
			result = new Intent(Intent.ACTION_SEND);
			result.setType("image/*");

			String photoPath = getPhotoPath(position);

			if (photoPath != "") {
					String fileExtention = photoPath.substring(photoPath.lastIndexOf("."));
					String tempImage = System.currentTimeMillis() + fileExtention;
					File tempFile = new File(getFilesDir(), tempImage);
					try {
						AssetManager assets = getAssets ();
						try (InputStream is = assets.open(photoPath);
								FileOutputStream fos = new FileOutputStream(tempFile)) {
							byte[] buffer = new byte[1024];
							int bytesread;
							while ((bytesread = is.read(buffer, 0, 1024)) > 0) {
								fos.write(buffer, 0, bytesread);
							}
						}
						Uri contentUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", tempFile);
						// The read grant lets the receiving app open the provider URI without
						// holding its own storage access.
						result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						result.putExtra(Intent.EXTRA_STREAM, contentUri);
					} catch (Exception e) {
						result = null;
					}
			}
			else {
				result = null;
			}
		}
		return result;
	}
	/**
	 * Wraps the share intent in a chooser titled with share_using; null whenever sharing is off or
	 * the share intent could not be built.
	 */
	private Intent createShareChooser(int position) {
		Intent result = null;
		if (shareEnabled)
		{
			Intent createShareIntentResult = createShareIntent(position);
			if (createShareIntentResult != null) {
				result = Intent.createChooser(createShareIntentResult,
						getString(R.string.share_using));
			}
		}
		return result;
	}
	@Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery47983_activity_title);
    }
	/**
	 * Maps the two unpinned detail styles to their pinned counterparts and passes any other style
	 * through unchanged.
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
    protected boolean isDetailActivity() {
        return true;
    }
	@Override
	protected boolean isParentReachable() {
		return activityChecker.isReachable(this, "material");
	}
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		if (savedState != null)
		{
			// Reads the caption state again with a default of true when the key is missing,
			// matching the value onCreate used.
			this.captionsShown = savedState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedState);
	}
	@Override
	protected void onResume() {
	  super.onResume();
	}
	@Override
	public void onBackPressed() 
	{		
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

	@Override
	protected void onStart() {
	  super.onStart();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; the receiver is registered only there.
		unregisterReceiver(this.wallpaperReceiver);
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setToolbarTitle(R.string.Gallery47983_activity_title);
		if (savedState != null)
		{
			// A missing key falls back to true, whereas a fresh start uses captionsDefault.
			this.captionsShown = savedState.getBoolean("CaptionState", true);
		}
		else
		{
			this.captionsShown = this.captionsDefault;
		}
		// Must be set before the adapter is attached below, because getItem passes this cache to
		// every fragment.
		this.bitmapCache = BitmapCache.getInstance(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(this.wallpaperReceiver, filter);
		this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		this.pager = findViewById(R.id.pager);
		// COMPLEX_UNIT_DIP is density-independent pixels, so the page gap is 16 dp; at density 2.0 that is
		// 32 pixels, with any fraction truncated by the cast.
		this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
		this.pager.setAdapter(this.pagerAdapter);
		this.pager.setOnPageChangeListener(this);
		// Opens on the page named by the "index_position" extra; a missing extra or -1 leaves the
		// pager on its first page.
		if (restorePosition)
		{
			Bundle extras = getIntent().getExtras();
			int i = -1;
			if (extras != null) {
				i = extras.getInt("index_position", -1);
			}
			if (i != -1)
			{
				this.pager.setCurrentItem(i, false);
			}
		}

		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (outState != null)
		{
			// Stored under the same "CaptionState" key that onCreate and onRestoreInstanceState
			// read.
			outState.putBoolean("CaptionState", this.captionsShown);
		}
	}
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	  {
	    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
	    if (menu != null)
	    {
	      // The captions item is kept only when captions are on by default, and the wallpaper item
	      // only when wallpaper is supported.
	      if (this.captionsDefault == true){
	      } else {
	        menu.removeItem(R.id.captions);
	      }
	      if (this.wallpaperEnabled == true){
	      } else {
	        menu.removeItem(R.id.set_as_wallpaper);
	      }
	    }
		if (shareEnabled)
		{
			// Share is added in code rather than from the menu resource and is shown in the
			// toolbar when space allows.
			MenuItem share = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (share != null) {
				share.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				if (share != null) {
					share.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					share.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	  }
	  @Override
	  public boolean onOptionsItemSelected(MenuItem item)
	  {
	    switch (item.getItemId())
	    {
	    default: 
	    	return super.onOptionsItemSelected(item);
	    case R.id.captions:
		      // Flips the shared caption state. The current page is updated with true as the
		      // second argument, and every other live page in fragmentRefs with false.
		      this.captionsShown ^= true;
		      int i = this.pager.getCurrentItem();
		      updateFragmentAt(i, this.captionsShown, true);
		      for (int j = 0; j < this.pagerAdapter.getCount(); j++)
		      {
		        Fragment fragment = null;
		        WeakReference<Fragment> ref = this.pagerAdapter.fragmentRefs.get(j);
		        if (ref != null) {
		          fragment = ref.get();
		        }
		        PhotoViewerFragment f = (PhotoViewerFragment) fragment;
		        // Skips the current page, already updated above, and positions whose fragment was
		        // never created or has been collected.
		        if ((i == j) || (f == null)) {
		          continue;
		        }
		        f.setCaptionsVisible(this.captionsShown, false);
		      }
		      return true;
	    case R.id.set_as_wallpaper:
		  checkStoragePermissionThenSet();
	      return true;
	    case R.id.share:
		    // As on the context menu path, the chooser is started only when it could be built; the
		    // event is consumed either way.
		    Intent createShareChooserResult = createShareChooser(this.pager.getCurrentItem());
		    if (createShareChooserResult != null)
		    {
		    	startActivity(createShareChooserResult);
		    }
		    return true;
	    }
	  }

	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // Context items are told apart by group id, matching the groups that onCreateContextMenu
	    // adds: 1 for wallpaper and 3 for share.
	    int index = this.pager.getCurrentItem();
		if (index != -1)
		{
		    switch (item.getGroupId())
		    {
			case 1:
				if (wallpaperEnabled)
				{
					checkStoragePermissionThenSet();
				}
				return true;
		    case 2:
		    	// Group 2 is consumed with no action.
		    	return true;
			case 3:
				if (shareEnabled)
				{
					Intent createShareChooserResult = createShareChooser(index);
					if (createShareChooserResult != null)
					{
						startActivity(createShareChooserResult);
					}
				}
				return true;
			default:
				return super.onContextItemSelected(item);
		    }
		}
		else {
			return super.onContextItemSelected(item);	
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled)
		{
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled)
		{
		    menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}
	/**
	 * Returns the asset path for index by adding the gallery folder prefix to the file name, or an
	 * empty string when index is outside the file array or the name is empty. Callers test for
	 * that empty string before opening assets.
	 */
	private String getPhotoPath(int index) {
		Resources resources = getResources();
		String photoPath = "";
		String[] fileNames = resources.getStringArray(R.array.Gallery47983_photo_files);
		if (index >= 0 && index < fileNames.length) {
			if (!"".equals(fileNames[index]))
    		{
				final String baseFilePath = "Gallery47983/gallery_400734_438479_47983/";
				photoPath = baseFilePath+fileNames[index];
    		}
		}
		return photoPath;
	}

	@Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
		// Code 2 is the one used by checkStoragePermissionThenSet; a grant resumes setting the
		// wallpaper for the current page, and a denial does nothing.
		if (requestCode == 2)
		{
			if (grantResults.length > 0 
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				setWallpaper(pager.getCurrentItem());
			}
		}
		else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
    }

	/**
	 * Sets the photo at index as wallpaper in one of two ways. Below API 9, and when
	 * WallpaperHelper does not prefer a set-as flow, the asset is streamed straight to
	 * WallpaperManager. Otherwise the photo is copied to public storage, given a MediaStore
	 * content URI and offered to other apps through an ATTACH_DATA chooser. When no app handles
	 * that, it uses the helper's fallback or streams the asset directly.
	 */
	private void setWallpaper(int index) {
		if (wallpaperEnabled)
		{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsSetAsChooser()) {
				String photoPath = getPhotoPath(index);
				if (photoPath != "")
				{
					try {
						// Raised before setStream so the receiver's toast fires on the resulting
						// broadcast; reset on failure so an unrelated later change does not toast.
						wallpaperPending = true;
						Resources resources = getResources();
						AssetManager assets = resources.getAssets();
						try (InputStream photoInputStream = assets.open(photoPath)) {
							WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
							wallpaperManager.setStream(photoInputStream);
						}
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (wallpaperEnabled)
			{
				String photoPath = getPhotoPath(index);
				if (photoPath != "")
				{
					// Passes wallpaperEnabled, which is true here, as forWallpaper, so the copy is
					// named "wallpaper" plus a counter.
					Uri fileUri = copyPhotoToStorage(index, wallpaperEnabled);
					String fileAbsolutePath = new File(fileUri.getPath()).getAbsolutePath();
					Uri contentUri = null;
					// Looks for an existing MediaStore row whose DATA column equals the copied
					// file's absolute path and builds its content URI from the row id.
					Cursor cursor = getContentResolver().query(
							 MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID },
							 MediaStore.Images.Media.DATA + "=? ",
							 new String[] { fileAbsolutePath }, null);
					if (cursor != null && cursor.moveToFirst()) {
						int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI; 
						contentUri = Uri.withAppendedPath(baseUri, String.valueOf(id));
					}
					else {
						if (fileUri != null) {
						    	File imageFile = new File(fileUri.getPath());
						    	if (imageFile.exists()) {
						        	ContentValues values = new ContentValues();
						            values.put(MediaStore.Images.Media.DATA, fileAbsolutePath);
						            // With no row yet, for example because the scan has not
						            // finished, a row is inserted for the file so a content URI
						            // exists at once.
						            contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						    	}
						    }
					}
					if (cursor != null) {
						cursor.close();
					}
					if (contentUri != null)
					{
						Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
						setAsIntent.setDataAndType(contentUri, "image/*");
						setAsIntent.putExtra("mimeType", "image/*");
						// The URI grants let the chosen app read and write the image through the
						// content URI; NEW_TASK starts the chooser in its own task.
						setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						Intent setAsChooser = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
						setAsChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivityTitleForAnalytics();
						try {
							startActivity(setAsChooser);
						} catch (ActivityNotFoundException e) {
							// Reached only when no activity can take the chooser;
							// WallpaperHelper's fallback takes priority over streaming the asset
							// directly.
							if (WallpaperHelper.hasFallback())
							{
								WallpaperHelper.showFallback(this);
							}
							else {
								try {
									if (photoPath != "")
								    {
						                try {
						                	wallpaperPending = true;
											Resources resources = getResources();
											AssetManager assets = resources.getAssets();
											try (InputStream wallpaperStream = assets.open(photoPath)) {
												WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
												wallpaperManager.setStream(wallpaperStream);
											}
											getActivityTitleForAnalytics();
					                    } catch (IOException ioEx) {
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					                    }
								    }
								} catch (NullPointerException npex) {
									// ignore
								}
							}
						}
					}
				}
			}
		}
	}
  }
