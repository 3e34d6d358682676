/*
 * Stand-in for the chart library's pie chart view, written for this app from ShowSummary's calls;
 * not the vendor's library. It keeps the data it is given and draws each entry as a slice whose
 * angle is the entry's share of the total, in the data set's colours (or a fixed palette), with the
 * hole in the middle and a legend row of labels below. A tap on a slice highlights it and tells the
 * listener; a tap elsewhere clears the highlight.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Legend;

import java.util.Arrays;
import java.util.List;

public class PieChart extends View {

	private static final int[] PALETTE = { Color.rgb(52, 152, 219), Color.rgb(230, 126, 34),
			Color.rgb(46, 204, 113), Color.rgb(155, 89, 182), Color.rgb(241, 196, 15) };

	private PieData data;
	private final Legend legend = new Legend();
	private OnChartValueSelectedListener listener;
	private Entry[] highlighted;

	private boolean usePercentValues;
	private String description = "";
	private boolean drawHole = true;
	private float holeRadius = 50f;
	private float transparentCircleRadius = 55f;
	private boolean drawCenterText = true;
	private float rotationAngle = 270f;
	private boolean rotationEnabled = true;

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
		highlighted = null;
	}

	public PieData getData() {
		return data;
	}

	public Legend getLegend() {
		return legend;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
		this.listener = listener;
	}

	/** Marks the given entries as selected; null clears the selection. */
	public void highlightValues(Entry[] entries) {
		highlighted = entries;
		invalidate();
	}

	public void setUsePercentValues(boolean usePercentValues) {
		this.usePercentValues = usePercentValues;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDrawHoleEnabled(boolean drawHole) {
		this.drawHole = drawHole;
	}

	/** Radius of the hole, in percent of the pie's radius. */
	public void setHoleRadius(float holeRadius) {
		this.holeRadius = holeRadius;
	}

	public void setTransparentCircleRadius(float transparentCircleRadius) {
		this.transparentCircleRadius = transparentCircleRadius;
	}

	public void setDrawCenterText(boolean drawCenterText) {
		this.drawCenterText = drawCenterText;
	}

	/** Angle in degrees (clockwise from three o'clock) at which the first slice starts. */
	public void setRotationAngle(float rotationAngle) {
		this.rotationAngle = rotationAngle;
	}

	public void setRotationEnabled(boolean rotationEnabled) {
		this.rotationEnabled = rotationEnabled;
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

	private boolean isHighlighted(Entry e) {
		return highlighted != null && Arrays.asList(highlighted).contains(e);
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
		float shift = dp(dataSet.getSelectionShift());
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom() - legendHeight;
		float radius = Math.max(0f, Math.min(width, height) / 2f - shift);
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;

		float sum = total();
		float angle = rotationAngle;
		List<Entry> entries = dataSet.getEntries();
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < entries.size() && sum > 0f; i++) {
			Entry e = entries.get(i);
			float sweep = e.getValue() / sum * 360f;
			float offset = isHighlighted(e) ? shift : 0f;
			double middle = Math.toRadians(angle + sweep / 2f);
			float dx = (float) Math.cos(middle) * offset;
			float dy = (float) Math.sin(middle) * offset;
			pieBounds.set(cx - radius + dx, cy - radius + dy, cx + radius + dx, cy + radius + dy);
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
				canvas.drawLine(cx, cy, cx + (float) Math.cos(edge) * (radius + shift),
						cy + (float) Math.sin(edge) * (radius + shift), paint);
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

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP || data == null)
			return true;
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom()
				- dp(legend.getTextSize()) - dp(legend.getYEntrySpace()) * 2;
		float dx = event.getX() - (getPaddingLeft() + width / 2f);
		float dy = event.getY() - (getPaddingTop() + height / 2f);
		float radius = Math.min(width, height) / 2f - dp(data.getDataSet().getSelectionShift());
		Entry selected = null;
		float sum = total();
		if (sum > 0f && Math.hypot(dx, dy) <= radius) {
			float touchAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
			float fromStart = ((touchAngle - rotationAngle) % 360f + 360f) % 360f;
			float angle = 0f;
			for (Entry e : data.getDataSet().getEntries()) {
				angle += e.getValue() / sum * 360f;
				if (fromStart < angle) {
					selected = e;
					break;
				}
			}
		}
		if (selected == null) {
			highlightValues(null);
			if (listener != null)
				listener.onNothingSelected();
		} else {
			highlightValues(new Entry[] { selected });
			if (listener != null)
				listener.onValueSelected(selected, 0);
		}
		return true;
	}
}
