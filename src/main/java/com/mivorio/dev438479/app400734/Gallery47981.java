/*
 * Shows a grid of bundled image assets, listed by name in a string array, and offers each one for
 * detail viewing, setting as wallpaper or sharing. Each cell is a square thumbnail loaded through
 * a shared bitmap cache; a tap opens a detail activity with the adapter position, and a long-press
 * builds a context menu whose group id picks the action and whose item id carries the position.
 * Setting a wallpaper checks the external-storage write permission, copies the asset to the public
 * pictures folder, registers it in MediaStore and launches a "set as" chooser, falling back to a
 * helper screen or a direct WallpaperManager call. The fields selectedPosition and
 * permissionRequestCode carry the chosen item across the permission round trip, and
 * wallpaperChanging links a direct wallpaper set to the receiver that toasts on success. The
 * receiver is registered in onCreate and unregistered in onDestroy.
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
import android.support.v7.app.AlertDialog;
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
 * An activity that displays a grid showing the contents of the Photos assets.
 */
public class Gallery47981 extends MivorioActivity implements PhotoClickListener {
    /**
     * Evaluated once when the class loads and shared with the nested view holder, which uses it to
     * decide whether to attach a context menu and whether to add the wallpaper entry.
     */
    private static boolean hasWallpaperSupport = !DeviceCapabilities.isWallpaperUnsupported();
    /**
     * Nothing in this class reassigns it, so the share entry and share handling stay on for every
     * instance.
     */
    private static boolean shareEnabled = true;
    /**
     * Shared, stateless-looking checker used only by isParentReachable.
     */
    private static MivorioActivity.ActivityChecker activityChecker = new MivorioActivity.ActivityChecker();

    /**
     * Final so that the exact instance registered in onCreate is the one unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * 1 selects a grid with spacing decoration, 0 or any other value a single-column linear list;
     * it is read only in onCreate.
     */
    private int layoutMode = 1;
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * -1 is the "not yet resolved" sentinel checked in onCreate.
     */
    int themeColor = -1;

    /**
     * Set to 2 before a permission request; the rationale dialog's listener reads it later, and
     * onRequestPermissionsResult only acts on code 2.
     */
    int permissionRequestCode;

    private int pendingIndex = -1;
    /**
     * True only between starting a direct WallpaperManager set and the next wallpaper-changed
     * broadcast, so the receiver toasts only for changes this activity made.
     */
    private boolean wallpaperChanging = false;

    PhotoAdapter adapter;

    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;

