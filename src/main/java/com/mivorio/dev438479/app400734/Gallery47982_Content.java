/*
 * Shows a swipeable, full-screen gallery of photos stored as app assets, one page per entry in the
 * file-name string array, with matching title and caption arrays. PhotoPagerAdapter builds a
 * PhotoViewerFragment for each page and hands it the activity's shared captionState and
 * BitmapCache, while keeping weak references so the activity can reach live pages when the caption
 * setting changes. The options and context menus toggle captions, share the current photo, or set
 * it as wallpaper. Sharing copies the asset into internal storage and exposes it through a
 * provider URI. Setting a wallpaper needs WRITE_EXTERNAL_STORAGE (request code 2), then either
 * streams the asset to WallpaperManager or saves a copy to public Pictures and offers a "set as"
 * chooser. A receiver registered in onCreate and unregistered in onDestroy reports success for
 * wallpaper changes this activity started.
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

public class Gallery47982_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so one checker serves every instance of this activity; isParentReachable queries it
     * with the key "material".
     */
    private static MivorioActivity.ActivityChecker parentResolver = new MivorioActivity.ActivityChecker();

    /**
     * Set to 2 in setAsWallpaper before the rationale dialog is shown, so the dialog's positive
     * button requests with the same code that onRequestPermissionsResult handles.
     */
    private int permissionRequestCode;

    int selectedPosition = -1;

    /**
     * The page count equals the length of the file-name array; the title and caption arrays are
     * read at the same index, so they must be at least as long.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keyed by page position; weak references let fragments evicted by the state pager be
         * garbage collected, so a lookup can return null or a reference whose get() is null.
         */
        Map<Integer, WeakReference<Fragment> > fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // Re-reads the resource array on each call rather than caching it.
            return getResources().getStringArray(R.array.Gallery47982_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {

            Resources resources = getResources();
            if (resources != null) {
                String[] fileNames = resources.getStringArray(R.array.Gallery47982_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery47982_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery47982_photo_captions);

                if (fileNames != null && titles != null && captions != null) {
                    // The asset path is the gallery folder prefix plus the array entry, e.g.
                    // "a.jpg" becomes "Gallery47982/gallery_400734_438479_47982/a.jpg", the same
                    // form getPhotoAssetPath builds; the current captionState is passed so new
                    // pages open with the activity's setting.
                    return PhotoViewerFragment.newInstance(
                            "Gallery47982/gallery_400734_438479_47982" + "/" + fileNames[position],
                            titles[position],
                            captions[position],
                            captionState,
                            bitmapCache);
                }
            }

            return null;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The base class removes and saves the fragment first; only then is the weak reference
            // for that position dropped.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragRef = fragmentRefs.get(position);
            if (fragRef != null) {
                // Clearing leaves the map entry in place, so later lookups for this position find
                // an empty reference rather than a missing key.
                fragRef.clear();
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {

            // The state pager returns the fragment it already holds for this position, or calls
            // getItem to create one; updateFragmentState relies on this to fetch pages.
            Object obj = super.instantiateItem(container, position);

            if (obj != null) {
                // The cast holds because getItem only produces PhotoViewerFragment instances.
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
                WeakReference<Fragment> fragRef = fragmentRefs.get(position);
                if (fragRef != null) {
                    // An older reference for the same position is cleared before being replaced,
                    // so the map keeps one reference per position.
                    fragRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return obj;
        }
    }

    /**
     * Listens for ACTION_WALLPAPER_CHANGED between onCreate and onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    /**
     * Copies the asset for the position into a subfolder of public Pictures under a name that
     * collides with no existing file, asks the media scanner to index it, and returns its file:
     * URI. With forWallpaper the base name becomes "wallpaper" and the original extension is kept,
     * so repeated saves give wallpaper.jpg, wallpaper1.jpg and so on.
     */
    private Uri saveImageToPictures(int position, boolean forWallpaper) {
        String assetPath = getPhotoAssetPath(position);
        // An empty path means the position is out of range or its array entry is blank.
        if (assetPath == "") {
            return null;
        }

        Uri assetUri = Uri.parse((assetPath));
        if (assetUri == null) {
            return null;
        }

        String fileName = assetUri.getLastPathSegment();
        // The extension keeps its dot, e.g. "sunset.png" gives ".png".
        String extension = fileName.substring(fileName.lastIndexOf("."));

        if (forWallpaper) {
            if (fileName != null && !"".equals(fileName)) {
                extension = fileName.substring(fileName.lastIndexOf("."));
                fileName = "wallpaper";
            }
            else {
                extension = ".jpg";
                fileName = "wallpaper";
            }
        }
        else {
            // Outside the wallpaper case the asset's own file name is kept as the base name.
            if (fileName == null || "".equals(fileName)) {
                extension = ".jpg";
                fileName = "image";
            }
        }

        // getExternalStoragePublicDirectory exists only from API 8, so older devices build the
        // same Pictures subfolder path by hand from the storage root.
        File picDir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            picDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Pastel Mobile Wallpapers");
        else
            picDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Pastel Mobile Wallpapers");

        if (!picDir.exists()) {
            // If the folder cannot be created, opening the output file below throws an IOException
            // and takes the failure branch.
            picDir.mkdirs();
        }

        String folder = picDir.getAbsolutePath();
        String filePath = null;
        if (folder != null) {
            // The returned string is a file: URI, not a plain path.
            filePath = buildUniqueFilePath(folder, fileName, extension);
        }

        File file = null;
        Uri result = null;
        if (filePath != null) {
            Uri fileUri = Uri.parse(filePath);
            if (fileUri != null) {
                result = Uri.parse(filePath);
                // The path is taken back out of the URI so the File and the returned URI name the
                // same location.
                file = new File(result.getPath());
            }
        }

        if (file != null) {
            try {
                AssetManager assetManager = getResources().getAssets();
                // openFd works only for assets stored uncompressed in the package; a compressed
                // asset throws IOException here and goes to the catch block.
                AssetFileDescriptor afd = assetManager.openFd(assetPath);
                copyStream(afd, file);

                // Indexing the new file lets the MediaStore lookup in applyWallpaper find it.
                Intent scanMediaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
                sendBroadcast(scanMediaIntent);
            }
            catch (IOException e) {
                e.printStackTrace();
                // Removes the partly written copy before telling the user the operation failed.
                file.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }

        // The file: URI is returned even when the copy failed; the partial file is then deleted,
        // so callers must check that the file exists before relying on it.
        return result;
    }

    private static String buildUniqueFilePath(String folder, String baseName, String extension) {
        String fileName = baseName + extension;
        File file = new File(folder, fileName);
        int i = 0;
        while (file.exists()) {
            ++i;
            fileName = baseName + i + extension;
            file = new File(folder, fileName);
        }

        return "file://" + folder + File.separator + fileName;
    }

    /**
     * Checks storage permission first because the "set as" path writes to public Pictures. When it
     * is missing the method returns at once, and the wallpaper is applied later from
     * onRequestPermissionsResult only if the user grants it.
     */
    private void setAsWallpaper() {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog comes first when the system says an explanation is due; only
            // its positive button leads to the request, and cancel does nothing further.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(
                                    Gallery47982_Content.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                        }
                    }
                };

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setMessage(message)
                        .setPositiveButton(android.R.string.ok, buttonListener)
                        .setNegativeButton(android.R.string.cancel, buttonListener)
                        .create().show();
            }
            else {
                // The literal 2 matches the case handled in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
            return;
        }
        // Acts on the page showing now, not on a stored position.
        applyWallpaper(pager.getCurrentItem());
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected int getDetailOverridesResId() {
        // Unpinned styles are mapped to their pinned counterparts; any other style passes through
        // unchanged.
        int baseResId = super.getDetailOverridesResId();
        if (baseResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (baseResId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        else {
            return baseResId;
        }
    }

    /**
     * When true, onCreate opens the pager at the "index_position" intent extra.
     */
    private boolean useIntentIndex = true;
    /**
     * Decided once per instance; when false the wallpaper menu entries are removed and
     * applyWallpaper does nothing.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    /**
     * Serves both as the initial caption visibility and as the switch that keeps or removes the
     * captions menu item.
     */
    private boolean captionsDefault = false;
    /**
     * Set just before a direct WallpaperManager call, so the receiver reports success only for
     * changes this activity started.
     */
    private boolean wallpaperPending = false;

    /**
     * Shared with every page through getItem, flipped by the captions menu item, and saved under
     * the "CaptionState" key.
     */
    private boolean captionState = captionsDefault;
    private BitmapCache bitmapCache = null;

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery47982_activity_title);

        // A re-created activity falls back to true if the key is absent; a fresh start uses
        // captionsDefault.
        captionState = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;
        bitmapCache = BitmapCache.getInstance(this);

        IntentFilter pendingFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before any wallpaper action can run, and balanced by unregisterReceiver in
        // onDestroy.
        registerReceiver(wallpaperReceiver, pendingFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = findViewById(R.id.pager);
        // 16dp converted to pixels for the gap between pages, e.g. 32 px at a density of 2.0.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        // The activity itself receives page callbacks so it can push caption state to visible
        // pages.
        pager.setOnPageChangeListener(this);

        if (useIntentIndex) {
            int index = -1;

            Bundle extras = getIntent().getExtras();
            if (extras != null) index = extras.getInt("index_position", -1);
            // A missing extra leaves index at -1 and the pager on its first page; false jumps
            // without a scroll animation.
            if (index != -1) pager.setCurrentItem(index, false);
        }

        // onDelayedAdLoad repeats this same call for the same placement.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    protected void setContentView() {
        // photo_main supplies the pager and contentAdLayout views that onCreate looks up by id.
        setContentView(R.layout.photo_main);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Lets a re-created activity restore the caption visibility the user chose.
            outState.putBoolean("CaptionState", captionState);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Uses the same default of true as onCreate when the key is missing.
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
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsDefault) {
                // The captions toggle is kept only when captionsDefault is true.
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                // Removed on devices where wallpaper is unsupported, matching the guard in
                // applyWallpaper.
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // Added in code with id R.id.share so onOptionsItemSelected handles it like the
            // inflated items, and pinned to the toolbar.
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
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery47982_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Items are told apart by group id, not item id: group 1 sets the wallpaper and group 3
        // shares, both acting on the current page.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if (shareEnabled) menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int i = pager.getCurrentItem();
        if (i != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        setAsWallpaper();
                    }
                    return true;

                // Group 2 is consumed without any action.
                case 2:
                    return true;

                case 3:
                    if (shareEnabled) {
                        Intent intent = createShareChooser(i);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected boolean isParentReachable() {
        // Reachability of the parent screen is delegated to the shared checker with the key
        // "material".
        return parentResolver.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case R.id.captions:
                // The flag is flipped once for the whole gallery.
                captionState = !captionState;

                int index = this.pager.getCurrentItem();
                // The visible page animates its change, and instantiateItem creates it if needed.
                this.updateFragmentState(index, this.captionState, true);
                int count = this.pagerAdapter.getCount();
                // Other live pages switch without animation; pages whose reference is empty get
                // the new value through getItem when they are created again.
                for (int i = 0; i < count; ++i) {
                    PhotoViewerFragment frag =
                            this.pagerAdapter.fragmentRefs.get(i) != null ?
                                    (PhotoViewerFragment) this.pagerAdapter.fragmentRefs.get(i).get() :
                                    null;
                    if (i != index && frag != null) {
                        frag.setCaptionsVisible(this.captionState, false);
                    }
                }

                return true;

            case R.id.set_as_wallpaper:
                setAsWallpaper();
                return true;

            case R.id.share:
                int currentItem = this.pager.getCurrentItem();
                Intent intent = createShareChooser(currentItem);
                if (intent != null) {
                    startActivity(intent);
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // grantResults is empty when the request is interrupted, so the wallpaper is
                // applied only if the single requested permission was granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(this.pager.getCurrentItem());
                }
                break;
            default:
                // Request codes other than 2 go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Copies the asset's bytes to the file in 8 KB chunks; errors are logged and rethrown so
     * saveImageToPictures can delete the partial file.
     */
    private static void copyStream(AssetFileDescriptor assetFd, File outFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            int read;
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));
            // read returns -1 at end of stream, and only the bytes actually read are written.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    // Closing the buffered output flushes its last partial buffer; without it the
                    // tail of the image would be lost.
                    out.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // During a swipe the page at position and the one to its right are both partly visible, so
        // both get the current caption state without animation.
        this.updateFragmentState(position, this.captionState, false);
        // On the last page position + 1 equals the count and is ignored by the bounds check.
        this.updateFragmentState(position + 1, this.captionState, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) { }

    @Override
    public void onPageSelected(int position) {

        this.pager.activeView = null;
        // The newly selected page gets the current caption state without animation.
        this.updateFragmentState(position, this.captionState, false);
    }

    private void updateFragmentState(int index, boolean state, boolean animate) {
        // With ten pages, index 10 or -1 is ignored; any index in range is fetched or created
        // through instantiateItem.
        if (index >= 0 && index < this.pagerAdapter.getCount()) {
            PhotoViewerFragment frag = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, index);
            if (frag != null) {
                frag.setCaptionsVisible(state, animate);
            }
        }
    }

    /**
     * As an inner class it reads and clears the activity's wallpaperPending, so each direct
     * wallpaper set produces at most one success toast and later changes made elsewhere stay
     * silent.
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

    /**
     * Returns "" for a position outside the array or a blank entry; callers treat "" as no photo.
     */
    private String getPhotoAssetPath(int position) {
        String[] fileNames = getResources().getStringArray(R.array.Gallery47982_photo_files);

        if (position >= 0 && position < fileNames.length) {
            if (!"".equals(fileNames[position])) {
                // Builds the same folder prefix as getItem, e.g. entry "x.jpg" gives
                // "Gallery47982/gallery_400734_438479_47982/x.jpg".
                return "Gallery47982" + "/" + "gallery_400734_438479_47982" + "/" + fileNames[position];
            }
            else {
                return "";
            }
        }

        return "";
    }

    /**
     * Copies the asset into the app's internal files folder under a name made from the current
     * milliseconds plus the original extension, e.g. "<millis>.jpg", then attaches a provider URI
     * with read access granted. Any failure while copying or building the URI returns null, so the
     * caller starts nothing.
     */
    private Intent createShareIntent(int position) {
        if (shareEnabled) {

            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("image/*");
            String fileName = getPhotoAssetPath(position);
            if (fileName != "") {
                String extension = fileName.substring(fileName.lastIndexOf("."));
                fileName = System.currentTimeMillis() + extension;

                File file = new File(getFilesDir(), fileName);
                try {
                    try (InputStream inputStream = getAssets().open(getPhotoAssetPath(position));
                         FileOutputStream outputStream = new FileOutputStream(file)) {
                        byte[] buffer = new byte[1024];
                        int length;
                        // Copies until read returns -1 (or 0).
                        while ((length = inputStream.read(buffer, 0, buffer.length)) > 0) {
                            outputStream.write(buffer, 0, length);
                        }
                    }

                    // The authority is the package name plus ".provider"; if the provider cannot
                    // map the file, the exception is caught below and null is returned.
                    Uri uri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), getPackageName() + ".provider", file);
                    // Without the read grant the receiving app could not open the content URI.
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    i.putExtra(Intent.EXTRA_STREAM, uri);
                    return i;
                }
                catch (Exception e) {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Returns null when sharing is disabled or the copy failed; otherwise the send intent is
     * wrapped in a chooser titled share_using.
     */
    private Intent createShareChooser(int position) {
        if (shareEnabled) {
            Intent intent = createShareIntent(position);
            if (intent != null) {
                return Intent.createChooser(intent, getString(R.string.share_using));
            }
        }

        return null;
    }

    /**
     * Chooses between two ways to set the wallpaper. Pre-Gingerbread devices where WallpaperHelper
     * reports no "set as" chooser stream the asset straight to WallpaperManager. Elsewhere a copy
     * is saved to Pictures, its MediaStore content URI is found or created, and an
     * ACTION_ATTACH_DATA chooser is offered; if no activity handles it, WallpaperHelper's fallback
     * or a direct set is used.
     */
    private void applyWallpaper(int position) {

        if (wallpaperEnabled) {
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsSetAsChooser()) {
                String assetName = getPhotoAssetPath(position);
                if (assetName == "") {
                    return;
                }

                try {
                    // Set before the call so a change broadcast arriving during setStream already
                    // sees it; reset if the call fails.
                    wallpaperPending = true;

                    AssetManager assetManager = getResources().getAssets();
                    try (InputStream inputStream = assetManager.open(assetName)) {
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        // Applies the image right away; the resulting ACTION_WALLPAPER_CHANGED
                        // broadcast becomes the success toast.
                        wallpaperManager.setStream(inputStream);
                    }

                    getActivityTitleForAnalytics();
                }
                catch (IOException e) {
                    wallpaperPending = false;

                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
            else if (wallpaperEnabled) {
                // Set directly only when no activity can handle the "set as" chooser
                boolean useSetImageApi = false;
                String assetName = getPhotoAssetPath(position);
                if (assetName == "") {
                    return;
                }

                // wallpaperEnabled is true in this branch, so the copy is saved under the
                // "wallpaper" base name.
                Uri fileUri = saveImageToPictures(position, wallpaperEnabled);
                File file = new File(fileUri.getPath());

                Uri imageUri;
                String filePath = file.getAbsolutePath();
                // Looks for an existing MediaStore row whose DATA column holds this absolute path,
                // since the scan requested by saveImageToPictures may already have indexed it.
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                        new String[] {filePath}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    // A found row gives a content URI formed by appending its id to the images
                    // collection.
                    imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(id));
                }
                else if (file.exists()) {
                    // Not indexed yet but the copy exists, so a row is inserted with just the
                    // path; if the copy is gone, no URI is produced and no chooser is shown.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filePath);
                    imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                else {
                    imageUri = null;
                }
                if (cursor != null) {
                    // Closed on every branch once the URI is decided.
                    cursor.close();
                }

                if (imageUri != null) {
                    Intent attachImageIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    attachImageIntent.setDataAndType(imageUri, "image/*");
                    attachImageIntent.putExtra("mimeType", "image/*");
                    // Grants let whichever app handles the chooser read the image through the
                    // content URI.
                    attachImageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(attachImageIntent, getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooser);
                    }
                    catch (ActivityNotFoundException e) {

                        // No activity handles the chooser; the helper's fallback is preferred, and
                        // only without one is the wallpaper set directly below.
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.showFallback(this);
                        }
                        else {
                            useSetImageApi = true;
                        }
                    }
                }

                if (assetName == "") {
                    return;
                }

                // Reached only after the chooser found no handler and there was no fallback.
                if (useSetImageApi) {
                    try {
                        wallpaperPending = true;

                        AssetManager assetManager = getResources().getAssets();
                        try (InputStream inputStream = assetManager.open(assetName)) {
                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                            wallpaperManager.setStream(inputStream);
                        }

                        getActivityTitleForAnalytics();
                    }
                    catch (IOException e) {
                        wallpaperPending = false;

                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                    catch (NullPointerException e) {
                        // the fallback fails silently
                    }
                }
            }
        }
    }

    @Override
    public void onDelayedAdLoad() {
        // Reloads the content ad into the same layout and placement as onCreate.
        super.onDelayedAdLoad();

        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

}
