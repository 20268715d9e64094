package com.mivorio.dev438479.app400734;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the gallery screens: applies the detail style overrides, sets the content view, shows
 * the action bar with Up to the first parent screen, and declares the hooks the screens override.
 */
public abstract class MivorioActivity extends AppCompatActivity {

	/**
	 * Tells whether a screen's parent can be reached: a parent class named by the screen must
	 * load and must not be the screen itself.
	 */
	public static class ActivityChecker {

		public boolean isReachable(MivorioActivity activity, String style) {
			for (String className : activity.getParentClassNamesArray()) {
				try {
					if (Class.forName(className) != activity.getClass()) {
						return true;
					}
				} catch (ClassNotFoundException e) {
					// an unknown class is no parent
				}
			}
			return false;
		}
	}

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean getHandleCustomWindowColor();

	protected abstract boolean isToolbarEnabled();

	protected abstract boolean isParentReachable();

	/** Sets the screen's layout; called from onCreate. */
	protected abstract void setContentView();

	protected boolean isDetailActivity() {
		return false;
	}

	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/** Style applied over the theme of detail screens. */
	protected int getDetailOverridesResId() {
		return R.style.DetailOverrides_UnpinnedNoImage;
	}

	public void onDelayedAdLoad() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (isDetailActivity()) {
			getTheme().applyStyle(getDetailOverridesResId(), true);
		}
		super.onCreate(savedInstanceState);
		setContentView();
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			if (isToolbarEnabled()) {
				actionBar.show();
				actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
			} else {
				actionBar.hide();
			}
		}
	}

	protected void setToolbarTitle(int titleResId) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(titleResId);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			String[] parents = getParentClassNamesArray();
			if (parents.length > 0) {
				Intent intent = new Intent().setClassName(this, parents[0]);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}
}
