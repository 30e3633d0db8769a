/*
 * Paints a list of items into one circle split by item count: one item, or more than four, fills
 * the whole circle, two give left and right halves, three give a left half plus two right
 * quarters, and four give quarters. drawItems asks sectorFor for each item's shape and position,
 * then calls drawFull, drawHalf or drawQuarter. Those methods act by item type: FillStyle fills
 * with its shader, LabelItem paints a colored sector with up to two characters, and ImageItem
 * paints a colored sector under a bitmap placed by ImageMatrixFitter. The three paints are shared
 * and reconfigured for every item.
 */
package com.c.b;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

import java.util.List;

public class PieDrawer {
	/**
	 * Each constant holds one mutable index, shared by every caller that uses that constant.
	 */
	public enum SectorKind {
		QUARTER_CIRCLE,
		HALF_CIRCLE,
		FULL_CIRCLE;
		
		// the index gives the position of the sector within the full circle
		int index;
		
		public int getIndex() {
			return index;
		}
		
		/**
		 * Sets the index on the singleton constant and returns that same constant, so a later call
		 * overwrites the value that earlier callers see; read getIndex right after setting it.
		 */
		public SectorKind withIndex(int index) {
			this.index = index;
			return this;
		}
		
	}
	
	private RectF bounds;
	/**
	 * Entries are expected to be FillStyle, LabelItem or ImageItem; any other type draws nothing.
	 */
	private List<Object> items;
	private Paint shaderPaint;
	private Paint textPaint;
	/**
	 * Background color for label and image sectors, recolored for each item.
	 */
	private Paint colorPaint;

	public PieDrawer(RectF bounds, Paint shaderPaint, Paint textPaint, Paint colorPaint,
		List<Object> items)
	{
		super();
		this.bounds = bounds;
		this.shaderPaint = shaderPaint;
		this.textPaint = textPaint;
		this.colorPaint = colorPaint;
		this.items = items;
	}
	
