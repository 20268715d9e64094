/*
 * Builds one detail page from the arguments set in newInstance. onCreateView fills in the title
 * and caption and applies the stored caption flag. It then shows the photo from BitmapCache, or
 * leaves the ImageView tagged with its asset path so ImageLoadTask can fill it later.
 * setCaptionsVisible writes the flag back into the arguments before it touches any view, so a page
 * created later, or one re-created by the framework, picks up the latest flag in onCreateView.
 */
package com.mivorio.dev438479.app400734;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a detail screen: a photo with its title and caption, which can be shown or hidden.
 * A long press on the photo opens the screen's context menu.
 */
public class PhotoViewerFragment extends Fragment {

	private static final String ARG_PATH = "assetPath";
	private static final String ARG_TITLE = "title";
	private static final String ARG_CAPTION = "caption";
	private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";

	/**
	 * Only newInstance sets this. A fragment the framework re-creates from its arguments starts
	 * with null and falls back to getInstance in onCreateView.
	 */
	private BitmapCache cache;
	private TextView titleView;
	private TextView captionView;

	public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
			boolean captionsVisible, BitmapCache cache) {
		PhotoViewerFragment fragment = new PhotoViewerFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PATH, assetPath);
		args.putString(ARG_TITLE, title);
		args.putString(ARG_CAPTION, caption);
		args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
		fragment.setArguments(args);
		fragment.cache = cache;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.photo_viewer_fragment, container, false);
		Bundle args = getArguments();
		titleView = root.findViewById(R.id.photo_title);
		captionView = root.findViewById(R.id.photo_caption);
		titleView.setText(args.getString(ARG_TITLE));
		captionView.setText(args.getString(ARG_CAPTION));
		setCaptionsVisible(args.getBoolean(ARG_CAPTIONS_VISIBLE), false);

		ImageView photo = root.findViewById(R.id.photo);
		String path = args.getString(ARG_PATH);
		if (cache == null) {
			cache = BitmapCache.getInstance(inflater.getContext());
		}
		// The tag must be set before getDrawable, because on a miss the task starts at once and
		// its onPostExecute draws only while the tag still equals this path.
		photo.setTag(path);
		BitmapDrawable cached = cache.getDrawable(path, new ImageLoadTask(photo, path));
		if (cached != null) {
			photo.setImageDrawable(cached);
			// On a hit the tag is cleared, as ImageLoadTask clears it after drawing, so a null tag
			// marks a view that already shows its image.
			photo.setTag(null);
		}
		registerForContextMenu(photo);
		return root;
	}

	/** Shows or hides the title and caption, fading them in when animated. */
	public void setCaptionsVisible(boolean visible, boolean animated) {
		// The flag is stored first so that it survives even when no views exist yet.
		getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
		// titleView stays null until onCreateView runs; until then only the argument changes.
		if (titleView == null) {
			return;
		}
		for (View view : new View[] { titleView, captionView }) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
			// Only showing fades in from alpha 0; hiding sets GONE at once.
			if (animated && visible) {
				view.setAlpha(0f);
				view.animate().alpha(1f);
			}
		}
	}
}
