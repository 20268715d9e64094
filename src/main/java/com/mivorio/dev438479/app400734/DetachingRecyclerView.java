/*
 * RecyclerView that removes its adapter when it leaves the window, removing and recycling its
 * existing item views; nothing here restores the adapter on reattach, so an owner must set one
 * again to show items.
 */
package com.mivorio.dev438479.app400734;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

	public DetachingRecyclerView(Context context) {
		super(context);
	}

	public DetachingRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// release the adapter once the view leaves the window
		swapAdapter(null, true);
	}

}