	/**
	 * quarterIndex 1 to 4 means top-left, bottom-left, top-right, bottom-right; arc angles run
	 * clockwise from three o'clock, so 180 plus 90 covers the top-left quadrant.
	 */
	private void drawQuarter(Canvas canvas, int quarterIndex, Object item) {
		if (item instanceof FillStyle) {
			FillStyle style = (FillStyle)item;
			shaderPaint.setShader(style.shader);
			switch (quarterIndex) {
				case 1: canvas.drawArc(bounds, 180, 90, true, shaderPaint); break;
				case 2: canvas.drawArc(bounds, 90, 90, true, shaderPaint); break;
				case 3: canvas.drawArc(bounds, 270, 90, true, shaderPaint); break;
				case 4: canvas.drawArc(bounds, 0, 90, true, shaderPaint); break;
			}
		} else if (item instanceof LabelItem) {
			LabelItem label = (LabelItem)item;
			String text = label.getText();
			colorPaint.setColor(label.getColor());
			textPaint.setColor(label.getTextColor());
			float oldTextSize = textPaint.getTextSize();
			// Quarter text is shrunk to 45 percent and restored after the switch, so the next item
			// starts from the original size.
			textPaint.setTextSize(oldTextSize * .45f);
			switch (quarterIndex) {
				case 1: {
					canvas.drawArc(bounds, 180, 90, true, colorPaint);
					// Only the first two characters are drawn; empty text draws nothing.
					int n = text.length() > 2 ? 2 : text.length();
					// With bounds 0,0,200,200 the text sits at x 60 and baseline 64 minus half of
					// descent plus ascent; because ascent is negative, this vertically centers the
					// glyphs.
					canvas.drawText(text, 0, n,
						bounds.centerX() - (bounds.centerX() - bounds.left) * .4f,
						bounds.centerY() - (bounds.centerY() - bounds.top) * .36f
							- (textPaint.descent() + textPaint.ascent()) / 2,
						textPaint);
					break;
				}	
				case 2: {
					canvas.drawArc(bounds, 90, 90, true, colorPaint);
					int n = text.length() > 2 ? 2 : text.length();
					canvas.drawText(text, 0, n,
						bounds.centerX() - (bounds.centerX() - bounds.left) * .4f,
						bounds.centerY() + (bounds.centerY() - bounds.top) * .35f
							- (textPaint.descent() + textPaint.ascent()) / 2,
						textPaint);
					break;
				}	
				case 3: {
					canvas.drawArc(bounds, 270, 90, true, colorPaint);
					int n = text.length() > 2 ? 2 : text.length();
					canvas.drawText(text, 0, n,
						bounds.centerX() + (bounds.centerX() - bounds.left) * .4f,
						bounds.centerY() - (bounds.centerY() - bounds.top) * .36f
							- (textPaint.descent() + textPaint.ascent()) / 2,
						textPaint);
					break;
				}	
				case 4: {
					canvas.drawArc(bounds, 0, 90, true, colorPaint);
					int n = text.length() > 2 ? 2 : text.length();
					canvas.drawText(text, 0, n,
						bounds.centerX() + (bounds.centerX() - bounds.left) * .4f,
						bounds.centerY() + (bounds.centerY() - bounds.top) * .35f
							- (textPaint.descent() + textPaint.ascent()) / 2,
						textPaint);
					break;
				}	
			}
			textPaint.setTextSize(oldTextSize);
		} else if (item instanceof ImageItem) {
			ImageItem imageItem = (ImageItem)item;
			colorPaint.setColor(imageItem.getColor());
			ImageView.ScaleType scale = ImageView.ScaleType.CENTER_CROP;
			Matrix matrix;
			switch (quarterIndex) {
				case 1:
					canvas.drawArc(bounds, 180, 90, true, colorPaint);
					// The fitter gets offset 0; the quarter layout ignores the initial flag.
					matrix = new ImageMatrixFitter(bounds, 0, imageItem.getPadding())
						.computeMatrix(scale, imageItem.getBitmap(),
							SectorKind.QUARTER_CIRCLE.withIndex(1),
							true);
					canvas.drawBitmap(imageItem.getBitmap(), matrix, null);
					break;
				case 2:
					canvas.drawArc(bounds, 90, 90, true, colorPaint);
					matrix = new ImageMatrixFitter(bounds, 0, imageItem.getPadding())
						.computeMatrix(scale, imageItem.getBitmap(),
							SectorKind.QUARTER_CIRCLE.withIndex(2),
							true);
					canvas.drawBitmap(imageItem.getBitmap(), matrix, null);
					break;
				case 3:
					canvas.drawArc(bounds, 270, 90, true, colorPaint);
					matrix = new ImageMatrixFitter(bounds, 0, imageItem.getPadding())
						.computeMatrix(scale, imageItem.getBitmap(),
							SectorKind.QUARTER_CIRCLE.withIndex(3),
							true);
					canvas.drawBitmap(imageItem.getBitmap(), matrix, null);
					break;
				case 4:
					canvas.drawArc(bounds, 0, 90, true, colorPaint);
					matrix = new ImageMatrixFitter(bounds, 0, imageItem.getPadding())
						.computeMatrix(scale, imageItem.getBitmap(),
							SectorKind.QUARTER_CIRCLE.withIndex(4),
							true);
					canvas.drawBitmap(imageItem.getBitmap(), matrix, null);
					break;
			}
		}
		
	}

	/**
	 * Example: with three items, index 0 maps to HALF_CIRCLE 1, index 1 to QUARTER_CIRCLE 3 and
	 * index 2 to QUARTER_CIRCLE 4.
	 */
	public SectorKind sectorFor(int itemIndex, int n) {
		SectorKind sectorKind;
		int quarterIndex;
		switch (n) {
			case 2: 
				sectorKind = SectorKind.HALF_CIRCLE;
				quarterIndex = itemIndex + 1;
				break;
			case 3: 
				if (itemIndex == 0) {
					sectorKind = SectorKind.HALF_CIRCLE;
					quarterIndex = itemIndex + 1;
				} else {
					sectorKind = SectorKind.QUARTER_CIRCLE;
					// Shifting by 2 skips the two left quarters that the half already covers.
					quarterIndex = itemIndex + 2;
				}
				break;
			case 4: 
				sectorKind = SectorKind.QUARTER_CIRCLE;
				quarterIndex = itemIndex + 1;
				break;
			default:
				// With more than four items, every item covers the whole circle and is painted
				// over the previous one.
				sectorKind = SectorKind.FULL_CIRCLE;
				quarterIndex = itemIndex + 1;
				break;
		}
		// This writes the shared enum constant, so the result must be used before sectorFor is
		// called again.
		sectorKind.withIndex(quarterIndex);
		return sectorKind;
	}
	
	public void drawItems(Canvas canvas) {
		int n = items.size();
		for (int i = 0; i < n; ++i) {
			Object item = items.get(i);
			// The index is read on the next line, before the following iteration overwrites it.
			SectorKind sectorKind = sectorFor(i, n);
			switch (sectorKind) {
				case FULL_CIRCLE:
					drawFull(canvas, item);
					break;
				case HALF_CIRCLE:
					drawHalf(canvas, sectorKind.getIndex(), item);
					break;
				case QUARTER_CIRCLE:
					drawQuarter(canvas, sectorKind.getIndex(), item);
			}
		}	
	}
	
