package com.obvivio.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Loads an image URL into an ImageView through Picasso, showing the placeholder while loading,
 * on error and for an empty URL.
 */
public class ImageLoader {
	private Context context;
	private int placeholder;

	private ImageLoader(Context context, int placeholder) {
		this.context = context;
		this.placeholder = placeholder;
	}

	public static ImageLoader getInstance(Context context, int placeholder) {
		return new ImageLoader(context, placeholder);
	}

	public void DisplayImage(String url, ImageView imageView) {
		if (url == null || url.trim().length() == 0) {
			imageView.setImageResource(placeholder);
			return;
		}
		Picasso.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView);
	}
}
