package com.c.b;

import android.graphics.Bitmap;

public class ImageItem {
	// background color drawn in the sector behind the image
	private int color;
	private Bitmap bitmap;
	// some padding can be provided around the image, automatically the image will be scaled
	// so that the padding is honored
	private float padding;

	public int getColor() {
		return color;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public float getPadding() {
		return padding;
	}

}
