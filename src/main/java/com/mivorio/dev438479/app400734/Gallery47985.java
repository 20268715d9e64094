/*
 * Shows a grid of photo thumbnails read from bundled assets and lets the user open a photo, share
 * it or set it as wallpaper. onCreate sizes square cells from the display and wires a
 * PhotoAdapter. Its view holders report taps to openPhotoDetail and build a context menu whose item
 * id carries the adapter position and whose group id names the action. onContextItemSelected reads
 * those ids back. A wallpaper request first passes a storage-write permission check, and the
 * position waits in pendingPosition until onRequestPermissionsResult resumes it. setAsWallpaper
 * copies the asset to public pictures storage, registers it with the media store and offers a "Set
 * as" chooser, with a direct WallpaperManager write as fallback; wallpaperPending and a receiver
 * live from onCreate to onDestroy report a completed change.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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

/**
 * The activity is its own PhotoClickListener, so a tap on any thumbnail lands in openPhotoDetail with
 * that holder's adapter position.
 */
public class Gallery47985 extends MivorioActivity implements PhotoClickListener {
    /**
     * Supplies one thumbnail cell per entry of a fixed string-array resource read once in the
     * constructor, so no cursor or mutable list is involved.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        Resources resources;
        /**
         * Bare file names relative to the gallery asset folder; onBindViewHolder prefixes the
         * folder path before loading.
         */
        String[] fileNames;
        /**
         * Edge length in pixels of every square thumbnail, passed on unchanged to each view
         * holder.
         */
        private int thumbSize;
        private PhotoClickListener clickListener;


        public PhotoAdapter(final Context context,
                            final int thumbSize,
                            PhotoClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageCache = BitmapCache.getInstance(context);
            resources = context.getResources();
            // photoFilesArrayId already holds its value here, because Java runs field initializers
            // before the constructor body.
            fileNames = resources.getStringArray(photoFilesArrayId);
            this.thumbSize = thumbSize;
            this.clickListener = clickListener;
        }


        @Override
        public int getItemCount() {
            // One cell per file name, so the grid length always follows the resource array.
            return fileNames.length;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder,
                                     final int position) {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) viewHolder;

