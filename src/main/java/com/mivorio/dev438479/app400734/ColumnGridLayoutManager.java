/*
 * Grid layout manager that swaps its span count for one whose column width is closest to a target
 * width derived from the base count. The spanCount field holds the count last passed to
 * setSpanCount and serves as the base; computeSpanCount derives the effective count, which is
 * applied through super so the base is kept. On attach it keeps a weak reference to the
 * RecyclerView and applies the count at once, or, if the view has no width yet, registers a
 * one-shot layout listener that recomputes later.
 */
package com.mivorio.dev438479.app400734;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

	protected int spanCount;
	protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<RecyclerView>(null);

	protected final class SpanCountUpdater implements ViewTreeObserver.OnGlobalLayoutListener {

		/**
		 * Held strongly only until the first layout callback, when the listener unregisters
		 * itself.
		 */
		private RecyclerView rv;

		public SpanCountUpdater(RecyclerView rv) {
			super();

			this.rv = rv;
		}

		@SuppressWarnings("deprecation")
		@Override
		public final void onGlobalLayout() {
			// Before Jelly Bean only the older, deprecated remove method exists.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				rv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			} else {
				rv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}

			// The adapted count bypasses setSpanCount, so the requested count stays the base.
			ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(spanCount));
		}

	}

	public ColumnGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}

	/**
	 * Returns the base unchanged when detached, not yet laid out, or when DisplayUtils says
	 * columns should not adapt.
	 */
	protected final int computeSpanCount(int spanCount) {
		RecyclerView rv = recyclerViewRef.get();
		if (rv == null) {
			return spanCount;
		}

		int rvWidth = rv.getWidth();
		if (rvWidth == 0) {
			//
			// RecyclerView is not laid out; register a listener to get notified
			// when its layout occurs
			//
			ViewTreeObserver observer = rv.getViewTreeObserver();
			observer.addOnGlobalLayoutListener(new SpanCountUpdater(rv));

			return spanCount;
		}

		Context context = rv.getContext();
		if (DisplayUtils.shouldAdaptColumns(context)) {
			//
			// Pick the span count whose column width is closest to the target width.
			//
			int targetPixels = DisplayUtils.getBaseWidth(context) / spanCount;

			int curSpanCount = spanCount;

			int maxSpanCount = spanCount + 9;
			int spanDiff = 0;
			int prevSpanDiff = Integer.MAX_VALUE;
			int bestSpanDiff = Integer.MAX_VALUE;
			// Tries at most nine counts, from the base up to base + 8, and stops once the
			// difference starts growing.
			for (int sc = spanCount; sc < maxSpanCount; sc++) {
				spanDiff = Math.abs((rvWidth / sc) - targetPixels);
				if (spanDiff < bestSpanDiff) {
					curSpanCount = sc;
					bestSpanDiff = spanDiff;
				} else if (spanDiff > prevSpanDiff) {
					break;
				}
				prevSpanDiff = spanDiff;
			}

			return curSpanCount;

		} else {
			return spanCount;
		}
	}

	@Override
	public void onAttachedToWindow(RecyclerView view) {
		super.onAttachedToWindow(view);

		this.recyclerViewRef = new WeakReference<RecyclerView>(view);
		super.setSpanCount(computeSpanCount(spanCount));
	}

	@Override
	public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
		super.onDetachedFromWindow(view, recycler);

		// A cleared reference makes computeSpanCount return the base until the next attach.
		this.recyclerViewRef = new WeakReference<RecyclerView>(null);
	}

	@Override
	public void setSpanCount(int spanCount) {
		super.setSpanCount(spanCount);

		// Remembers the last count requested from outside, which feeds later recomputations as the base.
		this.spanCount = spanCount;
	}

}