    /**
     * Holds the position chosen from the context menu while the permission prompt is shown, since
     * onRequestPermissionsResult gets no item.
     */
    private int selectedPosition;

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array
                .activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Checks the theme type before allowing up navigation.
     *
     * @return true if we can navigate up, false if not
     */
    @Override
    protected boolean isParentReachable() {
        return activityChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
   public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads into the same container as onCreate does.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register for Wallpaper changes broadcasts to detect when a wallpaper is actually set.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before the UI is built; it must be balanced by the unregisterReceiver call in
        // onDestroy, or the receiver leaks.
        registerReceiver(wallpaperReceiver, filter);

        // Resolve the theme color only once
        if (themeColor == -1) {
            themeColor = ContentIdResolver.resolve(this);
        }

        setToolbarTitle(R.string.Gallery47981_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Calculate a reasonable number of columns and size of each image for the grid
            thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
            columnCount = display.getWidth()/ thumbnailSize;

            // The double division exposes a remainder that integer division dropped; any remainder
            // adds one column so no partial gap is left at the right edge.
            if (columnCount < ((double)display.getWidth()) / thumbnailSize) {
                columnCount++;
            }
            // Recomputed from the final column count so the cells fill the width, up to the
            // integer remainder.
            thumbnailSize = display.getWidth()/ columnCount;

            // fixed size added because changes in the content of the adapter do not change
            // the layout size of RecyclerView
            recyclerView.setHasFixedSize(true);
            switch (layoutMode) {
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                case 0:
                    // Set layoutManager to a linear layout
                    layoutManager = new LinearLayoutManager(this);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);
            // The activity itself is passed as the click listener, and the computed size makes
            // every thumbnail square.
            adapter = new PhotoAdapter(this, thumbnailSize, this);
            if (layoutMode == 1) {
                // Spacing is added only for the grid layout, matching the layoutMode choice above.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter (adapter);
        }

        // Now check for ads and load accordingly
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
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
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void setContentView() {
        // The layout must supply the ids recycler, contentAdLayout and the toolbar used by
        // onCreate; a missing recycler only skips the grid setup.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * We override onDestroy because we must unregister our broadcast receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registerReceiver in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery47981_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // An item id of -1 is handed straight to the base class before any group handling.
        switch (item.getItemId()) {
            case -1:
                return super.onContextItemSelected(item);
        }

        // The item id is the adapter position, because onCreateContextMenu passes
        // getAdapterPosition as the id; group 1 means wallpaper and group 3 means share.
        int itemId = item.getItemId();
        switch (item.getGroupId()) {
            case 1:
                // Without wallpaper support the case breaks out and the method still returns true,
                // consuming the selection silently.
                if (hasWallpaperSupport) {
                // Both values are stored first so the dialog listener and
                // onRequestPermissionsResult can finish the request later.
                this.permissionRequestCode = 2;
                this.selectedPosition = itemId;
                int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    // When the user has previously declined, an explanation dialog is shown first
                    // and only OK re-issues the request; Cancel just closes it.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        String summary = getString(R.string.file_save_permission_request);
                        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch(which) {
                                    default:
                                        return;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // do nothing except allow the cancel
                                        return;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(
                                                Gallery47981.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                        return;
                                }
                            }
                        };
                        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
                        dlgBuilder.setMessage(summary);
                        dlgBuilder.setPositiveButton(android.R.string.ok, buttonListener);
                        dlgBuilder.setNegativeButton(android.R.string.cancel, buttonListener);
                        AlertDialog dlg = dlgBuilder.create();
                        dlg.show();
                    } else {
                        // The literal 2 matches the code onRequestPermissionsResult accepts.
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                2);
                    }
                } else {
                    // With permission already granted the wallpaper flow runs at once, without the
                    // callback.
                    setAsWallpaper(itemId);
                }
                return true;
                }
                break;
            case 2:
                break;
            case 3:
                // When constructShareIntent returns null (an empty path entry), the case breaks
                // and the method still returns true.
                if (shareEnabled) {
                    // The second shareEnabled test is always true here, because this line only runs
                    // inside the outer check.
                    Intent shareIntent = shareEnabled ? constructShareIntent(itemId) : null;
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                        return true;
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only code 2 belongs to this activity; any other code goes to the base class.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // An empty result array, as from a cancelled request, or a denial does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setAsWallpaper(selectedPosition);
        }
    } // end callback for permissions request

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void openPhotoDetail(int index) {
        try {
            Intent intent;
            // The detail class is looked up by name; if it cannot be loaded the tap does nothing.
            Class<?> openingActivity = Class.forName("com.mivorio.dev438479.app400734.Gallery47981_Content");
            intent = new Intent(this, openingActivity);
            // CLEAR_TOP reuses an existing detail activity in the task instead of stacking another
            // copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The detail screen receives the raw adapter position under the "index_position" key.
            intent.putExtra("index_position", index);
            Navigator.startActivity(this, intent);
        } catch (ClassNotFoundException e) {
            // ignored: there is no content activity to open
        }
    }

    /**
     * A static nested class, so it holds no reference to the activity; its context, size and
     * listener all come through the constructor.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private BitmapCache imageCache = null;
        String[] photoFiles;

        /**
         * Thumbnail names come from this array, while getPhotoPath reads a different array, so the
         * two must list photos in the same order and count.
         */
        int photoFilesResId = R.array.Gallery47981_photo_index_files;

        private final LayoutInflater inflater;
        private int thumbnailSize;

        Resources resources;

        private PhotoClickListener itemClickListener;

        public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener itemClickListener) {
            inflater = LayoutInflater.from(context);
            imageCache = BitmapCache.getInstance(context);
            resources = context.getResources();
            // Read once; its length is the item count, so an empty array shows an empty grid.
            photoFiles = resources.getStringArray(photoFilesResId);
            this.thumbnailSize = thumbnailSize;
            this.itemClickListener = itemClickListener;
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder viewHolder = (PhotoViewHolder)holder;
            if (viewHolder != null && viewHolder.thumbnail != null) {
                // Builds a path relative to the app's assets folder, the same prefix getPhotoPath
                // uses.
                String fileUri = "Gallery47981/gallery_400734_438479_47981/" + photoFiles[position];
                ImageLoadTask task = new ImageLoadTask(viewHolder.thumbnail, fileUri);
                // The view is tagged with the requested path before the lookup; when the cache
                // returns a drawable at once it is shown and the tag is cleared, otherwise the tag
                // stays as the path of the pending image and the task is left with the cache.
                viewHolder.thumbnail.setTag(fileUri);
                BitmapDrawable value = imageCache.getDrawable(fileUri, task);
                if (value != null) {
                    viewHolder.thumbnail.setImageDrawable(value);
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches item views itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(itemView, thumbnailSize, itemClickListener);
        }

        /**
         * Handles both taps and long-press menus for one cell.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener, View.OnClickListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // getAdapterPosition can return NO_POSITION (-1) while the adapter is
                    // updating, and then the tap opens nothing.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        clickListener.openPhotoDetail(position);
                    }
                }
            }

            /**
             * The context menu listener is attached only if at least one of wallpaper or share is
             * enabled, so a long-press on a cell with neither does not open an empty menu.
             */
            public PhotoViewHolder(View itemView, int thumbnailSize, PhotoClickListener clickListener) {
                super(itemView);
                this.clickListener = clickListener;

                itemView.setOnClickListener(this);
                if (hasWallpaperSupport || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                // Width and height are both the computed thumbnail size, giving square cells.
                ViewGroup.LayoutParams parms = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                if (thumbnail != null) {
                    thumbnail.setLayoutParams(parms);
                }

            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the item id of every entry, and the group id (1 wallpaper,
                // 3 share) tells onContextItemSelected which action was picked.
                int index = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (hasWallpaperSupport) {
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Copies the asset at the given position into a public pictures subfolder under a name not
     * already taken, announces it to the media scanner and returns its file Uri; the result is
     * null when the path entry is empty.
     */
    private Uri copyPhotoToStorage(int index, boolean forWallpaper) {
        Uri media = null;

        String fullUri = getPhotoPath(index);

        if (fullUri != "") {
            Uri photoUri = Uri.parse(fullUri);
            if (photoUri != null) {
                String tailPath = photoUri.getLastPathSegment();

                // The extension is everything from the last dot of the last path segment, so
                // "photos/sea.png" gives ".png".
                String extension = tailPath.substring(tailPath.lastIndexOf("."));
                String fileNameRoot = "image";
                // Wallpaper copies are named "wallpaper" plus the extension; other copies use the
                // whole last segment, extension included, as the root.
                if (forWallpaper) {
                    fileNameRoot = "wallpaper";
                    if (tailPath != null) {
                        if (!"".equals(tailPath)) {
                            extension = tailPath.substring(tailPath.lastIndexOf("."));
                        } else {
                            extension = ".jpg";
                        }
                    } else {
                        extension = ".jpg";
                    }
                } else {
                    if (tailPath != null) {
                        if (!"".equals(tailPath)) {
                            fileNameRoot = tailPath;
                        } else {
                            extension = ".jpg";
                        }
                    } else {
                        extension = ".jpg";
                    }
                }


                File wallpaperImageFile = null;
                File wallpaperImageDirectory = null;

                // Froyo and later ask the platform for the public Pictures folder; older builds
                // compose the same path by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    wallpaperImageDirectory = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator+"Pastel Mobile Wallpapers");
                } else {
                    wallpaperImageDirectory = new File(Environment.getExternalStorageDirectory() + File.separator +
                            "Pictures" + File.separator+"Pastel Mobile Wallpapers");
                }
                // Creates the whole folder chain when it is missing.
                if(!wallpaperImageDirectory.exists()) {
                    wallpaperImageDirectory.mkdirs();
                }

                String directory = wallpaperImageDirectory.getAbsolutePath();
                String outputFile = null;
                if (directory != null) {
                    // We try to find an unused name so existing copies are not overwritten
                    outputFile = findAvailableFileUri(directory, fileNameRoot, extension);
                }

                if (outputFile != null) {
                    media = Uri.parse(outputFile);
                    if (media != null) {
                        // getPath strips the file scheme, leaving the absolute path used for
                        // writing.
                        wallpaperImageFile = new File(media.getPath());
                    }
                }

                if (wallpaperImageFile != null) {
                    try {
                        // openFd only works for assets stored uncompressed in the package; a
                        // compressed asset throws IOException here. In that case, as for any failed
                        // copy, the partial file is deleted and the failure toast is shown.
                        copyAsset(getResources().getAssets().openFd(fullUri), wallpaperImageFile);
                        // The scan request lets MediaStore index the new file so the gallery and
                        // setAsWallpaper's query can find it.
                        sendBroadcast(new Intent (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, media));
                    } catch (IOException e) {
                        e.printStackTrace();
                        wallpaperImageFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return media;
    }

    /**
     * Maps a position to an asset path using the full-size file array; an empty entry yields an
     * empty string, which every caller treats as "no photo".
     */
    private String getPhotoPath(int itemId) {
        String fullPathReference = "";

        String[] photoFiles = getResources().getStringArray(R.array.Gallery47981_photo_files);
        if (!"".equals(photoFiles[itemId])) {
            fullPathReference = "Gallery47981/gallery_400734_438479_47981/" + photoFiles[itemId];
        }
        return fullPathReference;
    }

    /**
     * Builds a chooser wrapping an ACTION_SEND intent whose stream is a content Uri under the
     * app's file asset provider, typed as JPEG; returns null when sharing is off or the entry is
     * empty.
     */
    private Intent constructShareIntent(int itemId) {
        Intent shareIntent = null;

        if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            String fullPathReference = getPhotoPath(itemId);
            if (fullPathReference != "") {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev438479.app400734.provider.FileAssetProvider/" + fullPathReference));
                String shareUsing = getString(R.string.share_using);
                shareIntent = Intent.createChooser(shareIntent, shareUsing);
            } else {
                shareIntent = null;
            }
        }
        return shareIntent;
    }

    /**
     * Tries the "set as" chooser path first where available, otherwise sets the asset directly
     * through WallpaperManager.
     */
    private void setAsWallpaper(int itemId) {
        if (hasWallpaperSupport) {
            // From Gingerbread on, or where the helper allows it, we offer a "set as" chooser
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ||
                    WallpaperHelper.supportsSetAsChooser()) {
                if (hasWallpaperSupport) {
                    String fullPathReference = getPhotoPath(itemId);
                    if (fullPathReference != "") {
                        // The copy is always made with the wallpaper naming, since
                        // hasWallpaperSupport is true inside this branch.
                        Uri wallpaperUri = copyPhotoToStorage(itemId, hasWallpaperSupport);
                        File wallpaperImageFile = new File(wallpaperUri.getPath());

                        String filePath = wallpaperImageFile.getAbsolutePath();
                        // Matches the copied file's absolute path against MediaStore's DATA column
                        // to reuse an existing row.
                        String where = MediaStore.Images.Media.DATA + "=? ";
                        String[] selectionArgs = new String[] {filePath};
                        String[] projection = new String[] {MediaStore.Images.Media._ID};

                        // Looks up the copied file by its absolute path in MediaStore's DATA
                        // column to reuse an existing content Uri. The cursor is closed once read.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where, selectionArgs, null);
                        Uri target = null;
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            target = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else {
                            // Create and add image to MediaStore
                            if (wallpaperImageFile.exists()) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, filePath);
                                target = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (target != null) {
                            Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            setAsIntent.setDataAndType(target, "image/*");
                            setAsIntent.putExtra("mimeType", "image/*");
                            // The grant flags let the app that handles the chooser read and write
                            // the MediaStore entry.
                            setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            String setAs = getString(R.string.set_as_chooser_title);
                            Intent setIntent = Intent.createChooser(setAsIntent, setAs);
                            // NEW_TASK lets the chooser start outside this activity's task.
                            setIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // attempt to call the chooser to set the item appropriately
                            String activityTitle = getActivityTitleForAnalytics();
                            try {
                                startActivity(setIntent);
                            } catch (ActivityNotFoundException e) {
                                // failing that, we use the helper's wallpaper activity if there is one
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.showFallback(this);
                                } else {
                                    // otherwise we set the wallpaper directly
                                    try {
                                        if (fullPathReference != "") {
                                            // Set before setStream so the wallpaper-changed
                                            // broadcast that follows triggers the success toast.
                                            wallpaperChanging = true;
                                            // try-with-resources closes the asset stream even when
                                            // setStream throws.
                                            try (InputStream stream = getResources().getAssets().open(fullPathReference)) {
                                                WallpaperManager manager = WallpaperManager.getInstance(this);
                                                manager.setStream(stream);
                                            }
                                            activityTitle = getActivityTitleForAnalytics();
                                        }
                                    } catch (IOException ioe) {
                                        // Cleared on failure so an unrelated later wallpaper
                                        // change does not show a success toast.
                                        wallpaperChanging = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                                Toast.LENGTH_LONG).show();
                                    } catch (NullPointerException e2) {
                                        // fail quietly
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Otherwise we set the wallpaper directly; our broadcast receiver reports the result.
                try {
                    // Same direct set as the chooser fallback: the flag is raised first and the
                    // receiver reports success.
                    String fullPathReference = getPhotoPath(itemId);
                    if (fullPathReference != "") {
                        wallpaperChanging = true;
                        try (InputStream stream = getResources().getAssets().open(fullPathReference)) {
                            WallpaperManager manager = WallpaperManager.getInstance(this);
                            manager.setStream(stream);
                        }
                        getActivityTitleForAnalytics();
                    }
                } catch (IOException ioe) {
                    // Clearing the flag here has the same purpose as in the chooser fallback.
                    wallpaperChanging = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Broadcast receiver to display a Toast indicating that the wallpaper was successfully set.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Wallpaper changes made elsewhere arrive with the flag false and are ignored; the
            // flag is cleared so only one toast appears per set.
            if (wallpaperChanging) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperChanging = false;
            }
        }
    }

    private static String findAvailableFileUri(String directory, String fileNameRoot, String extension) {
        File sample = new File(directory, fileNameRoot + extension);
        int counter = 0;
        while (sample.exists()) {
            // The pre-increment means the first alternative tried is 1, never 0.
            sample = new File(directory, (fileNameRoot + ++counter + extension));
        }
        return "file://" + directory + File.separator + sample.getName();
    }

    /**
     * Copies the asset into the destination file in 8 KB chunks, logs and rethrows any IOException
     * so the caller can delete the partial file, and closes both streams in finally.
     */
    private static void copyAsset(AssetFileDescriptor inAsset, File destination) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(inAsset.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destination));
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at end of stream; each chunk writes only the count of bytes actually
            // read, so a short final read copies no stale buffer data.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // ensure we close the input and output streams
            try {
                // Null checks cover a failure while opening either stream, before both are
                // assigned.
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

}
