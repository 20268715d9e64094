/*
 * Shows a grid of bundled photo thumbnails and lets the user open one, set it as wallpaper or
 * share it. onCreate sizes square grid cells from the screen and builds PhotoAdapter, whose
 * holders report taps to openPhotoDetail and build a context menu whose item ids are adapter
 * positions. onContextItemSelected sends those positions either to a share chooser or, after a
 * storage permission check that may finish in onRequestPermissionsResult, to setAsWallpaper.
 * setAsWallpaper copies the asset to external storage with exportPhoto, finds or inserts its
 * MediaStore row and offers an attach-data chooser, falling back to WallpaperManager. A receiver
 * registered for the activity's lifetime shows a success toast when the wallpaperSetting flag is
 * set.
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
 * The activity is its own PhotoClickListener, so the holders created by PhotoAdapter call
 * openPhotoDetail on this instance.
 */
public class Gallery47982 extends MivorioActivity implements PhotoClickListener{

    /**
     * onCreate resolves this only while it is still -1, so a value assigned before onCreate is
     * kept.
     */
    int themeId = -1;

    private int lastIndex = -1;
    /**
     * Evaluated once when the class loads and shared by every instance and by PhotoViewHolder,
     * which reads it to decide whether to offer the wallpaper menu item.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    /**
     * Read by PhotoViewHolder, to attach the context menu and add the share item, and by
     * onContextItemSelected.
     */
    private static boolean shareEnabled = true;
    private static MivorioActivity.ActivityChecker navHelper = new MivorioActivity.ActivityChecker();
    /**
     * Set just before a direct WallpaperManager write and read by WallpaperReceiver. It limits the
     * success toast to changes started here, and it is cleared after one toast or on failure.
     */
    private boolean wallpaperSetting = false;
    /**
     * Registered in onCreate and unregistered in onDestroy. The two calls must stay paired,
     * because unregistering a receiver that was never registered throws.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Both values are derived in onCreate from the display size. columnWidth becomes the square
     * thumbnail edge passed to PhotoAdapter.
     */
    private int columnWidth = 0;
    private int columnCount = 0;
    /**
     * 0 selects a linear list and 1 a grid with spacing decoration. Any other value falls back to
     * a list.
     */
    private int layoutType = 1;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;

    /**
     * Code 2 is the only request code handled in onRequestPermissionsResult. pendingPosition keeps
     * the chosen photo across the asynchronous permission request.
     */
    int permissionRequestCode;
    private int pendingPosition;

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected String getActivityTitleForAnalytics(){
        return this.getString(R.string.Gallery47982_activity_title);
    }

    @Override
    protected void setContentView(){
        setContentView(R.layout.photo_index_main);

    }

