package com.gardadex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Html.ImageGetter for a TextView: each <img> gets an empty drawable at once; Universal Image
 * Loader fetches the picture, which then fills the drawable (scaled to the view's width at most)
 * and the text is laid out again.
 */
public class HtmlImageGetter implements Html.ImageGetter {

	private Context context;
	private TextView textView;

	public HtmlImageGetter(Context context, TextView textView) {
		this.context = context;
		this.textView = textView;
	}

	@Override
	public Drawable getDrawable(String source) {
		// Html needs a drawable at once. This one has empty bounds, so it takes no space until the
		// picture arrives.
		final UrlDrawable drawable = new UrlDrawable();
		// With no source or an uninitialised loader, the placeholder stays empty for good.
		if (source == null || !ImageLoader.getInstance().isInited()) {
			return drawable;
		}
		ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage == null) {
					return;
				}
				int width = loadedImage.getWidth();
				int height = loadedImage.getHeight();
				// This is the text area width. It is 0 before layout, and then the picture keeps
				// its own size.
				int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
				if (maxWidth > 0 && width > maxWidth) {
					// Keeps the aspect ratio. Example: 1200x800 into 600 gives 600x400.
					height = height * maxWidth / width;
					width = maxWidth;
				}
				drawable.image = new BitmapDrawable(context.getResources(), loadedImage);
				drawable.image.setBounds(0, 0, width, height);
				// The outer bounds size the space in the text; the inner bounds size what is
				// drawn. Both must match.
				drawable.setBounds(0, 0, width, height);
				// 重新排版，让图片占出位置
				textView.setText(textView.getText());
			}
		});
		return drawable;
	}

	/** Stands in for the picture until it has loaded. */
	static class UrlDrawable extends Drawable {
		Drawable image;

		@Override
		public void draw(Canvas canvas) {
			if (image != null) {
				image.draw(canvas);
			}
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
		}

		@Override
		public int getOpacity() {
			// Translucent, because the drawable is empty until loaded.
			return PixelFormat.TRANSLUCENT;
		}
	}
}
