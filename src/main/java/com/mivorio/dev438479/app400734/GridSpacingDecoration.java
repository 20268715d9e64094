package com.mivorio.dev438479.app400734;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Spaces the cells of a grid by the same number of dp on every side.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

	private final int halfSpacing;

	public GridSpacingDecoration(Context context, float spacingDp) {
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp,
				context.getResources().getDisplayMetrics());
		halfSpacing = Math.round(px / 2);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
	}
}
