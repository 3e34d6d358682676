/*
 * Stand-in for the chart library's pie chart view, written for this app from ShowSummary's calls;
 * not the vendor's library. It keeps the data it is given and draws each entry as a slice whose
 * angle is the entry's share of the total, in the data set's colours (or a fixed palette), with the
 * hole in the middle and a legend row of labels below. Taps and highlights are not handled, and the
 * settings that only the vendor's chart uses are accepted and not kept.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Legend;

import java.util.List;

public class PieChart extends View {

	private static final int[] PALETTE = { Color.rgb(52, 152, 219), Color.rgb(230, 126, 34),
			Color.rgb(46, 204, 113), Color.rgb(155, 89, 182), Color.rgb(241, 196, 15) };

	private PieData data;
	private final Legend legend = new Legend();
	private boolean drawHole = true;
	private float holeRadius = 50f;
	private float rotationAngle = 270f;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF pieBounds = new RectF();

	public PieChart(Context context) {
		super(context);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(PieData data) {
		this.data = data;
	}

	public PieData getData() {
		return data;
	}

	public Legend getLegend() {
		return legend;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
	}

	public void highlightValues(Entry[] entries) {
	}

	public void setUsePercentValues(boolean usePercentValues) {
	}

	public void setDescription(String description) {
	}

	public void setDrawHoleEnabled(boolean drawHole) {
		this.drawHole = drawHole;
	}

	/** Radius of the hole, in percent of the pie's radius. */
	public void setHoleRadius(float holeRadius) {
		this.holeRadius = holeRadius;
	}

	public void setTransparentCircleRadius(float transparentCircleRadius) {
	}

	public void setDrawCenterText(boolean drawCenterText) {
	}

	/** Angle in degrees (clockwise from three o'clock) at which the first slice starts. */
	public void setRotationAngle(float rotationAngle) {
		this.rotationAngle = rotationAngle;
	}

	public void setRotationEnabled(boolean rotationEnabled) {
	}

	private float total() {
		float sum = 0f;
		for (Entry e : data.getDataSet().getEntries())
			sum += e.getValue();
		return sum;
	}

	private int colorOf(int index) {
		List<Integer> colors = data.getDataSet().getColors();
		if (colors != null && !colors.isEmpty())
			return colors.get(index % colors.size());
		return PALETTE[index % PALETTE.length];
	}

	private float dp(float value) {
		return value * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data == null)
			return;
		PieDataSet dataSet = data.getDataSet();
		float textSize = dp(legend.getTextSize());
		float legendHeight = textSize + dp(legend.getYEntrySpace()) * 2;
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom() - legendHeight;
		float radius = Math.max(0f, Math.min(width, height) / 2f);
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;

		float sum = total();
		float angle = rotationAngle;
		List<Entry> entries = dataSet.getEntries();
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < entries.size() && sum > 0f; i++) {
			Entry e = entries.get(i);
			float sweep = e.getValue() / sum * 360f;
			pieBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
			paint.setColor(colorOf(i));
			canvas.drawArc(pieBounds, angle, sweep, true, paint);
			angle += sweep;
		}
		if (entries.size() > 1 && dataSet.getSliceSpace() > 0f) {
			// Gaps between the slices, drawn as lines in the background colour.
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(dp(dataSet.getSliceSpace()));
			for (int i = 0; i < entries.size() && sum > 0f; i++) {
				double edge = Math.toRadians(angle);
				canvas.drawLine(cx, cy, cx + (float) Math.cos(edge) * radius,
						cy + (float) Math.sin(edge) * radius, paint);
				angle += entries.get(i).getValue() / sum * 360f;
			}
		}
		if (drawHole) {
			paint.setColor(Color.WHITE);
			canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
		}

		// Legend row below the pie: a colour box and the label of each entry.
		paint.setTextSize(textSize);
		float x = getPaddingLeft();
		float rowWidth = 0f;
		for (int i = 0; i < entries.size(); i++)
			rowWidth += textSize * 1.5f + paint.measureText(labelOf(entries.get(i))) + dp(legend.getXEntrySpace());
		x += Math.max(0f, (width - rowWidth) / 2f);
		float top = getPaddingTop() + height + dp(legend.getYEntrySpace());
		for (int i = 0; i < entries.size(); i++) {
			String label = labelOf(entries.get(i));
			paint.setColor(colorOf(i));
			canvas.drawRect(x, top, x + textSize, top + textSize, paint);
			x += textSize * 1.5f;
			paint.setColor(Color.DKGRAY);
			canvas.drawText(label, x, top + textSize * 0.85f, paint);
			x += paint.measureText(label) + dp(legend.getXEntrySpace());
		}
	}

	private String labelOf(Entry e) {
		List<String> labels = data.getXVals();
		int index = e.getXIndex();
		return labels != null && index >= 0 && index < labels.size() ? labels.get(index) : "";
	}
}
