package com.c.b;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * Help fitting an image inside a quarter, half or full circle. 
 */
public class ImageMatrixFitter {

	private RectF bounds;
	private float offset;
	private float padding;
	
	public ImageMatrixFitter(RectF bounds, float offset, float padding) {
		super();
		this.bounds = bounds;
		this.offset = offset;
		this.padding = padding;
	}
	
	private void layoutQuarter(Matrix matrix, Bitmap bitmap, PieDrawer.SectorKind sectorKind) {
		float x, y, f;
		// 2.828 is roughly 2 times the square root of 2, so width / f is the side of the square
		// inscribed in the circle halved again.
		f = 2.828f;
		// Inset from the circle edge to that inscribed square; for width 200, n = 100 - 70.7 =
		// 29.3.
		float n = bounds.width() / 2 - bounds.width() / f;		
		if (bitmap.getHeight() > bitmap.getWidth()) {
			float w = bounds.width() - padding * 2;
			// Portrait images take half the padded width; for width 200, padding 10 and bitmap
			// width 90, scale = 180 / 180 = 1.
			float scale = w / (bitmap.getWidth() * 2);
			matrix.setScale(scale, scale);
			switch (sectorKind.getIndex()) {
				case 1: x = offset; y = offset; break;
				case 2: x = offset; y = bounds.height() / 2 + offset; break;
				case 3: x = bounds.width() / 2 + offset; y = offset; break;
				case 4: x = bounds.width() / 2 + offset; y = offset + bounds.height() / 2; break;
				default:
					x = 0;
					y = 0;
			}
		} else {
			// Landscape images scale their height to the inscribed square's half side minus
			// padding; for height 200 and padding 5, w = 70.7 - 10 = 60.7.
			float w = bounds.height() / f - 2 * padding;
			float scale = w / bitmap.getHeight();
			switch (sectorKind.getIndex()) {
				case 1: x = n + padding; y = n + offset + padding; break; // top left
				case 2: x = n + padding; y = bounds.height() / 2 + offset + padding; break; // bottom left
				case 3: x = padding + bounds.width() / 2; y = offset + padding + n; break; // top right
				case 4: x = padding + bounds.width() / 2; y = offset + padding + bounds.height() / 2; break; // bottom right
				default:
					x = 0;
					y = 0;
			}
			matrix.setScale(scale, scale);
		}
		// Every position above is relative to bounds, so the translation adds its top left corner
		// last.
		matrix.postTranslate(bounds.left + x, bounds.top + y);
	}
	
	/**
	 * @param matrix the matrix to fill
	 * @param bitmap the image to fit
	 * @param sectorKind the half circle, its index selecting the side
	 * @param initial when true, a landscape image is centered vertically
	 */
	private void layoutHalf(Matrix matrix, Bitmap bitmap, PieDrawer.SectorKind sectorKind, boolean initial) {
		if (bitmap.getWidth() < bitmap.getHeight()) {
			float w = bounds.width() - padding * 2;								// picture's width, as per the padding
			float scale = w / bitmap.getWidth();
			// Scaled image width minus half the bounds width, halved, centres the portrait image
			// horizontally within its half; the sign flips for the left half.
			float offsetX = sectorKind.getIndex() == 1 ?
				(bitmap.getWidth() * scale - bounds.width() / 2) * -1 :
				bitmap.getWidth() * scale - bounds.width() / 2;
			offsetX = offsetX / 2;
			matrix.setScale(scale, scale);
			matrix.postTranslate(bounds.left + offsetX + offset, bounds.top + offset);
		} else {
			float w = bounds.width() / 2 - padding * 2;			// picture's half-circle width, taking padding into account
			float scale = w / bitmap.getWidth();
			float offsetX = sectorKind.getIndex() == 1 ?
				bitmap.getWidth() * scale - bounds.width() / 2 :
				bitmap.getWidth() * scale - bounds.width() * 3f / 2;
			offsetX = -1 * offsetX / 2 + offset;				// offset to horizontally center the clipped image
			float offsetY = !initial ?
				0 :
				(bounds.height() - bitmap.getHeight() * scale) / 2;
			matrix.setScale(scale, scale);
			matrix.postTranslate(bounds.left + offsetX, bounds.top + offset + offsetY);
		}
	}
	
	/**
	 * @param matrix the matrix to fill
	 * @param bitmap the image to fit
	 * @param initial when true, the image is centered vertically
	 */
	private void layoutFull(Matrix matrix, Bitmap bitmap, boolean initial) {
		float x, y;
		if (bitmap.getHeight() > bitmap.getWidth()) {
			float w = bounds.width() - padding * 2;									// picture's  width, taking padding into account
			// Portrait images fill the padded width and stay left aligned, so any overflow falls
			// below or is centred only when initial is true.
			float scale = w / bitmap.getWidth();
			y = !initial ? 0 : (bounds.height() - bitmap.getHeight() * scale) / 2;
			matrix.setScale(scale, scale);
			x = bounds.left;
		} else {
			float h = bounds.height() - padding * 2;								// picture's height, taking padding into account
			float scale = h / bitmap.getHeight();
			// Leftover horizontal space, halved below, centres landscape images; for width 200 and
			// scaled width 180, x = left + 10.
			float xoff = (bounds.width() - bitmap.getWidth() * scale);
			y = !initial ? 0 : (bounds.height() - bitmap.getHeight() * scale) / 2;
			matrix.setScale(scale, scale);
			x = bounds.left + xoff / 2;
		}
		matrix.postTranslate(x, bounds.top + y);
	}
	
	/**
	 * @param scaleType only CENTER_CROP produces a transform
	 * @param bitmap the image to fit
	 * @param sectorKind the sector the image is fitted into
	 * @param initial when true, the image is centered vertically where supported
	 * @return the image transform, identity when nothing applies
	 */
	public Matrix computeMatrix(ImageView.ScaleType scaleType, Bitmap bitmap,
		PieDrawer.SectorKind sectorKind, boolean initial)
	{
		Matrix matrix = new Matrix();
		// Scale types other than CENTER_CROP leave the matrix as identity.
		switch (scaleType) {
			case CENTER_CROP:
				switch (sectorKind) {
					case FULL_CIRCLE:
						layoutFull(matrix, bitmap, initial);
						break;
					case HALF_CIRCLE:
						layoutHalf(matrix, bitmap, sectorKind, initial);
						break;
					case QUARTER_CIRCLE:
						layoutQuarter(matrix, bitmap, sectorKind);
						break;
					}
		}
		return matrix;
	}

}