    /**
     * Item ids carry the adapter position and group ids select the action: 1 is wallpaper and 3 is
     * share, matching the items added in PhotoViewHolder.onCreateContextMenu. Group 2 is consumed
     * without any action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        // getAdapterPosition can give -1 while the layout changes, and such items fall through to
        // the superclass.
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1: // Wallpaper
                    if(wallpaperEnabled) {
                        permissionRequestCode = 2;
                        // Stored before the permission check so that onRequestPermissionsResult
                        // can finish the same request later.
                        pendingPosition = position;
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // After an earlier denial, a dialog explains the need first. Only its
                            // OK button requests the permission; Cancel goes through the same
                            // handler and does nothing.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                String permissionMsg = this.getString(R.string.file_save_permission_request);

                                DialogInterface.OnClickListener alertClickHandler = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery47982.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                                break;
                                        }
                                    }
                                };

                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                                android.support.v7.app.AlertDialog alertDialog = builder.
                                        setMessage(permissionMsg).
                                        setPositiveButton(android.R.string.ok, alertClickHandler).
                                        setNegativeButton(android.R.string.cancel, alertClickHandler)
                                        .create();
                                alertDialog.show();

                            } else {
                                // Request permission
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                            // Returns without setting the wallpaper. If the permission is granted,
                            // onRequestPermissionsResult calls setAsWallpaper with
                            // pendingPosition.
                            return true;
                        } else {
                            setAsWallpaper(position);
                        }
                    }
                    return true;

                case 2:
                    return true;

                case 3: // Share
                    if(shareEnabled) {
                        Intent shareIntent = null;
                        if (shareEnabled) {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");

                            String assetPath = getAssetPath(position);
                            if (assetPath != "") {
                                // The stream is a content URI made of a fixed provider authority
                                // plus the relative asset path, so the receiving app reads the
                                // image through that provider instead of a file path.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev438479.app400734.provider.FileAssetProvider/" + assetPath));
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            } else {
                                // An empty asset path leaves nothing to share, so no chooser
                                // starts, but the menu event is still consumed.
                                shareIntent = null;
                            }
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                            return true;
                        }
                    }
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays registered until onDestroy, not only while the activity is visible, so a change
        // that arrives while the chooser or another app is in front still reaches
        // WallpaperReceiver.
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);
        if (themeId == -1) {
            themeId = ContentIdResolver.resolve(this);
        }
        setToolbarTitle(R.string.Gallery47982_activity_title);
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Takes a third of the shorter side as the first cell width, rounds the column count
            // up so the cells cover the width, then divides the width evenly. For 1000x1500:
            // min(333, 500) = 333, 1000/333 = 3, and 1000/333.0 ≈ 3.003 > 3, so 4 columns of
            // 1000/4 = 250. For 1080x1920 the division is exact: 3 columns of 360.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / columnWidth;
            if (((double) display.getWidth()) / columnWidth > columnCount) {
                columnCount++;
            }
            columnWidth = display.getWidth() / columnCount;
            // Item changes never resize the RecyclerView itself, so it can skip remeasuring on
            // adapter updates.
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }

            recyclerView.setLayoutManager(layoutManager);
            // columnWidth is passed as thumbSize, so each thumbnail is a square one column wide.
            adapter = new PhotoAdapter(this, columnWidth, this);
            if(layoutType == 1) {
                // The 4.0F spacing decoration is added only for the grid layout.
                GridSpacingDecoration gridDecoration = new GridSpacingDecoration(this, 4.0F);
                recyclerView.addItemDecoration(gridDecoration);
            }
            recyclerView.setAdapter(adapter);
        }

        // The ad load runs even when no recycler view was found in the layout.
        AdLoader.loadAd(Gallery47982.this, findViewById(R.id.contentAdLayout));
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled(){
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean isParentReachable() {
       return navHelper.isReachable(this,"material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onStart() {
        // Always call the superclass method first
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Always call the superclass method first
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Always call the superclass method first
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Always call the superclass method first
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters after super.onDestroy, which matches the registerReceiver call made in
        // onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    private Uri exportPhoto(int position, boolean asWallpaper) {

        String assetPath = this.getAssetPath(position);
        Uri imageUri = null;
        File exportFile = null;
        if(assetPath != "") {
            imageUri = Uri.parse(assetPath);
            if (imageUri != null) {
                String fileName = imageUri.getLastPathSegment();
                String ext = fileName.substring(fileName.lastIndexOf("."));

                if (asWallpaper) {
                    if(fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        ext = ".jpg";
                    } else {
                        ext = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    if(fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        ext = ".jpg";
                    }
                }

                File dir = null;

                // FROYO and later ask the platform for the public Pictures directory. Older
                // versions build the same path by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Pastel Mobile Wallpapers");
                } else {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Pastel Mobile Wallpapers");
                }

                // If the folder cannot be created, opening the output later throws
                // FileNotFoundException, which the catch below handles.
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                String path = dir.getAbsolutePath();
                if (path != null) {
                    path = uniqueFileName(path, fileName, ext);
                }

                if (path != null) {
                    imageUri = Uri.parse(path);
                    if (imageUri != null) {
                        exportFile = new File(imageUri.getPath());
                    }
                } else {
                    imageUri = null;
                }

                if (exportFile != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the package. A
                        // compressed asset throws IOException here and takes the failure path.
                        AssetFileDescriptor in = getResources().getAssets().openFd(assetPath);
                        this.copyAsset(in, exportFile);
                        // Asks the system to index the new file in MediaStore. The scan is
                        // asynchronous, so setAsWallpaper may not find the row yet and then
                        // inserts one itself.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri);
                        this.sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes the partial copy. The toast uses the wallpaper failure text
                        // whichever purpose the export had.
                        exportFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return imageUri;
    }

    /**
     * Copies the asset into the file through buffered streams in 8 KB chunks. Any IOException is
     * printed and rethrown so exportPhoto can delete the partial file. Closing the output also
     * flushes its buffered tail, so an error on close is rethrown as well.
     */
    private static void copyAsset(AssetFileDescriptor in, File out) throws IOException{
        InputStream inStream = null;
        OutputStream outStream = null;
        try {
            inStream = new BufferedInputStream(in.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(out));
            byte[] buffer = new byte[8192];
            int n;
            while ((n = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private static String uniqueFileName(String path, String fileName, String ext) {
        String name = fileName + ext;
        File f = new File(path, name);

        int count = 0;
        while (f.exists()) {
            ++count;
            name = fileName + count + ext;
            f = new File(path, name);
        }

        return "file://" + path + File.separator + name;
    }

    /**
     * Maps an adapter position to a relative asset path by indexing the full-size file array.
     * position must lie within that array, or ArrayIndexOutOfBoundsException is thrown. An empty
     * entry yields an empty string, which callers treat as no photo.
     */
    private String getAssetPath(int position) {

        String assetPath = "";
        String[] assetFiles = getResources().getStringArray(R.array.Gallery47982_photo_files);

        // This compares the entry's content with "". The prefix must match the folder that
        // PhotoAdapter uses for thumbnails.
        if (!"".equals(assetFiles[position])) {
            assetPath = "Gallery47982/gallery_400734_438479_47982/" + assetFiles[position];
        }
        return  assetPath;
    }

    /**
     * On GINGERBREAD and later, or when WallpaperHelper reports chooser support, the photo is
     * exported and given a MediaStore content URI, and an ATTACH_DATA chooser lets the user pick
     * the app that applies it. If no activity handles that chooser, WallpaperHelper's fallback is
     * used when it has one; otherwise the asset stream goes straight to WallpaperManager. Other
     * devices always take that direct route.
     */
    private void setAsWallpaper(int position) {
        if(wallpaperEnabled == false) {
            // Ignore
            return;
        } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperHelper.supportsSetAsChooser()) {

            String assetPath = this.getAssetPath(position);

            if(wallpaperEnabled) {
                if(assetPath != "") {
                    // asWallpaper is always true here because of the check above, so the copy is
                    // named wallpaper plus the asset's extension.
                    Uri imageUri = exportPhoto(position, this.wallpaperEnabled);
                    File imageFile = new File(imageUri.getPath());

                    String absolutePath = imageFile.getAbsolutePath();

                    // Get the URI of the item's media asset
                    Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                                    MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA
                                    + "=? ", new String[] { absolutePath }, null);
                    Uri contentUri = null;

                    // A row found by path supplies the id for the content URI. Without a row, one
                    // is inserted only if the exported file exists, so a failed copy leaves
                    // contentUri null and no chooser opens.
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor
                                .getColumnIndex(MediaStore.MediaColumns._ID));
                        contentUri = Uri.withAppendedPath(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (imageFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, absolutePath);

                        contentUri = getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (contentUri != null) {
                        Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);

                        wallpaperIntent.setDataAndType(contentUri, "image/*");
                        wallpaperIntent.putExtra("mimeType", "image/*");
                        // The read and write grants let whichever app handles the chooser access
                        // the content URI.
                        wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooser = Intent.createChooser(wallpaperIntent, this.getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        this.getActivityTitleForAnalytics();
                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException exception) {

                            // Reached only when no activity can handle the chooser. Both fallbacks
                            // below run inside this call.
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                            } else {
                                try {
                                    if(assetPath != "") {
                                        try {
                                            this.wallpaperSetting = true;// the receiver shows the success toast
                                            // try-with-resources closes the asset stream whether
                                            // setStream succeeds or throws.
                                            try (InputStream in = this.getResources().getAssets().open(assetPath)) {
                                                WallpaperManager.getInstance(this).setStream(in);
                                            }
                                            this.getActivityTitleForAnalytics();
                                        } catch (IOException e) {
                                            // Clearing the flag keeps a later, unrelated wallpaper
                                            // change from showing the success toast.
                                            this.wallpaperSetting = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch(NullPointerException e) {
                                    // Ignore exceptions
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Direct route: the asset stream itself becomes the wallpaper, and no copy is
            // exported.
            String assetPath = this.getAssetPath(position);
            if(assetPath != "") {
                try {
                    this.wallpaperSetting = true;// the receiver shows the success toast
                    try (InputStream in = this.getResources().getAssets().open(assetPath)) {
                        WallpaperManager.getInstance(this).setStream(in);
                    }
                    this.getActivityTitleForAnalytics();
                } catch (IOException e) {
                    this.wallpaperSetting = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Inner class, so it reads and clears the outer activity's flag. It fires on every system
     * wallpaper change, from this app or any other, but toasts only while wallpaperSetting is
     * true. Clearing the flag means one direct write gives at most one toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(wallpaperSetting) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetting = false;
            }
        }
    }

    /**
     * Loads the detail activity class by its fully qualified name at run time and starts it with
     * the tapped position as index_position. If the class cannot be loaded, the tap does nothing.
     * With CLEAR_TOP, activities above an existing instance in the task are closed.
     */
    @Override
    public final void openPhotoDetail(int index) {
        Intent intent;
        Class<?> clazz;
        try {
            clazz = Class.forName("com.mivorio.dev438479.app400734.Gallery47982_Content");
            intent = new Intent(this, clazz);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);
            Navigator.startActivity(this, intent);
        } catch (ClassNotFoundException e1) {
            // Ignore
        }
    }

    /**
     * Only a grant under code 2 resumes setAsWallpaper with pendingPosition; a denial ends the
     * flow silently. Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(this.pendingPosition);
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }
        }
    }

    //Adapter class for loading photo gallery images
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private BitmapCache imageCache = null;
        /**
         * Thumbnails come from this index array, while getAssetPath reads
         * Gallery47982_photo_files. Both are indexed by the same adapter position, so entries must
         * stay in the same order and the full-size array must be at least as long.
         */
        int arrayResId = R.array.Gallery47982_photo_index_files;
        String[] photoFiles;
        Resources resources;
        private final LayoutInflater inflater;
        private PhotoClickListener clickListener;
        private int thumbSize;

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view, this.thumbSize, this.clickListener);
        }

        @Override
        public final int getItemCount() {
            // The count is fixed, because photoFiles is read once in the constructor.
            return this.photoFiles.length;
        }

        /**
         * Reads the file list and the BitmapCache instance once. thumbSize is the edge of each
         * square thumbnail.
         */
        public PhotoAdapter(Context context, int thumbSize, PhotoClickListener listener) {
            this.inflater = LayoutInflater.from(context);
            this.imageCache = BitmapCache.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = resources.getStringArray(this.arrayResId);
            this.thumbSize = thumbSize;
            this.clickListener = listener;
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener listener;

            public PhotoViewHolder(View view, int thumbSize, PhotoClickListener listener) {
                super(view);
                this.listener = listener;
                view.setOnClickListener(this);
                // The context menu listener is attached only when at least one action is enabled,
                // so with both off a long press shows no menu.
                if(Gallery47982.wallpaperEnabled || Gallery47982.shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = view.findViewById(R.id.thumbnail);
                if(thumbnail != null) {
                    // Makes the thumbnail a thumbSize square, which is one grid column wide.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if(listener != null) {
                    // The listener receives the adapter position and passes it on unchanged as
                    // index_position. During layout changes this position can be -1, and then the
                    // tap opens nothing.
                    int position = this.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.openPhotoDetail(position);
                    }
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the item id that onContextItemSelected reads, and group ids
                // 1 and 3 must match its cases. A -1 position gives items that the handler passes
                // to the superclass.
                int position = this.getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (Gallery47982.wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery47982.shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final PhotoViewHolder photosHolder = (PhotoViewHolder) holder;

            if (photosHolder != null && photosHolder.thumbnail != null) {

                // Uses the same folder prefix as getAssetPath, applied to the index array's entry.
                final String url = "Gallery47982/gallery_400734_438479_47982/" + this.photoFiles[position];

                ImageLoadTask task = new ImageLoadTask(photosHolder.thumbnail, url);
                // The tag holds the url during the cache lookup. When getDrawable returns a
                // drawable it is shown at once and the tag is cleared. When it returns null, the
                // view keeps its current image and the url tag.
                photosHolder.thumbnail.setTag(url);
                BitmapDrawable drawable = this.imageCache.getDrawable(url, task);
                if (drawable != null) {
                    photosHolder.thumbnail.setImageDrawable(drawable);
                    photosHolder.thumbnail.setTag(null);
                }
            }
        }
    }
}
