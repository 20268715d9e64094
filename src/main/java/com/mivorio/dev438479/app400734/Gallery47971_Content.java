/*
 * Shows a swipeable pager of photos bundled as app assets, where the file names, titles and
 * captions come from three string-array resources indexed by the same position. The adapter builds
 * a PhotoViewerFragment for each page, and the activity keeps one caption-visibility flag that is
 * saved across recreation and pushed to loaded fragments on page changes and menu toggles. The
 * options and context menus offer share and set-as-wallpaper. Share copies the asset into private
 * storage and sends a FileProvider URI. Wallpaper first checks the storage write permission, then
 * either streams the asset to WallpaperManager or copies it to public Pictures and opens a "set
 * as" chooser. A broadcast receiver, registered in onCreate and unregistered in onDestroy, shows a
 * success toast when a wallpaper change arrives while a direct set is pending.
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
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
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

public class Gallery47971_Content
        extends MivorioActivity
        implements ViewPager.OnPageChangeListener{

    /**
     * Request code used by the rationale dialog's requestPermissions call;
     * setWallpaperWithPermission sets it to 2 so the result reaches case 2 in
     * onRequestPermissionsResult.
     */
    private int permissionRequestCode;

    PhotoViewPager pager;
    PhotoPagerAdapter adapter;
    int pendingPosition = -1;
    /**
     * When true, onCreate jumps the pager to the "index_position" intent extra if one is present.
     */
    private boolean restoreIndex = true;

    /**
     * Fixed at construction from the device check; it gates the wallpaper menu entries and every
     * branch of setWallpaper.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    /**
     * Caption visibility on a fresh start; when it is false, onCreateOptionsMenu also removes the
     * captions toggle item.
     */
    private boolean defaultCaptionState = false;

    /**
     * Listens for ACTION_WALLPAPER_CHANGED; the registration in onCreate is paired with the
     * unregister in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set to true only just before a direct WallpaperManager.setStream call and cleared on failure
     * or by the receiver, so the chooser path never produces the success toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Current caption visibility, shared by every page; each new fragment receives it in getItem,
     * and the pager callbacks reapply it.
     */
    private boolean captionState;

    /**
     * Obtained in onCreate before the adapter exists and handed to every fragment that getItem
     * creates.
     */
    private BitmapCache bitmapCache = null;

    /**
     * Static, so one checker serves every instance of this activity; only isParentReachable uses
     * it.
     */
    private static MivorioActivity.ActivityChecker activityChecker =
            new MivorioActivity.ActivityChecker();


    /**
     * Also called after a wallpaper is set, where the returned title is discarded.
     */
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery47971_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // Asks the shared checker whether the parent is reachable, using the key "material".
        return activityChecker.isReachable(this, "material");
    }


    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Gives captionState its default before onCreate, which then overwrites it from the saved
     * state when there is one.
     */
    public Gallery47971_Content() {
        super();
        captionState = defaultCaptionState;
    }

    /**
     * Switches the two unpinned detail styles to their pinned forms and passes any other style
     * through unchanged; for example, a base result of DetailOverrides_UnpinnedNoImage becomes
     * DetailOverrides_PinnedNoImage.
     */
    @Override
    protected int getDetailOverridesResId() {
        int styleID = super.getDetailOverridesResId();

        if (styleID == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            styleID = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else
        if (styleID == R.style.DetailOverrides_UnpinnedNoImage) {
            styleID = R.style.DetailOverrides_PinnedNoImage;
        }
        return styleID;
    }

    protected boolean isDetailActivity() {
        return true;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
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
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore the caption visibility state.
        if (savedInstanceState != null) {
            // Reads the same "CaptionState" key as onCreate, with true as the default when the key
            // is absent.
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores captionState under the key that onCreate and onRestoreInstanceState read back.
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            savedInstanceState.putBoolean("CaptionState", captionState);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery47971_activity_title);

        // captionState must be set before the adapter is created, because getItem copies it into
        // each new fragment.
        if (savedInstanceState != null) {
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionState = defaultCaptionState;
        }
        // The cache must exist before the adapter, since getItem passes it to each
        // PhotoViewerFragment.
        bitmapCache = BitmapCache.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);


        adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        // Converts a 16dp gap between pages into pixels; at a display density of 2.0 the margin is
        // 32 px.
        pager.setPageMargin((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));

        pager.setAdapter(adapter);

        // The activity is its own page listener, so onPageScrolled and onPageSelected keep the
        // captions in step.
        pager.setOnPageChangeListener(this);


        // An extra of -1, or no extras at all, leaves the pager on page 0; otherwise the pager
        // jumps to that page without animation.
        if (restoreIndex) {
            Bundle extras = getIntent().getExtras();
            int initialPosition = -1;
            if (extras != null) {
                initialPosition = extras.getInt("index_position", -1);
            }
            if (initialPosition != -1) {
                pager.setCurrentItem(initialPosition, false);
            }
        }

        // Load the Ad for this content (if there is one).
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.AdPlacement.CONTENT);
    }

    /**
     * Positions outside 0..count-1 are ignored, for example position + 1 on the last page from
     * onPageScrolled. instantiateItem returns the fragment the adapter already holds or creates
     * one, and it also refreshes the weak reference in fragmentRefs.
     */
    private void updateFragmentCaptions(int position, boolean visible, boolean smooth) {
        if (position >= 0 && position < adapter.getCount()) {
            PhotoViewerFragment f = (PhotoViewerFragment) adapter.instantiateItem(pager, position);
            if (f != null) {
                f.setCaptionsVisible(visible, smooth);
            }
        }

    }
    /**
     * Called by the Activity base class to load the ad after the activity has been created.
     */
    public void onDelayedAdLoad() {
        // Loads an ad into the same layout and placement that onCreate uses.
        super.onDelayedAdLoad();
        LinearLayout layout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, layout, AdConfig.AdPlacement.CONTENT);
    }


    /**
     * Copies the photo asset into the public pictures folder and returns the file URI of the copy.
     */
    private Uri copyPhotoToGallery(int photoIndex, boolean forWallpaper) {
        Uri result = null;
        String assetPath = photoAssetPath(photoIndex);
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                File outFile = null;
                String filename = assetUri.getLastPathSegment();
                // The extension is taken from the last dot, including the dot; for example,
                // "beach.png" gives ".png".
                String extension = filename.substring(filename.lastIndexOf("."));
                // For a wallpaper the base name becomes "wallpaper" and the asset's extension is
                // kept, so "beach.png" is saved as "wallpaper.png" or, if that exists,
                // "wallpaper1.png". Other copies keep the asset's own name.
                if (forWallpaper) {
                    if (filename == null || "".equals(filename)) {
                        filename = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    }
                } else {
                    if (filename == null || "".equals(filename)) {
                        filename = "image";
                        extension = ".jpg";
                    }
                }
                File imagesDirectory;
                // From API 8 the public Pictures directory comes from the platform; older versions
                // build the same subfolder under the external storage root.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    imagesDirectory = new File(
                            Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES),
                            File.separator + "Pastel Mobile Wallpapers");
                } else {
                    imagesDirectory = new File(
                            Environment.getExternalStorageDirectory()
                                    + File.separator + "Pictures"
                                    + File.separator + "Pastel Mobile Wallpapers");
                }
                if (!imagesDirectory.exists()) {
                    imagesDirectory.mkdirs();
                }
                String filePath = imagesDirectory.getAbsolutePath();
                if (filePath != null) {
                    filePath = uniqueFileUri(filePath, filename, extension);
                }
                if (filePath != null) {
                    result = Uri.parse(filePath);
                    if (result != null) {
                        outFile = new File(result.getPath());
                    }
                }
                if (outFile != null) {
                    try {
                        // AssetFileDescriptor access through openFd works only for assets stored
                        // uncompressed in the APK, and its failure arrives here as an IOException.
                        copyStream(getResources().getAssets().openFd(assetPath), outFile);

                        // Trigger the Media scanner service so the new file becomes visible in the Gallery etc
                        Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaIntent.setData(result);
                        sendBroadcast(mediaIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        outFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return result;
    }


    private static String uniqueFileUri(String fullPath, String basename, String extension) {
        String baseSuffix = basename + extension;
        File file = new File(fullPath, baseSuffix);
        {
            int num = 0;
            while (file.exists()) {
                num++;
                baseSuffix = basename + num + extension;
                file = new File(fullPath, baseSuffix);
            }
        }
        return "file://" + fullPath + File.separator + baseSuffix;
    }


    /**
     * Copies in 8 KB chunks. The nested finally blocks close the output even when closing the
     * input throws. Closing the output also flushes its buffer, so a failure while writing the
     * last bytes surfaces at close and is printed and rethrown to the caller.
     */
    private static void copyStream(AssetFileDescriptor afd, File target) throws IOException {
        InputStream source = null;
        OutputStream dest = null;
        byte[] buffer = new byte[8192];
        try {
            source = new BufferedInputStream(afd.createInputStream());
            dest = new BufferedOutputStream(new FileOutputStream(target));
            int read;
            while ((read = source.read(buffer)) != -1) {
                dest.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                try {
                    if (source != null) {
                        source.close();
                    }
                } finally {
                    if (dest != null) {
                        dest.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }


    /**
     * subclass BroadcastReceiver to receive the wallpaper changed Action messages.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registerReceiver call in onCreate; the receiver is
        // registered once per activity instance.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        int group = 1;
        if (wallpaperEnabled) {
            menu.add(group, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        group = 3;
        if (shareEnabled) {
            menu.add(group, 0, 0, R.string.photo_context_menu_share);
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context actions always apply to the page currently shown, not to the view that opened
        // the menu.
        int index = pager.getCurrentItem();
        if (index != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        setWallpaperWithPermission();
                    }
                    break;

                // No entry is added with group 2 here; if one arrives, it is consumed and returns
                // true without doing anything.
                case 2:
                    break;
                case 3:
                    // share
                    if (shareEnabled) {
                        Intent chooser = createShareChooser(index);
                        if (chooser != null) {
                            startActivity(chooser);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        // This path is reached only when getCurrentItem returns -1.
        return super.onContextItemSelected(item);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults ) {
        // handle the permission request
        switch (requestCode) {
            // Code 2 is the value that setWallpaperWithPermission uses on both request paths. A
            // denial or a cancelled request, which leaves the array empty, does nothing.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission granted - continue to set the wallpaper.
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

    /**
     * Takes one of three paths: if the permission is already held, it sets the wallpaper at once;
     * if a rationale is due, it shows a dialog that requests the permission on OK; otherwise it
     * requests the permission directly. In the last two cases the wallpaper is set later from
     * onRequestPermissionsResult.
     */
    private void setWallpaperWithPermission() {
        // need to start a permission request for WRITE_*_STORAGE - if we cannot do this we cannot
        // do the 'Set As Wallpaper' code.
        permissionRequestCode = 2;

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Permission is not granted

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Show an explanation to the user; the permission is requested again
                // once the user confirms.

                String dialog_text = getString(R.string.file_save_permission_request);
                // One listener serves both buttons; only BUTTON_POSITIVE requests the permission,
                // and cancel simply closes the dialog.
                DialogInterface.OnClickListener okClick;
                okClick = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Yes button clicked
                                ActivityCompat.requestPermissions(Gallery47971_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                break;
                        }
                    }
                };

                // Need to show a User explanation then request permission
                new android.support.v7.app.AlertDialog.Builder(this).
                        setMessage(dialog_text).
                        setPositiveButton(android.R.string.ok, okClick).
                        setNegativeButton(android.R.string.cancel, okClick).
                        create().show();

            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            // Permission has already been granted - just continue with the wallpaper set.
            setWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Copies the asset into the app's private files directory and returns an ACTION_SEND intent
     * carrying a FileProvider URI with read permission granted. It returns null when sharing is
     * disabled, the position has no asset, or any step throws.
     */
    private Intent shareIntent(int position) {
        Intent shareIntent = null;
        if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            Uri contentUri;

            String assetPath = photoAssetPath(position);
            if (assetPath != "") {
                // The extension comes from the asset path's last dot; the name is the current time
                // in milliseconds, so repeated shares write new files instead of overwriting one.
                String extension = assetPath.substring(assetPath.lastIndexOf("."));
                // need a new name each time otherwise we simply update the file..
                String filename = System.currentTimeMillis() + extension;
                File file = new File(getFilesDir(), filename);
                try {
                    try (InputStream stream = getAssets().open(assetPath);
                         @SuppressWarnings("IOStreamConstructor") FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                        byte[] buffer = new byte[1024];
                        int len ;
                        while ((len = stream.read(buffer, 0, buffer.length)) > 0) {
                            fileOutputStream.write(buffer, 0, len);
                        }
                    }
                    // The authority is the package name plus ".provider", which must match the
                    // provider declared for the app for the URI to be granted.
                    contentUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                } catch (Exception e) {
                    shareIntent = null;
                }
            } else {
                shareIntent = null;
            }
        }

        return shareIntent;
    }

    /**
     * Wraps the share intent in a chooser titled with share_using; a null share intent gives a
     * null result, which both callers check before starting anything.
     */
    private Intent createShareChooser(int position) {
        Intent chooserIntent = null;

        if (shareEnabled) {
            chooserIntent = shareIntent(position);
            if (chooserIntent != null) {
                chooserIntent = Intent.createChooser(chooserIntent, getString(R.string.share_using));
            }
        }

        return chooserIntent;
    }

    /**
     * Returns "" for a position outside the array or an empty entry; otherwise it prefixes the
     * gallery folder, so an entry "a.jpg" becomes
     * "Gallery47971/gallery_400734_438479_47971/a.jpg". getItem builds the same prefix separately.
     */
    private String photoAssetPath(int position) {
        Resources res = getResources();
        String[] photoFiles = res.getStringArray(R.array.Gallery47971_photo_files);
        String photoPath = "";

        if (position >= 0 && position < photoFiles.length) {
            String loadingFilePath = photoFiles[position];
            if (!"".equals(loadingFilePath)) {
                photoPath = "Gallery47971/gallery_400734_438479_47971/" + loadingFilePath;
            }
        }
        return photoPath;
    }

    private void setWallpaper(int position) {
        // Set as Wallpaper
        if (wallpaperEnabled) {
            // Below API 9, unless WallpaperHelper prefers a chooser, the asset stream is set as
            // wallpaper directly, without copying it to storage.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperHelper.supportsSetAsChooser()) {
                String photoPath = photoAssetPath(position);
                if (photoPath != "") {
                    try {
                        // Raised before the call so that the broadcast sent when the wallpaper
                        // changes finds it set and shows the success toast.
                        wallpaperPending = true;
                        AssetManager assets = getResources().getAssets();
                        try (InputStream image = assets.open(photoPath)) {
                            WallpaperManager.getInstance(this).setStream(image);
                        }

                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this,
                                R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else
            {
                if (wallpaperEnabled) {
                    // Send the image as a content URI to the 'Set as' chooser.
                    String photoPath = photoAssetPath(position);
                    if (photoPath != "") {
                        // wallpaperEnabled is always true here, so the copy is named "wallpaper"
                        // plus the asset's extension.
                        Uri wallpaperImageUri = copyPhotoToGallery(position, wallpaperEnabled);
                        File imageFile = new File(wallpaperImageUri.getPath());
                        String filePath = imageFile.getAbsolutePath();
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{filePath}, null);
                        Uri imageUri = null;
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (imageFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);

                            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (imageUri != null) {
                            // ACTION_ATTACH_DATA with read and write grants lets the chosen app,
                            // such as a wallpaper setter, open the image; the extra "mimeType"
                            // repeats the type for receivers that read it there.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(imageUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooserIntent = Intent.createChooser(intent,
                                    getString(R.string.set_as_chooser_title));
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException e) {
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.showFallback(this);
                                } else {
                                    try {
                                        if (photoPath != "") {
                                            try {
                                                wallpaperPending = true;
                                                AssetManager assets = getResources().getAssets();
                                                try (InputStream image = assets.open(photoPath)) {
                                                    WallpaperManager.getInstance(this).setStream(image);
                                                }

                                                getActivityTitleForAnalytics();
                                            } catch (IOException e1) {
                                                wallpaperPending = false;
                                                Toast.makeText(this,
                                                        R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException e2) {
                                        // ignored
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                setWallpaperWithPermission();
                result = true;
                break;
            case R.id.share:
                // pager.getCurrentItem() picks the photo to share. If no share intent can be
                // built, chooser is null and nothing is started.
                Intent chooser = createShareChooser(pager.getCurrentItem());
                if (chooser != null) {
                    startActivity(chooser);
                }
                result = true;
                break;
            // Flips the shared flag; the current page animates the change, while other loaded
            // pages switch instantly.
            case R.id.captions:
                captionState = !captionState;
                int current = pager.getCurrentItem();
                updateFragmentCaptions(current, captionState, true);
                // apply the caption state to the other loaded fragments
                for (int i = 0; i < adapter.getCount(); i++) {
                    Fragment fragment = null;
                    WeakReference<Fragment> fragRef = adapter.fragmentRefs.get(i);
                    if (fragRef != null) {
                        fragment = fragRef.get();
                    }
                    PhotoViewerFragment viewer = (PhotoViewerFragment) fragment;
                    if (i != current) {
                        if (viewer != null) {
                            viewer.setCaptionsVisible(captionState, false);
                        }
                    }
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = true;

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!defaultCaptionState) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            // Add the Share option
            MenuItem mi = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (mi != null) {
                mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                if (mi != null) {
                    mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    mi.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        result = super.onCreateOptionsMenu(menu);
        return result;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    // Pager handling..
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // keep the captions of the visible pages in the current state while scrolling
        updateFragmentCaptions(position, captionState, false);
        updateFragmentCaptions(position + 1, captionState, false);
    }

    @Override
    public void onPageSelected(int position) {
        // A page has actually been selected, so the pager's activeView is cleared.
        pager.activeView = null;
        // Pages first reached through a selection also get the current caption state.
        updateFragmentCaptions(position, captionState, false);
    }

    /**
     * Supplies one PhotoViewerFragment per entry in the photo files array.
     * FragmentStatePagerAdapter may destroy off-screen fragments and save their state, so
     * fragmentRefs holds weak references that let the caption toggle reach live pages without
     * keeping them alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter   {

        /**
         * Maps a page position to the last fragment returned for it; entries are cleared but never
         * removed.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();


        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final Fragment getItem(int i) {
            PhotoViewerFragment viewer = null;
            Resources res = getResources();
            if (res != null) {
                String[] photoFiles = res.getStringArray(R.array.Gallery47971_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery47971_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery47971_photo_captions);

                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    String loadingFilePath = photoFiles[i];
                    String loadingTitle = photoTitles[i];
                    String loadingCaption = photoCaptions[i];

                    String photoPath = "Gallery47971/gallery_400734_438479_47971/" + loadingFilePath;

                    viewer = PhotoViewerFragment.newInstance(photoPath, loadingTitle, loadingCaption,
                            captionState, bitmapCache);
                }
            }
            return viewer;
        }

        @Override
        public final int getCount() {
            // Reads the resource array on every call; the page count equals the number of photo
            // file entries.
            return getResources().getStringArray(R.array.Gallery47971_photo_files).length;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);

            if (obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)obj;
                WeakReference<Fragment> fragMapRef = fragmentRefs.get(position);
                if (fragMapRef != null) {
                    fragMapRef.clear();
                };
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return obj;
        }
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Clearing the reference leaves the map entry in place, but get() then returns null,
            // so the caption loop in onOptionsItemSelected skips this position.
            super.destroyItem(container, position, object);

            WeakReference<Fragment> fragMapRef = fragmentRefs.get(position);
            if (fragMapRef != null) {
                fragMapRef.clear();
            }
        }
    }
}
