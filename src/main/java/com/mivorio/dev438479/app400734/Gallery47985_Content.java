/*
 * Shows a swipeable photo gallery whose images, titles and captions come from parallel
 * string-array resources and packaged assets. onCreate builds a PhotoPagerAdapter over a
 * PhotoViewPager and can jump to a page index passed in the launching intent. It also registers a
 * receiver that confirms direct wallpaper changes. The shared captionsVisible flag is saved across
 * recreation and pushed to page fragments when pages scroll, when they settle and when the user
 * toggles it. Share and wallpaper actions from both menus first copy the current asset to a file;
 * the wallpaper path needs storage permission and resumes in onRequestPermissionsResult after a
 * grant.
 */
package com.mivorio.dev438479.app400734;

import android.Manifest;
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

public class Gallery47985_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Static, so every instance shares one checker; it is used only to test whether the parent
	 * screen can be reached.
	 */
	private static MivorioActivity.ActivityChecker activityChecker = new MivorioActivity.ActivityChecker();

	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	int pageIndex = -1;
	/**
	 * When true, onCreate honours the "index_position" extra from the launching intent.
	 */
	private boolean useIntentIndex = true;

	/**
	 * Evaluated once per instance; when false, the wallpaper entries are left out of both menus
	 * and setWallpaper does nothing.
	 */
	private boolean wallpaperSupported = !DeviceCapabilities.isWallpaperUnsupported();
	private boolean shareEnabled = true;
	private boolean captionsDefault = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, or the
	 * receiver leaks or unregistering throws.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

	/**
	 * Set only on the paths that stream the asset straight into WallpaperManager, so only those
	 * paths end in the success toast.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Always set to 2 before permission is requested, matching the case handled in
	 * onRequestPermissionsResult.
	 */
	private int permissionRequestCode;

	// Caption visibility state
	private boolean captionsVisible = captionsDefault;

	// Shared, "global" bitmap cache
	private BitmapCache bitmapCache = null;

	@Override
	protected int getDetailOverridesResId()
	{
		// Swaps the two unpinned detail styles for their pinned counterparts; any other style id
		// passes through unchanged.
		int id = super.getDetailOverridesResId();
		if(id == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
			id = R.style.DetailOverrides_PinnedWithBackgroundImage;
		else if(id == R.style.DetailOverrides_UnpinnedNoImage)
			id = R.style.DetailOverrides_PinnedNoImage;
		return id;
	}
	
	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}
	
	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}
	
	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}
	
	@Override
	protected boolean isParentReachable()
	{
		return activityChecker.isReachable(this, "material");
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery47985_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_main);
	}

	/**
	 * Returns the asset path for a given photo
	 * 
	 * @param index
	 *            - the photo index
	 * @return the asset path
	 */
	private String getPhotoAssetPath(final int index)
	{
		// Out-of-range indices yield an empty string, which callers treat as "no asset"; for
		// example, index 5 with a 5-entry array returns "".
		final String[] assets = getResources().getStringArray(R.array.Gallery47985_photo_files);
		if(index >= 0 && index < assets.length)
		{
			if(!"".equals(assets[index]))
				return "Gallery47985/gallery_400734_438479_47985/" + assets[index];
			else
				return "";
		}
		else
			return "";
	}

	/**
	 * Apply the specified caption visibility state for the fragment at a given
	 * position
	 * 
	 * @param position
	 *            - fragment position
	 * @param show
	 *            - whether captions should be displayed
	 * @param animate
	 *            - whether the change should be animated
	 */
	private void applyCaptionState(final int position, final boolean show, final boolean animate)
	{
		// Note: Adjacent fragments are automatically instantiated at the same
		// time as the current page.
		final int count = pagerAdapter.getCount();
		// Positions outside the adapter are ignored, so callers can pass position + 1 from the
		// last page without a check.
		if(position >= 0 && position < count)
		{
			// instantiateItem returns the fragment already held for this position when one exists
			// and otherwise creates it through getItem; it also refreshes the adapter's weak
			// reference for that position.
			final PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
			if(fragment != null)
				fragment.setCaptionsVisible(show, animate);
		}
	}

	// Adapter for managing fragments representing photos
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Weak references keyed by page position let the caption toggle reach live fragments
		 * without keeping destroyed ones in memory; entries are replaced on instantiation and
		 * cleared, not removed, on destruction.
		 */
		Map<Integer, WeakReference<Fragment>> pageFragments = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public int getCount()
		{
			final Resources res = getResources();
			// Re-reads the file list on every call, so the page count always equals the length of
			// the file array.
			return res.getStringArray(R.array.Gallery47985_photo_files).length;
		}

		@Override
		public Fragment getItem(final int position)
		{
			final Resources res = getResources();
			if(res != null)
			{
				// The three arrays are indexed in parallel, so titles and captions need at least
				// as many entries as files, or indexing throws.
				final String[] files = res.getStringArray(R.array.Gallery47985_photo_files);
				final String[] titles = res.getStringArray(R.array.Gallery47985_photo_titles);
				final String[] captions = res.getStringArray(R.array.Gallery47985_photo_captions);
				if(files != null && titles != null && captions != null)
				{
					// The fragment gets the current captionsVisible value at creation, so pages
					// built later start in the current caption state.
					return PhotoViewerFragment.newInstance("Gallery47985/gallery_400734_438479_47985/"
							+ files[position], titles[position], captions[position], captionsVisible, bitmapCache);
				}
				else
					return null;
			}
			else
				return null;
		}

		@Override
		public void destroyItem(final ViewGroup container, final int position, final Object object)
		{
			super.destroyItem(container, position, object);

			// Only the reference is cleared; the map keeps the key until instantiateItem stores a
			// new reference for that position.
			final WeakReference<Fragment> fragmentRef = pageFragments.get(position);
			if(fragmentRef != null)
			{
				fragmentRef.clear();
			}

		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position)
		{
			final Object obj = super.instantiateItem(container, position);
			if(obj != null)
			{
				final PhotoViewerFragment fragment = (PhotoViewerFragment)obj;
				final WeakReference<Fragment> fragmentRef = pageFragments.get(position);
				// Clearing the old reference before replacing it leaves at most one live reference
				// per position.
				if(fragmentRef != null)
					fragmentRef.clear();
				pageFragments.put(position, new WeakReference<Fragment>(fragment));
			}
			return obj;
		}
	}

	private final class WallpaperSetReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Resetting the flag after the toast means only the first wallpaper-change broadcast
			// after a direct set is reported; all others are ignored.
			if(wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery47985_activity_title);

		// Set initial caption state
		captionsVisible = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true)
				: captionsDefault;

		// Get the shared bitmap cache
		bitmapCache = BitmapCache.getInstance(this);

		// Setup wallpaper broadcast receiver
		final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Receives ACTION_WALLPAPER_CHANGED for the whole lifetime of the activity, not only while
		// it is visible.
		registerReceiver(wallpaperReceiver, filter);

		// Setup view pager
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.pager);
		// Converts 16 dp to pixels for the current density, for example 32 px at a density of 2.0;
		// the int cast drops any fraction.
		pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				getResources().getDisplayMetrics()));
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		if(useIntentIndex)
		{
			final Bundle extras = getIntent().getExtras();
			// -1 doubles as "no index supplied", so a missing extra or missing extras leave the
			// pager where it is.
			final int index = (extras != null) ? extras.getInt("index_position", -1) : -1;
			if(index != -1)
				pager.setCurrentItem(index, false);
		}
		
		// The same ad load is repeated in onDelayedAdLoad, with the same container and placement.
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

		// Remove options that are not applicable or enabled
		if(menu != null)
		{
			// The caption toggle is offered only when captions are shown by default; with
			// captionsDefault false it is always removed.
			if(!captionsDefault)
				menu.removeItem(R.id.captions);
			if(!wallpaperSupported)
				menu.removeItem(R.id.set_as_wallpaper);
		}

		// Add dynamic share menu item
		if(shareEnabled)
		{
			// Added in code only when shareEnabled is true, as an always-visible toolbar action
			// with a share icon.
			final MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if(shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if(shareItem != null)
				{
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}				
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		// Handle item selection
		switch(item.getItemId())
		{
		case R.id.share:
			// Uses the page shown now; a null chooser, from an empty asset or a failed copy, is
			// ignored, but the event is still consumed.
			final Intent shareChooser = createShareChooser(pager.getCurrentItem());
			if(shareChooser != null)
				startActivity(shareChooser);
			return true;
		case R.id.set_as_wallpaper:
			setWallpaperWithPermission();
			return true;
		case R.id.captions:
			// The shared flag is toggled first, so fragments created later through getItem pick up
			// the new state.
			captionsVisible = !captionsVisible;
			final int currentPosition = pager.getCurrentItem();
			// Only the visible page animates; the loop below updates the other tracked pages
			// instantly and skips the current one so the change is not applied twice.
			applyCaptionState(currentPosition, captionsVisible, true);
			final int count = pagerAdapter.getCount();
			for(int position = 0; position < count; position++)
			{
				// Only update fragments that are already tracked by the adapter
				Fragment pageFragment = null;
				// Pages whose reference was cleared or collected give null and are skipped; they
				// read captionsVisible when they are recreated.
				final WeakReference<Fragment> fragmentRef = pagerAdapter.pageFragments.get(position);
				if(fragmentRef != null)
					pageFragment = fragmentRef.get();
				final PhotoViewerFragment fragment = (PhotoViewerFragment)pageFragment;
				if(position != currentPosition && fragment != null)
					fragment.setCaptionsVisible(captionsVisible, false);
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@SuppressWarnings("resource")
	private static void copyStream(AssetFileDescriptor asset, File destFile) throws IOException
	{
		InputStream is = null;
		OutputStream os = null;

		try
		{
			is = asset.createInputStream();
			is = new BufferedInputStream(is);

			os = new BufferedOutputStream(new FileOutputStream(destFile));

			// 8 KB buffer; read returns -1 at end of stream, and only the bytes actually read are
			// written each time.
			byte[] buffer = new byte[1024 * 8];
			int read;

			while((read = is.read(buffer)) != -1)
			{
				os.write(buffer, 0, read);
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
			// The exception is logged and rethrown, so callers still see the failure.
			throw e;
		}
		finally
		{
			try
			{
				if(is != null)
					is.close();
				if(os != null)
					os.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
				throw e;
			}

		}
	}

	private static String uniqueFilePath(String parentDir, String baseName, String extension)
	{
		int i = 0;
		File checkFile = new File(parentDir, baseName + extension);
		while(checkFile.exists())
		{
			i++;
			checkFile = new File(parentDir, baseName + i + extension);
		}
		return "file://" + parentDir + File.separator + checkFile.getName();
	}

	/**
	 * Copies the photo at position into a folder under the public Pictures directory and returns
	 * its file URI, or null when the position has no asset.
	 */
	private Uri copyAssetToPictures(int position, boolean wallpaper)
	{
		// Don't copy an empty asset path
		String path = getPhotoAssetPath(position);
		// getPhotoAssetPath signals a missing asset with an empty string.
		if(path.equals(""))
			return null;

		Uri assetUri = Uri.parse(path);
		if(assetUri == null)
			return null;

		String assetFileName = assetUri.getLastPathSegment();
		// The extension keeps its dot, so "beach.jpg" gives ".jpg".
		String assetExtension = assetFileName.substring(assetFileName.lastIndexOf("."));
		String fileName = "";

		// Wallpaper copies always use the base "wallpaper" plus the asset's extension, so repeated
		// calls produce wallpaper.jpg, wallpaper1.jpg and so on; other copies use the full asset
		// file name as the base.
		if(wallpaper)
		{
			if(assetFileName == null || "".equals(assetFileName))
			{
				fileName = "wallpaper";
				assetExtension = ".jpg";
			}
			else
			{
				assetExtension = assetFileName.substring(assetFileName.lastIndexOf("."));
				fileName = "wallpaper";
			}
		}
		else
		{
			if(assetFileName == null || "".equals(assetFileName))
			{
				fileName = "image";
				assetExtension = ".jpg";
			}
			else
			{
				fileName = assetFileName;
			}
		}

		File destFile, destDir;

		// Level 8 is the first with getExternalStoragePublicDirectory; older devices build the
		// Pictures path from the storage root by hand.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			destDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					File.separator + "Pastel Mobile Wallpapers");
		}
		else
		{
			destDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
					+ File.separator + "Pastel Mobile Wallpapers");
		}

		if(!destDir.exists())
		{
			// Creates any missing parent directories; the result is not checked, so a failure
			// shows up later as an IOException during the copy, handled below.
			destDir.mkdirs();
		}

		String strDestFilePath = destDir.getAbsolutePath();
		if(strDestFilePath != null)
			strDestFilePath = uniqueFilePath(strDestFilePath, fileName, assetExtension);

		// Convert
		final Uri destinationFileUri = (strDestFilePath != null) ? Uri.parse(strDestFilePath) : null;

		if(destinationFileUri != null)
			// Convert to file
			destFile = new File(destinationFileUri.getPath());
		else
			destFile = null;

		if(destFile != null)
		{
			try
			{
				copyStream(getResources().getAssets().openFd(path), destFile);

				// Asks the media scanner to index the new file so that a MediaStore lookup can
				// find it.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationFileUri));
			}
			catch(IOException e)
			{
				e.printStackTrace();
				destFile.delete();
				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			}
		}
		// The URI is returned even if the copy failed, as long as a destination path was built;
		// the partial file is then deleted, so callers check that the file exists.
		return destinationFileUri;
	}

	/**
	 * Builds an ACTION_SEND intent for the photo; returns null when sharing is off, when the asset
	 * is missing or when any copy step throws.
	 */
	private Intent createShareIntent(final int position)
	{
		if(shareEnabled)
		{
			final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			final String path = getPhotoAssetPath(position);
			if(path != "")
			{
				
				// Local file, share as stream
				String assetExtension = path.substring(path.lastIndexOf("."));
				// Names the copy by the current time in milliseconds plus the asset's extension,
				// so each share writes a new file in the app's private files directory.
				String fileName = System.currentTimeMillis() + assetExtension;
				File destFile = new File(getFilesDir(), fileName);
				try
				{
					try(final InputStream input = getAssets().open(path);
							FileOutputStream fos = new FileOutputStream(destFile))
					{
						byte[] buffer = new byte[1024];
						int count;

						while ((count = input.read(buffer, 0, 1024)) > 0)
							fos.write(buffer, 0, count);
					}
			        
			        // The private file is exposed through a content URI from the provider
			        // registered under the package name plus ".provider"; the read-permission flag
			        // lets the receiving app open it.
			        Uri uri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), getPackageName() + ".provider", destFile);

				    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);						    
					return shareIntent;
				}
				catch(Exception e)
				{
					return null;
				}

			}
			else
				return null;
		}
		else
			return null;
	}

	/**
	 * Wraps the share intent in a chooser titled with share_using; returns null when no share
	 * intent could be built.
	 */
	private Intent createShareChooser(final int position)
	{
		if(shareEnabled)
		{
			final Intent intent = createShareIntent(position);
			if(intent != null)
				// Create chooser
				return Intent.createChooser(intent, getString(R.string.share_using));
		}
		return null;
	}

	/**
	 * Sets the photo at position as wallpaper, either directly or through another app, depending
	 * on what the platform supports.
	 */
	private void setWallpaper(final int position)
	{
		if(wallpaperSupported)
		{
			// Older systems without chooser support set the wallpaper directly
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsSetAsChooser())
			{
				final String path = getPhotoAssetPath(position);
				if(path != "")
				{
					try
					{
						// Set before the call so that the broadcast fired by setStream finds it
						// true; the catch clears it again.
						wallpaperPending = true;
						try(final InputStream input = getResources().getAssets().open(path))
						{
							WallpaperManager.getInstance(this).setStream(input);
						}
						getActivityTitleForAnalytics();
					}
					catch(IOException e)
					{
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				return;
			}

			// Handle via intent
			if(wallpaperSupported)
			{
				final String path = getPhotoAssetPath(position);
				if(path != "")
				{
					// The copy in public storage gives other apps a file they can read, which an
					// asset inside the package is not.
					Uri fileUri = copyAssetToPictures(position, wallpaperSupported);
					File file = new File(fileUri.getPath());
					String filePath = file.getAbsolutePath();
					// Looks up an existing MediaStore row whose DATA column matches the copied
					// file's absolute path.
					Cursor cursor = getContentResolver()
							.query(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									new String[] { MediaStore.Images.Media._ID },
									MediaStore.Images.Media.DATA + "=? ",
									new String[] { filePath }, null);
					Uri uri = null;
					if(cursor != null && cursor.moveToFirst())
					{
						int id = cursor.getInt(cursor
								.getColumnIndex(MediaStore.MediaColumns._ID));
						uri = Uri.withAppendedPath(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								String.valueOf(id));
					}
					else if(file.exists())
					{
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, filePath);
						uri = getContentResolver().insert(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					if(cursor != null)
					{
						cursor.close();
					}

					if(uri != null)
					{
						// Build the "set as" intent for the image
						final Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
						wallpaperIntent.setDataAndType(uri, "image/*");
						wallpaperIntent.putExtra("mimeType", "image/*");
						wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
								| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

						// Bring up a chooser dialog
						final Intent chooser = Intent.createChooser(wallpaperIntent,
								getString(R.string.set_as_chooser_title));
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivityTitleForAnalytics();

						// Launch the chooser
						try
						{
							startActivity(chooser);						
						}
						catch(ActivityNotFoundException ex)
						{
							// When no app can handle the chooser, falls back first to the system
							// wallpaper picker and then to setting the stream directly.
							if(WallpaperHelper.hasFallback())
							{
								WallpaperHelper.showFallback(this);
								return;
							}

							try 
							{							
								if(path != "")
								{
									try
									{
										wallpaperPending = true;
										try(final InputStream input = getResources().getAssets().open(path))
										{
											WallpaperManager.getInstance(this).setStream(input);
										}
										getActivityTitleForAnalytics();
									}
									catch(IOException e)
									{
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
												.show();
									}
								}
							} 
							catch (NullPointerException npe) 
							{
							    
							}							
						}											
						return;
					}
				}
			}
		}
	}

	/**
	 * Calls setWallpaper at once if write-storage permission is held; otherwise asks for it, first
	 * explaining why in a dialog when the platform says a rationale should be shown.
	 */
	private void setWallpaperWithPermission()
	{
		permissionRequestCode = 2;
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			if(ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
			    String message = getString(R.string.file_save_permission_request);
			    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	switch(which) 
			        	{
				      		// Only the positive button sends the request; the negative button or a
				      		// dismissal leaves the wallpaper unset.
				      		case DialogInterface.BUTTON_POSITIVE:
					            ActivityCompat.requestPermissions(Gallery47985_Content.this, 
					              new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 
					            		permissionRequestCode);				            
				      				break;
				      		case DialogInterface.BUTTON_NEGATIVE:
					      	default:
					      		break;
					    }
			        }
			    };				    
			    new AlertDialog.Builder(Gallery47985_Content.this)
			        .setMessage(message)
			        .setPositiveButton(android.R.string.ok, onClickListener)
			        .setNegativeButton(android.R.string.cancel, onClickListener)
			        .create().show();											    			
			}
			else 
			{				
				// Request code 2 here must match the case in onRequestPermissionsResult.
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
			}									
		}
		else
		{
			setWallpaper(pager.getCurrentItem());			
		}
	}
	
	@Override
	public boolean onContextItemSelected(final MenuItem item)
	{
		final int currentItem = pager.getCurrentItem();
		// Group ids match those added in onCreateContextMenu, 1 for wallpaper and 3 for share;
		// group 2 is consumed without any action.
		if(currentItem != -1)
		{
			switch(item.getGroupId())
			{
			case 3:
				// Share
				if(shareEnabled)
				{
					final Intent intent = createShareChooser(currentItem);
					if(intent != null)
						startActivity(intent);
					
				}
				return true;

			case 1:
				// Set as wallpaper
				if(wallpaperSupported)
					setWallpaperWithPermission();
				
				return true;

			case 2:
				return true;
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		// Photo context menu
		menu.setHeaderTitle(R.string.photo_context_menu_title);

		// Items are added only for enabled features, so onContextItemSelected sees group 1 or 3
		// only when the matching flag is on.
		if(wallpaperSupported)
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);

		if(shareEnabled)
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch(requestCode)
		{
			case 2:
				// An empty result array comes from a cancelled request; only an explicit grant
				// goes on to setWallpaper, for the page shown at that moment.
				if((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					setWallpaper(pager.getCurrentItem());
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if(savedInstanceState != null)
		{
			// Uses the same key and default as onCreate.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if(outState != null)
		{
			// Saved under the key that onCreate and onRestoreInstanceState read back.
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Matches the registration in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// Update captions on the current page and the next one
		applyCaptionState(position, captionsVisible, false);
		// The current page and the next page both get the current caption state without animation;
		// the range check in applyCaptionState ignores a next page past the end.
		applyCaptionState(position + 1, captionsVisible, false);
	}

	@Override
	public final void onPageSelected(int position)
	{
		// Clears the pager's activeView before applying the caption state to the page at
		// position.
		pager.activeView = null;
		applyCaptionState(position, captionsVisible, false);
	}

	@Override
	public final void onPageScrollStateChanged(int state)
	{
	}

	// On back pressed
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		// Loads into the same container and placement as onCreate.
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}

}
