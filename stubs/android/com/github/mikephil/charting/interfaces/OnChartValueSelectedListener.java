/*
 * Stand-in for the chart library's selection listener, written for this app from the methods
 * ShowSummary implements; not the vendor's library.
 */
package com.github.mikephil.charting.interfaces;

import com.github.mikephil.charting.data.Entry;

public interface OnChartValueSelectedListener {

	void onValueSelected(Entry e, int dataSetIndex);

	void onNothingSelected();
}
