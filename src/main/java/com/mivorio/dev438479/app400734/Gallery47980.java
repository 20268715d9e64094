/*
 * Shows the bundled asset photos in a grid and lets the user open one, set it as wallpaper or
 * share it. onCreate sizes square columns from the display and builds a PhotoAdapter. Its view
 * holders report taps back through openPhotoDetail and build a context menu whose group id picks the
 * action and whose item id is the adapter position. Setting a wallpaper needs the external-storage
 * write permission, so the position waits in selectedItemId until onRequestPermissionsResult
 * resumes applyWallpaper. The wallpaperSetting flag, shared with WallpaperSetReceiver, limits the
 * success toast to wallpaper changes this activity started directly.
 */
package com.mivorio.dev438479.app400734;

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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery47980 extends MivorioActivity implements PhotoClickListener {

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    PhotoAdapter adapter;

    /**
     * -1 means not resolved yet; onCreate fills it once from ContentIdResolver.
     */
    int contentId = -1;

    /**
     * Static so the static nested PhotoViewHolder can read it when deciding whether to offer a
     * share entry.
     */
    private static boolean shareEnabled = true;

    private int lastPosition = -1;

    /**
     * True from the moment a direct WallpaperManager.setStream call starts until the next
     * wallpaper-changed broadcast or a failure clears it.
     */
    private boolean wallpaperSetting = false;
    /**
     * Created in the constructor, registered in onCreate and unregistered in onDestroy, so it
     * lives exactly as long as the activity.
     */
    private final BroadcastReceiver wallpaperReceiver;

    /**
     * Evaluated once when the class loads; static so the view holders can read it too.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();

    /**
     * Set to 2 just before asking for storage permission; the rationale dialog passes it as the
     * request code, which onRequestPermissionsResult matches in its case 2.
     */
    int permissionRequestCode;
    /**
     * Adapter position of the photo whose wallpaper entry was chosen, kept across the asynchronous
     * permission request.
     */
    private int selectedItemId;
    private static MivorioActivity.ActivityChecker activityHelper = new MivorioActivity.ActivityChecker();

    /**
     * Pixel width of one grid cell, also used as the square thumbnail size; both values are
     * computed in onCreate.
     */
    private int columnWidth = 0;
    private int columnCount = 0;
    /**
     * 1 selects the grid layout; any other value selects a vertical list.
     */
    private int layoutType = 1;

    public Gallery47980() {

        wallpaperReceiver = new WallpaperSetReceiver();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isReachable(this, "material");
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery47980_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered early so any wallpaper change broadcast during this activity's life reaches
        // the receiver; onDestroy undoes it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        if (contentId == -1) {
            contentId = ContentIdResolver.resolve(this);
        }

        setToolbarTitle(R.string.Gallery47980_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            // Cells aim for a third of the shorter screen side, and the column count is rounded up
            // so the cells cover the width. Example 1080x1920: min(360, 640) = 360, 1080/360 = 3,
            // and 3 < 3.0 is false, so 3 columns. Example 1000x1600: min(333, 533) = 333, 1000/333
            // = 3, and 3 < 3.003 is true, so 4 columns.
            columnWidth = Math.min(display.getWidth()/3, display.getHeight()/3);
            columnCount = display.getWidth()/columnWidth;
            if (columnCount < (double)display.getWidth()/columnWidth) {
                columnCount++;
            }

            // Recomputed so the columns share the full width; 1000/4 gives 250-pixel cells, and
            // any remainder pixels are left over.
            columnWidth = display.getWidth()/columnCount;

            recyclerView.setHasFixedSize(true);
            // layoutType starts at 1 and this class never reassigns it, so the grid branch is the
            // one taken here.
            switch (layoutType) {
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            // The adapter gets the cell width as its thumbnail size and this activity as the click
            // listener that receives openPhotoDetail calls.
            adapter = new PhotoAdapter(this, columnWidth, this);
            if (layoutType == 1) {
                // Spacing is added only in grid mode, matching the layout manager chosen above.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        // The same ad loading runs again from onDelayedAdLoad.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; leaving it out would leak the receiver
        // after the activity is gone.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Code 2 is the code used by the wallpaper menu action. On a grant it resumes with the
        // stored position. A denial, or an empty result array from a cancelled request, ends
        // silently.
        switch (requestCode) {
            case 2:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    applyWallpaper(selectedItemId);
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private Uri copyAssetToPictures(int position, boolean forWallpaper) {
        Uri copiedUri = null;
        String pictFile = getAssetPath(position);
        if (pictFile != "") {
            Uri assetUri = Uri.parse(pictFile);
            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                // The extension keeps its leading dot, so it can be appended straight to a new
                // base name.
                String extension = fileName.substring(fileName.lastIndexOf("."));
                if (forWallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                    else {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                }
                else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }
                File destDir;
                // Froyo (API 8) and later provide the public pictures directory; older builds
                // assemble the same path from the external storage root.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    destDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Pastel Mobile Wallpapers");
                }
                else {
                    destDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Pastel Mobile Wallpapers");
                }

                if (!destDir.exists()) {
                    // Creates the folder and any missing parents on first use.
                    destDir.mkdirs();
                }

                File destFile = null;
                String destDirPath = destDir.getAbsolutePath();
                if (destDirPath != null) {
                    String destFilePath = buildUniqueFilePath(destDirPath, fileName, extension);
                    if (destFilePath != null) {
                        Uri destFileUri = Uri.parse(destFilePath);
                        if (destFileUri != null) {
                            destFile = new File(destFileUri.getPath());
                        }

                        copiedUri = destFileUri;
                    }
                }

                if (destFile != null) {
                    try {
                        // AssetManager.openFd only works on assets stored uncompressed in the
                        // package, and it throws an IOException otherwise, which the catch below
                        // handles.
                        copyStream(getResources().getAssets().openFd(pictFile), destFile);
                        // Asks the media scanner to index the new file so it appears to gallery
                        // apps and gets a MediaStore row.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, copiedUri));
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        destFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return copiedUri;
    }

    private static String buildUniqueFilePath(String dirName, String fileNameBase, String fileExt) {
        String currentFileName = fileNameBase + fileExt;
        File candidateFile = new File(dirName, currentFileName);
        int seq = 0;
        while (candidateFile.exists()) {
            seq++;
            currentFileName = fileNameBase + seq + fileExt;
            candidateFile = new File(dirName, currentFileName);
        }

        return "file://" + dirName + File.separator + currentFileName;
    }

    /**
     * Streams the asset into the destination file through an 8 KB buffer. Errors are printed and
     * rethrown to the caller, and both streams are closed in finally.
     */
    private static void copyStream(AssetFileDescriptor src, File dest) throws IOException {

        InputStream is = null;
        OutputStream os = null;

        try {
            byte[] buf = new byte[8192];
            is = new BufferedInputStream(src.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(dest));

            // read returns -1 at the end of the stream; only len bytes are written because the
            // last chunk is usually shorter than the buffer.
            for (int len; (len = is.read(buf)) != -1; ) {
                os.write(buf, 0, len);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    // Closing the buffered output stream flushes its remaining bytes into the
                    // file.
                    os.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Positions index into Gallery47980_photo_files, while the adapter draws thumbnails from
     * Gallery47980_photo_index_files, so the two arrays must line up entry for entry. An empty
     * entry yields "", which every caller checks before using the path.
     */
    private String getAssetPath(int position) {
        String pictFile = "";
        String[] photoPaths = getResources().getStringArray(R.array.Gallery47980_photo_files);
        if (!"".equals(photoPaths[position])) {
            pictFile = "Gallery47980/gallery_400734_438479_47980/" + photoPaths[position];
        }
        return pictFile;
    }

    /**
     * Two routes are available. The chooser route copies the photo to storage and lets the user
     * pick a "set as" target. The direct route streams the asset into WallpaperManager.
     */
    private void applyWallpaper(int position) {

        if (wallpaperEnabled) {

            // The chooser route applies on API 9 and later, or whenever
            // WallpaperHelper.supportsSetAsChooser says so; only older devices without that requirement
            // use the direct stream.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsSetAsChooser()) {
                if (wallpaperEnabled) {
                    String pictFile = getAssetPath(position);
                    if (pictFile != "") {
                        // wallpaperEnabled is true inside this branch, so the copy is saved under
                        // the "wallpaper" base name.
                        Uri assetUri = copyAssetToPictures(position, wallpaperEnabled);
                        File coppiedFile = new File(assetUri.getPath());
                        String path = coppiedFile.getAbsolutePath();
                        Uri imageUri = null;
                        // Looks for an existing MediaStore row whose DATA column equals the copy's
                        // absolute path, so its content Uri can be reused.
                        Cursor fileQuery = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{ MediaStore.Images.Media._ID }, MediaStore.MediaColumns.DATA + "=? ", new String[]{ path }, null);
                        if (null != fileQuery && fileQuery.moveToFirst()) {
                            int id = fileQuery.getInt(fileQuery.getColumnIndex(MediaStore.MediaColumns._ID));
                            // Builds a content Uri such as …/images/media/42 from the row id.
                            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        }
                        else if (coppiedFile.exists()) {
                            ContentValues cv = new ContentValues();
                            cv.put(MediaStore.MediaColumns.DATA, path);
                            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                        }
                        if (fileQuery != null) {
                            fileQuery.close();
                        }
                        if (null != imageUri) {
                            // ACTION_ATTACH_DATA is the platform's "set as" action. The read and
                            // write grant flags let whichever app the user picks open the content
                            // Uri.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(imageUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // Needed because the chooser may be started as a separate task.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooserIntent);
                            }
                            catch (ActivityNotFoundException anf) {
                                // When no app handles the chooser, the system wallpaper picker is
                                // tried next, and the asset is set directly only as the last
                                // resort.
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.showFallback(this);
                                }
                                else {
                                    // No chooser available, set the wallpaper directly from the asset
                                    try {
                                        if (pictFile != "") {
                                            // Set before setStream so that the wallpaper-changed
                                            // broadcast it triggers makes the receiver show the
                                            // success toast.
                                            wallpaperSetting = true;
                                            try (InputStream stream = getResources().getAssets().open(pictFile)) {
                                                WallpaperManager.getInstance(this).setStream(stream);
                                            }
                                            getActivityTitleForAnalytics();
                                        }
                                    }
                                    catch (IOException e) {
                                        // Cleared on failure so a later, unrelated wallpaper
                                        // change does not show a success toast.
                                        wallpaperSetting = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                    catch (NullPointerException npe) {
                                        // do nothing
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else {
                // set the wallpaper off the InputStream for the asset
                String pictFile = getAssetPath(position);
                try {
                    if (pictFile != "") {
                        wallpaperSetting = true;
                        // Streams the asset straight into WallpaperManager with no copy to storage
                        // and no chooser.
                        try (InputStream stream = getResources().getAssets().open(pictFile)) {
                            WallpaperManager.getInstance(this).setStream(stream);
                        }
                        getActivityTitleForAnalytics();
                    }
                }
                catch (IOException e) {
                    wallpaperSetting = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        boolean handled = false;

        int itemId = item.getItemId();

        // -1 is RecyclerView.NO_POSITION, which getAdapterPosition reports for a holder not bound
        // to a position; such items would index outside the photo arrays.
        if (itemId != -1) {
            int groupId = item.getGroupId();

            switch (groupId) {
                case 1: // handle set wallpaper
                    if (wallpaperEnabled) {
                        permissionRequestCode = 2;
                        // Stored so the position survives until the permission result arrives.
                        selectedItemId = itemId;

                        // Without write permission the code either shows a rationale first, whose
                        // positive button triggers the request, or requests at once. With
                        // permission already granted it applies the wallpaper immediately.
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(Gallery47980.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery47980.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                String rationale = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int button) {
                                        // The negative button only closes the dialog, so the
                                        // wallpaper is not applied and no request is made.
                                        switch (button) {
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                break;
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery47980.this, new String[]{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                                break;
                                        }
                                    }
                                };

                                new android.support.v7.app.AlertDialog.Builder(Gallery47980.this)
                                        .setMessage(rationale)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener)
                                        .create()
                                        .show();
                            }
                            else {
                                // The literal 2 matches permissionRequestCode and the case handled
                                // in onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(Gallery47980.this, new String[]{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        } else {
                            applyWallpaper(selectedItemId);
                        }
                    }
                    handled = true;
                    break;
                case 2:
                    handled = true;
                    break;
                case 3: // handle share
                    if (shareEnabled) {
                        Intent shareIntent = null;

                        if (shareEnabled) {
                            // Sharing sends a content Uri served by the app's FileAssetProvider
                            // straight from the asset path, so no copy and no storage permission
                            // are needed. The type is declared as image/jpeg for every photo.
                            shareIntent = new Intent(Intent.ACTION_SEND);

                            shareIntent.setType("image/jpeg");
                            String pictFile = getAssetPath(itemId);
                            if (pictFile != "") {
                                // For an entry "a.jpg" the stream Uri ends in
                                // FileAssetProvider/Gallery47980/gallery_400734_438479_47980/a.jpg.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev438479.app400734.provider.FileAssetProvider/" + pictFile));
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            }
                            else {
                                // An empty asset path leaves nothing to share, so no activity is
                                // started.
                                shareIntent = null;
                            }
                        }

                        if (shareIntent != null) {
                            Gallery47980.this.startActivity(shareIntent);
                        }
                    }
                    handled = true;
                    break;
            }
        }

        if (handled) {
            return true;
        }
        else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public final void openPhotoDetail(int position) {
        Class contentClass;
        try {
            contentClass = Class.forName("com.mivorio.dev438479.app400734.Gallery47980_Content");
            final Intent i = new Intent(Gallery47980.this, contentClass);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("index_position", position);
            Navigator.startActivity(Gallery47980.this, i);
        }
        catch (ClassNotFoundException e) {
        }
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    /**
     * Supplies one square thumbnail per entry of Gallery47980_photo_index_files, and getItemCount
     * is that array's length. Images come through the BitmapCache from BitmapCache.getInstance,
     * and taps go to the PhotoClickListener given at construction.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        private int thumbnailSize;

        private BitmapCache imageCache = null;
        Resources resources;

        String[] photoFiles;

        int photoArrayId = R.array.Gallery47980_photo_index_files;

        private PhotoClickListener listener = null;

        public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageCache = BitmapCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayId);
            this.thumbnailSize = thumbnailSize;

            this.listener = listener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            PhotoViewHolder viewHolder = (PhotoViewHolder)holder;
            if (viewHolder != null) {

                if (viewHolder.thumbnail != null) {

                    // The tag marks the view as waiting for this path. When the cache already
                    // holds the bitmap, it is shown at once and the tag is cleared. On a miss, the
                    // view keeps the tag and its current drawable, and the ImageLoadTask handed to
                    // the cache is left with the work.
                    String pictFile = "Gallery47980/gallery_400734_438479_47980/" + photoFiles[position];
                    ImageLoadTask loadTask = new ImageLoadTask(viewHolder.thumbnail, pictFile);
                    viewHolder.thumbnail.setTag(pictFile);

                    BitmapDrawable drawable = imageCache.getDrawable(pictFile, loadTask);
                    if (null != drawable) {
                        viewHolder.thumbnail.setImageDrawable(drawable);
                        viewHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            // Each holder sizes its thumbnail to the cell width computed by the activity, so grid
            // cells stay square.
            return new PhotoViewHolder(v, thumbnailSize, listener);
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            private PhotoClickListener itemListener;

            /**
             * A tap always reaches onClick. The context-menu listener is attached only when
             * wallpaper or share is enabled, so a long press shows no empty menu.
             */
            public PhotoViewHolder(View v, int size, PhotoClickListener itemListener) {
                super(v);

                this.itemListener = itemListener;
                v.setOnClickListener(this);

                if (wallpaperEnabled || shareEnabled) {
                    v.setOnCreateContextMenuListener(this);
                }

                thumbnail = v.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    // The position may be NO_POSITION (-1) while a layout is pending, and then
                    // the tap opens nothing.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        itemListener.openPhotoDetail(position);
                    }
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Menu item ids carry the position, and groups 1 and 3 match the wallpaper and
                // share cases in onContextItemSelected.
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * As an inner class it reads and clears the activity's wallpaperSetting. A toast therefore
     * appears only after a direct setStream call by this activity, never after changes made
     * through the chooser or by other apps.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {

        WallpaperSetReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetting) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetting = false;
            }
        }
    }
}
