/*
 * Stand-in for the chart library's legend settings, written for this app from ShowSummary's calls;
 * not the vendor's library. The setters store values that PieChart reads when it draws the legend.
 */
package com.github.mikephil.charting.utils;

public class Legend {

	public enum LegendPosition {
		BELOW_CHART_CENTER
	}

	private float xEntrySpace = 6f;
	private float yEntrySpace = 0f;
	private float textSize = 10f;

	/** PieChart always draws the legend below the chart. */
	public void setPosition(LegendPosition position) {
	}

	public void setXEntrySpace(float xEntrySpace) {
		this.xEntrySpace = xEntrySpace;
	}

	public float getXEntrySpace() {
		return xEntrySpace;
	}

	public void setYEntrySpace(float yEntrySpace) {
		this.yEntrySpace = yEntrySpace;
	}

	public float getYEntrySpace() {
		return yEntrySpace;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public float getTextSize() {
		return textSize;
	}
}
