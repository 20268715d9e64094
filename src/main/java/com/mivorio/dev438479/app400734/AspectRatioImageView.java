/*
 * Sizes an ImageView so its drawable keeps its own aspect ratio inside the space it is offered,
 * optionally capped by a fraction of a chosen ancestor's size. The constructor reads the fit
 * flags, the ancestor id and the two ratios once; onMeasure then derives the largest content box
 * (spec size minus padding), shrinks it against the ancestor if one is set, and rewrites the
 * measure specs before handing them to ImageView. With no drawable, no fit flag, or a drawable
 * that has no intrinsic size, measurement falls through to ImageView unchanged.
 */
package com.mivorio.dev438479.app400734;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {

	private final boolean fitWidth;
	private final boolean fitHeight;
	private final int targetId;
	private final double widthRatio;
	private final double heightRatio;

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);
		// aspectFit is read as bit flags: bit 1 fits width, bit 2 fits height, so 3 sets both and
		// the default 0 sets neither.
		fitWidth = (a.getInt(R.styleable.AspectRatioImageView_aspectFit, 0) & 1) == 1;
		fitHeight = (a.getInt(R.styleable.AspectRatioImageView_aspectFit, 0) & 2) == 2;
		// With the NO_ID default, the ancestor search in onMeasure is skipped.
		targetId = a.getResourceId(R.styleable.AspectRatioImageView_aspectTarget, View.NO_ID);
		// Both ratios default to 1, and with both at 1 onMeasure also skips the ancestor search,
		// even when a target id is set.
		widthRatio = a.getFloat(R.styleable.AspectRatioImageView_aspectWidthRatio, 1f);
		heightRatio = a.getFloat(R.styleable.AspectRatioImageView_aspectHeightRatio, 1f);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		final int xPadding = getPaddingLeft() + getPaddingRight();
		final int yPadding = getPaddingTop() + getPaddingBottom();
		double maxWidth = MeasureSpec.getSize(widthMeasureSpec) - xPadding;
		double maxHeight = MeasureSpec.getSize(heightMeasureSpec) - yPadding;
		// Walks up the parents until one has the target id and stops at the first match, even if
		// that view has no layout params.
		if (targetId != View.NO_ID && (widthRatio != 1 || heightRatio != 1)) {
			View target = (View) getParent();
			while (target != null) {
				if (target.getId() == targetId) {
					ViewGroup.LayoutParams lp = target.getLayoutParams();
					if (lp != null) {
						// A positive layout size is an explicit pixel size; MATCH_PARENT,
						// WRAP_CONTENT and 0 fall back to the ancestor's measured size.
						double width = lp.width > 0 ? lp.width : target.getMeasuredWidth();
						double height = lp.height > 0 ? lp.height : target.getMeasuredHeight();
						width = width * widthRatio - xPadding;
						height = height * heightRatio - yPadding;
						// The ancestor can only shrink the limits, never enlarge them, and a
						// non-positive result leaves the limit as it was.
						if (width > 0 && maxWidth > width) {
							maxWidth = width;
						}
						if (height > 0 && maxHeight > height) {
							maxHeight = height;
						}
					}
					break;
				}
				target = (View) target.getParent();
			}
		}

		Drawable d = getDrawable();
		if (d != null) {
			if (fitWidth && fitHeight) {
				//
				// Pick whichever target scale is smaller.
				//
				double intrinsicWidth = d.getIntrinsicWidth();
				double intrinsicHeight = d.getIntrinsicHeight();
				// Drawables with no intrinsic size report -1, so no ratio can be formed.
				if (intrinsicWidth <= 0 || intrinsicHeight <= 0) {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
					return;
				}

				double wScale = maxWidth / intrinsicWidth;
				double hScale = maxHeight / intrinsicHeight;
				// abs keeps the scale non-negative when padding exceeds the spec size and the max
				// is negative.
				wScale = Math.abs(wScale);
				hScale = Math.abs(hScale);
				// Example: limits 300x400 and a 200x100 image give scales 1.5 and 4, so 1.5 wins
				// and the content is 300x150 before padding is added back.
				double scale = Math.min(wScale, hScale);
				int width = (int) (intrinsicWidth * scale + 0.5) + xPadding;
				int height = (int) (intrinsicHeight * scale + 0.5) + yPadding;

				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

				super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			} else if (fitWidth) {
				//
				// Keep width sized as per maxWidth,
				// and adjust the height as needed
				//
				double intrinsicWidth = d.getIntrinsicWidth();
				if (intrinsicWidth <= 0) {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
					return;
				}

				// Example: maxWidth 300 and a 200x100 image give (int)(0.5 + 300 * 100 / 200) =
				// 150, plus vertical padding.
				int height = (int) (0.5 + maxWidth * d.getIntrinsicHeight() / intrinsicWidth) + yPadding;

				// The width spec keeps its incoming size and mode; only the height is forced.
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, widthMode);

				heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
				
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			} else if (fitHeight) {
				//
				// Keep height sized as per maxHeight,
				// and adjust the width as needed
				//
				double intrinsicHeight = d.getIntrinsicHeight();
				if (intrinsicHeight <= 0) {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
					return;
				}

				int width = (int) (0.5 + maxHeight * d.getIntrinsicWidth() / intrinsicHeight) + xPadding;

				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);

				// The height spec keeps its incoming size and mode; only the width is forced.
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, heightMode);

				super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			} else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
