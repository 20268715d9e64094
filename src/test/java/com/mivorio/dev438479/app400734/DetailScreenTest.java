/*
 * Runs every test once for each detail gallery number from screens(), reaching the detail screen
 * the way a user does: through HomeScreenTest's home list and, where the row opens an index
 * screen, through that screen's openPhotoDetail. setUp makes AsyncTasks run inline, so
 * ImageLoadTask finishes inside execute, and idle() drains the main looper after each action.
 * openFromHome and start set controller, screen and page, which fragment, choose, longPress and
 * the asset assertions then read, so a test must open a screen first.
 */
package com.mivorio.dev438479.app400734;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/** The eight detail screens: pager, captions, share, set as wallpaper and Up, each as a user reaches it. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class DetailScreenTest {

	/**
	 * Each run is named Gallery<number>_Content. 47980 is left out; HomeScreenTest counts it as
	 * the one gallery without a detail screen.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "Gallery{0}_Content")
	public static Collection<Object[]> screens() {
		return Arrays.asList(new Object[][] { { "47969" }, { "47970" }, { "47971" }, { "47981" }, { "47982" },
				{ "47983" }, { "47984" }, { "47985" } });
	}

	/**
	 * The permission the wallpaper export asks for; tests grant or withhold it to steer the flow.
	 */
	private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	private final String gallery;
	private Application app;
	private String pkg;
	private ActivityController<? extends MivorioActivity> controller;
	private MivorioActivity screen;
	/**
	 * The pager position the test expects to see: 0 when the home row opens the detail screen
	 * directly, otherwise the index passed to openPhotoDetail.
	 */
	private int page;

	public DetailScreenTest(String gallery) {
		this.gallery = gallery;
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		pkg = app.getPackageName();
		// The executor runs each task's background work and onPostExecute synchronously, so every
		// photo is decoded before the assertions run.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// FileProvider keeps each authority's root in a static cache; every test has a new files dir
		((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
	}

	@Test
	public void pagerShowsTheTappedPhotoWithTitleAndCaptionAndSwipes() throws Exception {
		openFromHome(2);
		ViewPager pager = screen.findViewById(R.id.pager);
		assertEquals(page, pager.getCurrentItem());
		// Every gallery here has three photos.
		assertEquals(3, pager.getAdapter().getCount());
		View view = fragment(page).getView();
		assertEquals(array("titles")[page], ((TextView) view.findViewById(R.id.photo_title)).getText().toString());
		assertEquals(array("captions")[page], ((TextView) view.findViewById(R.id.photo_caption)).getText().toString());
		ImageView photo = view.findViewById(R.id.photo);
		// The cache is already warm here, so getDrawable returns the cached drawable without
		// running the task. assertSame then proves the page shows that exact cached instance.
		assertSame(BitmapCache.getInstance(app).getDrawable(path(page), new ImageLoadTask(photo, path(page))), photo.getDrawable());

		// a swipe to the neighbour: onPageScrolled re-applies the caption flag to the page left,
		// onPageSelected clears the pager's activeView
		fragment(page).setCaptionsVisible(true, false);
		((PhotoViewPager) pager).activeView = view;
		// fakeDragBy with a negative distance of three quarters of the width moves forward, and a
		// positive one moves back. For example, page 0 lands on page 1, and page 2 lands on page
		// 1.
		pager.beginFakeDrag();
		pager.fakeDragBy((page == 0 ? -3 : 3) * pager.getWidth() / 4);
		pager.endFakeDrag();
		idle();
		assertEquals(page == 0 ? 1 : page - 1, pager.getCurrentItem());
		// The screen's own caption flag is still hidden, so the page left behind loses the
		// visibility that was set directly on its fragment.
		assertEquals(View.GONE, view.findViewById(R.id.photo_title).getVisibility());
		assertNull(((PhotoViewPager) pager).activeView);
	}

	@Test
	public void captionsStartHiddenWithoutAMenuToggleAndTheirStateSurvivesRecreation() throws Exception {
		openFromHome(1);
		// The options menu offers no captions item; captions change only through the fragment.
		assertNull(shadowOf(screen).getOptionsMenu().findItem(R.id.captions));
		assertCaptions(View.GONE);
		fragment(page).setCaptionsVisible(true, true);
		assertCaptions(View.VISIBLE);
		fragment(page).setCaptionsVisible(false, false);
		assertCaptions(View.GONE);

		// After the captions are toggled to visible and back to hidden, recreation must restore
		// the hidden state rather than the default.
		controller.recreate();
		screen = controller.get();
		idle();
		assertCaptions(View.GONE);
	}

	@Test
	public void shareFromTheMenuAndFromALongPressSendsACopyOfThePhoto() throws Exception {
		openFromHome(1);
		// The menu route and the long-press route must each start their own chooser, and each is
		// checked in turn.
		choose(R.id.share);
		assertSharesCurrentPhoto();
		longPress(R.string.photo_context_menu_share);
		assertSharesCurrentPhoto();
	}

	@Test
	public void aShareCopyThatCannotBeWrittenStartsNothing() throws Exception {
		openFromHome(0);
		File files = app.getFilesDir();
		// Replacing the files dir with a plain file means the share copy has no folder to be
		// written into.
		assertTrue(files.delete() && files.createNewFile()); // a plain file where the copy's folder should be
		choose(R.id.share);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void setAsWallpaperExportsThePhotoAndOffersItInASetAsChooser() throws Exception {
		shadowOf(app).grantPermissions(STORAGE);
		openFromHome(1);
		// The export folder sits in the public Pictures directory.
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Pastel Mobile Wallpapers");
		// The first export goes in as wallpaper.jpg and gets a new media store row via insert.
		choose(R.id.set_as_wallpaper);
		assertExported(new File(folder, "wallpaper.jpg"));
		assertEquals(new File(folder, "wallpaper.jpg").getAbsolutePath(), shadowOf(app.getContentResolver())
				.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.DATA));
		assertSetAsChooser(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")); // the inserted row

		// the media store already knows the next export: its row is reused
		shadowOf(app.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new MediaRow(new File(folder, "wallpaper1.jpg").getAbsolutePath()));
		// The second export is named wallpaper1.jpg. MediaRow answers the query for that path with
		// _ID 42, so the row is reused and no second insert happens.
		longPress(R.string.photo_context_menu_wallpaper);
		assertExported(new File(folder, "wallpaper1.jpg"));
		assertSetAsChooser(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "42"));
		assertEquals(1, shadowOf(app.getContentResolver()).getInsertStatements().size());
	}

	@Test
	public void withoutSetAsActivityItOpensThePickerOrSetsDirectlyWithTheSuccessToast() throws Exception {
		shadowOf(app).grantPermissions(STORAGE);
		// With activity checks on, no activity takes ACTION_ATTACH_DATA, so the screen falls back
		// from the set-as chooser.
		shadowOf(app).checkActivities(true);
		openFromHome(1);
		// A wallpaper change the screen did not cause must not show the success toast.
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		idle();
		assertEquals(0, ShadowToast.shownToastCount());

		choose(R.id.set_as_wallpaper);
		// The direct set wrote a system wallpaper bitmap.
		assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		idle();
		assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());

		// Registering an activity for ACTION_SET_WALLPAPER with the default category lets
		// WallpaperHelper.hasFallback resolve, so the next request opens the picker instead of
		// setting the wallpaper directly.
		ComponentName picker = new ComponentName("android", "android.Picker");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, filter);
		longPress(R.string.photo_context_menu_wallpaper);
		assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void withoutStoragePermissionItAsksWithCode2AndSetsOnlyOnAGrant() throws Exception {
		openFromHome(1);
		choose(R.id.set_as_wallpaper);
		// The request must use code 2 and ask for the storage permission alone.
		ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
		assertEquals(2, request.requestCode);
		assertArrayEquals(new String[] { STORAGE }, request.requestedPermissions);
		shadowOf(app).clearNextStartedActivities();

		// A denial and an empty result, as when a request is cancelled, must both start nothing.
		screen.onRequestPermissionsResult(2, new String[] { STORAGE }, new int[] { PackageManager.PERMISSION_DENIED });
		screen.onRequestPermissionsResult(2, new String[0], new int[0]);
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf(app).grantPermissions(STORAGE);
		// Only a grant continues to the set-as chooser.
		screen.onRequestPermissionsResult(2, new String[] { STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void theRationaleDialogAsksOnlyWhenAnsweredYes() throws Exception {
		openFromHome(1);
		// The rationale is forced, so each wallpaper request shows the explanation dialog before
		// asking.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
		// The negative answer comes first. After it no request may exist, so the final request can
		// only come from the positive answer.
		for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
			longPress(R.string.photo_context_menu_wallpaper);
			android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(app.getString(R.string.file_save_permission_request),
					((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
			assertNull(shadowOf(screen).getLastRequestedPermission());
			dialog.getButton(button).performClick();
			idle();
		}
		assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestCode);
	}

	@Test
	public void captionStateIsSavedAndARestoreWithoutItShowsThem() throws Exception {
		// A saved-state bundle without the CaptionState key shows the captions.
		start(detailIntent(null), new Bundle());
		assertCaptions(View.VISIBLE);
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved);
		// The screen saves its caption flag under CaptionState.
		assertTrue(saved.getBoolean("CaptionState", false));

		saved.putBoolean("CaptionState", false);
		start(detailIntent(null), saved);
		assertCaptions(View.GONE);
	}

	@Test
	public void withoutTheExtraItOpensTheFirstPageAndPastTheEndTheLast() throws Exception {
		start(detailIntent(null), null);
		assertEquals(0, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
		// Index 7 is past the three pages, so the pager must open the last one, page 2.
		start(detailIntent(7), null);
		assertEquals(2, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(array("titles")[2], ((TextView) fragment(2).getView().findViewById(R.id.photo_title)).getText().toString());
	}

	@Test
	public void upReturnsToTheHomeScreen() throws Exception {
		openFromHome(0);
		// Up is shown because the home screen's class, listed first in the parent class names,
		// loads and is not the screen itself.
		assertTrue((screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		Intent up = shadowOf(app).getNextStartedActivity();
		assertEquals(Activity000.class.getName(), up.getComponent().getClassName());
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// MivorioActivity finishes the detail screen after starting its parent with CLEAR_TOP.
		assertTrue(screen.isFinishing());
	}

	/** Home screen, the gallery's row, then the index screen's tap on photo {@code index} where there is one. */
	private void openFromHome(int index) throws Exception {
		Intent intent = HomeScreenTest.openRow("Gallery" + gallery);
		page = 0;
		// A row whose class ends in _Content opens the detail screen directly, and page stays 0.
		if (!intent.getComponent().getClassName().endsWith("_Content")) {
			PhotoClickListener indexScreen = (PhotoClickListener) HomeScreenTest.start(intent);
			indexScreen.openPhotoDetail(index);
			// The index screen is cast to Activity to read the intent it started from its shadow.
			intent = shadowOf((android.app.Activity) indexScreen).getNextStartedActivity();
			page = index;
		}
		start(intent, null);
	}

	/** The intent an index screen's openPhotoDetail makes (without the extra when index is null). */
	private Intent detailIntent(Integer index) {
		Intent intent = new Intent().setClassName(app, pkg + ".Gallery" + gallery + "_Content");
		// The CLEAR_TOP flag and the index_position extra are added only when an index is given.
		return index == null ? intent : intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("index_position", index);
	}

	private void start(Intent intent, Bundle saved) throws Exception {
		// The class comes from the intent's component; asSubclass fails at once if it is not a
		// MivorioActivity.
		Class<? extends MivorioActivity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(MivorioActivity.class);
		controller = Robolectric.buildActivity(type, intent);
		// setup(saved) passes the bundle through onCreate and the restore steps, as a re-created
		// activity would receive it.
		controller = saved == null ? controller.setup() : controller.setup(saved);
		screen = controller.get();
		idle();
	}

	private PhotoViewerFragment fragment(int position) {
		ViewPager pager = screen.findViewById(R.id.pager);
		// The adapter is asked for the fragment at this position, whose view the assertions then
		// read.
		return (PhotoViewerFragment) pager.getAdapter().instantiateItem(pager, position);
	}

	private void assertCaptions(int visibility) {
		int current = ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem();
		View view = fragment(current).getView();
		assertEquals(visibility, view.findViewById(R.id.photo_title).getVisibility());
		assertEquals(visibility, view.findViewById(R.id.photo_caption).getVisibility());
	}

	private void choose(int itemId) {
		assertTrue(screen.onOptionsItemSelected(shadowOf(screen).getOptionsMenu().findItem(itemId)));
	}

	/** Long-presses the photo shown and picks the context menu entry titled {@code title}. */
	private void longPress(int title) {
		int current = ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem();
		assertTrue(fragment(current).getView().findViewById(R.id.photo).performLongClick());
		// The long press shows the context menu as a list dialog; the entry is found by its title
		// text.
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter items = menu.getListView().getAdapter();
		int i = 0;
		while (!screen.getString(title).equals(items.getItem(i).toString())) {
			i++;
		}
		shadowOf(menu).clickOnItem(i);
		idle();
	}

	private void assertSharesCurrentPhoto() throws IOException {
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The read grant lets the app that receives the share open the content URI.
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The URI comes from the app's provider authority, and its last segment names a file in
		// the files dir.
		assertEquals(pkg + ".provider", uri.getAuthority());
		assertTrue(new File(app.getFilesDir(), uri.getLastPathSegment()).isFile());
		assertArrayEquals(HomeScreenTest.bytes(app.getAssets().open(path(page))), HomeScreenTest.bytes(app.getContentResolver().openInputStream(uri)));
	}

	private void assertExported(File file) throws IOException {
		assertArrayEquals(HomeScreenTest.bytes(app.getAssets().open(path(page))), HomeScreenTest.bytes(new FileInputStream(file)));
	}

	private void assertSetAsChooser(Uri image) {
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser is started with NEW_TASK.
		assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		assertEquals(image, attach.getData());
	}

	private String[] array(String kind) {
		Resources res = app.getResources();
		// The resource array name is built from the gallery number; for example, gallery 47971
		// with kind titles gives Gallery47971_photo_titles.
		return res.getStringArray(res.getIdentifier("Gallery" + gallery + "_photo_" + kind, "array", pkg));
	}

	private String path(int position) {
		// For example, gallery 47969 at position 0 gives
		// "Gallery47969/gallery_400734_438479_47969/" plus the first entry of
		// Gallery47969_photo_files.
		return "Gallery" + gallery + "/gallery_400734_438479_" + gallery + "/" + array("files")[position];
	}


	private static void idle() {
		// Runs the main-thread work posted so far, such as fragment transactions, broadcasts and
		// dialog clicks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A media store that holds one image row (_ID 42) for the given file path. */
	private static final class MediaRow extends BaseCursor {
		private final String path;
		private String asked;

		MediaRow(String path) {
			this.path = path;
		}

		@Override
		public void setQuery(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			asked = args[0];
		}

		@Override
		public boolean moveToFirst() {
			return path.equals(asked);
		}

		@Override
		public int getColumnIndex(String column) {
			// _ID is column 0; any other column is reported as absent.
			return MediaStore.MediaColumns._ID.equals(column) ? 0 : -1;
		}

		@Override
		public int getInt(int column) {
			return 42;
		}

		@Override
		public void close() {
		}
	}
}
