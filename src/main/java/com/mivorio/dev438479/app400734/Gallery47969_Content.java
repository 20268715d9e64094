/*
 * Shows a gallery of images bundled as assets in a swipeable pager, with one fragment per entry of
 * the photo-file string array, and lets the user share the current image or set it as wallpaper.
 * The menus and the page callbacks all act on the pager's current index, and getPhotoPath turns
 * that index into the asset path used for sharing, exporting and setting the wallpaper. Caption
 * visibility is one activity-wide flag: it is kept across instance state and pushed to live
 * fragments through the adapter's weak-reference registry. Setting a wallpaper first needs
 * external-storage write permission. The asset is then copied to public pictures storage, resolved
 * to a media-store row and offered through an attach-data chooser. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, reports success only for direct sets this
 * activity started.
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

public class Gallery47969_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

  /**
   * Created in onCreate and shared by the menus, the page callbacks and updateFragment, so none of
   * these may run before onCreate has finished.
   */
  PhotoPagerAdapter pagerAdapter;
  PhotoViewPager pager;
  int selectedIndex = -1;
  /**
   * When true, onCreate moves the pager to the "index_position" intent extra, if one is present.
   */
  private boolean useIntentIndex = true;

  /**
   * Computed once when the instance is constructed; it gates the wallpaper menu entries and every
   * path through applyWallpaper.
   */
  private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();

  private boolean shareEnabled = true;
  private boolean captionsDefault = false;
  /**
   * Must stay paired: it is registered in onCreate and unregistered in onDestroy.
   */
  private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

  /**
   * Set just before a direct WallpaperManager stream set and cleared on failure or by the
   * receiver, so the success toast appears only for a set this activity started.
   */
  private boolean wallpaperPending = false;



  /**
   * Static, so every instance of this activity shares one checker.
   */
  private static MivorioActivity.ActivityChecker parentChecker = new MivorioActivity.ActivityChecker();
  /**
   * Starts from captionsDefault, is toggled by the captions menu item, and is saved under
   * "CaptionState"; getItem copies it into every newly created fragment.
   */
  private boolean captionsVisible = captionsDefault;
  /**
   * Obtained in onCreate and handed to each fragment the adapter creates.
   */
  private BitmapCache bitmapCache = null;
  /**
   * Holds 2 before any permission request, matching the case that onRequestPermissionsResult
   * handles.
   */
  private int permissionRequestCode;


  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery47969_activity_title);
  }

  /**
   * Maps the two unpinned detail styles to their pinned counterparts and returns any other style
   * unchanged.
   */
  @Override
  protected int getDetailOverridesResId() {
    int detailOverridesResId = super.getDetailOverridesResId();
    if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      return R.style.DetailOverrides_PinnedWithBackgroundImage;
    }
    if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
      return R.style.DetailOverrides_PinnedNoImage;
    }
    return detailOverridesResId;
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  private Uri exportImage(int position, boolean isWallpaper) {
    String assetFilePath = getPhotoPath(position);
    if (assetFilePath == "") {
      return null;
    }

    Uri assetFilUri = assetFilePath != null ? Uri.parse(assetFilePath) : null;

    Uri exportUri = null;
    File exportFile = null;

    if (assetFilUri != null) {
      String assetFilename = assetFilUri.getLastPathSegment();
      String assetFileExt = assetFilename.substring(assetFilename.lastIndexOf("."));

      String assetFileBasename = "image";

      // Wallpaper exports always use the base name "wallpaper", so an asset "sea.png" becomes
      // wallpaper.png, or wallpaper1.png if that file already exists.
      if (isWallpaper) {
        if (assetFilename != null && !"".equals(assetFilename)) {
          assetFileExt = assetFilename.substring(assetFilename.lastIndexOf("."));
        } else {
          assetFileExt = ".jpg";
        }

        assetFileBasename = "wallpaper";
      } else {
        if (assetFilename != null && !"".equals(assetFilename)) {
          assetFileBasename = assetFilename;
        } else {
          assetFileExt = ".jpg";
        }
      }

      File exportedFileDir;
      // On Froyo and later the platform's public Pictures directory is used; older builds assemble
      // the same location from the external-storage root.
      if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
        exportedFileDir =
          new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Pastel Mobile Wallpapers");
      } else {
        exportedFileDir =
          new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Pastel Mobile Wallpapers");
      }

      // The folder is created on the first export; later exports reuse it.
      if (!exportedFileDir.exists()) {
        exportedFileDir.mkdirs();
      }

      String exportedFileDirPath = exportedFileDir.getAbsolutePath();

      String exportFilePath = exportedFileDirPath != null ? uniqueFileUri(exportedFileDirPath, assetFileBasename, assetFileExt) : null;

      exportUri = exportFilePath != null ? Uri.parse(exportFilePath) : null;
      exportFile = exportUri != null ? new File(exportUri.getPath()) : null;

    }

    if (exportFile != null) {
      try {
        copyStream(getResources().getAssets().openFd(assetFilePath), exportFile);

        // The scan broadcast lets the media provider pick up the new file, which applyWallpaper
        // then looks up by its absolute path.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportUri);
        sendBroadcast(scanIntent);
      } catch (IOException e) {
        e.printStackTrace();
        exportFile.delete();
        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
      }
    }

    return exportUri;
  }

  // Appends a growing number to the basename until no file of that name exists.
  private static String uniqueFileUri(String path, String basename, String extension) {
    String filename = basename + extension;
    int differentiator = 0;
    File uniqueFile = new File(path, filename);
    while (uniqueFile.exists()) {
      filename = basename + ++differentiator + extension;
      uniqueFile = new File(path, filename);
    }
    return "file://" + path + File.separator + filename;
  }



  /**
   * When permission is already granted, the wallpaper is applied at once to the current page.
   * Otherwise a request is made, preceded by a rationale dialog when the platform asks for one.
   * The answer arrives in onRequestPermissionsResult under code 2.
   */
  private void setWallpaperWithPermission() {
    permissionRequestCode = 2;

    int permissionCheck =
      ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        String dialogMessage = this.getString(R.string.file_save_permission_request);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The same listener is passed to both builder calls, but it requests permission only
            // for the positive button; any other button just closes the dialog and nothing is set.
            if (which == DialogInterface.BUTTON_POSITIVE) {
              ActivityCompat.requestPermissions(Gallery47969_Content.this,
                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
            }
          }
        };

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
          .setMessage(dialogMessage)
          .setPositiveButton(android.R.string.ok, listener)
          .setNegativeButton(android.R.string.cancel, listener);
        alertDialogBuilder.create().show();
      } else {
        ActivityCompat.requestPermissions(this,
          new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
      }
    } else {
      applyWallpaper(pager.getCurrentItem());
    }
  }


  /**
   * Indexes outside 0..count-1 are ignored, which lets callers pass a neighbour index freely.
   * Going through instantiateItem returns the page's fragment and also refreshes the adapter's
   * weak reference for that position.
   */
  private void updateFragment(int position, boolean visibility, boolean animated) {
    if (position >= 0 && position < pagerAdapter.getCount()) {
      PhotoViewerFragment viewerFragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
      if (viewerFragment != null) {
        viewerFragment.setCaptionsVisible(visibility, animated);
      }
    }
  }

  /**
   * Copies in 8 KB chunks until read returns -1. IOExceptions are printed and rethrown to the
   * caller, and the input is closed before the output in the finally block.
   */
  private static void copyStream(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
    InputStream input = null;
    OutputStream output = null;
    int n;
    try {
      byte[] buffer = new byte[8 * 1024];
      input = new BufferedInputStream(assetFileDescriptor.createInputStream());
      output = new BufferedOutputStream(new FileOutputStream(file));
      while ((n = input.read(buffer)) != -1) {
        output.write(buffer, 0, n);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      try {
        try {
          if (input != null) {
            input.close();
          }
        } finally {
          if (output != null) {
            output.close();
          }
        }
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // A missing key falls back to true, not to captionsDefault.
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    }
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (outState != null) {
      outState.putBoolean("CaptionState", captionsVisible);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setToolbarTitle(R.string.Gallery47969_activity_title);

    // This must happen before the adapter is built, because getItem passes captionsVisible into
    // each new fragment; a fresh launch uses captionsDefault, and a restore defaults to true.
    captionsVisible =
      savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;

    bitmapCache = BitmapCache.getInstance(this);
    IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);

    // Listens for wallpaper changes so WallpaperSetReceiver can confirm a pending direct set.
    registerReceiver(wallpaperReceiver, wallpaperFilter);

    pagerAdapter =
      new PhotoPagerAdapter(getSupportFragmentManager());

    pager = findViewById(R.id.pager);
    // Converts 16 dp to pixels for the gap between pages; for example, a display density of 2.0
    // gives a 32 px margin.
    int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
    pager.setPageMargin(margin);
    pager.setAdapter(pagerAdapter);
    pager.setOnPageChangeListener(this);

    if (useIntentIndex) {
      Bundle extras = getIntent().getExtras();
      // -1 means "no index given" and leaves the pager on its first page; a given index is jumped
      // to without animation.
      int index = extras != null ? extras.getInt("index_position", -1) : -1;
      if (index != -1) {
        pager.setCurrentItem(index, false);
      }
    }

      // Loads the content-placement ad into the layout's ad container; onDelayedAdLoad repeats the
      // same call.
      AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
  }


  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);

    menu.setHeaderTitle(R.string.photo_context_menu_title);

    // Items are told apart by group id, 1 for wallpaper and 3 for share, since every item uses id
    // 0; onContextItemSelected switches on the group.
    if (wallpaperEnabled) {
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (shareEnabled) {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }

  @Override public boolean onContextItemSelected(MenuItem item) {
    int currentIndex = pager.getCurrentItem();
    if (currentIndex != -1) {
      Intent intent;
      switch (item.getGroupId()) {
        case 1: {
          if (wallpaperEnabled) {
            setWallpaperWithPermission();
          }
          return true;
        }
        // Group 2 is consumed without doing anything.
        case 2: {

          return true;
        }
        case 3: {
          if (shareEnabled)
            if ((intent = createShareChooser(currentIndex)) != null) {
              startActivity(intent);
            }
          return true;
        }
      }
    }

    return super.onContextItemSelected(item);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

    if (menu != null) {
      // The captions item survives only when captionsDefault is true.
      if (!captionsDefault) {
        menu.removeItem(R.id.captions);
      }

      if (!wallpaperEnabled) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }

    if (shareEnabled) {
      // The share item is added in code with id R.id.share, so onOptionsItemSelected handles it
      // like the inflated items.
      MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
      if (item != null) {
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        if (item != null) {
          item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
          item.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Intent intent;
    switch (item.getItemId()) {
      case R.id.captions:
        // The current page is updated with animation. Other pages still held by the registry
        // switch without animation, and pages whose fragment is gone pick up the flag from getItem
        // when recreated.
        captionsVisible = !captionsVisible;

        int currentIndex = pager.getCurrentItem();
        updateFragment(currentIndex, captionsVisible, true);

        for (int i = 0; i < pagerAdapter.getCount(); i++) {
          Fragment fragment = null;
          WeakReference<Fragment> ref = pagerAdapter.registeredFragments.get(i);
          if (ref != null) {
            fragment = ref.get();
          }
          PhotoViewerFragment viewerFragment = (PhotoViewerFragment) fragment;
          if (i != currentIndex && viewerFragment != null) {
            viewerFragment.setCaptionsVisible(captionsVisible, false);
          }
        }
        return true;

      case R.id.share:
        intent = createShareChooser(pager.getCurrentItem());
        if (intent != null) {
          startActivity(intent);
        }
        return true;

      case R.id.set_as_wallpaper:
        setWallpaperWithPermission();
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }


  /**
   * Builds one PhotoViewerFragment per photo file. registeredFragments maps each position to a
   * weak reference, so the activity can reach live fragments without keeping destroyed ones in
   * memory.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

    Map<Integer, WeakReference<Fragment>> registeredFragments = new HashMap<Integer, WeakReference<Fragment>>();

    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      Fragment result = null;
      Resources resources = null;
      String[] photoFiles = null;
      String[] photoTitles = null;
      String[] photoDescriptions = null;
      result = null
        ;
      // The file, title and caption arrays are read by the same index, so the title and caption
      // arrays must be at least as long as the file array that getCount uses.
      if ((resources = getResources()) != null &&
        (photoFiles = resources.getStringArray(R.array.Gallery47969_photo_files)) != null &&
        (photoTitles = resources.getStringArray(R.array.Gallery47969_photo_titles)) != null &&
        (photoDescriptions = resources.getStringArray(R.array.Gallery47969_photo_captions)) != null) {

        // Example: file "p1.jpg" yields the asset path
        // Gallery47969/gallery_400734_438479_47969/p1.jpg where the separator is "/", the same
        // path getPhotoPath builds.
        result = PhotoViewerFragment.newInstance(
          "Gallery47969" + File.separator + "gallery_400734_438479_47969" + File.separator +
            photoFiles[position],
          photoTitles[position],
          photoDescriptions[position],
          captionsVisible,
          bitmapCache
        );
      }
      return result
        ;
    }

    @Override
    public int getCount() {
      // Re-reads the resource array on each call; the page count always equals the number of photo
      // files.
      Resources resources = Gallery47969_Content.this.getResources();
      String[] photoFiles = resources.getStringArray(R.array.Gallery47969_photo_files);
      return photoFiles.length;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);

      // Only clears the reference; the map entry remains until instantiateItem replaces it.
      WeakReference<Fragment> ref = registeredFragments.get(position);

      if (ref != null) {
        ref.clear();
      }
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      Object fragment = super.instantiateItem(container, position);

      if (fragment != null) {
        PhotoViewerFragment viewerFragment = (PhotoViewerFragment) fragment;

        // Clears any stale reference before storing the fragment now shown at this position.
        WeakReference<Fragment> ref = registeredFragments.get(position);

        if (ref != null) {
          ref.clear();
        }

        registeredFragments.put(position, new WeakReference<Fragment>(viewerFragment));
      }

      return fragment;
    }

  }

  /**
   * Copies the asset into the app's private files directory under a name made of the current
   * milliseconds plus the asset's extension, for example 1234.png. It then exposes the copy
   * through FileProviderWrapper with the authority packageName + ".provider" and grants read
   * access to the receiver. Any exception leaves the result null.
   */
  private Intent createShareIntent(int index) {
    Intent result = null
      ;
    if (shareEnabled) {
      Intent shareIntent = new Intent(Intent.ACTION_SEND);

      shareIntent.setType("image/*");
      String assetFilePath = getPhotoPath(index);
      if (assetFilePath == "") {
        return null;
      }

      String assetFileExt =
        assetFilePath.substring(assetFilePath.lastIndexOf("."));
      String assetFilename = System.currentTimeMillis() + assetFileExt;

      File tempFile = new File(getFilesDir(), assetFilename);
      try {
        try (InputStream in = getAssets().open(assetFilePath);
             FileOutputStream fos = new FileOutputStream(tempFile)) {
          byte[] buffer = new byte[1024];
          int read;
          while ((read = in.read(buffer, 0, 1024)) > 0) {
            fos.write(buffer, 0, read);
          }
        }

        Uri imageUri =
          FileProviderWrapper.getUriForFile(
            getApplicationContext(), getPackageName() + ".provider", tempFile
          );

        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

        result = shareIntent
          ;
      } catch (Exception e) {
        // sharing is skipped when the copy fails
      }
    }
    return result
      ;
  }

  /**
   * Wraps the share intent in a chooser titled from share_using; a null share intent yields null,
   * and callers skip startActivity in that case.
   */
  private Intent createShareChooser(int index) {
    Intent result = null
      ;
    if (shareEnabled) {
      Intent intent = createShareIntent(index);

      if (intent != null) {
        result = Intent.createChooser(intent, getString(R.string.share_using))
        ;
      }
    }
    return result
      ;
  }

  /**
   * Returns an empty string for an out-of-range index or an empty array entry; every caller checks
   * for that value before touching assets.
   */
  private String getPhotoPath(int index) {
    String result = ""
      ;
    String[] photoFiles = getResources()
      .getStringArray(R.array.Gallery47969_photo_files);
    if (index >= 0 && index < photoFiles.length && !"".equals(photoFiles[index])) {
      result =
        "Gallery47969" + File.separator + "gallery_400734_438479_47969" +
          File.separator + photoFiles[index]
      ;
    }
    return result
      ;
  }

    @Override
    protected void onStart() {
        super.onStart();
    }

  /**
   * Two routes. Before Gingerbread, and when WallpaperHelper does not prefer a chooser, the asset
   * is streamed straight into WallpaperManager and wallpaperPending is raised so the receiver can
   * confirm. Otherwise the image is exported to shared storage, resolved to a media-store content
   * Uri, and offered through an ACTION_ATTACH_DATA chooser.
   */
  private void applyWallpaper(int index) {
    if (wallpaperEnabled) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD &&
        !WallpaperHelper.supportsSetAsChooser()) {

        String assetFilePath = getPhotoPath(index);
        if (assetFilePath == "") {
          return;
        }

        try {
          wallpaperPending = true;
          try (InputStream wallpaperStream = getResources().getAssets().open(assetFilePath)) {
            WallpaperManager manager = WallpaperManager.getInstance(this);
            manager.setStream(wallpaperStream);
          }
          getActivityTitleForAnalytics();
        } catch (IOException e) {
          wallpaperPending = false;
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
        return;
      }

      if (wallpaperEnabled) {
        String assetFilePath = getPhotoPath(index);
        if (assetFilePath == "") {
          return;
        }

        Uri exportedImageUri = exportImage(index, wallpaperEnabled);
        File exportedImageFile = new File(exportedImageUri.getPath());

        final String exportedImagePath = exportedImageFile.getAbsolutePath();

        // Looks up the exported file's media row by its absolute path; a match such as _ID 42
        // becomes the content Uri EXTERNAL_CONTENT_URI/42.
        Cursor cursor =
          getContentResolver().query(
            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            new String[] { MediaStore.MediaColumns._ID },
            MediaStore.MediaColumns.DATA + "=? ",
            new String[] { exportedImagePath }, null);
        Uri contentUri = null;

        if (cursor != null && cursor.moveToFirst()) {
          int currentID =
            cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
          contentUri = Uri.withAppendedPath(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            String.valueOf(currentID));
        } else {
          // When no row exists, one is inserted for the path, but only if the file is actually
          // present; otherwise contentUri stays null and no chooser is shown.
          if (exportedImageFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, exportedImagePath);

            contentUri = getContentResolver().insert(
              android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
              values);
          }
        }
        if (cursor != null) {
          cursor.close();
        }

        if (contentUri != null) {
          Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
          intent.setDataAndType(contentUri, "image/*");
          intent.putExtra("mimeType", "image/*");
          // Both grants go with the content Uri so the chosen app can open the image.
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          Intent chooserIntent =
            Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
          chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

          getActivityTitleForAnalytics();
          try {
            startActivity(chooserIntent);
          } catch (ActivityNotFoundException e) {

            if (WallpaperHelper.hasFallback()) {
              WallpaperHelper.showFallback(this);
            } else {
              try {
                if (assetFilePath == "") {
                  return;
                }

                wallpaperPending = true;
                try (InputStream wallpaperStream = getResources().getAssets().open(assetFilePath)) {
                  WallpaperManager manager = WallpaperManager.getInstance(this);
                  manager.setStream(wallpaperStream);
                }
                getActivityTitleForAnalytics();
              } catch (IOException e2) {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
              } catch (NullPointerException npe) {
                // ignored, nothing else to try
              }
            }
          }
        }
      }
    }
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }


  @Override
  public void onPageScrollStateChanged(int state) {

  }

  /**
   * Applies the current caption flag to page position and the next page without animation; on the last
   * page the second call falls outside the bounds and does nothing.
   */
  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    updateFragment(position, captionsVisible, false);
    updateFragment(position + 1, captionsVisible, false);
  }

  @Override
  public void onPageSelected(int position) {

    // Clears the pager's activeView before the caption flag is reapplied to page position.
    pager.activeView = null;

    updateFragment(position, captionsVisible, false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Pairs with the registration in onCreate.
    unregisterReceiver(wallpaperReceiver);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  protected void onPause() {

    super.onPause();
  }



  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();

    AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
  }

  @Override
  protected void onResume() {

    super.onResume();
  }

  @Override
  protected void onStop() {

      super.onStop();
  }

    @Override
  protected boolean isParentReachable() {
    // Delegates to the static checker with the key "material".
    return parentChecker.isReachable(this, "material");
  }





  @Override
  protected boolean isDetailActivity() {
    return true;
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  protected void setContentView() {
    // The layout must contain R.id.pager and R.id.contentAdLayout, since onCreate and
    // onDelayedAdLoad look both up.
    setContentView(R.layout.photo_main);
  }

  /**
   * Shows the success toast for a wallpaper change only while a direct set is pending, then clears
   * the flag so later changes made elsewhere stay silent.
   */
  private final class WallpaperSetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    // Code 2 is the wallpaper request; a grant applies the wallpaper to the page current at that
    // moment, a denial or empty result does nothing, and other codes go to the superclass.
    switch (requestCode) {
      case 2: {
        if (grantResults.length > 0
          && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          applyWallpaper(this.pager.getCurrentItem());
        }
        break;
      }
      default: {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
    }
  }
  }
