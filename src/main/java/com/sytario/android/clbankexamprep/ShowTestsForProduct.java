/*
 * Lists the question sets stored for one module and lets the user open any set not yet attempted
 * in the quiz screen. onCreate sets up a purple custom action bar, reads the module name and
 * difficulty from the launching intent, then calls showTestsForProduct. That method queries the
 * DAO and binds the results to the list through TestTopicsListViewAdapter. Each row's button
 * rechecks the DAO when tapped and, if the set is unattempted, starts TestGymQuiz with the module,
 * difficulty and set id.
 */
package com.sytario.android.clbankexamprep;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvorix.bankguide.dao.DAO;
import com.evvorix.bankguide.utils.Typefaces;
import com.evvorix.bankguide.vo.QSetVO;

import java.util.List;

import org.json.JSONArray;

/**
 * This class shows all the tests that are available for the given product
 * 
 * */
public class ShowTestsForProduct extends ActionBarActivity {

	private ListView testList;
	
	private String difficulty;
	private JSONArray topicArray;
	private TestTopicsListViewAdapter listViewAdapter;

	private String moduleName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; requesting one after content
		// has been added makes the framework throw.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_show_tests_for_product);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		LayoutInflater inflator = LayoutInflater
				.from(ShowTestsForProduct.this);
		View v = inflator.inflate(R.layout.action_bar_layout, null);
		((TextView) v.findViewById(R.id.actionBarTitle)).setText("Test Gym");
		((TextView) v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces
				.get(ShowTestsForProduct.this, "Roboto-Regular"));
		((LinearLayout) v.findViewById(R.id.actionBarBackground))
				.setBackgroundDrawable(new ColorDrawable(Color
						.parseColor("#9C27B0")));
		getSupportActionBar().setCustomView(v);

		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#9C27B0")));
		
		// Both extras come from the intent that launched this screen. moduleName selects which
		// sets are listed, while difficulty is only passed on to the quiz.
		moduleName = getIntent().getExtras().getString("MODULE_NAME");
		difficulty = getIntent().getExtras().getString("DIFFICULTY_LEVEL");
		
		testList = (ListView) findViewById(R.id.testList);
		showTestsForProduct();
	}

	
	/**
	 * Builds a new adapter on every call, so calling it again rebuilds the list from whatever the
	 * DAO currently returns.
	 */
	public void showTestsForProduct(){
		DAO dao = new DAO(ShowTestsForProduct.this);
		// The DAO looks the sets up by module name (qsets.section).
		List<QSetVO> qSet = dao.getQSetsForProduct(moduleName);
		
		TestTopicsListViewAdapter adapter = new TestTopicsListViewAdapter(ShowTestsForProduct.this,qSet);
		testList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(ShowTestsForProduct.this);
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

	/**
	 * Row adapter over the given QSetVO list. getCount follows the list size, while getItem and
	 * getItemId both return the position, so rows are identified only by index.
	 */
	public class TestTopicsListViewAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		public Context context;
		public List<QSetVO> qSetList;
		
		
		public TestTopicsListViewAdapter(Context context,List<QSetVO> qSetList) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
			this.qSetList = qSetList;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// Rows are recycled: a view is inflated only when convertView is null, and its button
			// is cached in a ViewHolder tag so later bindings skip findViewById.
			ViewHolder holder;
			 if (convertView == null) {				 
				 convertView = mInflater.inflate(R.layout.testgymlistitem, null);
				 
				 holder = new ViewHolder();
				 
				 holder.gridItem = (Button) convertView.findViewById(R.id.testTopic);
				 convertView.setTag(holder);
			 }else {
		            holder = (ViewHolder) convertView.getTag();
		     }
			 // Labels use the zero-based position, so the first set shows as Test 0 whatever its
			 // qSetId is.
			 holder.gridItem.setText("Test "+ position);
			 holder.gridItem.setTypeface(Typefaces.get(ShowTestsForProduct.this, "Roboto-Regular"));
			 
			 // The listener is replaced on every bind, so a recycled button captures the position
			 // of the row it now shows, not the row it was first built for.
			 holder.gridItem.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						DAO dao = new DAO(ShowTestsForProduct.this);
						
						// Only question sets not yet attempted can be opened
						boolean attempted= dao.checkIfQsetAttempted(qSetList.get(position).getqSetId());
						if(!attempted){
							Intent mIntent = new Intent(ShowTestsForProduct.this, TestGymQuiz.class);
							mIntent.putExtra("MODULE_NAME", moduleName);
							mIntent.putExtra("DIFFICULTY_LEVEL",difficulty);
							// The quiz receives the set's qSetId, not the row position.
							mIntent.putExtra("QSET_ID",qSetList.get(position).getqSetId());
							startActivity(mIntent);
						}
					}
				});
			return convertView;
		}

		@Override
		public int getCount() {
			return qSetList.size();
		}

	}

	/**
	 * Stored as each row view's tag to keep a reference to that row's button.
	 */
	static class ViewHolder {
		Button gridItem;
	}
	
}
