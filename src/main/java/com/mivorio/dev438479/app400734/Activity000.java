/*
 * Shows a list of gallery titles as the whole screen and, on a tap, starts the activity named by
 * the app's package plus that row's entry in SCREENS. SCREENS and TITLES are parallel arrays: one
 * row position indexes both, so they must keep the same length and order.
 */
package com.mivorio.dev438479.app400734;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The home screen: lists the galleries by title and opens the one chosen.
 */
public class Activity000 extends AppCompatActivity implements AdapterView.OnItemClickListener {

	/**
	 * Simple class names relative to the package. Entries ending in _Content open a detail screen
	 * directly. The array is package-visible because HomeScreenTest finds rows by prefix in it.
	 */
	static final String[] SCREENS = { "Gallery47969", "Gallery47970_Content", "Gallery47971", "Gallery47980",
			"Gallery47981", "Gallery47982", "Gallery47983", "Gallery47984_Content", "Gallery47985" };

	private static final int[] TITLES = { R.string.Gallery47969_activity_title, R.string.Gallery47970_activity_title,
			R.string.Gallery47971_activity_title, R.string.Gallery47980_activity_title,
			R.string.Gallery47981_activity_title, R.string.Gallery47982_activity_title,
			R.string.Gallery47983_activity_title, R.string.Gallery47984_activity_title,
			R.string.Gallery47985_activity_title };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The string ids are resolved once here, so the ArrayAdapter gets plain text in the same
		// order as SCREENS.
		String[] titles = new String[TITLES.length];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = getString(TITLES[i]);
		}
		// The ListView is built in code and is the only content view, which is how HomeScreenTest
		// finds it.
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position indexes SCREENS directly; for example, row 2 starts package +
		// ".Gallery47971".
		startActivity(new Intent().setClassName(this, getPackageName() + "." + SCREENS[position]));
	}
}
