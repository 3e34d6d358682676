/*
 * Stand-in for the chart library's pie data, written for this app from ShowSummary's calls; not the
 * vendor's library. The slice labels (indexed by each entry's x-index) and the one data set.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieData {

	private final List<String> xVals;
	private final PieDataSet dataSet;

	public PieData(List<String> xVals, PieDataSet dataSet) {
		this.xVals = xVals;
		this.dataSet = dataSet;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public PieDataSet getDataSet() {
		return dataSet;
	}
}
