/*
 * Presents vocabulary-builder usage as a line of elapsed time plus a two-slice pie chart of
 * mastered versus unmastered word counts. onCreate switches the window to fullscreen, inflates the
 * layout and a custom black action bar, wires the home button to close the screen and configures
 * the chart. It then calls setData, which pulls both the time total and the counts from a fresh
 * DAO. The seek-bar and chart-selection callbacks exist to satisfy the implemented interfaces, and
 * of these only onNothingSelected does anything, which is to log.
 */
package com.sytario.android.clbankexamprep;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Legend;
import com.evvorix.bankguide.dao.DAO;
import com.evvorix.bankguide.utils.Typefaces;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
* Shows a summary of vocabulary builder usage: the total time spent
* and a pie chart of mastered versus unmastered words.
* */
public class ShowSummary extends ActionBarActivity implements
	SeekBar.OnSeekBarChangeListener,
	OnChartValueSelectedListener {

	/* Chart view variables */
	private PieChart mChart;
	/**
	 * Slice labels. Index 0 pairs with the mastered count and index 1 with the unmastered count,
	 * matching the x-indices given to the entries in setData.
	 */
	private String[] types = {"Mastered","Unmastered"};
	
	/**
	 * Filled once in setData with the elapsed total, formatted as whole minutes and leftover
	 * seconds.
	 */
	private TextView timeSpent;
	
	private Button home;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_show_summary);
		
		timeSpent = (TextView) findViewById(R.id.timeSpent);
		
		// The home icon acts as an up button, handled in onOptionsItemSelected. The default title
		// is hidden because the inflated custom view below supplies its own title text.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		
		LayoutInflater inflator = LayoutInflater.from(ShowSummary.this);	        
	    View v = inflator.inflate(R.layout.action_bar_layout, null);
	    ((TextView) v.findViewById(R.id.actionBarTitle)).setText("Usage Summary");
	    ((TextView) v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(ShowSummary.this,"Roboto-Regular"));
	    ((LinearLayout) v.findViewById(R.id.actionBarBackground)).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
	    getSupportActionBar().setCustomView(v);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
		
		mChart = (PieChart) findViewById(R.id.wordPie);
		
		home = (Button) findViewById(R.id.goHome);
		
		home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               // Ends this activity, so whatever activity is below it on the back stack is shown
               // again.
               finish();
            }
        });
		
		/*  Set up pie chart */
		mChart.setUsePercentValues(false);
        mChart.setDescription("");

        // The translucent ring around the hole has the same radius (15) as the hole itself, so it
        // adds no visible band.
        mChart.setDrawHoleEnabled(true);
        mChart.setHoleRadius(15);
        mChart.setTransparentCircleRadius(15);

        mChart.setDrawCenterText(true);

        mChart.setRotationAngle(0);

        mChart.setRotationEnabled(true);
        
        // Registers this activity for selection events, but only deselection is acted on, and only
        // by logging.
        mChart.setOnChartValueSelectedListener(this);
		
        setData();

        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(5f);
        l.setTextSize(12f);
		
	}
	
	/**
	 * Reads the stored total time (a numeric string of milliseconds) and the two word counts from
	 * the DAO, shows the time as text, and builds a pie data set with one entry per category.
	 */
	private void setData() {
		
		ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		
		DAO dao = new DAO(ShowSummary.this);
		
		String time = dao.getTotalTimerVocabBuilder();
		// Whole minutes are taken first, and the seconds come from the remainder. For example,
		// "125000" ms gives 2 mins, and 125000 - 120000 = 5000 ms gives 5 secs. A null or
		// non-numeric string makes Long.parseLong throw NumberFormatException.
		long mins = TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(time));
		long secs = TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(time) -
				TimeUnit.MINUTES.toMillis(mins)) ;
		timeSpent.setText(mins+" mins "+ secs+" secs");
		
		// The second Entry argument is the x-index, which ties each count to the label at the same
		// position in xVals.
		yVals1.add(new Entry(dao.getMasteredWordCount(), 0));
        yVals1.add(new Entry(dao.getUnMasteredWordCount(), 1));
        
        ArrayList<String> xVals = new ArrayList<String>();
        // Because types holds exactly two labels, i % types.length equals i here, so xVals becomes
        // Mastered, Unmastered.
        for (int i = 0; i < 2; i++)
            xVals.add(types[i % types.length]);
        
        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        
        ArrayList<Integer> colors = new ArrayList<Integer>();
        
        Integer BLACK_BG = Color.rgb(44, 62, 80);
        Integer PIE_RED = Color.rgb(231,76,60);

        // Colors are applied to slices in list order: the dark blue-grey goes to mastered, the red
        // to unmastered.
        colors.add(BLACK_BG);
        colors.add(PIE_RED);
        dataSet.setColors(colors);
        
        PieData data = new PieData(xVals, dataSet);
        
        mChart.setData(data);
        // Passing null clears any earlier highlight before invalidate redraws the chart with the
        // new data.
        mChart.highlightValues(null);
        mChart.invalidate();
        
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;
		switch (item.getItemId()) {
		// The action-bar home icon navigates up to the parent activity, and returning true marks
		// the event consumed. Other items fall through to the superclass.
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(ShowSummary.this);
			break;
		default:
			retval = super.onOptionsItemSelected(item);
			break;
		}
		return retval;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}
	
	@Override
	public void onValueSelected(Entry e, int dataSetIndex) {
	}

	@Override
	public void onNothingSelected() {
		Log.i("PieChart", "nothing selected");
	}
}
