/*
 * Shows a saved question set as a review, one question at a time, with the option the user picked
 * shaded red and the correct option shaded green. onCreate reads the set id, module and test name
 * from the launching intent and sets up the fixed views. The question list is loaded only after
 * the options menu exists: onCreateOptionsMenu stores the menu and calls getQuestionSetDetails,
 * which fetches the questions through DAO and hands them to showTest. showTest draws question 0
 * and installs the previous, next and solution listeners, which share the counter field with the
 * bookmark handler in onOptionsItemSelected. Instruction, question and option HTML are each
 * rendered in freshly built WebViews that navigation swaps in and out.
 */
package com.sytario.android.clbankexamprep;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evvorix.bankguide.dao.DAO;
import com.evvorix.bankguide.utils.Typefaces;
import com.evvorix.bankguide.vo.QuestionVO;

import java.util.List;

public class ViewQuestionSet extends ActionBarActivity {

	/**
	 * WebView for the current question's instruction; showTest and the navigation listeners keep
	 * it at index 0 of the question container and replace it on every move.
	 */
	private WebView iWebView;
	/**
	 * WebView for the current question's description, kept at index 1 of the question container,
	 * just after the instruction view.
	 */
	private WebView qWebView;
	/**
	 * Holds only the most recently built option WebView, because it is reassigned for each of the
	 * five options in turn.
	 */
	private WebView oWebView;
	private String moduleName;
	/**
	 * Null until getQuestionSetDetails runs from onCreateOptionsMenu; everything that reads it
	 * must run after that point.
	 */
	private List<QuestionVO> questionList;
	/**
	 * Cached size of questionList, set in showTest and used by both navigation listeners for their
	 * bounds and for the "n/len" title.
	 */
	private int len;
	/**
	 * Zero-based index of the question on screen; the navigation listeners move it, and the
	 * solution button and bookmark menu item read it at click time.
	 */
	private int counter;
	private RadioButton opt1;
	private RadioButton opt2;
	private RadioButton opt3;
	private RadioButton opt4;
	private RadioButton opt5;
	private Button viewSolution;
	/**
	 * Assigned in onCreateOptionsMenu before showTest is called, because showTest and the
	 * navigation listeners change the bookmark item through it.
	 */
	private Menu optionsMenu;
	private Button prevNavigation;
	private Button nextNavigation;
	private TextView testTitle;
	/**
	 * Value of the QSET_ID extra, passed to DAO to pick which questions to load.
	 */
	private String questionSetId;
	private String testName;

	/**
	 * Reads the three string extras from the intent and builds the action bar and fixed controls;
	 * the intent must carry extras, and MODULE_NAME must be non-null because equals is called on
	 * it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android needs window features to be requested before setContentView, so this call must
		// stay ahead of the layout being set.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.testgymscores);		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		questionSetId = getIntent().getExtras().getString("QSET_ID");
		moduleName = getIntent().getExtras().getString("MODULE_NAME");
		testName = getIntent().getExtras().getString("TEST_NAME");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = LayoutInflater.from(this);
		// Custom action bar view whose title reads "My Scores > " plus the module name, e.g. "My
		// Scores > VOCAB", with the same purple fill as the bar.
		View v = inflator.inflate(R.layout.action_bar_layout, null);
		((TextView) v.findViewById(R.id.actionBarTitle)).setText("My Scores > " + moduleName);
		((TextView) v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
		((LinearLayout) v.findViewById(R.id.actionBarBackground)).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9C27B0")));
		getSupportActionBar().setCustomView(v);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9C27B0")));
		// The five radio buttons are looked up once and reused for every question; only their
		// checked state changes during navigation.
		opt1 = (RadioButton) ViewQuestionSet.this.findViewById(R.id.resultopt1);
		opt2 = (RadioButton) ViewQuestionSet.this.findViewById(R.id.resultopt2);
		opt3 = (RadioButton) ViewQuestionSet.this.findViewById(R.id.resultopt3);
		opt4 = (RadioButton) ViewQuestionSet.this.findViewById(R.id.resultopt4);
		opt5 = (RadioButton) ViewQuestionSet.this.findViewById(R.id.resultopt5);
		prevNavigation = (Button) findViewById(R.id.resultPrevious);
		nextNavigation = (Button) findViewById(R.id.resultNext);
		testTitle = (TextView)findViewById(R.id.scoreTestName);
		testTitle.setText(testName);
		viewSolution = (Button) findViewById(R.id.viewSolution);
		testTitle.setTypeface(Typefaces.get(this, "Roboto-Regular"));
		prevNavigation.setTypeface(Typefaces.get(this, "Roboto-Light"));
		nextNavigation.setTypeface(Typefaces.get(this, "Roboto-Light"));
		viewSolution.setTypeface(Typefaces.get(this, "Roboto-Light"));
		// The VOCAB module hides the solution button here, but showTest runs later and sets that
		// button's visibility again from each question's solution text.
		if(moduleName.equals("VOCAB")){
			viewSolution.setVisibility(Button.INVISIBLE);
		}
	}
	
	

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}



	/**
	 * Creates a DAO on this activity, loads every question of the set, then renders the first one;
	 * it runs from onCreateOptionsMenu, so optionsMenu is already set when showTest uses it.
	 */
	protected void getQuestionSetDetails() {
		// get All Question Details
		DAO dao = new DAO(ViewQuestionSet.this);
		questionList = dao.getQuestionsForQSet(questionSetId);
		showTest();
	}

