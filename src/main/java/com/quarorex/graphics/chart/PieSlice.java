package com.quarorex.graphics.chart;

/**
 * One part of a PieGraph: its share of the ring is its value over the sum of all slice values.
 */
public class PieSlice {

	private int color;
	private float value;
	private String title;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
