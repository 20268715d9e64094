/*
 * Shows a swipeable gallery of photos bundled as app assets, and lets the user share the current
 * photo or set it as wallpaper. A PhotoPagerAdapter turns each index of the photo file, title and
 * caption string arrays into a PhotoViewerFragment, and keeps weak references by position so the
 * caption state can be pushed to live pages. A wallpaper request first checks storage permission.
 * It then copies the asset into the public pictures directory, registers it with the MediaStore
 * and offers a set-as chooser, falling back to WallpaperManager when no activity answers. Sharing
 * copies the asset into private files and exposes it through a FileProvider URI. The captionsShown
 * flag is shared by the menu, the page callbacks and saved instance state under the key
 * CaptionState.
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

public class Gallery47970_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Shared by all instances; isParentReachable hands it this activity and the literal
     * "material".
     */
    private static MivorioActivity.ActivityChecker navigationHelper = new MivorioActivity.ActivityChecker();
    PhotoPagerAdapter adapter;
    PhotoViewPager photoPager;
    int currentPosition = -1;
    /**
     * Only while this is true does onCreate jump to the index_position extra of the starting
     * intent.
     */
    private boolean restoreIndexFromExtras = true;
    /**
     * Fixed when the activity is constructed. The wallpaper menu entry, the context menu entry and
     * setWallpaperFromPhoto all check it, so a device that DeviceCapabilities reports as
     * unsupported never reaches the wallpaper code.
     */
    private boolean wallpaperEnabled = true && !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    /**
     * Sets the caption state for a fresh launch and decides whether onCreateOptionsMenu keeps the
     * captions toggle; with false the toggle item is always removed.
     */
    private boolean captionsAllowedByDefault = false;
    /**
     * Registered for wallpaper-changed broadcasts in onCreate and unregistered in onDestroy, so it
     * lives as long as the activity.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set just before a direct WallpaperManager.setStream call and cleared by the receiver or on
     * IOException, so the success toast appears only for changes this activity started.
     */
    private boolean awaitingWallpaperResult = false;
    /**
     * Current caption visibility; each new fragment gets it in getItem, and it is saved under
     * CaptionState.
     */
    private boolean captionsShown = captionsAllowedByDefault;
    /**
     * Obtained in onCreate and passed to every PhotoViewerFragment the adapter creates.
     */
    private BitmapCache bitmapCache = null;
    /**
     * Request code for the storage permission request; onRequestPermissionsResult acts on the
     * value 2.
     */
    private int permissionRequestCode;

    private Uri saveImageForWallpaper(int photoPosition, boolean isWallpaper) {
        String assetName = getPhotoAssetPath(photoPosition);

        if (assetName != "") {
            Uri imageUri = Uri.parse(assetName);
            if (imageUri != null) {
                String fileName = imageUri.getLastPathSegment();
                // Takes everything from the last dot on, so the segment x.jpg gives .jpg.
                String fileExtension = fileName.substring(fileName.lastIndexOf("."));

                if (isWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        fileExtension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        fileExtension = ".jpg";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    fileExtension = ".jpg";
                }

                File parentStorageDir;
                // From Froyo the platform's public pictures directory is used; older releases
                // build the same Pictures path under the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    parentStorageDir = new File(
                            Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES),
                            File.separator + "Pastel Mobile Wallpapers");
                } else {
                    parentStorageDir = new File(
                            Environment.getExternalStorageDirectory() + File.separator +
                                    Environment.DIRECTORY_PICTURES + File.separator +
                                    "Pastel Mobile Wallpapers");
                }

                // mkdirs also creates absent parent folders. Its result is not checked, so if the
                // folder cannot be made, the FileOutputStream in the copy throws instead.
                if (!parentStorageDir.exists()) {
                    parentStorageDir.mkdirs();
                }

                String parentStorageDirPath = parentStorageDir.getAbsolutePath();

                String filePath = null;
                if (parentStorageDirPath != null) {
                    filePath = buildUniqueFilePath(parentStorageDirPath, fileName, fileExtension);
                }

                Uri fileUri = null;
                File file = null;
                if (filePath != null) {
                    fileUri = Uri.parse(filePath);
                    if (fileUri != null) {
                        file = new File(fileUri.getPath());
                    }
                }

                if (file != null) {
                    try {
                        // openFd works only on assets stored uncompressed in the package; a
                        // compressed asset makes it throw, and the catch below reports the failure.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(assetName);
                        copyAssetToFile(afd, file);
                        // The scan broadcast lets the media provider index the new file, which
                        // setWallpaperFromPhoto then looks up by path.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                return fileUri;
            }
        }

        return null;
    }

    private static String buildUniqueFilePath(String parentFilePath, String fileName, String fileExtension) {

        String resultPath = parentFilePath;
        String fullFileName = fileName + fileExtension;
        File outputFile = new File(parentFilePath, fullFileName);
        int count = 0;
        while (outputFile.exists()) {
            count++;
            fullFileName = fileName + count + fileExtension;
            outputFile = new File(parentFilePath, fullFileName);
        }

        resultPath = "file://" + parentFilePath + File.separator + fullFileName;

        return resultPath;
    }

    /**
     * Runs the wallpaper flow for the current page once WRITE_EXTERNAL_STORAGE is held. If the
     * permission is already granted, it calls setWallpaperFromPhoto directly. Otherwise it shows a
     * rationale dialog first or requests at once, and the answer comes back through
     * onRequestPermissionsResult with code 2.
     */
    private void requestStoragePermissionAndSetWallpaper()
    {
        final String[] requestPermission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        permissionRequestCode = 2;
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener requestClickListener =
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int which) {
                                // Only a which value of BUTTON_POSITIVE goes on to the request; any other value
                                // returns without asking.
                                if (which != DialogInterface.BUTTON_POSITIVE) {
                                    return;
                                }

                                ActivityCompat.requestPermissions(Gallery47970_Content.this, requestPermission,
                                        permissionRequestCode);
                            }
                        };

                // The same listener object is passed to two of the builder calls, so its BUTTON_POSITIVE check
                // decides whether a request follows.
                AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
                Dialog dlg = dlgBuilder.setMessage(message)
                        .setPositiveButton(android.R.string.ok, requestClickListener)
                        .setNegativeButton(android.R.string.cancel, requestClickListener)
                        .create();
                dlg.show();
            } else {
                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            // Permission is already held, so act on whatever page is showing now.
            int currentItem = photoPager.getCurrentItem();
            setWallpaperFromPhoto(currentItem);
        }
    }

    /**
     * Runs on every wallpaper change but reports success only while awaitingWallpaperResult is
     * set. It then clears the flag, so a later change made elsewhere shows no toast.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent i) {
            if (awaitingWallpaperResult) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();

                awaitingWallpaperResult = false;
            }
        }
    }

    /**
     * Pushes a caption state to the page at position, ignoring positions outside 0 to count minus
     * one, such as currentPos + 1 on the last page. instantiateItem returns the fragment the
     * adapter holds for that position, creating one if needed, and refreshes its weak reference.
     */
    private void updatePhotoFragment(int position, boolean captionsShown, boolean animated) {
        if (position >= 0 && position < adapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.instantiateItem(photoPager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(captionsShown, animated);
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
     }

    /**
     * Refreshes the page at currentPos and the page after it without animation, so both
     * neighbouring pages match captionsShown.
     */
    @Override
    public final void onPageScrolled(int currentPos, float v, int positionOffsetPixels) {
        updatePhotoFragment(currentPos, captionsShown, false);
        updatePhotoFragment(currentPos + 1, captionsShown, false);
     }

    /**
     * Clears the pager's activeView before applying the caption state to the given page again.
     */
    @Override
    public final void onPageSelected(int currentPos) {
        photoPager.activeView = null;
        updatePhotoFragment(currentPos, captionsShown, false);
    }

    /**
     * Builds one PhotoViewerFragment per entry of the photo file array and tracks live fragments
     * by position through weak references, which the captions toggle walks.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keys are pager positions. destroyItem clears entries rather than removing them, so a key
         * may map to a reference whose get() returns null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // Reads the array again on every call; the title and caption arrays must be at least
            // this long, or getItem throws ArrayIndexOutOfBoundsException.
            return getResources().getStringArray(R.array.Gallery47970_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment fragmentResult = null;

            if(getResources() != null) {
                String[] photoNames = getResources().getStringArray(R.array.Gallery47970_photo_files);
                String[] photoTitles = getResources().getStringArray(R.array.Gallery47970_photo_titles);
                String[] photoCaptions = getResources().getStringArray(R.array.Gallery47970_photo_captions);

                if (photoNames != null && photoTitles != null && photoCaptions != null) {
                    // All three arrays are read at the same index, so they must stay in the same
                    // order. The asset path is the fixed folder prefix plus the file name, the
                    // same path getPhotoAssetPath builds, and the current captionsShown value
                    // becomes the page's starting state.
                    fragmentResult = PhotoViewerFragment.newInstance("Gallery47970/gallery_400734_438479_47970/" + photoNames[position], photoTitles[position], photoCaptions[position], captionsShown, bitmapCache);
                }
            }
            return fragmentResult;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The reference is cleared after the superclass removes the fragment, so the captions
            // toggle skips pages that are gone.
            super.destroyItem(container, position, object);


            WeakReference<Fragment> ref = fragmentRefs.get(position);

            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);

            if (fragment != null) {
                PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;

                // If a fragment is already tracked at this position, its old reference is cleared
                // before being replaced.
                WeakReference<Fragment> ref = fragmentRefs.get(position);

                if (ref != null) {
                    ref.clear();
                }

                //store weak reference so fragment can be accessed later if needed.
                fragmentRefs.put(position, new WeakReference<Fragment>(photoFragment));
            }

            return fragment;
        }
    }

    /**
     * Streams the descriptor's content into outputFile in 8 KB chunks, overwriting any existing
     * file. Errors are printed and rethrown so saveImageForWallpaper can catch them, and closing
     * both streams is attempted in finally.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd,
                                 File outputFile) throws IOException {

        InputStream input = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];

            input = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outputFile));

            int len;
            // read returns -1 only at end of stream, and each write covers just len bytes; a
            // 10000-byte asset is written as 8192 bytes and then 1808.
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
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
                    if (out != null) {
                        out.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Copies the asset at currentPos into the app's private files directory under a time-based
     * name. It returns a SEND intent that exposes the copy through the authority packageName plus
     * .provider, with read access granted. Every call writes a new copy. Returns null when sharing
     * is off, when the index yields no asset path, or when any step throws.
     */
    private Intent createShareIntent(int currentPos) {
        if (shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            String assetName = getPhotoAssetPath(currentPos);

            if (assetName != "") {
                String fileExtension = assetName.substring(assetName.lastIndexOf("."));
                // The name is the current time in milliseconds plus the asset's extension; 1234
                // and .png give 1234.png.
                String fileName = System.currentTimeMillis() + fileExtension;

                File outputFile = new File(getFilesDir(), fileName);

                try {
                    try (InputStream is = getAssets().open(assetName);
                         FileOutputStream fos = new FileOutputStream(outputFile)) {
                        byte[] buffer = new byte[1024];
                        int size;

                        // Copies in 1 KB reads; the loop ends when read returns 0 or -1.
                        while ((size = is.read(buffer, 0, 1024)) > 0) {
                            fos.write(buffer, 0, size);
                        }
                    }

                    // Any exception from this lookup is caught below and yields a null intent.
                    Uri fileProviderURI = FileProviderWrapper.getUriForFile(getApplicationContext(),
                            getPackageName() + ".provider",
                            outputFile);

                    // The read grant lets the app picked in the chooser open the content URI.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileProviderURI);

                    return shareIntent;
                } catch (Exception e) {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Wraps the share intent in a system chooser titled share_using; a null result tells callers
     * to start nothing.
     */
    private Intent createShareChooser(int currentPos)
    {
        if (shareEnabled) {
            Intent shareIntent = createShareIntent(currentPos);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return null;
    }

    /**
     * Maps an index to the asset path that every copy and wallpaper step uses. Returns an empty
     * string when the index is outside the array or the stored name is empty. Index 0 with a first
     * entry of a.jpg gives the fixed gallery folder prefix followed by a.jpg.
     */
    private String getPhotoAssetPath(int currentPhotoIndex){
        String[] photoNames = getResources().getStringArray(R.array.Gallery47970_photo_files);
        String fileName = "";
        if (currentPhotoIndex >= 0 && currentPhotoIndex < photoNames.length && !"".equals(photoNames[currentPhotoIndex])) {
            fileName = "Gallery47970/gallery_400734_438479_47970/" + photoNames[currentPhotoIndex];
        }

        return fileName;
    }

    /**
     * Sets the photo at currentPhotoIndex as wallpaper. From Gingerbread, or when WallpaperHelper asks
     * for it, the asset is saved to shared storage, matched or added in the MediaStore, and
     * offered through an ATTACH_DATA chooser so another app applies it. If the chooser cannot
     * start, it opens the wallpaper picker when one exists and otherwise writes the asset straight
     * to WallpaperManager. Older releases always take the direct path.
     */
    private void setWallpaperFromPhoto(int currentPhotoIndex) {
        if (!wallpaperEnabled) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsSetAsChooser()){
            if (wallpaperEnabled) {
                String assetName = getPhotoAssetPath(currentPhotoIndex);

                Uri imageUri = null;

                if (assetName != "") {
                    Uri photoUri = saveImageForWallpaper(currentPhotoIndex, wallpaperEnabled);

                    File photo = new File(photoUri.getPath());

                    // Check to make sure the Uri is in the MediaStore
                    final String imageLocation = photo.getAbsolutePath();
                    // Looks up the saved file by its absolute path in the DATA column, because the
                    // scan broadcast may not have indexed it yet.
                    Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[]{imageLocation}, null);

                    // The row was found, so the content URI is built from its id; id 42 gives the
                    // external images URI with /42 appended.
                    if (cursor != null && cursor.moveToFirst()) {
                        final int idColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                        int id = cursor.getInt(idColumn);
                        imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (photo.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, imageLocation);
                        imageUri = getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (imageUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(imageUri, "image/*");
                        intent.putExtra("mimeType", "image/*");

                        // The app that handles the data gets both read and write access to the
                        // MediaStore URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        String activityTitle = getActivityTitleForAnalytics();
                        try {
                            startActivity(chooserIntent);
                            return;
                        } catch (ActivityNotFoundException e) {

                            // The wallpaper picker is used whenever WallpaperHelper reports one;
                            // the asset is written directly only when there is none.
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                                return;
                            }

                            //set wallpaper handle errors
                            try {
                                if (assetName != "") {
                                    try {
                                        // Set before setStream so that the wallpaper-changed
                                        // broadcast that follows produces the success toast.
                                        awaitingWallpaperResult = true;

                                        try (InputStream ims = getResources().getAssets().open(assetName)) {
                                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                            // setStream applies the asset stream as the wallpaper; an
                                            // IOException resets the flag and shows the failure toast
                                            // instead.
                                            wallpaperManager.setStream(ims);
                                        }

                                        String title = getActivityTitleForAnalytics();

                                    } catch (IOException e1) {
                                        awaitingWallpaperResult = false;

                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }

                                return;
                            } catch (NullPointerException e1) {
                                return;
                            }
                        }
                    }
                }
            }
        } else {
            //legacy wallpaper mode
            String assetName = getPhotoAssetPath(currentPhotoIndex);

            // Legacy path: no MediaStore entry and no chooser. The asset goes straight to
            // WallpaperManager with the same flag and toast handling as the fallback above.
            if (assetName != "") {
                try {
                    awaitingWallpaperResult = true;

                    try (InputStream ims = getResources().getAssets().open(assetName)) {
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        wallpaperManager.setStream(ims);
                    }

                    String title = getActivityTitleForAnalytics();
                } catch (IOException e) {
                    awaitingWallpaperResult = false;

                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    @Override
    protected boolean isDetailActivity(){ return true; }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected boolean isToolbarEnabled(){
        return true;
    }

    @Override
    protected String getActivityTypeForAnalytics(){
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery47970_activity_title);
    }

    /**
     * Turns the two unpinned detail styles into their pinned counterparts and passes any other
     * style through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();

        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId=R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId=R.style.DetailOverrides_PinnedNoImage;
        }

        return resId;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Group ids match those added in onCreateContextMenu: 1 for wallpaper and 3 for share. Group 2
     * is consumed without any action, and any other group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item){
        int currentPos = photoPager.getCurrentItem();
        if (currentPos != -1) {
            switch (item.getGroupId()){
                case 1:
                    //wallpaper
                    if (wallpaperEnabled) {
                        // Permission is checked first; the wallpaper is applied there or later
                        // from the permission result.
                        requestStoragePermissionAndSetWallpaper();
                    }
                return true;
             case 2:
            return true;
            case 3:
                if (shareEnabled) {
                    //initiate share using platform options
                    Intent shareChooser = createShareChooser(currentPos);

                    if (shareChooser != null) {
                        startActivity(shareChooser);
                    }
                }

                return true;
            }
            return super.onContextItemSelected(item);
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Restores captionsShown from the saved state, defaulting to true when the key is absent, or
     * uses captionsAllowedByDefault on a fresh start. It then sets up the receiver, adapter and
     * pager, and jumps to the index_position extra when one is given.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery47970_activity_title);

        if (savedInstanceState != null){
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }else{
            captionsShown = captionsAllowedByDefault;
        }

        // Must be set before the adapter creates pages, because getItem passes it to every
        // fragment.
        bitmapCache = BitmapCache.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        adapter = new PhotoPagerAdapter(getSupportFragmentManager());

        photoPager = findViewById(R.id.pager);
        // Converts 16 dp to pixels for the gap between pages, giving 32 px at a density of 2.
        photoPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        photoPager.setAdapter(adapter);
        // The activity itself receives the page callbacks, which apply the caption state again.
        photoPager.setOnPageChangeListener(this);

        if (restoreIndexFromExtras) {
            Bundle extras = this.getIntent().getExtras();
            int index = -1;
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }

            if (index != -1) {
                // Jumps without animation. An index of -1, the default when the extra is absent,
                // leaves the pager on its first page.
                photoPager.setCurrentItem(index, false);
            }
        }

        // The same ad placement is loaded again in onDelayedAdLoad.
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo menuInfo){
        super.onCreateContextMenu(contextMenu, v, menuInfo);

        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);

        // Every item id is 0, so onContextItemSelected tells the entries apart by group id alone.
        if (wallpaperEnabled) {
            //Set as wallpaper
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            //Share option
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){

        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            //remove captions option if we don't allow by default
            if (!captionsAllowedByDefault) {
                // With captionsAllowedByDefault false this always runs, so the captions toggle is
                // hidden.
                menu.removeItem(R.id.captions);
            }

            //remove wallpaper option if we don't allow by default or don't support on device
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // Share is added in code rather than from the inflated menu, using the R.id.share id that
        // onOptionsItemSelected handles.
        if (shareEnabled) {
            //Share option
            MenuItem shareOption = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareOption != null) {
                shareOption.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                if (shareOption != null) {
                    shareOption.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    shareOption.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Share and wallpaper act on the page showing now. The captions toggle flips captionsShown and
     * updates the current page with an animation, then walks the weak references so other
     * live pages follow without one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share:
                Intent shareChooser = createShareChooser(photoPager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;
            case R.id.set_as_wallpaper:
                //Set current photo as wallpaper
                //Check for file system permissions
                requestStoragePermissionAndSetWallpaper();
                return true;
            case R.id.captions:
                // toggle captions state
                captionsShown = !captionsShown;

                int current = photoPager.getCurrentItem();
                updatePhotoFragment(current, captionsShown, true);

                // Pages whose reference was cleared or collected are skipped; if getItem creates
                // them again, they take captionsShown from there.
                for (int i = 0; i < adapter.getCount(); i++) {
                    Fragment fragmentRef = null;
                    WeakReference<Fragment> ref = adapter.fragmentRefs.get(i);
                    if (ref != null) {
                        fragmentRef = ref.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) fragmentRef;

                    if (i != current && fragment != null) {
                        fragment.setCaptionsVisible(captionsShown, false);
                    }
                }

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Handles only code 2, the storage request, and goes on only when the first result is a grant;
     * a cancelled request gives empty arrays and does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                               String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    int currentItem = photoPager.getCurrentItem();
                    setWallpaperFromPhoto(currentItem);
                }
                break;
            }

            default: super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Uses the same key and the same true default as onCreate, so captionsShown matches the saved
     * state before the superclass restores views.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        if(state != null) {
            captionsShown = state.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Written after the superclass call and read back in onCreate and onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if(outState != null) {
            outState.putBoolean("CaptionState", captionsShown);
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
}
