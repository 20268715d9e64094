/*
 * Checks how AspectRatioImageView measures itself from its drawable's aspect ratio, optionally
 * capped by an ancestor's size, and how ColumnGridLayoutManager adapts its span count to the
 * recycler's width. It also checks that the index screen's recycler lets go of its adapter when it
 * leaves the window. The helpers build views from attribute sets and measure them with exact
 * specs, returning "WxH" strings. Grid tests open a real index screen and idle the looper so that
 * layout has run.
 */
package com.mivorio.dev438479.app400734;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The custom views of the app's layouts: the photo's AspectRatioImageView and the index screen's recycler. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	/**
	 * A ShapeDrawable with a chosen intrinsic size sets the aspect ratio being tested.
	 */
	static Drawable sized(int width, int height) {
		ShapeDrawable d = new ShapeDrawable();
		d.setIntrinsicWidth(width);
		d.setIntrinsicHeight(height);
		return d;
	}

	/**
	 * When a target is given, the same ratio is applied to both width and height of that ancestor.
	 */
	static AspectRatioImageView view(String fit, String target, String ratio) {
		Robolectric.AttributeSetBuilder attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.aspectFit, fit);
		if (target != null) {
			attrs.addAttribute(R.attr.aspectTarget, target).addAttribute(R.attr.aspectWidthRatio, ratio)
					.addAttribute(R.attr.aspectHeightRatio, ratio);
		}
		return new AspectRatioImageView(RuntimeEnvironment.getApplication(), attrs.build());
	}

	/**
	 * Measures with exact specs and reports the result as "WxH".
	 */
	static String measure(View view, Drawable drawable, int width, int height) {
		((AspectRatioImageView) view).setImageDrawable(drawable);
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		return view.getMeasuredWidth() + "x" + view.getMeasuredHeight();
	}

	/** An index screen as the home screen opens it (its first entry, Gallery47969). */
	static Activity indexScreen() throws Exception {
		Activity screen = HomeScreenTest.start(HomeScreenTest.openRow("Gallery47969"));
		// Idling for a second lets the pending layout passes run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return screen;
	}

	@Test
	public void photoSizesItselfFromTheDrawablesAspectRatio() {
		View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.photo_viewer_fragment, null);
		// In the layout's photo view a 2:1 drawable in a 400x400 bound fills the width, giving
		// 400x200. With fit "width", a width of 300 gives a height of 150. With fit "height", a
		// height of 300 gives a width of 600.
		assertEquals("400x200", measure(root.findViewById(R.id.photo), sized(200, 100), 400, 400));
		assertEquals("300x150", measure(view("width", null, null), sized(200, 100), 300, 1000));
		assertEquals("600x300", measure(view("height", null, null), sized(200, 100), 1000, 300));

		// The pager ancestor is 400x400, so a ratio of 0.5 caps the view at 200x200 and the 2:1
		// drawable measures 200x100.
		AspectRatioImageView capped = view("width|height", "@id/pager", "0.5");
		FrameLayout target = new FrameLayout(RuntimeEnvironment.getApplication());
		target.setId(R.id.pager);
		target.addView(new FrameLayout(RuntimeEnvironment.getApplication()), new FrameLayout.LayoutParams(400, 400));
		((ViewGroup) target.getChildAt(0)).addView(capped);
		target.setLayoutParams(new ViewGroup.LayoutParams(400, 400));
		assertEquals("200x100", measure(capped, sized(200, 100), 1000, 1000));
	}

	@Test
	public void nonPositiveAncestorCapIsIgnored() {
		AspectRatioImageView capped = view("width|height", "@id/pager", "0.5");
		// Padding of 30 leaves 340 of the 400 spec for content. The 2:1 drawable then takes
		// 340x170, which plus the padding is 400x230.
		capped.setPadding(30, 30, 30, 30);
		FrameLayout target = new FrameLayout(RuntimeEnvironment.getApplication());
		target.setId(R.id.pager);
		target.addView(capped);
		target.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
		// 100 * 0.5 - 60 < 0: the bound stays 340x340 inside the padding
		assertEquals("400x230", measure(capped, sized(200, 100), 400, 400));
	}

	@Test
	public void drawablesWithoutIntrinsicSizeMeasureAsPlainImageViews() {
		for (String fit : new String[] { "width", "height", "width|height" }) {
			// A ColorDrawable has no intrinsic size, so each fit returns the exact spec unchanged.
			assertEquals(fit, "400x300", measure(view(fit, null, null), new ColorDrawable(0xff00ff00), 400, 300));
		}
	}

	@Test
	@Config(qualifiers = "land")
	public void columnGridPicksTheSpanCountNearestTheBaseColumnWidth() throws Exception {
		RecyclerView recycler = indexScreen().findViewById(R.id.recycler);
		// base width 320 over 2 spans targets 160 px columns; the 470 px wide recycler gets 3 of 156
		recycler.setLayoutManager(new ColumnGridLayoutManager(recycler.getContext(), 2));
		// In landscape the recycler is 470 px wide.
		assertEquals(470, recycler.getWidth());
		assertEquals(3, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
		assertEquals(3, spansAfterReattaching(recycler));
	}

	/** Leaving and re-entering the window recomputes from the requested count, not from the adapted one. */
	static int spansAfterReattaching(RecyclerView recycler) {
		// Removing and re-adding the recycler runs its detach and attach callbacks again.
		ViewGroup parent = (ViewGroup) recycler.getParent();
		parent.removeView(recycler);
		parent.addView(recycler);
		return ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount();
	}

	@Test
	@Config(qualifiers = "land")
	public void columnGridWaitsForTheFirstLayout() throws Exception {
		Activity screen = indexScreen();
		View index = LayoutInflater.from(screen).inflate(R.layout.photo_index_main, null);
		RecyclerView recycler = index.findViewById(R.id.recycler);
		screen.setContentView(index);
		// Before any layout the requested count of 2 is kept, and after idling the count adapts to
		// 3.
		recycler.setLayoutManager(new ColumnGridLayoutManager(screen, 2));
		assertEquals(2, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(3, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
		assertEquals(3, spansAfterReattaching(recycler));
	}

	@Test
	public void columnGridKeepsTheCountWhenTheDisplayIsNotWider() throws Exception {
		RecyclerView recycler = indexScreen().findViewById(R.id.recycler);
		// Widening the recycler to 640 px in the default configuration still leaves the requested
		// count of 2.
		recycler.getLayoutParams().width = 640;
		recycler.requestLayout();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(640, recycler.getWidth());
		recycler.setLayoutManager(new ColumnGridLayoutManager(recycler.getContext(), 2));
		assertEquals(2, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
	}

	@Test
	public void indexRecyclerReleasesItsAdapterWhenItLeavesTheWindow() throws Exception {
		RecyclerView recycler = indexScreen().findViewById(R.id.recycler);
		// The class must match exactly, not only a subclass.
		assertEquals(DetachingRecyclerView.class, recycler.getClass());
		assertNotNull(recycler.getAdapter());
		((ViewGroup) recycler.getParent()).removeView(recycler);
		// Detaching from the window clears the adapter.
		assertNull(recycler.getAdapter());
	}
}
