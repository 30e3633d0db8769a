package com.c.b.a;

/**
 * The badge of a pie icon: a small filled circle on the icon's ring, at an angle in the degrees
 * of Canvas.drawArc (0 is three o'clock, clockwise), with a short text such as a count.
 */
public class Badge {

	private String text = "";
	private int angle;
	private int textColor;
	private int backgroundColor;

	public Badge setText(String text) {
		this.text = text;
		return this;
	}

	public Badge setAngle(int angle) {
		this.angle = angle;
		return this;
	}

	public Badge setColors(int textColor, int backgroundColor) {
		this.textColor = textColor;
		this.backgroundColor = backgroundColor;
		return this;
	}

	public String getText() {
		return text;
	}

	public int getAngle() {
		return angle;
	}

	public int getTextColor() {
		return textColor;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}
}
