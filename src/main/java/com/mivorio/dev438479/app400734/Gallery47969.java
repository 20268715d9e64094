/*
 * Shows the bundled photo assets as a scrolling grid or list and lets the user open a photo, share
 * it, or set it as wallpaper from a long-press menu. onCreate works out the cell size from the
 * display and builds a GalleryAdapter. Its holders send taps back through openPhotoDetail and
 * build context menus whose item id is the photo position. onContextItemSelected dispatches on the
 * menu group: the wallpaper group passes through a storage permission check, parking the position
 * in pendingPosition so onRequestPermissionsResult can resume applyWallpaper, and the share group
 * builds a content URI intent. The wallpaperPending flag is shared between applyWallpaper and the
 * receiver registered in onCreate and unregistered in onDestroy.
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

public class Gallery47969 extends MivorioActivity implements PhotoClickListener {
	/**
	 * Static so the nested ThumbnailHolder can read it; it controls both whether a context menu is
	 * attached and whether the share entry appears and works.
	 */
	private static boolean shareEnabled = true;
	/**
	 * Fixed once at class load: it is false whenever DeviceCapabilities reports wallpapers
	 * unsupported, which hides the wallpaper menu entry and turns applyWallpaper into a no-op.
	 */
	private static boolean wallpaperEnabled = true && !DeviceCapabilities.isWallpaperUnsupported();
	/**
	 * -1 means not yet resolved; onCreate fills it from ContentIdResolver only in that case.
	 */
	int contentId = -1;
	private int selectedIndex = -1;
	/**
	 * Set to true just before a direct WallpaperManager.setStream and reset on failure, so only
	 * wallpaper changes made through that path raise the success toast.
	 */
	private boolean wallpaperPending = false;
	/**
	 * The same instance must be passed to registerReceiver in onCreate and unregisterReceiver in
	 * onDestroy.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

	final private static MivorioActivity.ActivityChecker activityChecker = new MivorioActivity.ActivityChecker();
	/**
	 * itemSize and spanCount are computed in onCreate from the display size; layoutType 1 selects
	 * the grid with spacing, any other value a vertical list.
	 */
	private int itemSize = 0;
	private int spanCount = 0;
    private int layoutType = 1;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	GalleryAdapter galleryAdapter;

	/**
	 * Fires on every system wallpaper change but toasts only while wallpaperPending is set, then
	 * clears it so later changes stay silent.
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
	
	
	/**
	 * Copies the asset at index into a new, uniquely named file in the public pictures folder and
	 * returns its file URI, or null when the asset path is empty. When forWallpaper is set the
	 * base name is "wallpaper" with the asset's own extension, so an asset named sunset.png
	 * becomes wallpaper.png, or wallpaper1.png if that file already exists.
	 */
	private Uri prepareWallpaperUri(int index, boolean forWallpaper) {
		final String assetPath = getPhotoAssetPath(index);
		Uri uri = null;
		String fileName = "";
		String fileType = "";

		File sdCardRoot = null;

		// An empty string is getPhotoAssetPath's marker for an index with no file.
		if (assetPath != "") {

			uri = Uri.parse(assetPath);
			if (uri != null) {

				String lastPathSegment = uri.getLastPathSegment();
				// The extension keeps its leading dot, e.g. ".png", because uniqueFilePath joins
				// it directly to the base name.
				fileType = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));

				if (forWallpaper) {
					fileName = "wallpaper";
					if (lastPathSegment != null && !"".equals(lastPathSegment)) {
						fileType = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
					} else {
						fileType = ".jpg";
					}
				} else {

					if (lastPathSegment != null && !"".equals(lastPathSegment)) {
						fileName = lastPathSegment;
					} else {
						fileName = "image";
						fileType = ".jpg";
					}

				}

				// getExternalStoragePublicDirectory is only available from Froyo on.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					// The folder is created under the platform's public Pictures directory, so the
					// copy survives the app and the media scanner can index it.
					sdCardRoot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), 
										  File.separator + "Pastel Mobile Wallpapers");
				} else {
					sdCardRoot = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Pastel Mobile Wallpapers");
				}

				// mkdirs is needed before the copy, because FileOutputStream cannot create missing
				// parent folders.
				if (!sdCardRoot.exists()) {
					sdCardRoot.mkdirs();
				}
				String directoryPath = sdCardRoot.getAbsolutePath();
				if(directoryPath != null) {
				  directoryPath = uniqueFilePath(directoryPath, fileName, fileType);
				}

				if(directoryPath != null) {
					// From here on uri points at the copy on external storage rather than at the
					// asset; this file URI is what the caller receives.
					uri = Uri.parse(directoryPath);
				  File tempFile = null;
				  if(uri != null) {
				    tempFile = new File(uri.getPath());
				  }
		
				if (tempFile != null) {
					try {
						// An IOException from opening or copying the asset deletes the partial file
						// and shows the failure toast, so the caller finds no file to register.
						copyAssetToFile(getResources().getAssets()
								.openFd(assetPath), tempFile);
						// Tell the media scanner to pick up the file, so it shows up
						// in the Gallery app.
						Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
						// The scan broadcast makes the copy appear in gallery apps; applyWallpaper
						// does not wait for it and queries MediaStore itself.
						sendBroadcast(mediaScannerIntent);
					} catch (IOException e) {
						
						e.printStackTrace();
						tempFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				} else {
					uri = null;
				}
			}
		}

		return uri;
	}

	private static String uniqueFilePath(final String basePath, final String baseName, final String fileType) {
		String fileName = baseName+fileType;
		File file = new File(basePath, fileName);
		int fileCount = 0;
		while(file.exists()) {
			fileCount ++;
			fileName = baseName+fileCount+fileType;
			file = new File(basePath, fileName);
		}
		return "file://"+basePath+File.separator+fileName;
		
	}
	
	/**
	 * Streams the asset to the destination in 8 KB chunks until read returns -1. Any IOException
	 * is printed and rethrown, and the finally block closes the input before the output.
	 */
	private static void copyAssetToFile(AssetFileDescriptor source, File destination) throws IOException {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			byte[] buf = new byte[8192];
			in = new BufferedInputStream(source.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destination));
			for (int bytesRead = in.read(buf); bytesRead != -1; bytesRead = in
					.read(buf))
				out.write(buf, 0, bytesRead);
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
	 * Resolves a position against the photo_files array, prefixing the gallery asset folder, and
	 * returns "" for an empty entry. The index comes from adapter positions built from a different
	 * array, so both arrays must have the same length and order; an out-of-range index throws.
	 */
	private String getPhotoAssetPath(final int index) {
		final String gallerySubPath = "Gallery47969/gallery_400734_438479_47969";
		final Resources res = getResources();
		final String[] files = res.getStringArray(R.array.Gallery47969_photo_files);
		return !"".equals(files[index]) ? gallerySubPath + "/" + files[index] : "";
	}
	
	/**
	 * On platforms before Gingerbread, unless WallpaperHelper prefers a chooser, the asset is
	 * streamed straight into WallpaperManager. Otherwise it is copied to storage, registered in
	 * MediaStore and offered to other apps through an attach-data chooser.
	 */
	@SuppressWarnings("deprecation")
	private void applyWallpaper(final int index) {
      // Only act when wallpapers are enabled
      if (wallpaperEnabled) {
        // Older platforms set the wallpaper directly
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsSetAsChooser()) {
          // An empty path means there is no file for this index, and the method does nothing.
          String assetPath = getPhotoAssetPath(index);
          if (assetPath != "") {
            try {
              // The flag is raised before setStream so that the change broadcast caused by this
              // call finds it set; the catch lowers it again.
              wallpaperPending = true;
              try (InputStream in = getResources().getAssets().open(assetPath)) {
                WallpaperManager.getInstance(this).setStream(in);
              }
              getActivityTitleForAnalytics();
            } catch (IOException e) {
              wallpaperPending = false;
              Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
              return;
            }
          }
        } else {
          if (wallpaperEnabled) {
            String assetPath = getPhotoAssetPath(index);
            if (assetPath != "") {
                // wallpaperEnabled is always true here, so the copy is named "wallpaper" plus a
                // counter.
                Uri wallpaperUri = prepareWallpaperUri(index, wallpaperEnabled);
                File tempFile = new File(wallpaperUri.getPath());
                Uri existingUri = null;
                String path = tempFile.getAbsolutePath();
                // The file scan is asynchronous, so the row may not exist yet; the query looks for
                // it by its DATA path, and if nothing is found the row is inserted directly.
                Cursor c = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { path }, null);
                if (c != null && c.moveToFirst()) {
                  int idx = c.getInt(c.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                  existingUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(idx));
                } else if (tempFile.exists()) {
                  ContentValues values = new ContentValues();
                  values.put(MediaStore.Images.ImageColumns.DATA, path);
                  existingUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                if (c != null) {
                  c.close();
                }
                // existingUri stays null when the copy was neither found nor written, and in that
                // case no chooser is shown.
                if (existingUri != null) {
                  // Launch WallPaper chooser
                  Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                  wallpaperIntent.setDataAndType(existingUri, "image/*");
                  wallpaperIntent.putExtra("mimeType", "image/*");
                  // The read and write grants let the app picked in the chooser open the
                  // MediaStore URI without needing storage permission of its own.
                  wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                  wallpaperIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                  Intent chooserIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                  // NEW_TASK is added so the chooser starts its own task rather than sitting on
                  // this activity's back stack.
                  chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  getActivityTitleForAnalytics();
                  try {
                    startActivity(chooserIntent);
                  } catch (final ActivityNotFoundException e) {
                    // Fall back to a platform-specific picker, or set the wallpaper directly
                    if (WallpaperHelper.hasFallback()) {
                      // When no app answers the chooser, a device-specific picker from
                      // WallpaperHelper is tried first; only without one is the asset set
                      // directly, as in the pre-Gingerbread path.
                      WallpaperHelper.showFallback(this);
                    } else {
                      try {
                        if (assetPath != "") {
                          try {
                            wallpaperPending = true;
                            try (InputStream in = getResources().getAssets().open(assetPath)) {
                              WallpaperManager.getInstance(this).setStream(in);
                            }
                            getActivityTitleForAnalytics();
                          } catch (IOException f) {
                            wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                          }
                        }
                      } catch (NullPointerException g) {

                      }
                    }
                  }
                }
            }
          }
        }
      }
  }
	
	
	/**
	 * Static nested adapter: it reaches only the outer class's static flags, and it gets the
	 * activity only as a PhotoClickListener.
	 */
	public final static class GalleryAdapter extends RecyclerView.Adapter {

		public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener,	View.OnCreateContextMenuListener  {
			ImageView thumbnail = null;
			private PhotoClickListener clickListener;

			
			/**
			 * Each cell is made square with the given size; the context menu is attached only when
			 * at least one of wallpaper or share is enabled, so otherwise a long press shows
			 * nothing.
			 */
			public ThumbnailHolder(final View itemView, final int thumbnailSize, final PhotoClickListener clickListener) {
				super(itemView);
				this.clickListener = clickListener;
				itemView.setOnClickListener(this);
				if (wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}

				thumbnail = itemView.findViewById(R.id.thumbnail);

				if (thumbnail != null) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize,
							thumbnailSize);

					thumbnail.setLayoutParams(params);
				}

			}
			
		    
			@Override
			public void onClick(final View v) {
				if (clickListener != null) {
					// The adapter position may be RecyclerView.NO_POSITION while the layout is
					// changing; such a tap opens nothing.
					int position = getAdapterPosition();
					if (position != RecyclerView.NO_POSITION) {
						clickListener.openPhotoDetail(position);
					}
				}
			}
			
				    
			
			@Override
			public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
				// When no adapter position is available this is -1, which onContextItemSelected
				// passes to the superclass instead of handling.
				final int index = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				// We use the index as the item id so that there is a single
				// menu entry for each image
				if (wallpaperEnabled) {
					// Group 1 means wallpaper and group 3 means share; onContextItemSelected
					// switches on these same group ids.
					menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(3, index, 0, R.string.photo_context_menu_share);
				}
			}				    

		}
		
	    private final LayoutInflater inflater;
	    private BitmapCache thumbnailCache = null;
		/**
		 * The thumbnail file names come from the photo_index_files array, while detail, share and
		 * wallpaper use photo_files under the same folder.
		 */
		int photoArrayRes = R.array.Gallery47969_photo_index_files;
		private int thumbnailSize;
		Resources resources;
		String[] photoFiles;
		private PhotoClickListener clickListener;

		public GalleryAdapter(final Context context, final int thumbSize, final PhotoClickListener clickListener) {
			inflater = LayoutInflater.from(context);
			thumbnailCache = BitmapCache.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoArrayRes);
			this.thumbnailSize = thumbSize;
			this.clickListener = clickListener;
		}

		@Override
		public int getItemCount() {
			// The row count is the number of thumbnail entries; positions 0 to length-1 are also
			// used as indexes into photo_files.
			return photoFiles.length;
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
			ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
			if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
				// Built with the same folder prefix as getPhotoAssetPath, so a thumbnail and its
				// full image sit side by side in the assets.
				String path = "Gallery47969/gallery_400734_438479_47969/" + photoFiles[position];
				ImageLoadTask image = new ImageLoadTask(thumbnailHolder.thumbnail, path);
				// The tag holds the path this recycled view is waiting for; a non-null cache
				// result is a hit, so it is shown at once and the tag is cleared.
				thumbnailHolder.thumbnail.setTag(path);
				BitmapDrawable cached = thumbnailCache.getDrawable(path, image);

				if (cached != null) {
					thumbnailHolder.thumbnail.setImageDrawable(cached);
					thumbnailHolder.thumbnail.setTag(null);
				}
			}
		}
		   

		// Create new views (invoked by the layout manager)
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		    // create a new view
		  View itemView = LayoutInflater.from(parent.getContext())
	                                 .inflate(R.layout.index_grid_entry, parent, false);
		  // All holders share the adapter's size and listener, so every cell has the width
		  // computed in onCreate.
		  return new ThumbnailHolder(itemView, thumbnailSize, clickListener);
		}
	}
	
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery47969_activity_title);
	}
	
	
	@Override
	protected String getActivityTypeForAnalytics() {
		// A constant category label, while the title above comes from the activity's string
		// resource.
		return "Photo Index";
	}
	
	
	
	
	/**
	 * These fields carry the wallpaper request across the asynchronous permission prompt: the code
	 * 2 is matched in onRequestPermissionsResult, and the position is replayed into
	 * applyWallpaper.
	 */
	int pendingRequestCode;
	private int pendingPosition;
	
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// The item id is the adapter position set in onCreateContextMenu, so it doubles as the
		// photo index; -1 marks an item this screen did not create.
		final int position = item.getItemId();
		if (position == -1) {
			return super.onContextItemSelected(item);
		}
		switch (item.getGroupId()) {
		case 1:
			if (wallpaperEnabled) {
		          pendingRequestCode = 2; // Matched in onRequestPermissionsResult
		          pendingPosition = position;
		        // Check write to external media permissions 
		        int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		        // With permission already granted the wallpaper is applied at once; otherwise an
		        // explanation dialog or a direct request is shown, and applyWallpaper runs only
		        // from the grant callback.
		        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
		          // Show the permission explanation dialog
		          if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
		            String message = getString(R.string.file_save_permission_request);
		            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
		              switch (which) {
		              case DialogInterface.BUTTON_POSITIVE:
		                // Request the permission to write to external storage
		                android.support.v4.app.ActivityCompat.requestPermissions(Gallery47969.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
		                break;
		              case DialogInterface.BUTTON_NEGATIVE:
		                // Do nothing
		                break;
		              }
		            }
		          };
		            AlertDialog.Builder builder = new AlertDialog.Builder(this);
		            builder.setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).create().show();
		          } else {
		            // Request the permission to write to external storage
		            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
		          }
		       } else {
				applyWallpaper(position);
		       } 
			}
			break;
		// Group 2 is never added to the menu, so this case only consumes the event.
		case 2:
			break;
		case 3:
			if (shareEnabled) {
				Intent intent = null;
				if (shareEnabled) {
					intent = new Intent(Intent.ACTION_SEND);
					// The MIME type is always image/jpeg, whatever the asset's extension is.
					intent.setType("image/jpeg");
					final String assetPath = getPhotoAssetPath(position);
					if (assetPath != "") {
						// The stream is a content URI made from the provider authority and the
						// asset path, so sharing needs no copy on storage and no storage
						// permission.
						intent.putExtra(
								Intent.EXTRA_STREAM,
								Uri.parse("content://com.mivorio.dev438479.app400734.provider.FileAssetProvider/"
										+ assetPath));
						final String shareMsg = getString(
								R.string.share_using);
            intent = Intent.createChooser(intent, shareMsg);
					} else {
						intent = null;
					}
				}
				// The event counts as handled either way; with no intent for an empty asset entry,
				// nothing is launched.
				if (intent != null) {
					startActivity(intent);
					break;
				}
				return true;
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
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
	protected boolean isParentReachable() {
		// Whether the parent screen can be reached is left to the shared ActivityChecker, called
		// with the "material" key.
		return activityChecker.isReachable(this, "material");
	}

	/*
	 * Used to set the main content view here
	 * 
	 * @see
	 * com.mivorio.dev438479.app400734.MivorioActivity#setContentView()
	 */
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	
    /**
     * Respond to a permission request that has been handled by the user
     * 
     * @param requestCode the code used to make the request
     * @param permissions the permission that you requested
     * @param grantResults the result of the user's decision
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
          // The request to save a file
        case 2:
          // An empty result array counts as a denial; in that case the parked position is simply
          // not used.
          if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The permission has been granted, so the wallpaper can now be applied.
            applyWallpaper(pendingPosition);
          }
          break;
        default:
          // Other request codes are passed to the superclass so that its own permission requests
          // still get their results.
          super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
    }

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Listens for every system wallpaper change; the receiver itself decides from
		// wallpaperPending whether to react.
		IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, wallpaperFilter);
		// Obtain the content ID if required
		if (contentId == -1) {
			contentId = ContentIdResolver.resolve(this);
		}
		
		/*
         * Set the title or pull up a logo in the toolbar
         */
		setToolbarTitle(R.string.Gallery47969_activity_title);
		recyclerView = findViewById(R.id.recycler);
        
	    if (recyclerView != null) {
	    	WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	        Display display = wm.getDefaultDisplay();
	        int displayWidth = display.getWidth();
	        int displayHeight = display.getHeight();
	        // Cells aim at a third of the shorter side. For 1080x1920 portrait that is min(360,
	        // 640) = 360, giving 3 columns of 360 px; for 1920x1080 landscape it is 360, and
	        // 1920/360 = 5.33 columns.
	        int smallestDim = Math.min(displayWidth / 3, displayHeight / 3);
	        double preSpanCount = (double) displayWidth / smallestDim;
	        int localSpanCount = (int) preSpanCount;
	        // Rounding the column count up keeps each cell no wider than smallestDim: the 5.33
	        // becomes 6 columns of 1920/6 = 320 px.
	        if (localSpanCount < preSpanCount) {
	        	localSpanCount ++;
	        }
	        int width = displayWidth / localSpanCount;
	        itemSize = width;
	        spanCount = localSpanCount;
	        // use this setting to improve performance if you know that changes
	        // in content do not change the layout size of the RecyclerView
	        recyclerView.setHasFixedSize(true);
	        
			// Only layoutType 1 gives a grid using spanCount; 0 or any other value falls back to a
			// single-column list.
			switch(layoutType) {
			  default:
				layoutManager = new LinearLayoutManager(this);
			    break;
			  case 0:
				layoutManager = new LinearLayoutManager(this);
			    break;
			  case 1:
				layoutManager = new GridLayoutManager(this, spanCount);
			}

			
			recyclerView.setLayoutManager(layoutManager);

			// The computed width is also the thumbnail height, so grid cells come out square.
			galleryAdapter = new GalleryAdapter(this, width, this);
			 
			if (layoutType == 1) {
			    // Spacing is added only for the grid, since the list layout has no columns to
			    // separate.
			    recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}
			recyclerView.setAdapter(galleryAdapter);
	    }
	    
        final LinearLayout layout = findViewById(R.id.contentAdLayout);
        // The ad slot is filled once here and again whenever the superclass signals a delayed load
        // through onDelayedAdLoad.
        AdLoader.loadAd(this, layout);
	}

	@Override
	protected void onStart() {
		super.onStart();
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
	protected void onResume() {
		super.onResume();
	}



	@Override
public void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onCreate; the receiver stays active while the
		// activity is stopped but not yet destroyed.
		unregisterReceiver(wallpaperReceiver);
	}


	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
        final LinearLayout layout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, layout);
	}
	
	@Override
  public String[] getParentClassNamesArray() {
    // The parent class names come straight from a string array resource, so that array decides the
    // screens treated as parents.
    return getResources().getStringArray(R.array.activity_000_classes);
  }


	@Override
	public void openPhotoDetail(final int index) {
		Class<?> cls = null;
		try {
			// The detail class is looked up by name; if it cannot be found, the exception is
			// swallowed and the tap does nothing.
			cls = Class.forName("com.mivorio.dev438479.app400734.Gallery47969_Content");
			Intent intent = new Intent(Gallery47969.this, cls);
			
			// The position is passed as the extra "index_position", and CLEAR_TOP reuses an open
			// detail screen instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", index);
			Navigator.startActivity(Gallery47969.this, intent);

		} catch (ClassNotFoundException e) {
		}

	}
}
