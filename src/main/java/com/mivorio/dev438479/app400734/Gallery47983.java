/*
 * Shows a grid (or list) of bundled asset photos and lets the user open, share or set one as
 * wallpaper. The nested PhotoAdapter builds one thumbnail cell per name in a string array, and
 * each holder sends taps to openPhotoDetail and long presses to a context menu. The menu item id
 * carries the adapter position, and onContextItemSelected uses it either to share the photo
 * through a content URI or to start the wallpaper flow. That flow may first ask for storage
 * permission. It then copies the asset into the public Pictures directory, gets a MediaStore URI
 * for the copy and hands it to a "set as" chooser, or falls back to WallpaperManager. The flag
 * wallpaperInProgress links the direct WallpaperManager path to the receiver that confirms the
 * change.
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
 * Acts as its own PhotoClickListener, so the adapter's taps come back to openPhotoDetail on this
 * activity.
 */
public class Gallery47983 extends MivorioActivity implements PhotoClickListener {
    /**
     * Shared by all instances; isParentReachable asks it whether a parent screen can be reached.
     */
    private static MivorioActivity.ActivityChecker parentChecker = new MivorioActivity.ActivityChecker();
    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * -1 means not yet resolved; onCreate fills it once through ContentIdResolver.
     */
    int photoIndexId = -1;

    /**
     * Holds the request code passed to requestPermissions from the rationale dialog;
     * onContextItemSelected sets it to 2, the case that onRequestPermissionsResult handles.
     */
    int permissionRequestCode;
    /**
     * Remembers which photo the wallpaper flow is for while the permission prompt is showing, so
     * the result callback can resume with it.
     */
    private int pendingItemPosition;
    /**
     * Static so the static nested holder class can read it when deciding whether to attach a
     * context menu.
     */
    private static boolean canShare = true;
    /**
     * Computed once per class load from DeviceCapabilities; when false, the wallpaper menu entry
     * is never added and setAsWallpaper does nothing.
     */
    private static boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();

    private int selectedIndex = -1;
    /**
     * Set only on the direct WallpaperManager paths; the receiver shows the success toast and
     * clears it, and an IOException also clears it.
     */
    private boolean wallpaperInProgress = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the whole life of
     * the activity.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    private int itemWidth = 0;
    private int spanCount = 0;
    // 0 = list, 1 = grid
    private int layoutType = 1;


	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

       // Listens for the system wallpaper-changed broadcast so the direct WallpaperManager path
       // can confirm success with a toast.
       IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

		if (photoIndexId == -1)
			photoIndexId = ContentIdResolver.resolve(this);

        setToolbarTitle(R.string.Gallery47983_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Starts with a cell a third of the shorter screen side. For example, on a 1000x1800
            // display this gives min(333, 600) = 333 pixels.
            itemWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / itemWidth;
            // Adds one column when integer division dropped a remainder. With 1000/333 = 3 and
            // 1000/333.0 ≈ 3.003, spanCount becomes 4; with 1080/360 it stays 3.
            spanCount += (spanCount < (double)display.getWidth() / (double)itemWidth) ? 1 : 0;
            // Recomputes the cell width so the columns fill the width exactly, for example 1000/4
            // = 250 pixels.
            itemWidth =  display.getWidth() / spanCount;
            recyclerView.setHasFixedSize(true);

            // layoutType is 1 by default, so the grid manager is used; any unknown value falls
            // back to a vertical list.
            switch (layoutType) {
                case 0 :
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1 :
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default :
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // Passes the final cell width so every holder sizes its thumbnail as a square of that
            // size.
            adapter = new PhotoAdapter(this, itemWidth, this);
            if (layoutType == 1) {
                // Spacing is only added in grid mode, matching the square cells.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }

        // The ad is loaded again in onDelayedAdLoad against the same container view.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
	}

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; without it the activity's receiver would stay
        // registered after the activity is gone.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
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
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

    

 

    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// Code 2 is the wallpaper permission request from onContextItemSelected; any other code
		// goes to the superclass.
		switch (requestCode) {
			case 2: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Only a granted first result resumes the wallpaper flow for the photo saved
					// in pendingItemPosition; a denial ends silently.
					setAsWallpaper(pendingItemPosition);
				}

				return;
			}

			default:
				break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed(); // activate default back press behavior
    }