	public void drawHalf(Canvas canvas, int halfIndex,
		Object item)
	{
		if (item instanceof FillStyle) {
			FillStyle style = (FillStyle)item;
			shaderPaint.setShader(style.shader);
			if (halfIndex == 1) {
				// useCenter is false because the chord of a 180 degree arc already passes through
				// the center.
				canvas.drawArc(bounds, 90, 180, false, shaderPaint);
			} else {
				canvas.drawArc(bounds, 270, 180, false, shaderPaint);
			}
		} else if (item instanceof LabelItem) {
			LabelItem label = (LabelItem)item;
			String text = label.getText();
			colorPaint.setColor(label.getColor());
			textPaint.setColor(label.getTextColor());
			float oldTextSize = textPaint.getTextSize();
			// Half-circle text uses 70 percent of the size, placed halfway between the center and
			// the edge.
			textPaint.setTextSize(oldTextSize * .7f);
			if (halfIndex == 1) {
				canvas.drawArc(bounds, 90, 180, false, colorPaint);
				int n = text.length() > 2 ? 2 : text.length();
				canvas.drawText(text, 0, n,
					bounds.centerX() - (bounds.centerX() - bounds.left) / 2,
					bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2,
					textPaint);
			} else {
				canvas.drawArc(bounds, 270, 180, false, colorPaint);
				int n = text.length() > 2 ? 2 : text.length();
				canvas.drawText(text, 0, n,
					bounds.centerX() + (bounds.centerX() - bounds.left) / 2,
					bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2,
					textPaint);
			}
			textPaint.setTextSize(oldTextSize);
		}else if (item instanceof ImageItem) {
			ImageItem imageItem = (ImageItem)item;
			colorPaint.setColor(imageItem.getColor());
			float oldTextSize = textPaint.getTextSize();
			ImageView.ScaleType scale = ImageView.ScaleType.CENTER_CROP;
			Matrix matrix;
			if (halfIndex == 1) {
				canvas.drawArc(bounds, 90, 180, false, colorPaint);
				matrix = new ImageMatrixFitter(bounds, 0, imageItem.getPadding())
					.computeMatrix(scale, imageItem.getBitmap(),
						SectorKind.HALF_CIRCLE.withIndex(1),
						true);
				canvas.drawBitmap(imageItem.getBitmap(), matrix, null);
			} else {
				canvas.drawArc(bounds, 270, 180, false, colorPaint);
				matrix = new ImageMatrixFitter(bounds, 0, imageItem.getPadding())
					.computeMatrix(scale, imageItem.getBitmap(),
						SectorKind.HALF_CIRCLE.withIndex(0),
						true);
				canvas.drawBitmap(imageItem.getBitmap(), matrix, null);
			}
		}
	}
	
	public void drawFull(Canvas canvas, Object item) {
		if (item instanceof FillStyle) {
			FillStyle style = (FillStyle)item;
			shaderPaint.setShader(style.shader);
			// The radius is half the width, so bounds are expected to be square.
			canvas.drawCircle(
				bounds.centerX(),
				bounds.centerY(),
				bounds.width() / 2,
				shaderPaint);
		} else if (item instanceof LabelItem) {
			LabelItem label = (LabelItem)item;
			String text = label.getText();
			colorPaint.setColor(label.getColor());
			textPaint.setColor(label.getTextColor());
			canvas.drawCircle(
				bounds.centerX(),
				bounds.centerY(),
				bounds.width() / 2,
				colorPaint);
			// Unlike half and quarter labels, the full-circle label keeps the paint's current text
			// size.
			int n = text.length() > 2 ? 2 : text.length();
			canvas.drawText(text, 0, n,
				bounds.centerX(),
				bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2,
				textPaint);
		} else if (item instanceof ImageItem) {
			ImageItem imageItem = (ImageItem)item;
			colorPaint.setColor(imageItem.getColor());
			canvas.drawCircle(
				bounds.centerX(),
				bounds.centerY(),
				bounds.width() / 2,
				colorPaint);
			ImageView.ScaleType scale = ImageView.ScaleType.CENTER_CROP;
			// The initial flag makes the fitter center the image vertically within the bounds.
			Matrix matrix = new ImageMatrixFitter(bounds, 0, imageItem.getPadding())
				.computeMatrix(scale, imageItem.getBitmap(),
					SectorKind.FULL_CIRCLE,
					true);
			canvas.drawBitmap(imageItem.getBitmap(), matrix, null);
		}
	}


}
