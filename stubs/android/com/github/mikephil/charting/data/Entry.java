/*
 * Stand-in for the chart library's data point, written for this app from ShowSummary's calls; not
 * the vendor's library. One value and the index of its label in the chart data's label list.
 */
package com.github.mikephil.charting.data;

public class Entry {

	private final float value;
	private final int xIndex;

	public Entry(float value, int xIndex) {
		this.value = value;
		this.xIndex = xIndex;
	}

	public float getValue() {
		return value;
	}

	public int getXIndex() {
		return xIndex;
	}
}