   // Photo grid support
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private BitmapCache imageCache = null;
        /**
         * The thumbnails come from this array, while getPhotoPath reads a separate array at the
         * same position.
         */
        int photoArrayRes = R.array.Gallery47983_photo_index_files;
        Resources resources;
        String[] photoFiles;
        private int columnWidth;
        private PhotoClickListener clickListener;

        /**
         * Reads the whole file-name array once at construction; getItemCount is just its length.
         */
        public PhotoAdapter(Context context, int columnWidth, PhotoClickListener clickListener) {
            this.inflater = LayoutInflater.from(context);
            this.imageCache = BitmapCache.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = resources.getStringArray(photoArrayRes);
            this.columnWidth = columnWidth;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }


        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Returns early if the inflated layout has no view with the thumbnail id.
            PhotoViewHolder photoHolder = (PhotoViewHolder)holder;
            if (photoHolder == null || photoHolder.thumbnail == null) {
                return;
            }

            // The asset-relative path also acts as the cache key and the tag on the ImageView.
            final String photoUrl = "Gallery47983/gallery_400734_438479_47983/" + photoFiles[position];
            final ImageLoadTask task = new ImageLoadTask(photoHolder.thumbnail, photoUrl);
            // The tag marks which photo the view is meant to show while an image may still be
            // pending.
            photoHolder.thumbnail.setTag(photoUrl);
            final BitmapDrawable drawable = imageCache.getDrawable(photoUrl, task);
            // When the cache returns a drawable at once, it is shown and the tag is cleared.
            // Otherwise the view keeps the URL tag and its current image.
            if (drawable != null) {
                photoHolder.thumbnail.setImageDrawable(drawable);
                photoHolder.thumbnail.setTag(null);
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell comes from index_grid_entry and is given the shared width and click
            // listener.
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view, columnWidth, clickListener);
        }

        /**
         * Static, so it only reaches the outer class's static canShare and canSetWallpaper flags
         * and gets the listener passed in.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public PhotoViewHolder(View view, int columnWidth, PhotoClickListener clickListener) {
                super(view);
                this.clickListener = clickListener;
                view.setOnClickListener(this);

                // Without either option the menu would hold only a header, so no long-press menu
                // is attached.
                if (canSetWallpaper || canShare)
                {  // only show the context menu if there are items inside
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces a square thumbnail of columnWidth on each side; the parent layout
                    // must be a LinearLayout for these params to apply.
                    LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(columnWidth, columnWidth);
                    thumbnail.setLayoutParams(layout);
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // getAdapterPosition can return NO_POSITION (-1) while the adapter is
                    // changing, and then the tap opens nothing.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        clickListener.openPhotoDetail(position);
                    }
                }
            }


            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each menu item's id, which onContextItemSelected reads
                // back. It may be NO_POSITION (-1), which that method hands to the superclass.
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    // Group 1 marks a wallpaper request.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (canShare) {
                    // Group 3 marks a share request.
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }

        }
    }



    // Photo context menu and other support
    private String getPhotoPath(int position) {
        // Same asset folder the adapter uses for thumbnails.
        String photoPathRoot = "Gallery47983/gallery_400734_438479_47983/";
        // Reads a different array from the adapter's thumbnail list, indexed by the same position.
        String photoFiles[] = getResources().getStringArray(R.array.Gallery47983_photo_files);

        // An empty entry yields "", which every caller treats as no photo for that position.
        if (!"".equals(photoFiles[position])) {
            return photoPathRoot + photoFiles[position];
        } else {
            return "";
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery47983_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // "material" is the key the shared checker is asked about.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public final void openPhotoDetail(int position) {
        try {
            // The detail activity is looked up by name at run time, so a missing class just makes
            // the tap do nothing.
            Class contentClass = Class.forName("com.mivorio.dev438479.app400734.Gallery47983_Content");
            Intent intent = new Intent(this, contentClass);
            // CLEAR_TOP brings an existing detail activity back to the top instead of stacking a
            // new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen reads the chosen photo from the "index_position" extra.
            intent.putExtra("index_position", position);
            Navigator.startActivity(this, intent);
        } catch (ClassNotFoundException e) {
            // Activity not found
        }
    }



    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Id -1 comes from a menu built while the holder had no adapter position, so the event
        // goes to the superclass untouched.
        switch (item.getItemId()) {
            case -1:
                return super.onContextItemSelected(item);
        }

        // The item id is the adapter position that onCreateContextMenu stored.
        int position = item.getItemId();

        // Groups match onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2 is consumed
        // without action.
        switch (item.getGroupId()) {
            case 1:
                if (canSetWallpaper) {
                    permissionRequestCode = 2;
                    // Saved before any prompt so onRequestPermissionsResult can finish the same
                    // photo later.
                    pendingItemPosition = position;
                    // The copy into the public Pictures directory needs write access, so the
                    // wallpaper flow only proceeds once the permission is held.
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // When Android says a rationale should be shown, a dialog explains the
                        // request first, and the system prompt only follows its OK button.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String alertMessage = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener positiveListener =
                                    new DialogInterface.OnClickListener() {
                                        public final void onClick(DialogInterface dialog,
                                                                  int which) {
                                            // Only the positive button (BUTTON_POSITIVE) leads to the
                                            // permission request; any other button returns without
                                            // asking.
                                            switch (which) {
                                                default:
                                                    return;
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    break;
                                            }
                                            ActivityCompat.requestPermissions(Gallery47983.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);
                                        }
                                    };
                            // Runs the same body as the positive listener; it requests the
                            // permission only when which equals BUTTON_POSITIVE.
                            DialogInterface.OnClickListener negativeListener =
                                    new DialogInterface.OnClickListener() {
                                        public final void onClick(DialogInterface dialog,
                                                                  int which) {
                                            switch (which) {
                                                default:
                                                    return;
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    break;
                                            }
                                            ActivityCompat.requestPermissions(Gallery47983.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);
                                        }
                                    };
                            // The dialog returns at once; the permission result later arrives in
                            // onRequestPermissionsResult.
                            new android.support.v7.app.AlertDialog.Builder(this)
                                    .setMessage(alertMessage)
                                    .setPositiveButton(android.R.string.ok, positiveListener)
                                    .setNegativeButton(android.R.string.cancel, negativeListener).create()
                                    .show();
                            // Show an explanation to the user *asynchronously* -- don't block
                            // this thread waiting for the user's response! After the user
                            // sees the explanation, try again to request the permission.
                        } else {
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);
                        }
                    } else {
                        // Permission is already held, so the wallpaper flow runs at once.
                        setAsWallpaper(pendingItemPosition);
                    }

                }
                return true;
            // Group 2 is consumed without any action.
            case 2:
                return true;
            case 3:
                if (canShare) {
                    // When getPhotoPath returns "", shareIntent becomes null and nothing starts.
                    Intent shareIntent = null;
                    if (canShare) {

                        shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        String photoPath = getPhotoPath(position);
                        if (photoPath != "") {
                            // Builds a content URI under the app's file provider with the
                            // asset-relative path appended, so the receiving app reads the asset
                            // through that provider.
                            String imagePath = "content://com.mivorio.dev438479.app400734.provider.FileAssetProvider/" + photoPath;
                            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse(imagePath));
                            // Wraps the send intent in a chooser titled with share_using, so the
                            // user picks the target app each time.
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        } else {
                            shareIntent = null;
                        }
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                return true;
        }
        return super.onContextItemSelected(item);
    }




    /**
     * On Gingerbread or later, or when WallpaperHelper supports it, the photo is copied out and
     * offered through a "set as" chooser. Otherwise the asset is streamed straight to
     * WallpaperManager.
     */
    private void setAsWallpaper(int position) {
        if (canSetWallpaper) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsSetAsChooser()) {
                if (canSetWallpaper) {
                    String photoPath = getPhotoPath(position);
                    if (photoPath != "") {
                        Uri photoUri = exportPhotoToPictures(position, canSetWallpaper);
                        File targetFile = new File(photoUri.getPath());
                        String imagePath = targetFile.getAbsolutePath();
                        Uri imageUri = null;
                        // Looks up an existing MediaStore row whose DATA column equals the copied
                        // file's absolute path.
                        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{imagePath}, null);
                        if (c != null && c.moveToFirst()) {
                            int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (targetFile.exists()) {
                            // When no row is found but the file is on disk, a new row holding just
                            // its path is inserted, giving a content URI other apps can open.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.ImageColumns.DATA, imagePath);
                            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (c != null) {
                            c.close();
                        }

                        // With no URI from either query or insert, the method ends without a
                        // chooser or a fallback.
                        if (imageUri != null) {
                            // this image actually has an ID in the OS
                            Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            wallpaperIntent.setDataAndType(imageUri, "image/*");
                            wallpaperIntent.putExtra("mimeType", "image/*");
                            wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooserIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chooser start as its own task.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                this.startActivity(chooserIntent);
                            } catch (ActivityNotFoundException ex) {
                                // no chooser is available, so fall back to another handler or the wallpaper manager API
                                if (WallpaperHelper.hasFallback()) {
                                    // WallpaperHelper's fallback takes priority over the direct
                                    // WallpaperManager call.
                                    WallpaperHelper.showFallback(this);
                                } else {
                                    try {
                                        if (photoPath != "") {
                                            try {
                                                // Set before setStream so the wallpaper-changed
                                                // broadcast that follows triggers the success toast.
                                                wallpaperInProgress = true;
                                                try (InputStream inputStream = getResources().getAssets().open(photoPath)) {
                                                    WallpaperManager.getInstance(this).setStream(inputStream);
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException imageNotSupported) {
                                                // photo does not exist
                                                wallpaperInProgress = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (java.lang.NullPointerException err) {
                                        // ignored
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Path for old platforms with no chooser support: the asset is streamed straight
                // into WallpaperManager, with the same success and failure handling as the
                // fallback above.
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    try {
                        // Set before the call, like the fallback path, so the receiver can confirm
                        // the change; an IOException resets it and shows a failure toast.
                        wallpaperInProgress = true;
                        try (InputStream inputStream = getResources().getAssets().open(photoPath)) {
                            WallpaperManager.getInstance(this).setStream(inputStream);
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException imageNotSupported) {
                        // photo does not exist
                        wallpaperInProgress = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Inner class, so it reads and clears the activity's wallpaperInProgress flag.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // only show a notification if we started the action
            if (wallpaperInProgress) {
                // Wallpaper changes made elsewhere leave the flag false and produce no toast.
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperInProgress = false;
            }
        }
    }


    // copies a photo to the pictures directory
    private Uri exportPhotoToPictures(int photoIndex, boolean isWallpaper) {
        // Returns null when the position has no file name.
        String photoPath = getPhotoPath(photoIndex);
        if (photoPath != "") {
            Uri assetUri = Uri.parse(photoPath);
            if (assetUri != null) {
                String assetName = assetUri.getLastPathSegment();
                // The extension is taken from the last dot of the asset name, for example ".png"
                // from "sunset.png".
                String fileExt = assetName.substring(assetName.lastIndexOf("."));

                String fileName = "image"; // default filename for photos
                // Wallpaper copies are named "wallpaper" plus the asset's extension, so
                // "sunset.png" is saved as "wallpaper.png", or "wallpaper1.png" if that name is
                // taken.
                if (isWallpaper) {
                    fileName = "wallpaper"; // default filename if this is a wallpaper
                    if (assetName != null && !"".equals(assetName)) {
                        fileExt = assetName.substring(assetName.lastIndexOf("."));
                    } else { // default to jpg for wallpapers if no fileExt
                        fileExt = ".jpg";
                    }
                } else { // other photos files
                    if (assetName != null && !"".equals(assetName)) {
                        fileName = assetName;
                    } else {
                        fileExt = ".jpg";
                    }
                }
                File storageFile;
                // From Froyo on, the public Pictures directory comes from the platform API; before
                // that it is built under the external storage root.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    storageFile = new File(android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Pastel Mobile Wallpapers");
                } else {
                    storageFile = new File(android.os.Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Pastel Mobile Wallpapers");
                }
                // mkdirs creates any missing parent folders; its result is not checked, so a
                // failed create shows up later as an IOException in the copy.
                if (!storageFile.exists()) {
                    storageFile.mkdirs();
                }

                String finalPath = "";
                String parentPath = storageFile.getAbsolutePath();
                if (parentPath != null) {
                    finalPath = uniqueFilePath(parentPath, fileName, fileExt);
                }

                Uri finalUri = null;
                File outputFile = null;
                if (finalPath != null) {
                    finalUri = Uri.parse(finalPath);
                    if (finalUri != null) {
                        outputFile = new File(finalUri.getPath());
                    }
                }

                if (outputFile != null) {
                    try {
                        Resources res = getResources();
                        // openFd gives a descriptor over the asset's bytes inside the package,
                        // which copyStream reads from.
                        AssetFileDescriptor fd = res.getAssets().openFd(photoPath);
                        copyStream(fd, outputFile);
                        // Asks the media scanner to index the new file so it appears in the
                        // gallery and MediaStore.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                finalUri));
                    } catch(IOException err) {
                        err.printStackTrace();
                        // Removes any partly written file so a broken copy is not left in
                        // Pictures.
                        outputFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                // The URI is returned even when the copy failed; the caller then finds no
                // MediaStore row because the file was deleted.
                return finalUri;
            }
        }
        return null;
    }

    /**
     * Tries name+extension first, then name1+extension, name2+extension and so on until a name is
     * free. For example, with wallpaper.jpg and wallpaper1.jpg present, it returns wallpaper2.jpg.
     */
    private static String uniqueFilePath(String basePath, String originalName, String extension) {
        String buildName = new StringBuilder(originalName).append(extension).toString();
        File testFile = new File(basePath, buildName);
        int counter = 0;
        // Each pass checks the disk once; the loop stops at the first name not present, so the
        // counter only grows with the number of clashes.
        while (testFile.exists()) {
            counter++;
            buildName = new StringBuilder(originalName).append(counter).append(extension).toString();
            testFile = new File(basePath, buildName);
        }
        // must include "file://" at beginning for image importer to see the file in the system
        StringBuilder outputPath = new StringBuilder("file://");
        outputPath.append(basePath).append(File.separator).append(buildName);
        return outputPath.toString();
    }

    /**
     * Copies the whole asset to dst in 8 KB chunks, then closes both streams. Any read, write or
     * close failure is printed and rethrown.
     */
    private static void copyStream(AssetFileDescriptor srcFd, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(srcFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));
            // read returns -1 at end of stream; only the n bytes actually read are written, so a
            // short last chunk is not padded.
            for (int n; ((n = in.read(buf)) != -1);) {
                out.write(buf, 0, n);
            }
        } catch(IOException err) {
            err.printStackTrace();
            throw err;
        } finally {
            // The input stream is closed before the output stream; closing the buffered output
            // stream flushes the last chunk to the file.
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch(IOException err) {
                err.printStackTrace();
                throw err;
            }
        }
    }

}
