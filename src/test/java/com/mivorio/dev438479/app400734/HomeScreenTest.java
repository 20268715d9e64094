/*
 * Drives the home screen as a user does and shares those steps with DetailScreenTest. launch
 * starts the activity named by the manifest's launcher intent, and list finds the ListView that
 * the home screen sets as its content. openRow taps the row whose SCREENS entry starts with a
 * prefix and returns the intent the tap started. The one test taps every row, checks each row's
 * text and each opened screen's action bar title against the gallery's title string, and follows
 * index screens to their first detail screen.
 */
package com.mivorio.dev438479.app400734;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	static AppCompatActivity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return (AppCompatActivity) Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The home screen, started from the manifest's launcher entry. */
	static AppCompatActivity launch() throws ClassNotFoundException {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		return start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg));
	}

	static ListView list(Activity home) {
		// The ListView is the only child of the content frame.
		return (ListView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The intent the home screen starts when the row of the screen named {@code screen} (a prefix) is chosen. */
	static Intent openRow(String screen) throws ClassNotFoundException {
		Activity home = launch();
		int row = 0;
		// The match is by prefix, so "Gallery47970" finds "Gallery47970_Content". The first match
		// wins.
		while (!Activity000.SCREENS[row].startsWith(screen)) {
			row++;
		}
		// The tap is simulated with no row view, passing the row as both position and id.
		list(home).performItemClick(null, row, row);
		return shadowOf(home).getNextStartedActivity();
	}

	static byte[] bytes(InputStream in) throws IOException {
		try (InputStream stream = in) {
			return stream.readAllBytes();
		}
	}

	@Test
	public void launcherListsTheNineGalleriesAndEachOpensItsScreens() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		AppCompatActivity home = launch();
		ListView list = list(home);
		assertEquals(9, list.getAdapter().getCount());

		Set<String> reached = new HashSet<>();
		for (int i = 0; i < 9; i++) {
			list.performItemClick(null, i, i);
			AppCompatActivity screen = start(shadowOf(home).getNextStartedActivity());
			// Stripping _Content gives the gallery name for the title resource; for example,
			// Gallery47970_Content looks up Gallery47970_activity_title.
			String gallery = screen.getClass().getSimpleName().replace("_Content", "");
			int title = home.getResources().getIdentifier(gallery + "_activity_title", "string", pkg);
			assertEquals(home.getString(title), list.getAdapter().getItem(i));
			assertEquals(home.getString(title), screen.getSupportActionBar().getTitle());
			reached.add(screen.getClass().getSimpleName());
			if (screen instanceof PhotoClickListener) {
				((PhotoClickListener) screen).openPhotoDetail(0);
				Intent detail = shadowOf(screen).getNextStartedActivity();
				// The detail intent is null when the index screen starts nothing for photo 0.
				if (detail != null) {
					reached.add(start(detail).getClass().getSimpleName());
				}
			}
		}
		// seven index screens, eight detail screens (Gallery47980 has none)
		assertEquals(15, reached.size());
	}
}
