package com.c.b;

import android.graphics.Color;

/**
 * A sector filled with a colour and labelled with a short text, such as a name's first letter.
 */
public class LabelItem {

	private String text = "";
	private int color;

	public LabelItem setText(String text) {
		this.text = text;
		return this;
	}

	public LabelItem setColor(int color) {
		this.color = color;
		return this;
	}

	public String getText() {
		return text;
	}

	public int getColor() {
		return color;
	}

	/**
	 * Black on a light colour, white on a dark one.
	 */
	public int getTextColor() {
		float luminance = (0.299f * Color.red(color) + 0.587f * Color.green(color) + 0.114f * Color.blue(color)) / 255;
		return luminance > 0.6f ? Color.BLACK : Color.WHITE;
	}
}