            if (photoViewHolder != null) {
                if (photoViewHolder.thumbnail != null) {
                    final String photoFileName = "Gallery47985/gallery_400734_438479_47985/" + fileNames[position];

                    final ImageLoadTask loadTask = new ImageLoadTask(photoViewHolder.thumbnail, photoFileName);

                    // Tag the view with the file it should show before asking the cache
                    photoViewHolder.thumbnail.setTag(photoFileName);

                    // A non-null result means the image was already cached. A null result means no
                    // drawable is available yet; the ImageLoadTask passed along carries the target
                    // view and path for that case, which is why one is built on every bind.
                    BitmapDrawable drawable = imageCache.getDrawable(photoFileName, loadTask);

                    if (drawable != null) {
                        photoViewHolder.thumbnail.setImageDrawable(drawable);
                        // Clearing the tag marks the view as showing its final image; on a cache
                        // miss the path tag stays in place.
                        photoViewHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup,
                                                          final int viewType) {
            // The second parameter is the view type; every cell uses the
            // same layout, so it is ignored.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);
            return new PhotoViewHolder(view, thumbSize, clickListener);
        }

        private BitmapCache imageCache = null;
        /**
         * The thumbnail file list. Its positions are also used by assetPath to index
         * R.array.Gallery47985_photo_files, so both arrays must list the photos in the same order.
         */
        int photoFilesArrayId = R.array.Gallery47985_photo_index_files;


        /**
         * Holds one cell and turns its tap and long-press into calls that carry
         * getAdapterPosition.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            private PhotoClickListener listener;
            ImageView thumbnail = null;


            public PhotoViewHolder(View view, int thumbSize, PhotoClickListener listener) {
                super(view);
                this.listener = listener;

                view.setOnClickListener(this);
                // The flags are static fields of the outer activity; when both are false no
                // context menu is offered at all.
                if (canSetWallpaper || canShare) {
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = view.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    // Show as a square of the given size
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter is
                    // updating; then the tap opens nothing.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.openPhotoDetail(position);
                    }
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each menu item's id and the group id names the action;
                // onContextItemSelected decodes both. Group 1 is wallpaper, group 3 is share, and
                // group 2 is never added here.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;

    PhotoAdapter photoAdapter;

    /**
     * -1 means not yet resolved; onCreate fills it from ContentIdResolver only in that case.
     */
    int themeId = -1;

    /**
     * Static, so the value is shared by every instance and by the static view holder class.
     */
    private static boolean canShare = true;

    /**
     * Evaluated once when the class loads; later changes in device state are not picked up.
     */
    private static boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();

    /**
     * Cell edge and column count, both computed in onCreate from the display size.
     */
    private int itemSize = 0;
    private int spanCount = 0;

    /**
     * 0 selects a vertical list and 1 a grid; any other value also falls back to a list.
     */
    private int layoutType = 1;

    /**
     * Set just before a direct WallpaperManager write, so the next wallpaper-changed broadcast
     * shows a success toast. Cleared by that toast or by a failed write.
     */
    private boolean wallpaperPending = false;

    /**
     * The request code sent with the storage permission request; onRequestPermissionsResult only
     * resumes work for code 2.
     */
    int permissionRequestCode;
    /**
     * The context-menu position saved so setAsWallpaper can run with it after the permission
     * answer arrives.
     */
    private int pendingPosition;

    private static ActivityChecker navigationHelper = new ActivityChecker();


    /**
     * Registered in onCreate and unregistered in onDestroy, so it only hears changes while the
     * activity exists.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();


    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A wallpaper change arrived while one of ours was pending
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    private Uri copyAssetToStorage(int imageIndex, boolean forWallpaper) {
        String assetFullPath = assetPath(imageIndex);
        File outputFile = null;
        Uri outputUri = null;

        if (assetFullPath == "") {
            return outputUri;
        }

        Uri assetUri = Uri.parse(assetFullPath);

        if (assetUri != null) {
            // Get file name and extension from asset URI...
            String assetFilename = assetUri.getLastPathSegment();
            // The substring keeps the dot, so photo.png gives .png.
            String assetExtension = assetFilename.substring(assetFilename.lastIndexOf("."));

            String outputFilename = assetFilename;
            if (forWallpaper) {
                if (assetFilename != null && !"".equals(assetFilename)) {
                    assetExtension = assetFilename.substring(assetFilename.lastIndexOf("."));
                    outputFilename = "wallpaper";
                }
                else {
                    outputFilename = "wallpaper";
                    assetExtension = ".jpg";
                }
            }
            else {
                // For a share copy, an empty or missing name falls back to image.jpg.
                if (assetFilename == null || "".equals(assetFilename)) {
                    outputFilename = "image";
                    assetExtension = ".jpg";
                }
            }

            File outputDirectory;

            // API 8 added getExternalStoragePublicDirectory; older releases build the same
            // Pictures path by hand from the storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                // Android 2.2+
                outputDirectory = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES)
                        , File.separator + "Pastel Mobile Wallpapers");
            } else {
                // Pre-API 8
                outputDirectory = new File(Environment.getExternalStorageDirectory()
                        + File.separator + "Pictures"
                        + File.separator + "Pastel Mobile Wallpapers");
            }

            if (!outputDirectory.exists()) {
                // Also creates any missing parent folders.
                outputDirectory.mkdirs();
            }

            // Check if there is already a file with this name and iterate to a unique number if so
            String localPath = outputDirectory.getAbsolutePath();
            String outputFileUri = null;
            if (localPath != null) {
                outputFileUri = uniqueFileUri(localPath, outputFilename, assetExtension);
            }

            if (outputFileUri != null) {
                outputUri = Uri.parse(outputFileUri);
                if (outputUri != null) {
                    outputFile = new File(outputUri.getPath());
                }
            }

            if (outputFile != null) {
                try {
                    copyAsset(getResources().getAssets().openFd(assetFullPath), outputFile);
                    // Asks the media scanner to index the new file so it shows up in galleries and
                    // media store queries.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri));
                    return outputUri;
                } catch (IOException ex) {
                    ex.printStackTrace();
                    // A failed copy deletes its partial file and shows the failure toast. The URI
                    // is still returned, so setAsWallpaper checks payloadFile.exists() before
                    // inserting a media row.
                    outputFile.delete();
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return outputUri;
                }
            }

            return outputUri;
        }
        return null;
    }

    private static String uniqueFileUri(String outputDirectoryPath, String outputFileName, String outputFileExtension) {
        String outputFileNameToCheck = outputFileName + outputFileExtension;
        File checkFile = new File(outputDirectoryPath, outputFileNameToCheck);
        int fileCount = 0;
        while (checkFile.exists()) {
            ++fileCount;
            outputFileNameToCheck = outputFileName + String.valueOf(fileCount) + outputFileExtension;
            checkFile = new File(outputDirectoryPath, outputFileNameToCheck);
        }

        return "file://" + outputDirectoryPath + File.separator + outputFileNameToCheck;
    }

    /**
     * Streams the asset into outputFile in 8 KB chunks, truncating any existing file, and closes
     * both streams in finally. Any IOException is printed and then rethrown to the caller.
     */
    private static void copyAsset(final AssetFileDescriptor assetDescriptor,
                                  final File outputFile)
            throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buf = new byte[8192];

            in = new BufferedInputStream(assetDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outputFile));

            int len;
            // read returns -1 only at end of stream; a short read writes just len bytes, so the
            // last partial chunk is copied exactly.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (final IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps an adapter position to the asset path of the full photo, or to an empty string when
     * that array entry is empty. An index past the end of the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private String assetPath(final int index) {
        String[] assetPathFiles = getResources().getStringArray(R.array.Gallery47985_photo_files);

        if (!"".equals(assetPathFiles[index])) {
            return "Gallery47985/gallery_400734_438479_47985/" + assetPathFiles[index];
        } else {
            return "";
        }
    }

    /**
     * On API 9 and later, or when WallpaperHelper prefers a chooser, the photo is copied to
     * storage, given a media store content URI and offered to apps through a "Set as" chooser.
     * Before API 9, or when no app takes the chooser and WallpaperHelper has no fallback, the
     * asset stream is written straight to WallpaperManager.
     */
    private void setAsWallpaper(final int index) {
        if (!canSetWallpaper) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsSetAsChooser()) {
            if (canSetWallpaper) {
                String assetPath = assetPath(index);
                if (assetPath != "") {
                    // canSetWallpaper is true at this point, so the copy is always made with
                    // wallpaper naming.
                    Uri contentUri = copyAssetToStorage(index, canSetWallpaper);

                    File payloadFile = new File(contentUri.getPath());
                    String payloadAbsolutePath = payloadFile.getAbsolutePath();

                    // Looks for an existing media store row for the copied file by its DATA path;
                    // the scan broadcast sent during the copy may not have added one yet.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[]{payloadAbsolutePath},
                            null);

                    if (cursor != null && cursor.moveToFirst()) {
                        int idColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                        int id = cursor.getInt(idColumnIndex);
                        // A found row yields EXTERNAL_CONTENT_URI with the id appended; for
                        // example, id 42 gives .../images/media/42.
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (payloadFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, payloadAbsolutePath);
                        // With no row found, one is inserted for the path, so the receiving app
                        // still gets a content URI rather than a file URI.
                        contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        contentUri = null;
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (contentUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        // ATTACH_DATA with an image type is the action that apps offering "Set as"
                        // handle; the extra repeats the type for apps that read it from there.
                        intent.setDataAndType(contentUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        Intent chooser = Intent.createChooser(intent,
                                getString(R.string.set_as_chooser_title));
                        // Needed when the chooser is started from a context outside an activity
                        // task; here it makes the chooser start in a new task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();

                        try {
                            startActivity(chooser);
                            return;
                        } catch (ActivityNotFoundException ex) {
                            // Reached only when no activity accepts the chooser.
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                            } else {
                                try {
                                    // No "Set as" handler: set the wallpaper directly
                                    if (assetPath != "") {
                                        try {
                                            // Set before setStream so that the wallpaper-changed
                                            // broadcast that follows is reported as a success.
                                            wallpaperPending = true;
                                            try (InputStream assetStream = getResources().getAssets().open(assetPath)) {
                                                WallpaperManager.getInstance(this).setStream(assetStream);
                                            }
                                            getActivityTitleForAnalytics();
                                            return;
                                        } catch (IOException e) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                    } else {
                                        return;
                                    }
                                } catch (NullPointerException e) {
                                    return;
                                }
                            }
                        }
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        } else {
            // Path for releases before API 9 when no chooser is preferred: the asset is written
            // directly with no copy to storage.
            if (canSetWallpaper) {
                String assetPath = assetPath(index);
                if (assetPath != "") {
                    try {
                        wallpaperPending = true;
                        try (InputStream assetStream = getResources().getAssets().open(assetPath)) {
                            WallpaperManager.getInstance(this).setStream(assetStream);
                        }
                        getActivityTitleForAnalytics();
                        return;
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        }
    }


    /**
     * Opens the detail screen for the tapped position. The target class is looked up by name, and
     * if it is absent the tap does nothing. CLEAR_TOP clears any activities above an existing
     * instance of that screen, and the position travels as the index_position extra.
     */
    @Override
    public void openPhotoDetail(int position) {
        Class target;

        try {
            target = Class.forName("com.mivorio.dev438479.app400734.Gallery47985_Content");
            Intent intent = new Intent(this, target);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            Navigator.startActivity(this, intent);
        } catch (ClassNotFoundException ignored) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // These overrides return fixed values that describe the screen; none of them reads or
        // changes state.
        return getString(R.string.Gallery47985_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static ActivityChecker with the "material" style key.
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches the menu built in PhotoViewHolder: the item id is the adapter position and the
     * group id is the action. Unknown groups and ids of -1 go to the superclass. Groups 1, 2 and 3
     * always return true, even when nothing was done.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final int position = item.getItemId();

        if (position != -1) {
            // NOTE: This adapter position will NOT be correct when filters are in place
            switch (item.getGroupId()) {
                case 1:    // Add as Wallpaper
                    if (canSetWallpaper) {
                        // Both fields are saved before any prompt, because the answer arrives
                        // later in onRequestPermissionsResult, which reads them.
                        permissionRequestCode = 2;
                        pendingPosition = position;
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // When Android advises a rationale, the explanation message is shown
                            // first with this listener attached; only BUTTON_POSITIVE goes on to
                            // request the permission.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which != DialogInterface.BUTTON_POSITIVE) {
                                            return;
                                        }

                                        ActivityCompat.requestPermissions(Gallery47985.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                    }
                                };

                                new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener)
                                        .create().show();
                            } else {
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                            }
                        } else {
                            // Permission already granted, so the wallpaper is set at once.
                            setAsWallpaper(position);
                        }
                        // Returns true at once even when the real work waits for the permission
                        // answer.
                        return true;
                    }
                    break;
                case 2:   // Save Photo
                    break;
                case 3:  // Share Photo
                    if (canShare) {
                        Intent intent = null;
                        if (canShare) {
                            // Shares the bundled asset through a content URI built from the app's
                            // FileAssetProvider authority plus the asset path, without copying it
                            // to storage. An empty asset path cancels the share.
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/jpeg");

                            String filePathForIntent = assetPath(position);

                            if (filePathForIntent != "") {
                                intent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.parse("content://com.mivorio.dev438479.app400734.provider.FileAssetProvider/" + filePathForIntent));
                                intent = Intent.createChooser(intent, getString(R.string.share_using));
                            } else {
                                intent = null;
                            }
                        }
                        if (intent != null) {
                            startActivity(intent);
                            return true;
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
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with unregisterReceiver in onDestroy.
        final IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);


        if (themeId == -1) {
            themeId = ContentIdResolver.resolve(this);
        }

        setToolbarTitle(R.string.Gallery47985_activity_title);

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Aims for about a third of the shorter screen side. For example, on a 1080x1920
            // screen: min(360, 640) = 360, 1080 / 360 = 3 columns, and itemSize = 360.
            int desiredThumbSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / desiredThumbSize;
            // Rounds the column count up so cells never exceed the desired size. For example, on a
            // 1920x1080 screen: 1920 / 360 = 5 but 5 < 5.33, so spanCount becomes 6 and itemSize =
            // 1920 / 6 = 320.
            if (spanCount < (double) display.getWidth() / desiredThumbSize) {
                ++spanCount;
            }
            itemSize = display.getWidth() / spanCount;

            // The list's own size does not depend on its items, which lets RecyclerView avoid a
            // full relayout when items change.
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // itemSize becomes the thumbnail edge, and the activity itself is passed as the click
            // listener.
            photoAdapter = new PhotoAdapter(this, itemSize, this);

            if (layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }

            recyclerView.setAdapter(photoAdapter);
        }
        // Runs even when the layout has no recycler view.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the ad into the same container as onCreate does, after the superclass has handled
        // the delayed load.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver in onCreate; leaving the receiver registered would keep a
        // reference to the destroyed activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 2, the wallpaper request made in onContextItemSelected, is handled here. A
        // denial or cancellation drops the pending request without telling the user.
        switch (requestCode) {
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setAsWallpaper(pendingPosition);
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
    protected void setContentView() {
        // Supplies the layout whose recycler and contentAdLayout views onCreate and
        // onDelayedAdLoad look up by id.
        setContentView(R.layout.photo_index_main);
    }
}
