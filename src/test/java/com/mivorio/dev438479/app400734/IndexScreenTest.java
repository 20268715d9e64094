/*
 * Runs once for each index screen name, opening that screen through HomeScreenTest's helpers and
 * checking its thumbnail grid, tapping into the detail screen, the long-press menu for sharing and
 * setting a wallpaper, the storage permission flow and Up navigation. Thumbnail loads are captured
 * in a list instead of being run, so each test decides when they run, in what order and on which
 * thread. idle() then drains the main looper to deliver what they posted back. Asset paths and
 * resource array names are built from the screen name by folder(), files() and photo(). Before
 * each test the BitmapCache singleton is cleared, so caching is always observed from an empty
 * cache.
 */
package com.mivorio.dev438479.app400734;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The seven index screens, each reached from the home screen: grid, tap, long-press share and wallpaper, Up. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndexScreenTest {

	/**
	 * Each row's single string becomes the constructor's screen argument and is also the test's
	 * display name.
	 */
	@Parameters(name = "{0}")
	public static List<Object[]> screens() {
		return Arrays.asList(new Object[][] { { "Gallery47969" }, { "Gallery47971" }, { "Gallery47980" }, { "Gallery47981" },
				{ "Gallery47982" }, { "Gallery47983" }, { "Gallery47985" } });
	}

	/**
	 * The screen name, used as a prefix for resource array names such as screen + "_photo_files"
	 * and for the asset folder and detail class names.
	 */
	private final String screen;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every AsyncTask execute call lands here as a Runnable rather than running. JUnit builds a
	 * fresh instance for each test, so each test starts with an empty list.
	 */
	private final List<Runnable> loads = new ArrayList<>();
	/**
	 * Wallpaper copies are written to this folder as wallpaper.jpg, then wallpaper1.jpg. Tests
	 * assert that it stays empty or absent whenever nothing should be saved.
	 */
	private final File copies = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
			"Pastel Mobile Wallpapers");

	public IndexScreenTest(String screen) {
		this.screen = screen;
	}

	@Before
	public void freshProcess() {
		// Each test starts as the app's process does: with an empty thumbnail cache.
		ReflectionHelpers.setStaticField(BitmapCache.class, "instance", null);
		// Because the executor only queues the work, no thumbnail decodes until a test runs the
		// captured loads.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
	}

	@Test
	public void gridShowsOneSquareThumbnailPerEntryLoadedOffTheMainThread() throws Exception {
		MivorioActivity index = open();
		RecyclerView grid = index.findViewById(R.id.recycler);
		String[] thumbs = files("_photo_index_files");
		// This expects one child per entry of the screen's _photo_index_files array, so the grid
		// must lay out every entry at once.
		assertEquals(thumbs.length, grid.getChildCount());
		// One load is queued per thumbnail and none has run yet.
		assertEquals(thumbs.length, loads.size());
		// The loads run on a separate thread that is joined, which shows that decoding works off
		// the main thread. The idle() after it delivers their results to the views.
		Thread worker = new Thread(() -> loads.forEach(Runnable::run));
		worker.start();
		worker.join();
		idle();
		// The expected gap between neighbouring cells is 4 dp in pixels, rounded. For example, a
		// density of 1.0 gives 4 and a density of 1.5 gives 6.
		int gap = Math.round(4 * app.getResources().getDisplayMetrics().density);
		assertEquals(gap, grid.getChildAt(1).getLeft() - grid.getChildAt(0).getRight());
		for (int i = 0; i < thumbs.length; i++) {
			ImageView thumb = thumbnail(grid, i);
			assertEquals(thumb.getWidth(), thumb.getHeight());
			// Only the top-left pixel of the asset and of the shown bitmap are compared.
			assertEquals(colour(folder() + thumbs[i]), shown(thumb));
		}
		// The ad slot is left without children.
		assertEquals(0, ((LinearLayout) index.findViewById(R.id.contentAdLayout)).getChildCount());

		// The second opening must take every thumbnail from the cache, so no load is queued and
		// each drawable is the same object as before.
		loads.clear();
		RecyclerView again = open().findViewById(R.id.recycler);
		assertTrue(loads.isEmpty());
		for (int i = 0; i < thumbs.length; i++) {
			assertSame(thumbnail(grid, i).getDrawable(), thumbnail(again, i).getDrawable());
		}
	}

	@Test
	public void aRecycledThumbnailIgnoresTheLoadItNoLongerWaitsFor() throws Exception {
		RecyclerView grid = open().findViewById(R.id.recycler);
		ImageView recycled = thumbnail(grid, 0);
		// Rebinding holder 0 to position 1 makes the same ImageView wait for the second thumbnail
		// while its earlier load is still queued.
		grid.getAdapter().bindViewHolder(grid.findViewHolderForAdapterPosition(0), 1); // now waits for the second thumbnail
		// After reversing, the load for the rebind runs first and the stale load runs last. A view
		// that accepted the stale result would end up showing the first photo's colour.
		Collections.reverse(loads); // the stale load of the first thumbnail ends last
		loads.forEach(Runnable::run);
		idle();
		assertEquals(colour(folder() + files("_photo_index_files")[1]), shown(recycled));
	}

	@Test
	public void tapOpensTheDetailScreenAtThatPhoto() throws Exception {
		MivorioActivity index = open();
		cell(index.findViewById(R.id.recycler), 1).performClick();
		Intent detail = shadowOf(index).getNextStartedActivity();
		// For Gallery47980 the tap starts no activity.
		if (screen.equals("Gallery47980")) {
			assertNull(detail); // no detail screen: the tap does nothing
			return;
		}
		// The detail class name is built as the package name, then ".", then the screen name, then
		// "_Content".
		assertEquals(app.getPackageName() + "." + screen + "_Content", detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("index_position", -1));
		// The mask isolates the CLEAR_TOP bit, so other flags may also be set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, detail.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Starting the captured intent shows that the pager opens at position 1.
		assertEquals(1, ((ViewPager) HomeScreenTest.start(detail).findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void longPressShareSendsTheAssetThroughTheProvider() throws Exception {
		MivorioActivity index = open();
		choose(index, 2, R.string.photo_context_menu_share);
		Intent chooser = shadowOf(index).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream URI is the asset provider's authority followed by the asset path of the photo
		// at position 2.
		assertEquals("content://com.mivorio.dev438479.app400734.provider.FileAssetProvider/" + photo(2), stream.toString());
		// The bytes read back through the content resolver must equal the asset's own bytes.
		assertArrayEquals(HomeScreenTest.bytes(app.getAssets().open(photo(2))), HomeScreenTest.bytes(app.getContentResolver().openInputStream(stream)));
	}

	@Test
	public void longPressWallpaperAsksForStorageThenOffersTheCopyToSetAs() throws Exception {
		MivorioActivity index = open();
		choose(index, 1, R.string.photo_context_menu_wallpaper);
		PermissionsRequest request = shadowOf(index).getLastRequestedPermission();
		// Request code 2 is the code passed back to onRequestPermissionsResult below.
		assertEquals(2, request.requestCode);
		assertArrayEquals(new String[] { WRITE_EXTERNAL_STORAGE }, request.requestedPermissions);
		// Clearing this intent lets setAsIntent read the chooser later.
		shadowOf(index).clearNextStartedActivities(); // the platform's permission prompt
		// Nothing is copied before the permission is granted.
		assertTrue(!copies.exists() || copies.list().length == 0);

		shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
		// The permission is granted both in the shadow and in the result callback, so any recheck
		// by the activity also passes.
		index.onRequestPermissionsResult(2, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		// The first copy is named wallpaper.jpg.
		File copy = new File(copies, "wallpaper.jpg");
		assertArrayEquals(HomeScreenTest.bytes(app.getAssets().open(photo(1))), HomeScreenTest.bytes(new FileInputStream(copy)));
		Intent attach = setAsIntent(index);
		assertEquals("image/*", attach.getType());
		// The set-as data must be the MediaStore row that was inserted for the copy's path.
		assertEquals(attach.getData(), insertedRow(copy));
	}

	@Test
	public void wallpaperCopiesGetUniqueNamesAndReuseAMediaStoreRow() throws Exception {
		shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
		RoboCursor scanned = new RoboCursor(); // the media scanner already has a row for the first copy
		scanned.setColumnNames(Arrays.asList(MediaStore.Images.Media._ID));
		scanned.setResults(new Object[][] { { 7 } });
		// Querying the external images URI returns row 7, so the first copy is expected to reuse
		// that row.
		shadowOf(app.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, scanned);
		MivorioActivity index = open();
		choose(index, 0, R.string.photo_context_menu_wallpaper);
		assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"), setAsIntent(index).getData());
		// An empty cursor means no existing row, so the second copy must be inserted.
		shadowOf(app.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new RoboCursor());
		choose(index, 2, R.string.photo_context_menu_wallpaper);
		// The second copy becomes wallpaper1.jpg because wallpaper.jpg already exists.
		assertEquals(insertedRow(new File(copies, "wallpaper1.jpg")), setAsIntent(index).getData());
		// Both files keep their own photo's bytes, which shows the first copy was not overwritten.
		assertArrayEquals(HomeScreenTest.bytes(app.getAssets().open(photo(0))), HomeScreenTest.bytes(new FileInputStream(new File(copies, "wallpaper.jpg"))));
		assertArrayEquals(HomeScreenTest.bytes(app.getAssets().open(photo(2))), HomeScreenTest.bytes(new FileInputStream(new File(copies, "wallpaper1.jpg"))));
	}

	@Test
	public void anEmptyPhotoEntryIsNoPhotoToShareOrSet() throws Exception {
		shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
		MivorioActivity index = open();
		String[] photos = files("_photo_files");
		photos[0] = new String(""); // as a resource array holds it: equal to "", yet another object
		// This is the id of the screen's _photo_files array, the only array the replacement
		// Resources changes.
		int id = app.getResources().getIdentifier(screen + "_photo_files", "array", app.getPackageName());
		Resources res = index.getResources();
		// Swaps the activity's mResources for a subclass that returns the edited array for that id
		// and defers to the real lookup for every other array.
		ReflectionHelpers.setField(index, "mResources", new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
			@Override
			public String[] getStringArray(int array) {
				return array == id ? photos : super.getStringArray(array);
			}
		});
		choose(index, 0, R.string.photo_context_menu_share);
		choose(index, 0, R.string.photo_context_menu_wallpaper);
		// Neither choice starts an activity or writes a copy.
		assertNull(shadowOf(index).getNextStartedActivity());
		assertTrue(!copies.exists() || copies.list().length == 0);
	}

	@Test
	public void rationaleNoDoesNothingYesRequestsAndADenialSetsNothing() throws Exception {
		// With a rationale required, choosing wallpaper first shows the rationale dialog instead
		// of requesting at once.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
		MivorioActivity index = open();
		choose(index, 0, R.string.photo_context_menu_wallpaper);
		// Answering No requests nothing.
		answerRationale(DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(index).getLastRequestedPermission());

		choose(index, 0, R.string.photo_context_menu_wallpaper);
		// Answering Yes makes the same request, with code 2, that the no-rationale path makes.
		answerRationale(DialogInterface.BUTTON_POSITIVE);
		PermissionsRequest request = shadowOf(index).getLastRequestedPermission();
		assertEquals(2, request.requestCode);
		assertArrayEquals(new String[] { WRITE_EXTERNAL_STORAGE }, request.requestedPermissions);
		shadowOf(index).clearNextStartedActivities(); // the platform's permission prompt

		// Both a denial and an empty result array must leave no copy and start nothing.
		index.onRequestPermissionsResult(2, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		index.onRequestPermissionsResult(2, request.requestedPermissions, new int[0]);
		assertTrue(!copies.exists() || copies.list().length == 0);
		assertNull(shadowOf(index).getNextStartedActivity());
	}

	@Test
	public void withNoSetAsAppThePlatformPickerOpens() throws Exception {
		shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
		// With activity checking on, only intents the package manager resolves can start. Only
		// ACTION_SET_WALLPAPER gets a resolver here, so the flow must fall back to it.
		shadowOf(app).checkActivities(true);
		ResolveInfo picker = new ResolveInfo();
		picker.activityInfo = new ActivityInfo();
		picker.activityInfo.packageName = "picker";
		picker.activityInfo.name = "picker.Picker";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
		MivorioActivity index = open();
		choose(index, 0, R.string.photo_context_menu_wallpaper);
		assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(index).getNextStartedActivity().getAction());
	}

	@Test
	public void withNoSetAsAppNorPickerTheWallpaperIsSetAndTheChangeToastedOnce() throws Exception {
		shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
		shadowOf(app).checkActivities(true);
		MivorioActivity index = open();
		choose(index, 1, R.string.photo_context_menu_wallpaper);
		assertNull(shadowOf(index).getNextStartedActivity());
		// When nothing resolves at all, the photo is set directly and the system wallpaper's first
		// pixel matches the photo's.
		assertEquals(colour(photo(1)), shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(0, 0));
		// No toast is shown until the change broadcast arrives.
		assertEquals(0, ShadowToast.shownToastCount());
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		idle();
		assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
		// A second broadcast adds no toast, so the confirmation shows only once.
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		idle();
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void upReturnsToTheHomeScreen() throws Exception {
		MivorioActivity index = open();
		// The mask checks only the home-as-up bit.
		assertEquals(ActionBar.DISPLAY_HOME_AS_UP, index.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
		assertTrue(shadowOf(index).clickMenuItem(android.R.id.home));
		Intent up = shadowOf(index).getNextStartedActivity();
		assertEquals(Activity000.class.getName(), up.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Going Up also finishes the index screen.
		assertTrue(index.isFinishing());
	}

	// A sandbox of its own: the screens read DeviceCapabilities once, as their classes load.
	@Test
	@Config(instrumentedPackages = "wallpaper.unsupported")
	public void withWallpapersUnsupportedTheMenuOnlyShares() throws Exception {
		shadowOf(WallpaperManager.getInstance(app)).setIsWallpaperSupported(false);
		MivorioActivity index = open();
		// Only the share label remains in the menu.
		assertEquals(Arrays.asList(app.getString(R.string.photo_context_menu_share)), longPress(index, 0));
	}

	private MivorioActivity open() throws Exception {
		// Opens this screen from its row on the home screen and casts the started activity.
		return (MivorioActivity) HomeScreenTest.start(HomeScreenTest.openRow(screen));
	}

	private List<String> longPress(MivorioActivity index, int position) {
		// The idle() lets the menu dialog show before its list adapter is read.
		cell(index.findViewById(R.id.recycler), position).performLongClick();
		idle();
		ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < items.getCount(); i++) {
			labels.add(items.getItem(i).toString());
		}
		return labels;
	}

	private void choose(MivorioActivity index, int position, int label) {
		// The item is found by its label rather than its position, because the wallpaper entry is
		// absent when wallpapers are unsupported.
		int item = longPress(index, position).indexOf(app.getString(label));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	private void answerRationale(int button) {
		// Checks that the latest dialog carries the rationale message before pressing the given
		// button.
		android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.file_save_permission_request),
				((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
		rationale.getButton(button).performClick();
		idle();
	}

	private Intent setAsIntent(MivorioActivity index) {
		// Asserts that the next started activity is a chooser wrapping ACTION_ATTACH_DATA and
		// returns that inner intent.
		Intent chooser = shadowOf(index).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		return attach;
	}

	private Uri insertedRow(File copy) {
		List<InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
		// Only the most recent insert is checked, and it must target external images with the
		// copy's absolute path in the DATA column.
		InsertStatement insert = inserts.get(inserts.size() - 1);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
		assertEquals(copy.getAbsolutePath(), insert.getContentValues().getAsString(MediaStore.Images.Media.DATA));
		// The id is the running insert count, so for example the second insert in a test maps to
		// row 2.
		return Uri.withAppendedPath(insert.getUri(), String.valueOf(inserts.size())); // rows are numbered from 1
	}

	private static View cell(RecyclerView grid, int position) {
		return grid.findViewHolderForAdapterPosition(position).itemView;
	}

	private static ImageView thumbnail(RecyclerView grid, int position) {
		return cell(grid, position).findViewById(R.id.thumbnail);
	}

	private int colour(String asset) throws Exception {
		// Compares colours by the decoded asset's top-left pixel only.
		return BitmapFactory.decodeStream(app.getAssets().open(asset)).getPixel(0, 0);
	}

	private static int shown(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
	}

	private String folder() {
		// For example, "Gallery47969" gives substring(7) = "47969" and the folder
		// "Gallery47969/gallery_400734_438479_47969/".
		return screen + "/gallery_400734_438479_" + screen.substring(7) + "/";
	}

	private String[] files(String array) {
		// Looks up an array by its name, for example "Gallery47969_photo_files" for the suffix
		// "_photo_files".
		return app.getResources().getStringArray(app.getResources().getIdentifier(screen + array, "array", app.getPackageName()));
	}

	private String photo(int position) {
		// Builds the asset path of the photo at the given position in the screen's photo array.
		return folder() + files("_photo_files")[position];
	}


	private static void idle() {
		// Runs everything currently queued on the main looper, including posted results and dialog
		// work.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