	/**
	 * Renders the question at index 0 and wires the navigation and solution buttons; the
	 * navigation listeners then redraw the same views in place for whatever index counter reaches.
	 */
	public void showTest() 
	{
		// Declared final so the anonymous listeners below can capture it; its child 0 is the
		// instruction WebView and child 1 the question WebView.
		final LinearLayout questionContainer = (LinearLayout)ViewQuestionSet.this.findViewById(R.id.questionResultContainer);
		// Starts at the first question; questionList must hold at least one entry, since get(0) is
		// read right after.
		counter = 0;
		len = questionList.size();
		// The title shows a one-based position, e.g. for a set of 10 questions at counter 0 the
		// text is the test name followed by "  Ques. 1/10".
		testTitle.setText(testName + "  Ques. " +(counter+1)+ "/" + len);
		iWebView = getInstructionWebView();
		qWebView = getQuestionWebView();
		// A null, "F" or empty bookmark flag counts as not bookmarked and shows the plain icon
		// with the item enabled; any other value shows the "on" icon and disables the item.
		if(questionList.get(counter).getIsBookmarked() == null || questionList.get(counter).getIsBookmarked().equals("F") || questionList.get(counter).getIsBookmarked().equals("")){
			optionsMenu.findItem(R.id.action_menu_bookmark).setIcon(getResources().getDrawable(R.drawable.bookmark));
			optionsMenu.findItem(R.id.action_menu_bookmark).setEnabled(true);
		}else{
			optionsMenu.findItem(R.id.action_menu_bookmark).setIcon(getResources().getDrawable(R.drawable.bookmark_on));
			optionsMenu.findItem(R.id.action_menu_bookmark).setEnabled(false);
		}
		// Empty text or the literal string "null" counts as no instruction; either way a WebView
		// is put at index 0, hidden when empty, so the description always lands at index 1.
		if(!questionList.get(counter).getInstruction().equals("") && !questionList.get(counter).getInstruction().equals("null")){
			iWebView.loadDataWithBaseURL("file:///android_asset/", questionList.get(counter).getInstruction(), "text/html", "US-ASCII", null);
			questionContainer.addView(iWebView,0);
		}else{
			iWebView.loadDataWithBaseURL("file:///android_asset/", questionList.get(counter).getInstruction(), "text/html", "US-ASCII", null);
			iWebView.setVisibility(ImageView.GONE);
			questionContainer.addView(iWebView,0);			
		}
		// The description view is inserted at index 1 right after the instruction at index 0,
		// keeping the order the navigation listeners rely on when they remove by index.
		qWebView.loadDataWithBaseURL("file:///android_asset/", questionList.get(counter).getDescription(), "text/html", "US-ASCII", null);
		questionContainer.addView(qWebView,1);
		// Each option follows the same pattern: clear the row's background, shade it red if the
		// user chose it, then green if it is correct, so a correct choice ends up green because
		// the green line runs last.
		if(!questionList.get(counter).getOption1().equals("") && !questionList.get(counter).getOption1().equals("null")){
			findViewById(R.id.result1Layout).setBackgroundColor(Color.TRANSPARENT);
			if(questionList.get(counter).getOptionMarked().equals("1")){
				findViewById(R.id.result1Layout).setBackgroundResource(R.drawable.red);				
				opt1.setChecked(true);
			}
			if(questionList.get(counter).getCorrectOption().equals("1")){
				findViewById(R.id.result1Layout).setBackgroundResource(R.drawable.green);				
			}
			// The option WebView goes in at index 2 of the row, so the row must already have at
			// least two children or addView throws.
			oWebView = getOptionWebView();
			oWebView.loadDataWithBaseURL("file:///android_asset/", questionList.get(counter).getOption1(), "text/html", "US-ASCII", null);
			((LinearLayout)findViewById(R.id.result1Layout)).addView(oWebView,2);
		}else{
			// Rows for options that are empty or "null" are hidden entirely; the navigation
			// listeners make them visible again when a later question fills them.
			findViewById(R.id.result1Layout).setVisibility(LinearLayout.GONE);
		}
		if(!questionList.get(counter).getOption2().equals("") && !questionList.get(counter).getOption2().equals("null")){
			findViewById(R.id.result2Layout).setBackgroundColor(Color.TRANSPARENT);			
			if(questionList.get(counter).getOptionMarked().equals("2")){
				findViewById(R.id.result2Layout).setBackgroundResource(R.drawable.red);				
				opt2.setChecked(true);
			}
			if(questionList.get(counter).getCorrectOption().equals("2")){
				findViewById(R.id.result2Layout).setBackgroundResource(R.drawable.green);				
			}
			oWebView = getOptionWebView();
			oWebView.loadDataWithBaseURL("file:///android_asset/", questionList.get(counter).getOption2(), "text/html", "US-ASCII", null);
			((LinearLayout)findViewById(R.id.result2Layout)).addView(oWebView,2);			
		}else{
			findViewById(R.id.result2Layout).setVisibility(LinearLayout.GONE);
		}
		if(!questionList.get(counter).getOption3().equals("") && !questionList.get(counter).getOption3().equals("null")){
			findViewById(R.id.result3Layout).setBackgroundColor(Color.TRANSPARENT);			
			if(questionList.get(counter).getOptionMarked().equals("3")){
				findViewById(R.id.result3Layout).setBackgroundResource(R.drawable.red);				
				opt3.setChecked(true);
			}
			if(questionList.get(counter).getCorrectOption().equals("3")){
				findViewById(R.id.result3Layout).setBackgroundResource(R.drawable.green);				
			}
			oWebView = getOptionWebView();
			oWebView.loadDataWithBaseURL("file:///android_asset/", questionList.get(counter).getOption3(), "text/html", "US-ASCII", null);
			((LinearLayout)findViewById(R.id.result3Layout)).addView(oWebView,2);			
		}else{
			findViewById(R.id.result3Layout).setVisibility(LinearLayout.GONE);
		}
		if(!questionList.get(counter).getOption4().equals("") && !questionList.get(counter).getOption4().equals("null")){
			findViewById(R.id.result4Layout).setBackgroundColor(Color.TRANSPARENT);
			if(questionList.get(counter).getOptionMarked().equals("4")){
				findViewById(R.id.result4Layout).setBackgroundResource(R.drawable.red);				
				opt4.setChecked(true);
			}
			if(questionList.get(counter).getCorrectOption().equals("4")){
				findViewById(R.id.result4Layout).setBackgroundResource(R.drawable.green);				
			}
			oWebView = getOptionWebView();
			oWebView.loadDataWithBaseURL("file:///android_asset/", questionList.get(counter).getOption4(), "text/html", "US-ASCII", null);
			((LinearLayout)findViewById(R.id.result4Layout)).addView(oWebView,2);			
		}else{
			findViewById(R.id.result4Layout).setVisibility(LinearLayout.GONE);
		}
		if(!questionList.get(counter).getOption5().equals("") && !questionList.get(counter).getOption5().equals("null")){
			findViewById(R.id.result5Layout).setBackgroundColor(Color.TRANSPARENT);			
			// For the fifth option a marked value of either "5" or "e" counts as chosen.
			if(questionList.get(counter).getOptionMarked().equals("5") || questionList.get(counter).getOptionMarked().equals("e")){
				findViewById(R.id.result5Layout).setBackgroundResource(R.drawable.red);				
				opt5.setChecked(true);
			}
			if(questionList.get(counter).getCorrectOption().equals("5")){
				findViewById(R.id.result5Layout).setBackgroundResource(R.drawable.green);				
			}
			oWebView = getOptionWebView();
			oWebView.loadDataWithBaseURL("file:///android_asset/", questionList.get(counter).getOption5(), "text/html", "US-ASCII", null);
			((LinearLayout)findViewById(R.id.result5Layout)).addView(oWebView,2);			
		}else{
			findViewById(R.id.result5Layout).setVisibility(LinearLayout.GONE);
		}

		// Hides the solution button when the solution is null, the string "null" or empty, and
		// shows it otherwise.
		if(questionList.get(counter).getSolution() == null || questionList.get(counter).getSolution().equals("null") || questionList.get(counter).getSolution().equals("")){
			viewSolution.setVisibility(Button.INVISIBLE);
		}else{
			viewSolution.setVisibility(Button.VISIBLE);
		}
		
		// Moves one question forward and rebuilds every per-question view for the new index.
		nextNavigation.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Does nothing on the last question, so counter never goes past len - 1.
				if (counter < (len - 1)) {
					// Leaving question 0 makes the previous button visible, because there is now
					// an earlier question to return to.
					if(counter == 0){
						prevNavigation.setVisibility(Button.VISIBLE);
					}
					counter++;
					// Same one-based title as in showTest, e.g. moving from counter 0 to 1 in a
					// 10-question set gives "Ques. 2/10".
					testTitle.setText(testName + "  Ques. " +(counter+1)+ "/" + len);
					if(questionList.get(counter).getIsBookmarked() == null || questionList.get(counter).getIsBookmarked().equals("F") || questionList.get(counter).getIsBookmarked().equals("")){
						optionsMenu.findItem(R.id.action_menu_bookmark).setIcon(getResources().getDrawable(R.drawable.bookmark));
						optionsMenu.findItem(R.id.action_menu_bookmark).setEnabled(true);
					}else{
						optionsMenu.findItem(R.id.action_menu_bookmark).setIcon(getResources().getDrawable(R.drawable.bookmark_on));
						optionsMenu.findItem(R.id.action_menu_bookmark).setEnabled(false);
					}
					// The old instruction view is removed from index 0 before the new one is added
					// there, so the question view at index 1 stays in place between these two
					// steps.
					if(!questionList.get(counter).getInstruction().equals("") && !questionList.get(counter).getInstruction().equals("null")){
						questionContainer.removeViewAt(0);
						iWebView = null;
						iWebView = getInstructionWebView();
						questionContainer.addView(iWebView,0);
						iWebView.loadDataWithBaseURL("file:///android_asset/", questionList.get(counter).getInstruction(), "text/html; charset=utf-8", "utf-8", null);
					}else{
						questionContainer.removeViewAt(0);
						iWebView = null;
						iWebView = getInstructionWebView();
						questionContainer.addView(iWebView,0);
						iWebView.loadDataWithBaseURL("file:///android_asset/", questionList.get(counter).getInstruction(), "text/html", "utf-8", null);
						iWebView.setVisibility(ImageView.GONE);
					}
					// Unlike showTest, this hides the question view when the description is empty
					// or "null", while still keeping a view at index 1 for the next removal.
					if(!questionList.get(counter).getDescription().equals("") && !questionList.get(counter).getDescription().equals("null")){
						questionContainer.removeViewAt(1);
						qWebView = null;
						qWebView = getQuestionWebView();
						questionContainer.addView(qWebView,1);
						qWebView.loadDataWithBaseURL("file:///android_asset/", questionList.get(counter).getDescription(), "text/html; charset=utf-8", "utf-8", null);
					}else{
						questionContainer.removeViewAt(1);
						qWebView = null;
						qWebView = getQuestionWebView();
						questionContainer.addView(qWebView,1);
						qWebView.loadDataWithBaseURL("file:///android_asset/", questionList.get(counter).getDescription(), "text/html", "utf-8", null);
						qWebView.setVisibility(WebView.GONE);
					}
					// The radio buttons are shared by all questions, so they are unchecked first;
					// otherwise the previous question's choice would stay checked next to the new
					// one.
					clearRadioGroup();
					if(!questionList.get(counter).getOption1().equals("") && !questionList.get(counter).getOption1().equals("null")){
						// A row hidden for an earlier question with fewer options is shown again
						// here before it is filled.
						findViewById(R.id.result1Layout).setVisibility(LinearLayout.VISIBLE);
						findViewById(R.id.result1Layout).setBackgroundColor(Color.TRANSPARENT);
						if(questionList.get(counter).getOptionMarked().equals("1")){
							findViewById(R.id.result1Layout).setBackgroundResource(R.drawable.red);							
							opt1.setChecked(true);
						}
						if(questionList.get(counter).getCorrectOption().equals("1")){
							findViewById(R.id.result1Layout).setBackgroundResource(R.drawable.green);							
						}
						// A row with three children already holds an option WebView from an
						// earlier question at index 2; removing it first keeps one WebView per
						// row.
						if(((LinearLayout)findViewById(R.id.result1Layout)).getChildCount() == 3){
							((LinearLayout)findViewById(R.id.result1Layout)).removeViewAt(2);
						}
						oWebView = getOptionWebView();
						oWebView.loadDataWithBaseURL("file:///android_asset/", questionList.get(counter).getOption1(), "text/html", "US-ASCII", null);
						((LinearLayout)findViewById(R.id.result1Layout)).addView(oWebView,2);
					}else{
						findViewById(R.id.result1Layout).setVisibility(LinearLayout.GONE);
					}
					if(!questionList.get(counter).getOption2().equals("") && !questionList.get(counter).getOption2().equals("null")){
						findViewById(R.id.result2Layout).setVisibility(LinearLayout.VISIBLE);
						findViewById(R.id.result2Layout).setBackgroundColor(Color.TRANSPARENT);						
						if(questionList.get(counter).getOptionMarked().equals("2")){
							findViewById(R.id.result2Layout).setBackgroundResource(R.drawable.red);							
							opt2.setChecked(true);
						}
						if(questionList.get(counter).getCorrectOption().equals("2")){
							findViewById(R.id.result2Layout).setBackgroundResource(R.drawable.green);							
						}
						if(((LinearLayout)findViewById(R.id.result2Layout)).getChildCount() == 3){
							((LinearLayout)findViewById(R.id.result2Layout)).removeViewAt(2);
						}
						oWebView = getOptionWebView();
						oWebView.loadDataWithBaseURL("file:///android_asset/", questionList.get(counter).getOption2(), "text/html", "US-ASCII", null);
						((LinearLayout)findViewById(R.id.result2Layout)).addView(oWebView,2);
					}else{
						findViewById(R.id.result2Layout).setVisibility(LinearLayout.GONE);
					}
					if(!questionList.get(counter).getOption3().equals("") && !questionList.get(counter).getOption3().equals("null")){
						findViewById(R.id.result3Layout).setVisibility(LinearLayout.VISIBLE);
						findViewById(R.id.result3Layout).setBackgroundColor(Color.TRANSPARENT);						
						if(questionList.get(counter).getOptionMarked().equals("3")){
							findViewById(R.id.result3Layout).setBackgroundResource(R.drawable.red);							
							opt3.setChecked(true);
						}
						if(questionList.get(counter).getCorrectOption().equals("3")){
							findViewById(R.id.result3Layout).setBackgroundResource(R.drawable.green);							
						}
						if(((LinearLayout)findViewById(R.id.result3Layout)).getChildCount() == 3){
							((LinearLayout)findViewById(R.id.result3Layout)).removeViewAt(2);
						}
						oWebView = getOptionWebView();
						oWebView.loadDataWithBaseURL("file:///android_asset/", questionList.get(counter).getOption3(), "text/html", "US-ASCII", null);
						((LinearLayout)findViewById(R.id.result3Layout)).addView(oWebView,2);
					}else{
						findViewById(R.id.result3Layout).setVisibility(LinearLayout.GONE);
					}
					if(!questionList.get(counter).getOption4().equals("") && !questionList.get(counter).getOption4().equals("null")){
						findViewById(R.id.result4Layout).setVisibility(LinearLayout.VISIBLE);
						findViewById(R.id.result4Layout).setBackgroundColor(Color.TRANSPARENT);						
						if(questionList.get(counter).getOptionMarked().equals("4")){
							findViewById(R.id.result4Layout).setBackgroundResource(R.drawable.red);							
							opt4.setChecked(true);
						}
						if(questionList.get(counter).getCorrectOption().equals("4")){
							findViewById(R.id.result4Layout).setBackgroundResource(R.drawable.green);							
						}
						if(((LinearLayout)findViewById(R.id.result4Layout)).getChildCount() == 3){
							((LinearLayout)findViewById(R.id.result4Layout)).removeViewAt(2);
						}
						oWebView = getOptionWebView();
						oWebView.loadDataWithBaseURL("file:///android_asset/", questionList.get(counter).getOption4(), "text/html", "US-ASCII", null);
						((LinearLayout)findViewById(R.id.result4Layout)).addView(oWebView,2);
					}else{
						findViewById(R.id.result4Layout).setVisibility(LinearLayout.GONE);
					}
					if(!questionList.get(counter).getOption5().equals("") && !questionList.get(counter).getOption5().equals("null")){
						findViewById(R.id.result5Layout).setVisibility(LinearLayout.VISIBLE);
						findViewById(R.id.result5Layout).setBackgroundColor(Color.TRANSPARENT);						
						if(questionList.get(counter).getOptionMarked().equals("5") || questionList.get(counter).getOptionMarked().equals("e")){
							findViewById(R.id.result5Layout).setBackgroundResource(R.drawable.red);							
							opt5.setChecked(true);
						}
						if(questionList.get(counter).getCorrectOption().equals("5")){
							findViewById(R.id.result5Layout).setBackgroundResource(R.drawable.green);							
						}
						if(((LinearLayout)findViewById(R.id.result5Layout)).getChildCount() == 3){
							((LinearLayout)findViewById(R.id.result5Layout)).removeViewAt(2);
						}
						oWebView = getOptionWebView();
						oWebView.loadDataWithBaseURL("file:///android_asset/", questionList.get(counter).getOption5(), "text/html", "US-ASCII", null);
						((LinearLayout)findViewById(R.id.result5Layout)).addView(oWebView,2);
					}else{
						findViewById(R.id.result5Layout).setVisibility(LinearLayout.GONE);
					}
					
					if(questionList.get(counter).getSolution() == null || questionList.get(counter).getSolution().equals("null") || questionList.get(counter).getSolution().equals("")){
						viewSolution.setVisibility(Button.INVISIBLE);
					}else{
						viewSolution.setVisibility(Button.VISIBLE);
					}
					
					// On reaching the last question the next button is hidden, since the guard
					// above would ignore further clicks anyway.
					if(counter == len - 1){
						nextNavigation.setVisibility(Button.INVISIBLE);
					}

				}

			}
		});

		// Moves one question back and redraws the same views in the same order as the next
		// listener.
		prevNavigation.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Does nothing on the first question, so counter never drops below 0.
				if (counter > 0) {
					nextNavigation.setVisibility(Button.VISIBLE);
					// Checked before the decrement: leaving index 1 means landing on question 0,
					// where there is nothing earlier, so the previous button is hidden.
					if(counter == 1){
						prevNavigation.setVisibility(Button.INVISIBLE);
					}
					counter--;
					// One-based position again, e.g. going from counter 3 back to 2 in a
					// 10-question set shows "Ques. 3/10".
					testTitle.setText(testName + "  Ques. " +(counter+1)+ "/" + len);
					if(questionList.get(counter).getIsBookmarked() == null || questionList.get(counter).getIsBookmarked().equals("F") || questionList.get(counter).getIsBookmarked().equals("")){
						optionsMenu.findItem(R.id.action_menu_bookmark).setIcon(getResources().getDrawable(R.drawable.bookmark));
						optionsMenu.findItem(R.id.action_menu_bookmark).setEnabled(true);
					}else{
						optionsMenu.findItem(R.id.action_menu_bookmark).setIcon(getResources().getDrawable(R.drawable.bookmark_on));
						optionsMenu.findItem(R.id.action_menu_bookmark).setEnabled(false);
					}
					// Replaces the instruction view at index 0 just as the next listener does,
					// hiding the new view when the instruction is empty or "null".
					if(!questionList.get(counter).getInstruction().equals("") && !questionList.get(counter).getInstruction().equals("null")){
						questionContainer.removeViewAt(0);
						iWebView = null;
						iWebView = getInstructionWebView();
						questionContainer.addView(iWebView,0);
						iWebView.loadDataWithBaseURL("file:///android_asset/", questionList.get(counter).getInstruction(), "text/html", "utf-8", null);
					}else{
						questionContainer.removeViewAt(0);
						iWebView = null;
						iWebView = getInstructionWebView();
						questionContainer.addView(iWebView,0);
						iWebView.loadDataWithBaseURL("file:///android_asset/", questionList.get(counter).getInstruction(), "text/html", "utf-8", null);
						iWebView.setVisibility(ImageView.GONE);
					}
					if(!questionList.get(counter).getDescription().equals("") && !questionList.get(counter).getDescription().equals("null")){
						questionContainer.removeViewAt(1);
						qWebView = null;
						qWebView = getQuestionWebView();
						questionContainer.addView(qWebView,1);
						qWebView.loadDataWithBaseURL("file:///android_asset/", questionList.get(counter).getDescription(), "text/html", "utf-8", null);
					}else{
						questionContainer.removeViewAt(1);
						qWebView = null;
						qWebView = getQuestionWebView();
						questionContainer.addView(qWebView,1);
						qWebView.loadDataWithBaseURL("file:///android_asset/", questionList.get(counter).getDescription(), "text/html", "utf-8", null);
						qWebView.setVisibility(WebView.GONE);
					}
					// Clears the choice of the question being left before the radio button of the
					// question now shown is checked.
					clearRadioGroup();
					if(!questionList.get(counter).getOption1().equals("") && !questionList.get(counter).getOption1().equals("null")){
						findViewById(R.id.result1Layout).setVisibility(LinearLayout.VISIBLE);
						findViewById(R.id.result1Layout).setBackgroundColor(Color.TRANSPARENT);
						if(questionList.get(counter).getOptionMarked().equals("1")){
							findViewById(R.id.result1Layout).setBackgroundResource(R.drawable.red);							
							opt1.setChecked(true);
						}
						if(questionList.get(counter).getCorrectOption().equals("1")){
							findViewById(R.id.result1Layout).setBackgroundResource(R.drawable.green);							
						}
						// A row that already holds three children drops its old option WebView so
						// the new one can take index 2.
						if(((LinearLayout)findViewById(R.id.result1Layout)).getChildCount() == 3){
							((LinearLayout)findViewById(R.id.result1Layout)).removeViewAt(2);
						}
						oWebView = getOptionWebView();
						oWebView.loadDataWithBaseURL("file:///android_asset/", questionList.get(counter).getOption1(), "text/html", "US-ASCII", null);
						((LinearLayout)findViewById(R.id.result1Layout)).addView(oWebView,2);
					}else{
						findViewById(R.id.result1Layout).setVisibility(LinearLayout.GONE);
					}
					if(!questionList.get(counter).getOption2().equals("") && !questionList.get(counter).getOption2().equals("null")){
						findViewById(R.id.result2Layout).setVisibility(LinearLayout.VISIBLE);
						findViewById(R.id.result2Layout).setBackgroundColor(Color.TRANSPARENT);						
						if(questionList.get(counter).getOptionMarked().equals("2")){
							findViewById(R.id.result2Layout).setBackgroundResource(R.drawable.red);							
							opt2.setChecked(true);
						}
						if(questionList.get(counter).getCorrectOption().equals("2")){
							findViewById(R.id.result2Layout).setBackgroundResource(R.drawable.green);							
						}
						if(((LinearLayout)findViewById(R.id.result2Layout)).getChildCount() == 3){
							((LinearLayout)findViewById(R.id.result2Layout)).removeViewAt(2);
						}
						oWebView = getOptionWebView();
						oWebView.loadDataWithBaseURL("file:///android_asset/", questionList.get(counter).getOption2(), "text/html", "US-ASCII", null);
						((LinearLayout)findViewById(R.id.result2Layout)).addView(oWebView,2);
					}else{
						findViewById(R.id.result2Layout).setVisibility(LinearLayout.GONE);
					}
					if(!questionList.get(counter).getOption3().equals("") && !questionList.get(counter).getOption3().equals("null")){
						findViewById(R.id.result3Layout).setVisibility(LinearLayout.VISIBLE);
						findViewById(R.id.result3Layout).setBackgroundColor(Color.TRANSPARENT);						
						if(questionList.get(counter).getOptionMarked().equals("3")){
							findViewById(R.id.result3Layout).setBackgroundResource(R.drawable.red);							
							opt3.setChecked(true);
						}
						if(questionList.get(counter).getCorrectOption().equals("3")){
							findViewById(R.id.result3Layout).setBackgroundResource(R.drawable.green);							
						}
						if(((LinearLayout)findViewById(R.id.result3Layout)).getChildCount() == 3){
							((LinearLayout)findViewById(R.id.result3Layout)).removeViewAt(2);
						}
						oWebView = getOptionWebView();
						oWebView.loadDataWithBaseURL("file:///android_asset/", questionList.get(counter).getOption3(), "text/html", "US-ASCII", null);
						((LinearLayout)findViewById(R.id.result3Layout)).addView(oWebView,2);
					}else{
						findViewById(R.id.result3Layout).setVisibility(LinearLayout.GONE);
					}
					if(!questionList.get(counter).getOption4().equals("") && !questionList.get(counter).getOption4().equals("null")){
						findViewById(R.id.result4Layout).setVisibility(LinearLayout.VISIBLE);
						findViewById(R.id.result4Layout).setBackgroundColor(Color.TRANSPARENT);						
						if(questionList.get(counter).getOptionMarked().equals("4")){
							findViewById(R.id.result4Layout).setBackgroundResource(R.drawable.red);							
							opt4.setChecked(true);
						}
						if(questionList.get(counter).getCorrectOption().equals("4")){
							findViewById(R.id.result4Layout).setBackgroundResource(R.drawable.green);							
						}
						if(((LinearLayout)findViewById(R.id.result4Layout)).getChildCount() == 3){
							((LinearLayout)findViewById(R.id.result4Layout)).removeViewAt(2);
						}
						oWebView = getOptionWebView();
						oWebView.loadDataWithBaseURL("file:///android_asset/", questionList.get(counter).getOption4(), "text/html", "US-ASCII", null);
						((LinearLayout)findViewById(R.id.result4Layout)).addView(oWebView,2);
					}else{
						findViewById(R.id.result4Layout).setVisibility(LinearLayout.GONE);
					}
					if(!questionList.get(counter).getOption5().equals("") && !questionList.get(counter).getOption5().equals("null")){
						findViewById(R.id.result5Layout).setVisibility(LinearLayout.VISIBLE);
						findViewById(R.id.result5Layout).setBackgroundColor(Color.TRANSPARENT);						
						if(questionList.get(counter).getOptionMarked().equals("5") || questionList.get(counter).getOptionMarked().equals("e")){
							findViewById(R.id.result5Layout).setBackgroundResource(R.drawable.red);							
							opt5.setChecked(true);
						}
						if(questionList.get(counter).getCorrectOption().equals("5")){
							findViewById(R.id.result5Layout).setBackgroundResource(R.drawable.green);							
						}
						if(((LinearLayout)findViewById(R.id.result5Layout)).getChildCount() == 3){
							((LinearLayout)findViewById(R.id.result5Layout)).removeViewAt(2);
						}
						oWebView = getOptionWebView();
						oWebView.loadDataWithBaseURL("file:///android_asset/", questionList.get(counter).getOption5(), "text/html", "US-ASCII", null);
						((LinearLayout)findViewById(R.id.result5Layout)).addView(oWebView,2);
					}else{
						findViewById(R.id.result5Layout).setVisibility(LinearLayout.GONE);
					}
					
					if(questionList.get(counter).getSolution() == null || questionList.get(counter).getSolution().equals("null") || questionList.get(counter).getSolution().equals("")){
						viewSolution.setVisibility(Button.INVISIBLE);
					}else{
						viewSolution.setVisibility(Button.VISIBLE);
					}
					
					if(counter == len - 1){
						nextNavigation.setText("Submit");
					}

				}

			}
		});
		// This runs after the check above and so sets the first question's solution button again,
		// hiding it for null, "null" or "" in the same way.
		if(questionList.get(counter).getSolution() == null || questionList.get(counter).getSolution().equals("null") || questionList.get(counter).getSolution().equals("")){
			viewSolution.setVisibility(Button.INVISIBLE);
		}else{
			viewSolution.setVisibility(Button.VISIBLE);
		}
		// Reads counter when clicked, so the solution screen always gets the instruction,
		// description and solution of the question on screen at that moment.
		viewSolution.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ViewQuestionSet.this, ViewSolution.class);
				intent.putExtra("QUESTION_INSTRUCTION", questionList.get(counter).getInstruction());
				intent.putExtra("QUESTION_QUESTION", questionList.get(counter).getDescription());
				intent.putExtra("QUESTION_SOLUTION", questionList.get(counter).getSolution());
				startActivity(intent);
			}
		});
		
	}

	/**
	 * Unchecks all five option radio buttons one by one; the navigation listeners call it before
	 * they check the button of the newly shown question.
	 */
	private void clearRadioGroup() {	
		opt1.setChecked(false);
		opt2.setChecked(false);
		opt3.setChecked(false);
		opt4.setChecked(false);
		opt5.setChecked(false);
	}

	/**
	 * Builds a new full-width, content-height WebView with a 20-pixel bottom margin and caching
	 * off; each call returns a fresh view, which lets navigation discard the old one.
	 */
	@SuppressLint("NewApi")
	private WebView getQuestionWebView() {
		WebView webview = new WebView(ViewQuestionSet.this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 20);
		webview.setLayoutParams(params);
		webview.setHorizontalScrollBarEnabled(true);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		return webview;
	}
	
	/**
	 * Builds a content-sized WebView for one option, transparent so the red or green row
	 * background shows behind the option text.
	 */
	@SuppressLint("NewApi")
	private WebView getOptionWebView() {
		WebView webview = new WebView(ViewQuestionSet.this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		webview.setLayoutParams(params);
		webview.setBackgroundColor(Color.TRANSPARENT);
		// Returning true consumes drag moves before the WebView handles them, so option content
		// does not scroll; every other action still goes on to the WebView.
		webview.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return (event.getAction() == MotionEvent.ACTION_MOVE);
			}
			
		});
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		return webview;
	}

	/**
	 * Asks a new DAO to record the bookmark and returns its result; onOptionsItemSelected updates
	 * the in-memory flag and icon only when this returns true.
	 */
	protected boolean bookmarkQuestion(String questionId) {
		DAO dao = new DAO(ViewQuestionSet.this);
		return dao.addQuestionBookmark(questionId);
	}
	
	/**
	 * Counterpart of bookmarkQuestion: a new DAO removes the bookmark, and the caller changes
	 * local state only on a true result.
	 */
	protected boolean unbookmarkQuestion(String questionId) {
		DAO dao = new DAO(ViewQuestionSet.this);
		return dao.removeQuestionBookmark(questionId);
	}

	/**
	 * Same setup as the question WebView: full width, content height, 20-pixel bottom margin and
	 * no cache, used for the instruction slot at index 0.
	 */
	@SuppressLint("NewApi")
	private WebView getInstructionWebView() {
		WebView webview = new WebView(ViewQuestionSet.this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 20);
		webview.setLayoutParams(params);
		webview.setHorizontalScrollBarEnabled(true);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		return webview;
	}
	
	/**
	 * Deletes every carriage return, line feed and tab, then trims leading and trailing
	 * whitespace; e.g. "\t<p>a\r\nb</p> " becomes "<p>ab</p>".
	 */
	public String escapeHTML(String json){
		json = json.replaceAll("\r", "");
		json = json.replaceAll("\n", "");
		json = json.replaceAll("\t", "");
		return json.trim();
	}
	
	/**
	 * Inflates the menu, keeps it in optionsMenu and only then loads and shows the questions,
	 * because showTest changes the bookmark item through that field.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_test_gym_score, menu);
		optionsMenu = menu;
		getQuestionSetDetails();
		return true;
	}

	/**
	 * Up navigation closes the activity; the bookmark item toggles the bookmark of the question at
	 * counter; anything else goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case android.R.id.home:
			finish();
			return true;
		case R.id.action_menu_bookmark:
			// A null, "F" or empty flag means not bookmarked, so the bookmark is added, and on
			// success the flag becomes "T" and the icon switches to the "on" image.
			if(questionList.get(counter).getIsBookmarked() == null || questionList.get(counter).getIsBookmarked().equals("F") || questionList.get(counter).getIsBookmarked().equals("")){
				if(bookmarkQuestion(questionList.get(counter).getQuestionId())){
					questionList.get(counter).setIsBookmarked("T");
					optionsMenu.findItem(R.id.action_menu_bookmark).setIcon(getResources().getDrawable(R.drawable.bookmark_on));
					optionsMenu.findItem(R.id.action_menu_bookmark).setEnabled(true);
				}
			}else if(questionList.get(counter).getIsBookmarked().equals("T")){
				// Only the exact flag "T" removes the bookmark; any other value leaves the
				// question unchanged, and on success the flag returns to "F" with the plain icon.
				if(unbookmarkQuestion(questionList.get(counter).getQuestionId())){
					questionList.get(counter).setIsBookmarked("F");
					optionsMenu.findItem(R.id.action_menu_bookmark).setIcon(getResources().getDrawable(R.drawable.bookmark));
					optionsMenu.findItem(R.id.action_menu_bookmark).setEnabled(true);
				}
			}
			// The bookmark click counts as handled whether or not the DAO call succeeded.
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
