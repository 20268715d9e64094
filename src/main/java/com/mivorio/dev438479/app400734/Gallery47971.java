/*
 * Shows a grid of photo thumbnails read from an asset folder, opens a detail screen when one is
 * tapped, and offers a long-press menu to set a photo as wallpaper or share it. The menu handler
 * stores the chosen position and checks storage write permission, then calls setAsWallpaper either
 * at once or from the permission result callback. setAsWallpaper copies the asset into the public
 * pictures folder, finds or creates a MediaStore row for the copy, and hands that content URI to
 * an ATTACH_DATA chooser. When no app accepts it, the asset stream is written straight to
 * WallpaperManager. The wallpaperPending flag is set before a direct write and cleared by the
 * WALLPAPER_CHANGED receiver registered in onCreate, so a success toast appears only for changes
 * this screen started.
 */
package com.mivorio.dev438479.app400734;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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

public class Gallery47971
        extends MivorioActivity
        implements PhotoClickListener {
    /**
     * Static, so the nested holder class can read it: when false, no share item is added and group
     * 3 selections do nothing.
     */
    private static boolean shareEnabled = true;
    /**
     * Evaluated once when the class loads; when false, no wallpaper menu item is added and
     * setAsWallpaper returns without doing anything.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private static MivorioActivity.ActivityChecker activityChecker = new MivorioActivity.ActivityChecker();
    /**
     * -1 means not yet resolved; onCreate resolves it only while it still holds -1.
     */
    int themeId = -1;
    private int lastIndex = -1;
    /**
     * True only between the start of a direct WallpaperManager write and either the next
     * wallpaper-changed broadcast or an IOException; it decides whether the receiver shows the
     * success toast.
     */
    private boolean wallpaperPending = false;
    /**
     * The same instance is registered in onCreate and unregistered in onDestroy, so it must not be
     * replaced in between.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /* package */ PhotoAdapter adapter;
    /**
     * Read later by the rationale dialog's listener; it is set to 2 before the dialog is shown so
     * that the result reaches case 2 of onRequestPermissionsResult.
     */
    int permissionRequestCode;
    /**
     * Carries the long-pressed photo index across the asynchronous permission request, because
     * onRequestPermissionsResult receives no position.
     */
    private int selectedPosition;
    /**
     * Both values are filled in by onCreate from the display size; they stay 0 when the layout has
     * no recycler view.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * Only value 1 adds GridSpacingDecoration and uses columnCount.
     */
    private int layoutType = 1; // 0 = LinearLayout, 1 = GridLayout
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;

    // copy a resource in assets to the public gallery folder.
    private Uri copyPhotoToGallery(int photoIndex, boolean isWallpaper) {
        File imageFile = null;
        Uri imageContentUri = null;
        String filePath = photoAssetPath(photoIndex);
        if (filePath != "") {
            Uri fileUri = Uri.parse(filePath);
            if (fileUri != null) {
                String imageName = fileUri.getLastPathSegment();
                // The extension includes the dot and starts at the last one, so "a.b.jpg" gives
                // ".jpg".
                String fileExtension = imageName.substring(imageName.lastIndexOf("."));
                if (isWallpaper) {
                    if (null != imageName && !"".equals(imageName)) {
                        fileExtension = imageName.substring(imageName.lastIndexOf("."));
                        imageName = "wallpaper";
                    } else {
                        imageName = "wallpaper";
                        fileExtension = ".jpg";
                    }
                } else {
                    if (null != imageName && !"".equals(imageName)) {

                        // do nothing, it's all set

                    } else {
                        imageName = "image";
                        fileExtension = ".jpg";
                    }
                }
                File path;
                // From FROYO on, the public Pictures directory comes from the platform; older
                // devices get the same Pictures subfolder built by hand under the external storage
                // root.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    path =
                            new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                                    File.separator + "Pastel Mobile Wallpapers");
                } else {
                    path = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator + "Pastel Mobile Wallpapers");
                }
                // Creates the folder and any missing parents before a file name is picked inside
                // it.
                if (!path.exists()) {
                    // make sure the path to the file exists
                    path.mkdirs();
                }

                String absolutePath = path.getAbsolutePath();
                if (absolutePath != null) {
                    absolutePath = uniqueFileUri(absolutePath, imageName, fileExtension);
                }
                if (absolutePath != null) {
                    imageContentUri = Uri.parse(absolutePath);
                    if (imageContentUri != null) {
                        imageFile = new File(imageContentUri.getPath());
                    }
                }

                if (imageFile != null) {
                    try {
                        // AssetManager.openFd only works for assets stored uncompressed in the
                        // APK; for any other asset it throws an IOException, which leads to the
                        // cleanup branch below.
                        copyStream(getResources().getAssets().openFd(filePath), imageFile);
                        // Tell the media scanner about the new file so that it is
                        // immediately available to the user.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageContentUri));
                    } catch (IOException e) {
                        // On a copy failure the partial file is deleted and the failure is shown;
                        // the caller finds no file to register.
                        e.printStackTrace();
                        imageFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        // The Uri is returned whenever a name was chosen, even after a failed copy, so callers
        // check that the file exists rather than testing for null.
        return imageContentUri;
    }

    /**
     * Tries base+extension first, then base1, base2 and so on until a name is free. With
     * wallpaper.jpg and wallpaper1.jpg already present, ("wallpaper", ".jpg") gives
     * wallpaper2.jpg. The file itself is not created here.
     */
    private static String uniqueFileUri(String dir, String baseFileName, String extension) {
        String finalName = baseFileName + extension;
        File file = new File(dir, finalName);
        for (int i = 1; file.exists(); i++) {
            finalName = baseFileName + i + extension;
            file = new File(dir, finalName);
        }
        return "file://" + dir + File.separator + finalName;
    }

    /**
     * Copies in 8 KB chunks until read returns -1, then closes both streams. Closing the buffered
     * output flushes its last partial buffer, so the destination file is complete only after the
     * finally block has run. Errors are printed and rethrown to the caller.
     */
    private static void copyStream(AssetFileDescriptor afd, File dest) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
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
     * Looks up R.array.Gallery47971_photo_files by index and adds the asset folder prefix, or
     * returns "" for an empty entry. The adapter draws thumbnails from a different array using the
     * same positions, so entry i in each array must describe the same photo.
     */
    private String photoAssetPath(int photoIndex) {
        Resources resources = getResources();
        String[] photoFiles = resources.getStringArray(R.array.Gallery47971_photo_files);
        String filePath = "";
        if (!"".equals(photoFiles[photoIndex])) {
            filePath = "Gallery47971/gallery_400734_438479_47971/" + photoFiles[photoIndex];
        }
        return filePath;
    }

    /**
     * Devices from GINGERBREAD on, and those where WallpaperHelper reports chooser support, go
     * through a copy plus a system chooser. All other devices have the asset written straight to
     * WallpaperManager.
     */
    private void setAsWallpaper(int pos) {
        if (wallpaperEnabled) {
            int apiVersion = android.os.Build.VERSION.SDK_INT;
            String assetPath;
            if (apiVersion >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsSetAsChooser()) {
                // hand the image over to a wallpaper picker
                if (wallpaperEnabled) {
                    assetPath = photoAssetPath(pos);
                    if (assetPath != "") {
                        // The flag passed here is always true at this point, so the copy is given
                        // the "wallpaper" base name.
                        Uri imageContentUri = copyPhotoToGallery(pos, wallpaperEnabled);
                        String imageFilePath = imageContentUri.getPath();
                        File imageFile = new File(imageFilePath);
                        String imageFileAbsolutePath = imageFile.getAbsolutePath();
                        ContentResolver contentResolver = getContentResolver();
                        // Looks up an existing MediaStore row by the DATA (file path) column, so
                        // an earlier scan's entry is reused; a match becomes
                        // EXTERNAL_CONTENT_URI/<id>.
                        Cursor cursor = contentResolver
                                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        new String[]{MediaStore.MediaColumns._ID},
                                        MediaStore.Images.Media.DATA + "=? ",
                                        new String[]{imageFileAbsolutePath}, null);
                        Uri currentImageUri = null;
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            currentImageUri = Uri
                                    .withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (imageFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, imageFileAbsolutePath);
                            currentImageUri = contentResolver
                                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (currentImageUri != null) {
                            // Instantiating intent with ATTACH_DATA action to open wallpaper picker
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(currentImageUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // The grant flags let the app chosen in the chooser open the
                            // MediaStore Uri even though it does not own it.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            // Creating chooser title
                            String chooserTitle = getString(R.string.set_as_chooser_title);
                            Intent chooserIntent = Intent.createChooser(intent, chooserTitle);
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooserIntent);
                            }
                            // Startup of wallpaper picker failed for some reason.
                            // Try to set it directly.
                            catch (ActivityNotFoundException e) {
                                // This runs only when no activity accepts ATTACH_DATA. Devices
                                // with a fallback wallpaper picker are handed to
                                // WallpaperHelper instead.
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.showFallback(this);
                                } else {
                                    // set the wallpaper
                                    try {
                                        if (assetPath != "") {
                                            // Set before setStream so that the WALLPAPER_CHANGED
                                            // broadcast caused by this write finds the flag true
                                            // and shows the success toast.
                                            wallpaperPending = true;
                                            try (InputStream inputStream = getResources().getAssets().open(assetPath)) {
                                                WallpaperManager.getInstance(this).setStream(inputStream);
                                            }
                                            getActivityTitleForAnalytics();
                                        }
                                    } catch (IOException e1) {
                                        // Cleared again so that a later wallpaper change made
                                        // elsewhere does not produce a false success toast.
                                        wallpaperPending = false;
                                        Toast failToast = Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                                Toast.LENGTH_LONG);
                                        failToast.show();
                                    } catch (NullPointerException ne) {
                                        // ignored
                                    }

                                }
                            }
                        }
                    }
                }

            } else {
                // older devices: set the wallpaper directly
                try {
                    assetPath = photoAssetPath(pos);
                    if (assetPath != "") {
                        // Same ordering as the fallback branch: the flag must be true before the
                        // write fires the broadcast.
                        wallpaperPending = true;
                        try (InputStream inputStream = getResources().getAssets().open(assetPath)) {
                            WallpaperManager.getInstance(this).setStream(inputStream);
                        }
                        getActivityTitleForAnalytics();
                    }
                }
                catch (IOException e1) {
                    wallpaperPending = false;
                    Toast failToast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                    failToast.show();
                }
            }
        }
    }

    /**
     * Loads the detail activity class by name and passes the tapped index as "index_position".
     * CLEAR_TOP brings back an existing instance rather than stacking another, and if the class
     * cannot be found the tap is silently ignored.
     */
    @Override
    public final void openPhotoDetail(int index) {
        try {
            String className = "com.mivorio.dev438479.app400734.Gallery47971_Content";
            Class<?> targetClass = Class.forName(className);
            Intent i = new Intent(this, targetClass);
            // Reuse instances of activities on the stack.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("index_position", index);
            Navigator.startActivity(this, i);
        } catch (ClassNotFoundException c) {
            // target activity not present; do nothing
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery47971_activity_title);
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
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return activityChecker.isReachable(this, "material");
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
     * The menu item id carries the photo index and the group id selects the action (1 for
     * wallpaper, 3 for share), as set up in ThumbnailHolder.onCreateContextMenu. An id of -1 comes
     * from an unbound holder and is passed to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        } else {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        // "set as Wallpaper" selected; the image is written to external storage,
                        // which needs WRITE_EXTERNAL_STORAGE, so ask for it here
                        permissionRequestCode = 2;
                        selectedPosition = position;
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                String messageString = getString(R.string.file_save_permission_request);

                                DialogInterface.OnClickListener continueButtonListener =
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Both buttons share this listener; any button other
                                                // than positive just returns, so cancelling leaves
                                                // the permission unrequested and the wallpaper
                                                // unchanged.
                                                if (which != DialogInterface.BUTTON_POSITIVE) {
                                                    return;
                                                }
                                                ActivityCompat.requestPermissions(Gallery47971.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                            }
                                        };
                                new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(messageString)
                                        .setPositiveButton(android.R.string.ok, continueButtonListener)
                                        .setNegativeButton(android.R.string.cancel, continueButtonListener)
                                        .create()
                                        .show();


                            } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                        } else {
                            // permission already granted. Do the thing you wanted to do.
                            setAsWallpaper(selectedPosition);
                        }
                    }
                    return true;
                // onCreateContextMenu adds items only in groups 1 and 3, so this case just
                // consumes the event.
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        Intent imageIntent = null;
                        if (shareEnabled) {
                            Intent chooserIntent = null;
                            imageIntent = new Intent(Intent.ACTION_SEND);
                            imageIntent.setType("image/jpeg");
                            // The asset is shared without copying: the stream Uri joins the
                            // provider authority with the asset path, and the type is always
                            // image/jpeg whatever the file's extension.
                            String assetPath = photoAssetPath(position);
                            if (assetPath != "") {
                                imageIntent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.parse("content://com.mivorio.dev438479.app400734.provider.FileAssetProvider/"
                                                + assetPath));
                                chooserIntent = Intent.createChooser(imageIntent, getString(R.string.share_using));
                            }
                            // imageIntent becomes the chooser, or null when the asset entry is
                            // empty, in which case nothing is started.
                            imageIntent = chooserIntent;
                        }
                        if (imageIntent != null) {
                            startActivity(imageIntent);
                        }
                    }
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before any wallpaper action can run, so a change this screen starts is always
        // observed; onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);

        if (themeId == -1) {
            // resolve reference to active theme
            themeId = ContentIdResolver.resolve(this);
        }

        setToolbarTitle(R.string.Gallery47971_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {

            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // A thumbnail edge starts as a third of the shorter screen side. For a 1080x1920
            // display that is min(360, 640) = 360.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            // Divides, then rounds up by comparing with the floating-point quotient. At 1080 wide,
            // 1080/360 = 3 exactly, so there are 3 columns. At 1000 wide with a 333 thumbnail,
            // 1000/333 = 3 but 3.003 is larger, so there are 4 columns.
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < (double) display.getWidth() / thumbnailSize) { // simulate Math.ceil
                columnCount++;
            }

            // Recomputed so the columns fill the width, apart from the integer remainder: 1000/4 =
            // 250 in the second example.
            thumbnailSize = (display.getWidth() / columnCount);

            // each item in the view is of fixed size
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0: // LinearLayout manager
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1: // Grid layout manager
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            // use the layout manager
            recyclerView.setLayoutManager(layoutManager);

            // use a recycler adapter
            adapter = new PhotoAdapter(this, thumbnailSize, this);

            if (layoutType == 1) {
                GridSpacingDecoration itemDecoration = new GridSpacingDecoration(this, 4.0F);
                recyclerView.addItemDecoration(itemDecoration);
            }

            recyclerView.setAdapter(adapter);

        }
        // The ad is requested even when the layout has no recycler view.
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate; without it the receiver would outlive the
        // activity.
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
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only code 2 is handled here: an empty result (cancelled request) or a denial does
        // nothing, and a grant uses the position stored before the request.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, set the wallpaper
                    setAsWallpaper(selectedPosition);

                }
                return;
            }

            // other request codes go to the common handler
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
        setContentView(R.layout.photo_index_main);
    }

    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts arriving while no direct write is pending, such as changes made by other
            // apps or through the chooser, show nothing.
            if (wallpaperPending) {
                Toast wallpaperToast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
                wallpaperToast.show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Reads R.array.Gallery47971_photo_index_files once when constructed, so the item count is
     * that array's length and the click listener is handed to every holder it creates.
     */
    public static final class PhotoAdapter
            extends RecyclerView.Adapter<PhotoAdapter.ThumbnailHolder> {
        private final LayoutInflater inflater;
        private BitmapCache imageCache = null;
        Resources resourceManager;
        String[] photoFiles;
        int photoFilesArrayId = R.array.Gallery47971_photo_index_files;
        private PhotoClickListener clickListener;
        private int thumbnailSize;

        public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageCache = BitmapCache.getInstance(context);
            resourceManager = context.getResources();
            photoFiles = resourceManager.getStringArray(photoFilesArrayId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(ThumbnailHolder holder, int position) {
            // null check
            // crash guard in case something goes wrong in inflation
            if (holder != null && holder.thumbnail != null) {
                // The view is tagged with the file name before the cache lookup, and the tag is
                // cleared only when the cache returns a drawable at once, so a remaining tag marks
                // a view whose image did not come from the cache immediately.
                String photoFile = photoFiles[position];
                String fileName = "Gallery47971/gallery_400734_438479_47971/" + photoFile;
                ImageLoadTask loadTask = new ImageLoadTask(holder.thumbnail, fileName);
                holder.thumbnail.setTag(fileName);
                BitmapDrawable drawable = imageCache.getDrawable(fileName, loadTask);
                if (drawable != null) {
                    holder.thumbnail.setImageDrawable(drawable);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            Context context = parent.getContext();
            View gridEntry =
                    LayoutInflater.from(context).inflate(R.layout.index_grid_entry, parent, false);

            // Each holder receives the fixed square size and the listener through its constructor.
            return new ThumbnailHolder(gridEntry, thumbnailSize, clickListener);

        }

        public static final class ThumbnailHolder
                extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public ThumbnailHolder(View itemView, int thumbnailSize, PhotoClickListener clickListener) {
                super(itemView);

                this.clickListener = clickListener;
                itemView.setOnClickListener(this);

                // These static flags are read when the holder is built, so a holder created while
                // both are false never gets a long-press menu.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Every thumbnail is a square of the computed edge length, for example 250x250
                    // in the four-column case.
                    LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(params);
                }
            }

            @Override
            public final void onClick(View view) {
                // delegate the click onto the
                // containing Activity through the custom interface
                // PhotoClickListener
                if (clickListener != null) {
                    // The adapter position is forwarded as the photo index; while the item is not
                    // bound it is -1 and the tap opens nothing.
                    int index = getAdapterPosition();
                    if (index != RecyclerView.NO_POSITION) {
                        clickListener.openPhotoDetail(index);
                    }
                }
            }

            // Context Menu creation callback
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
                // get the position of the view the long click has been performed on
                int index = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // Group 1 with the photo index as item id is the pair that the case 1 branch
                    // of onContextItemSelected decodes.
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
