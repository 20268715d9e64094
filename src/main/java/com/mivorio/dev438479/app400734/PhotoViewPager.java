package com.mivorio.dev438479.app400734;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The detail screens' pager; activeView is the page view in use, cleared when a page is selected.
 */
public class PhotoViewPager extends ViewPager {

	public View activeView;

	public PhotoViewPager(Context context) {
		super(context);
	}

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
