package com.mivorio.dev438479.app400734;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset image off the main thread into the BitmapCache, then shows it on its view
 * while the view's tag still names that asset path (a recycled view may wait for another one).
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {

	private final ImageView view;
	private final String assetPath;
	private final Context context;

	public ImageLoadTask(ImageView view, String assetPath) {
		this.view = view;
		this.assetPath = assetPath;
		this.context = view.getContext().getApplicationContext();
	}

	@Override
	protected BitmapDrawable doInBackground(Void... params) {
		try (InputStream in = context.getAssets().open(assetPath)) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				return null;
			}
			BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
			BitmapCache.getInstance(context).put(assetPath, drawable);
			return drawable;
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(BitmapDrawable drawable) {
		if (drawable != null && assetPath.equals(view.getTag())) {
			view.setImageDrawable(drawable);
			view.setTag(null);
		}
	}
}
