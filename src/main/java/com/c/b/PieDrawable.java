/*
 * Draws a round avatar from a list of items, each a FillStyle bitmap or a LabelItem, with an
 * optional border ring and a badge. add collects the items and the badge, turning each FillStyle's
 * bitmap into a clamped BitmapShader once. draw sizes a circle inside the bounds and asks
 * PieDrawer for each item's sector by its index and the item count. It fits each shader's matrix
 * to that sector with ImageMatrixFitter and lets PieDrawer paint the sectors; the ring and the
 * badge then go on top. The four Paints are shared with PieDrawer and reused on every draw, so the
 * alpha and colour filter set here reach every part.
 */
package com.c.b;

import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.c.b.a.Badge;

import java.util.ArrayList;
import java.util.List;

/**
 * A round icon: its items (FillStyle images and LabelItems) drawn by PieDrawer as sectors of the
 * circle inside the border, then the border ring, then the badge on the ring.
 */
public class PieDrawable extends Drawable {

	/**
	 * Holds FillStyle and LabelItem objects in the order added; an item's index decides its
	 * sector.
	 */
	private final List<Object> items = new ArrayList<>();
	private Badge badge;
	private int borderColor;
	private int borderWidth;
	private final Paint shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PieDrawable() {
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setFakeBoldText(true);
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Adds a sector item (FillStyle or LabelItem), or sets the badge.
	 */
	public void add(Object item) {
		if (item instanceof Badge) {
			badge = (Badge) item;
		} else {
			if (item instanceof FillStyle) {
				FillStyle style = (FillStyle) item;
				// The shader is built here once per item; draw only updates its local matrix.
				style.shader = new BitmapShader(style.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			}
			items.add(item);
		}
		invalidateSelf();
	}

	/**
	 * Sets the border ring's colour and width in pixels.
	 */
	public void setBorder(int color, int width) {
		borderColor = color;
		borderWidth = width;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		// Using the shorter side keeps the icon round in bounds that are not square; in 100x100
		// bounds the radius is 50.
		float size = Math.min(bounds.width(), bounds.height());
		float radius = size / 2;
		RectF outer = new RectF(bounds.centerX() - radius, bounds.centerY() - radius,
			bounds.centerX() + radius, bounds.centerY() + radius);
		RectF circle = new RectF(outer);
		// Items are drawn inside the ring: with a border of 2, the circle spans 2 to 98 of a 100
		// px icon.
		circle.inset(borderWidth, borderWidth);

		PieDrawer drawer = new PieDrawer(circle, shaderPaint, textPaint, colorPaint, items);
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i) instanceof FillStyle) {
				FillStyle style = (FillStyle) items.get(i);
				// The matrix is recomputed on every draw because the circle depends on the current
				// bounds.
				style.shader.setLocalMatrix(new ImageMatrixFitter(circle, 0, 0)
					.computeMatrix(style.scaleType, style.bitmap, drawer.sectorFor(i, items.size()), true));
			}
		}
		// The badge later changes this Paint's size and colour, so the label size, half the inner
		// circle's height, is set again on each draw.
		textPaint.setTextSize(circle.height() / 2);
		drawer.drawItems(canvas);

		if (borderWidth > 0) {
			borderPaint.setColor(borderColor);
			borderPaint.setStrokeWidth(borderWidth);
			// A stroke is centred on its path, so radius - width/2 keeps the whole ring inside the
			// bounds. With radius 50 and width 4, it is drawn at 48 and covers 46 to 50.
			canvas.drawCircle(outer.centerX(), outer.centerY(), radius - borderWidth / 2f, borderPaint);
		}

		if (badge != null) {
			double angle = Math.toRadians(badge.getAngle());
			// The badge centre sits on the ring's middle line at the badge's angle. Angle 0 gives
			// three o'clock and 90 gives six o'clock, because the y axis points down.
			float x = (float) (outer.centerX() + (radius - borderWidth / 2f) * Math.cos(angle));
			float y = (float) (outer.centerY() + (radius - borderWidth / 2f) * Math.sin(angle));
			// 0.18 of the icon size, which is 18 px on a 100 px icon.
			float badgeRadius = size * .18f;
			colorPaint.setColor(badge.getBackgroundColor());
			canvas.drawCircle(x, y, badgeRadius, colorPaint);
			textPaint.setColor(badge.getTextColor());
			textPaint.setTextSize(badgeRadius * 1.2f);
			// ascent is negative, so subtracting half of descent + ascent centres the text
			// vertically on y.
			canvas.drawText(badge.getText(), x, y - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		for (Paint paint : new Paint[]{shaderPaint, textPaint, colorPaint, borderPaint}) {
			paint.setAlpha(alpha);
		}
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		for (Paint paint : new Paint[]{shaderPaint, textPaint, colorPaint, borderPaint}) {
			paint.setColorFilter(colorFilter);
		}
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
