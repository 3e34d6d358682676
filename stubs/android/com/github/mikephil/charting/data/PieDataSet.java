/*
 * Stand-in for the chart library's pie data set, written for this app from ShowSummary's calls;
 * not the vendor's library. It holds the slice values, their colours and the gap between slices.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

	private final List<Entry> entries;
	private List<Integer> colors = new ArrayList<Integer>();
	private float sliceSpace;

	public PieDataSet(List<Entry> entries, String label) {
		this.entries = entries;
	}

	public List<Entry> getEntries() {
		return entries;
	}

	public void setColors(List<Integer> colors) {
		this.colors = colors;
	}

	public List<Integer> getColors() {
		return colors;
	}

	public void setSliceSpace(float sliceSpace) {
		this.sliceSpace = sliceSpace;
	}

	public float getSliceSpace() {
		return sliceSpace;
	}

	public void setSelectionShift(float selectionShift) {
	}
}
