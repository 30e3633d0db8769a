/*
 * Carries the shader that PieDrawer sets on its paint to fill a sector.
 */
package com.c.b;

import android.graphics.Bitmap;
import android.graphics.Shader;
import android.widget.ImageView;

public class FillStyle {

	public Bitmap bitmap;
	public Shader shader;
	public ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

}
