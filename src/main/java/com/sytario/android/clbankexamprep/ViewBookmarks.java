/*
 * Shows a module's bookmarked questions one at a time in review form, each with its instruction,
 * question text and up to five options rendered as HTML in web views. getBookmarkedQuestions is
 * called from onCreateOptionsMenu; it fetches the list from the DAO, and showTest then builds the
 * first question and installs the Previous, Next and solution click handlers. Those handlers share
 * the counter field as the index of the question on screen. On each move they rebuild the
 * instruction, question and option views in place, marking the chosen option red and the correct
 * one green. The solution button opens ViewSolution with the current question's instruction, text
 * and solution.
 */
package com.sytario.android.clbankexamprep;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evvorix.bankguide.dao.DAO;
import com.evvorix.bankguide.utils.Typefaces;
import com.evvorix.bankguide.vo.QuestionVO;

import java.util.List;

/**
 * The moduleName extra selects which bookmarks are loaded and feeds the action bar title. When it
 * equals VOCAB, the solution button stays hidden for every question.
 */
public class ViewBookmarks extends ActionBarActivity {

	/**
	 * Web views for the instruction, the question and the most recently created option; each time
	 * a question is shown, new instances replace these instead of the old ones being reloaded.
	 */
	private WebView iWebView, qWebView, oWebView;
	/**
	 * Radio buttons of the five option rows; they only display the marked answer and are unchecked
	 * by clearRadioGroup before each new question is applied.
	 */
	private RadioButton opt1, opt2, opt3, opt4, opt5;
	/**
	 * Zero-based index of the question on screen, read and changed by the Next, Previous and
	 * solution listeners; the title shows it plus one, so index 0 of 12 reads Ques. 1/12.
	 */
	private int counter;
	private TextView testTitle;
	private List<QuestionVO> questionList;
	private Button prevNavigation, nextNavigation, viewSolution;
	/**
	 * Cached size of questionList, set in showTest; the last valid index is len - 1.
	 */
	private int len;
	private String moduleName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, because they can't be added
		// once the content is set.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.testgymscores);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		getIntent().getExtras().getString("QSET_ID");
		// The module name is kept because it drives the title, the DAO query and the VOCAB checks.
		moduleName = getIntent().getExtras().getString("MODULE_NAME");
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// A custom title view replaces the default title; it is inflated without a parent and
		// attached through setCustomView below, and the same purple fills both it and the action
		// bar.
		View v = LayoutInflater.from(this).inflate(R.layout.action_bar_layout, null);

		((TextView) v.findViewById(R.id.actionBarTitle)).setText("My Bookmarks > " + moduleName);
		((TextView) v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
		((LinearLayout) v.findViewById(R.id.actionBarBackground)).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9C27B0")));
		getSupportActionBar().setCustomView(v);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9C27B0")));
		
		// These lookups need the testgymscores layout set above; before setContentView they would
		// find nothing.
		opt1 = ((RadioButton)findViewById(R.id.resultopt1));
		opt2 = ((RadioButton)findViewById(R.id.resultopt2));
		opt3 = ((RadioButton)findViewById(R.id.resultopt3));
		opt4 = ((RadioButton)findViewById(R.id.resultopt4));
		opt5 = ((RadioButton)findViewById(R.id.resultopt5));
		prevNavigation = ((Button)findViewById(R.id.resultPrevious));
		nextNavigation = ((Button)findViewById(R.id.resultNext));
		testTitle = ((TextView)findViewById(R.id.scoreTestName));			
		viewSolution = ((Button)findViewById(R.id.viewSolution));
		
		// The three buttons share Roboto-Light, while the custom title uses Roboto-Regular.
		prevNavigation.setTypeface(Typefaces.get(this, "Roboto-Light"));
		nextNavigation.setTypeface(Typefaces.get(this, "Roboto-Light"));
		viewSolution.setTypeface(Typefaces.get(this, "Roboto-Light"));
		
		// VOCAB questions never offer a solution, so the button starts hidden; showTest checks the
		// module again for each question.
		if(moduleName.equals("VOCAB")){
			viewSolution.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {		
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Loads every bookmarked question of the current module on the calling thread and renders the
	 * first one. Its caller runs after onCreate, so every view that showTest touches has already
	 * been found.
	 */
	protected void getBookmarkedQuestions(){
		DAO dataObject = new DAO(this);
		questionList = dataObject.getAllBookmarkedQuestions(moduleName);       
		showTest();
    }
	
	/**
	 * Builds the views for question 0 and wires the navigation and solution buttons. It requires a
	 * non-empty questionList, since get(0) throws on an empty list. Child 0 of the question
	 * container holds the instruction view and child 1 the question view, and the listeners depend
	 * on that order when they swap views.
	 */
	public void showTest(){
		LinearLayout questionContainer = (LinearLayout)findViewById(R.id.questionResultContainer);
		counter = 0;
		len = questionList.size();
		
		// len is cached here and used by both listeners for their bounds checks.
		testTitle.setText("Ques. "+(counter+1)+"/"+len);
		
		iWebView = getInstructionWebView();
		qWebView = getQuestionWebView();
		
		// An instruction that is empty or the literal text null is still loaded and inserted, but
		// it is hidden with GONE, so the container keeps an instruction view at index 0 for the
		// swap logic in the listeners.
		if(questionList.get(counter).getInstruction().equals("") || questionList.get(counter).getInstruction().equals("null")){
			iWebView.loadDataWithBaseURL(null, questionList.get(counter).getInstruction(), "text/html", "US-ASCII", null);
			iWebView.setVisibility(View.GONE);
			questionContainer.addView(iWebView, 0);
		}
		else{
			iWebView.loadDataWithBaseURL(null, questionList.get(counter).getInstruction(), "text/html", "US-ASCII", null);
			questionContainer.addView(iWebView, 0);
		}
		
		// The question text goes in at index 1, directly after the instruction.
		qWebView.loadDataWithBaseURL(null, questionList.get(counter).getDescription(), "text/html", "US-ASCII", null);
		questionContainer.addView(qWebView, 1);
		
		// Each option row follows the same steps. An option text that is empty or the literal null
		// hides the row; otherwise the background is reset, set red if this option was marked,
		// then set green if it is correct. Green comes last, so marked 2 with correct 2 gives a
		// green row 2, while marked 1 with correct 3 gives a red row 1 and a green row 3.
		if(!questionList.get(counter).getOption1().equals("") && !questionList.get(counter).getOption1().equals("null")){
			findViewById(R.id.result1Layout).setBackgroundColor(Color.TRANSPARENT);
			if(questionList.get(counter).getOptionMarked().equals("1")){
				findViewById(R.id.result1Layout).setBackgroundResource(R.drawable.red);
				opt1.setChecked(true);
			}
			if(questionList.get(counter).getCorrectOption().equals("1")){
				findViewById(R.id.result1Layout).setBackgroundResource(R.drawable.green);
			}
			// A fresh option web view is inserted at index 2 of the row, after its first two
			// children; that is where the listeners look for it when they replace it.
			oWebView = getOptionWebView();			
			oWebView.loadDataWithBaseURL(null, questionList.get(counter).getOption1(), "text/html", "US-ASCII", null);
			((LinearLayout)findViewById(R.id.result1Layout)).addView(oWebView,2);
		}
		else{
			// A hidden row gets no web view here, which is why the listeners check the child count
			// before removing one.
			findViewById(R.id.result1Layout).setVisibility(View.GONE);
		}
		
		// Same steps for option 2, matched against the marked or correct value 2.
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
			oWebView.loadDataWithBaseURL(null, questionList.get(counter).getOption2(), "text/html", "US-ASCII", null);
			((LinearLayout)findViewById(R.id.result2Layout)).addView(oWebView,2);
		}
		else{
			findViewById(R.id.result2Layout).setVisibility(View.GONE);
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
			oWebView.loadDataWithBaseURL(null, questionList.get(counter).getOption3(), "text/html", "US-ASCII", null);
			((LinearLayout)findViewById(R.id.result3Layout)).addView(oWebView,2);
		}
		else{
			findViewById(R.id.result3Layout).setVisibility(View.GONE);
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
			oWebView.loadDataWithBaseURL(null, questionList.get(counter).getOption4(), "text/html", "US-ASCII", null);
			((LinearLayout)findViewById(R.id.result4Layout)).addView(oWebView,2);
		}
		else{
			findViewById(R.id.result4Layout).setVisibility(View.GONE);
		}
		
		// Same steps for option 5, the last row the layout offers.
		if(!questionList.get(counter).getOption5().equals("") && !questionList.get(counter).getOption5().equals("null")){
			findViewById(R.id.result5Layout).setBackgroundColor(Color.TRANSPARENT);
			if(questionList.get(counter).getOptionMarked().equals("5")){
				findViewById(R.id.result5Layout).setBackgroundResource(R.drawable.red);
				opt5.setChecked(true);
			}
			if(questionList.get(counter).getCorrectOption().equals("5")){
				findViewById(R.id.result5Layout).setBackgroundResource(R.drawable.green);
			}
			oWebView = getOptionWebView();			
			oWebView.loadDataWithBaseURL(null, questionList.get(counter).getOption5(), "text/html", "US-ASCII", null);
			((LinearLayout)findViewById(R.id.result5Layout)).addView(oWebView,2);
		}
		else{
			findViewById(R.id.result5Layout).setVisibility(View.GONE);
		}
		
		
		// Next moves forward only while counter is below len - 1. With len 3, a click from index 0
		// shows Previous and moves to 1. A click from 1 moves to 2 and hides Next, because 2
		// equals len - 1. With a single question, the guard never passes.
		nextNavigation.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(counter<len-1)
					{				
					if(counter==0)
						prevNavigation.setVisibility(View.VISIBLE);
					// The index must change before any view is rebuilt, because every lookup below
					// reads questionList at counter.
					counter++;
					testTitle.setText("Ques. "+(counter+1)+"/"+len);
					
					//removing previous instruction view and adding a new one
					if(!questionList.get(counter).getInstruction().equals("") && !questionList.get(counter).getInstruction().equals("null")){
						// Order matters here. Removing child 0 moves the old question view to
						// index 0. Inserting the new instruction at 0 pushes it back to 1, and
						// removeViewAt(1) then drops it so the new question view can take index 1.
						questionContainer.removeViewAt(0);
						iWebView = null;
						iWebView = getInstructionWebView();					
						questionContainer.addView(iWebView, 0);
						iWebView.loadDataWithBaseURL(null, questionList.get(counter).getInstruction(), "text/html", "utf-8", null);
						questionContainer.removeViewAt(1);
					}
					else{
						// An empty or null instruction goes through the same swap, but its new
						// view is left GONE so index 0 stays occupied.
						questionContainer.removeViewAt(0);
						iWebView = null;
						iWebView = getInstructionWebView();
						questionContainer.addView(iWebView, 0);
						iWebView.loadDataWithBaseURL(null, questionList.get(counter).getInstruction(), "text/html", "utf-8", null);
						iWebView.setVisibility(View.GONE);
						questionContainer.removeViewAt(1);
					}
					
					// A new question view is created for every move instead of reloading the
					// previous one.
					qWebView = getQuestionWebView();
					questionContainer.addView(qWebView, 1);					
					qWebView.loadDataWithBaseURL(null, questionList.get(counter).getDescription(), "text/html", "utf-8", null);
					
					// All five buttons are unchecked first, so the previous question's marked
					// option doesn't stay checked.
					clearRadioGroup();
					
					//Setting the options after removing from previous view
					
					if(!questionList.get(counter).getOption1().equals("") && !questionList.get(counter).getOption1().equals("null")){
						// A row hidden for the previous question has to be made visible again
						// before it is filled.
						findViewById(R.id.result1Layout).setVisibility(View.VISIBLE);
						findViewById(R.id.result1Layout).setBackgroundColor(Color.TRANSPARENT);
						if(questionList.get(counter).getOptionMarked().equals("1")){
							findViewById(R.id.result1Layout).setBackgroundResource(R.drawable.red);
							opt1.setChecked(true);
						}
						if(questionList.get(counter).getCorrectOption().equals("1")){
							findViewById(R.id.result1Layout).setBackgroundResource(R.drawable.green);
						}
						// Only a row that already holds an option web view has a third child; that
						// view is removed first, so the new one takes index 2 and the row ends
						// with a single option view.
						if(((LinearLayout)findViewById(R.id.result1Layout)).getChildCount() == 3)
						((LinearLayout)findViewById(R.id.result1Layout)).removeViewAt(2);
						oWebView = getOptionWebView();			
						oWebView.loadDataWithBaseURL(null, questionList.get(counter).getOption1(), "text/html", "US-ASCII", null);
						((LinearLayout)findViewById(R.id.result1Layout)).addView(oWebView,2);
					}
					else{
						findViewById(R.id.result1Layout).setVisibility(View.GONE);
					}
					
					if(!questionList.get(counter).getOption2().equals("") && !questionList.get(counter).getOption2().equals("null")){
						findViewById(R.id.result2Layout).setVisibility(View.VISIBLE);
						findViewById(R.id.result2Layout).setBackgroundColor(Color.TRANSPARENT);
						if(questionList.get(counter).getOptionMarked().equals("2")){
							findViewById(R.id.result2Layout).setBackgroundResource(R.drawable.red);
							opt2.setChecked(true);
						}
						if(questionList.get(counter).getCorrectOption().equals("2")){
							findViewById(R.id.result2Layout).setBackgroundResource(R.drawable.green);
						}
						if(((LinearLayout)findViewById(R.id.result2Layout)).getChildCount() == 3)
						((LinearLayout)findViewById(R.id.result2Layout)).removeViewAt(2);
						oWebView = getOptionWebView();			
						oWebView.loadDataWithBaseURL(null, questionList.get(counter).getOption2(), "text/html", "US-ASCII", null);
						((LinearLayout)findViewById(R.id.result2Layout)).addView(oWebView,2);
					}
					else{
						findViewById(R.id.result2Layout).setVisibility(View.GONE);
					}
					
					if(!questionList.get(counter).getOption3().equals("") && !questionList.get(counter).getOption3().equals("null")){
						findViewById(R.id.result3Layout).setVisibility(View.VISIBLE);
						findViewById(R.id.result3Layout).setBackgroundColor(Color.TRANSPARENT);
						if(questionList.get(counter).getOptionMarked().equals("3")){
							findViewById(R.id.result3Layout).setBackgroundResource(R.drawable.red);
							opt3.setChecked(true);
						}
						if(questionList.get(counter).getCorrectOption().equals("3")){
							findViewById(R.id.result3Layout).setBackgroundResource(R.drawable.green);
						}
						if(((LinearLayout)findViewById(R.id.result3Layout)).getChildCount() == 3)
						((LinearLayout)findViewById(R.id.result3Layout)).removeViewAt(2);
						oWebView = getOptionWebView();			
						oWebView.loadDataWithBaseURL(null, questionList.get(counter).getOption3(), "text/html", "US-ASCII", null);
						((LinearLayout)findViewById(R.id.result3Layout)).addView(oWebView,2);
					}
					else{
						findViewById(R.id.result3Layout).setVisibility(View.GONE);
					}
					
					if(!questionList.get(counter).getOption4().equals("") && !questionList.get(counter).getOption4().equals("null")){
						findViewById(R.id.result4Layout).setVisibility(View.VISIBLE);
						findViewById(R.id.result4Layout).setBackgroundColor(Color.TRANSPARENT);
						if(questionList.get(counter).getOptionMarked().equals("4")){
							findViewById(R.id.result4Layout).setBackgroundResource(R.drawable.red);
							opt4.setChecked(true);
						}
						if(questionList.get(counter).getCorrectOption().equals("4")){
							findViewById(R.id.result4Layout).setBackgroundResource(R.drawable.green);
						}
						if(((LinearLayout)findViewById(R.id.result4Layout)).getChildCount() == 3)
						((LinearLayout)findViewById(R.id.result4Layout)).removeViewAt(2);
						oWebView = getOptionWebView();			
						oWebView.loadDataWithBaseURL(null, questionList.get(counter).getOption4(), "text/html", "US-ASCII", null);
						((LinearLayout)findViewById(R.id.result4Layout)).addView(oWebView,2);
					}
					else{
						findViewById(R.id.result4Layout).setVisibility(View.GONE);
					}
					
					if(!questionList.get(counter).getOption5().equals("") && !questionList.get(counter).getOption5().equals("null")){
						findViewById(R.id.result5Layout).setVisibility(View.VISIBLE);
						findViewById(R.id.result5Layout).setBackgroundColor(Color.TRANSPARENT);
						if(questionList.get(counter).getOptionMarked().equals("5")){
							findViewById(R.id.result5Layout).setBackgroundResource(R.drawable.red);
							opt5.setChecked(true);
						}
						if(questionList.get(counter).getCorrectOption().equals("5")){
							findViewById(R.id.result5Layout).setBackgroundResource(R.drawable.green);
						}
						if(((LinearLayout)findViewById(R.id.result5Layout)).getChildCount() == 3)
						((LinearLayout)findViewById(R.id.result5Layout)).removeViewAt(2);
						oWebView = getOptionWebView();			
						oWebView.loadDataWithBaseURL (null, questionList.get(counter).getOption5(), "text/html", "US-ASCII", null);
						((LinearLayout)findViewById(R.id.result5Layout)).addView(oWebView,2);
					}
					else{
						findViewById(R.id.result5Layout).setVisibility(View.GONE);
					}
					
					if(questionList.get(counter).getSolution()!=null && !questionList.get(counter).getSolution().equals("") && !moduleName.equals("VOCAB"))
						viewSolution.setVisibility(View.VISIBLE);
					else
						viewSolution.setVisibility(View.INVISIBLE);
					
					// Reaching the last index hides Next; a Previous click shows it again.
					if(counter==len-1)
						nextNavigation.setVisibility(View.INVISIBLE);
					}
			}
		});
		
		// Previous mirrors Next in reverse: it runs only while counter is above 0, shows Next
		// again, and hides itself when leaving index 1. With len 3, a click from index 2 moves to
		// 1, and a second click moves to 0 and hides Previous.
		prevNavigation.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(counter>0)
					{
					nextNavigation.setVisibility(View.VISIBLE);
					// The check uses the value before the decrement, so counter 1 means this move
					// lands on the first question.
					if(counter==1)
						prevNavigation.setVisibility(View.INVISIBLE);
					counter--;
					
					testTitle.setText("Ques. "+(counter+1)+"/"+len);
					
					//removing previous instruction view and adding a new one
					if(!questionList.get(counter).getInstruction().equals("") && !questionList.get(counter).getInstruction().equals("null")){
						// Same instruction and question swap as in the Next handler, relying on
						// the same child order of the container.
						questionContainer.removeViewAt(0);
						iWebView = null;
						iWebView = getInstructionWebView();					
						questionContainer.addView(iWebView, 0);
						iWebView.loadDataWithBaseURL(null, questionList.get(counter).getInstruction(), "text/html", "utf-8", null);
						questionContainer.removeViewAt(1);
					}
					else{
						questionContainer.removeViewAt(0);
						iWebView = null;
						iWebView = getInstructionWebView();
						questionContainer.addView(iWebView, 0);
						iWebView.loadDataWithBaseURL(null, questionList.get(counter).getInstruction(), "text/html", "utf-8", null);
						iWebView.setVisibility(View.GONE);
						questionContainer.removeViewAt(1);
					}
					
					qWebView = getQuestionWebView();
					questionContainer.addView(qWebView, 1);					
					qWebView.loadDataWithBaseURL(null, questionList.get(counter).getDescription(), "text/html", "utf-8", null);
					// Clearing before the option rows are applied leaves only the current
					// question's marked option checked.
					clearRadioGroup();
						
					//Setting the options after removing from previous view
					
					if(!questionList.get(counter).getOption1().equals("") && !questionList.get(counter).getOption1().equals("null")){
						findViewById(R.id.result1Layout).setVisibility(View.VISIBLE);
						findViewById(R.id.result1Layout).setBackgroundColor(Color.TRANSPARENT);
						if(questionList.get(counter).getOptionMarked().equals("1")){
							findViewById(R.id.result1Layout).setBackgroundResource(R.drawable.red);
							opt1.setChecked(true);
						}
						if(questionList.get(counter).getCorrectOption().equals("1")){
							findViewById(R.id.result1Layout).setBackgroundResource(R.drawable.green);
						}
						// As in the Next handler, the earlier option view at index 2 is dropped
						// only if the row has one.
						if(((LinearLayout)findViewById(R.id.result1Layout)).getChildCount() == 3)
						((LinearLayout)findViewById(R.id.result1Layout)).removeViewAt(2);
						oWebView = getOptionWebView();			
						oWebView.loadDataWithBaseURL(null, questionList.get(counter).getOption1(), "text/html", "US-ASCII", null);
						((LinearLayout)findViewById(R.id.result1Layout)).addView(oWebView,2);
					}
					else{
						findViewById(R.id.result1Layout).setVisibility(View.GONE);
					}
					
					if(!questionList.get(counter).getOption2().equals("") && !questionList.get(counter).getOption2().equals("null")){
						findViewById(R.id.result2Layout).setVisibility(View.VISIBLE);
						findViewById(R.id.result2Layout).setBackgroundColor(Color.TRANSPARENT);
						if(questionList.get(counter).getOptionMarked().equals("2")){
							findViewById(R.id.result2Layout).setBackgroundResource(R.drawable.red);
							opt2.setChecked(true);
						}
						if(questionList.get(counter).getCorrectOption().equals("2")){
							findViewById(R.id.result2Layout).setBackgroundResource(R.drawable.green);
						}
						if(((LinearLayout)findViewById(R.id.result2Layout)).getChildCount() == 3)
						((LinearLayout)findViewById(R.id.result2Layout)).removeViewAt(2);
						oWebView = getOptionWebView();			
						oWebView.loadDataWithBaseURL(null, questionList.get(counter).getOption2(), "text/html", "US-ASCII", null);
						((LinearLayout)findViewById(R.id.result2Layout)).addView(oWebView,2);
					}
					else{
						findViewById(R.id.result2Layout).setVisibility(View.GONE);
					}
					
					if(!questionList.get(counter).getOption3().equals("") && !questionList.get(counter).getOption3().equals("null")){
						findViewById(R.id.result3Layout).setVisibility(View.VISIBLE);
						findViewById(R.id.result3Layout).setBackgroundColor(Color.TRANSPARENT);
						if(questionList.get(counter).getOptionMarked().equals("3")){
							findViewById(R.id.result3Layout).setBackgroundResource(R.drawable.red);
							opt3.setChecked(true);
						}
						if(questionList.get(counter).getCorrectOption().equals("3")){
							findViewById(R.id.result3Layout).setBackgroundResource(R.drawable.green);
						}
						if(((LinearLayout)findViewById(R.id.result3Layout)).getChildCount() == 3)
						((LinearLayout)findViewById(R.id.result3Layout)).removeViewAt(2);
						oWebView = getOptionWebView();			
						oWebView.loadDataWithBaseURL(null, questionList.get(counter).getOption3(), "text/html", "US-ASCII", null);
						((LinearLayout)findViewById(R.id.result3Layout)).addView(oWebView,2);
					}
					else{
						findViewById(R.id.result3Layout).setVisibility(View.GONE);
					}
					
					if(!questionList.get(counter).getOption4().equals("") && !questionList.get(counter).getOption4().equals("null")){
						findViewById(R.id.result4Layout).setVisibility(View.VISIBLE);
						findViewById(R.id.result4Layout).setBackgroundColor(Color.TRANSPARENT);
						if(questionList.get(counter).getOptionMarked().equals("4")){
							findViewById(R.id.result4Layout).setBackgroundResource(R.drawable.red);
							opt4.setChecked(true);
						}
						if(questionList.get(counter).getCorrectOption().equals("4")){
							findViewById(R.id.result4Layout).setBackgroundResource(R.drawable.green);
						}
						if(((LinearLayout)findViewById(R.id.result4Layout)).getChildCount() == 3)
						((LinearLayout)findViewById(R.id.result4Layout)).removeViewAt(2);
						oWebView = getOptionWebView();			
						oWebView.loadDataWithBaseURL(null, questionList.get(counter).getOption4(), "text/html", "US-ASCII", null);
						((LinearLayout)findViewById(R.id.result4Layout)).addView(oWebView,2);
					}
					else{
						findViewById(R.id.result4Layout).setVisibility(View.GONE);
					}
					
					if(!questionList.get(counter).getOption5().equals("") && !questionList.get(counter).getOption5().equals("null")){
						findViewById(R.id.result5Layout).setVisibility(View.VISIBLE);
						findViewById(R.id.result5Layout).setBackgroundColor(Color.TRANSPARENT);
						if(questionList.get(counter).getOptionMarked().equals("5")){
							findViewById(R.id.result5Layout).setBackgroundResource(R.drawable.red);
							opt5.setChecked(true);
						}
						if(questionList.get(counter).getCorrectOption().equals("5")){
							findViewById(R.id.result5Layout).setBackgroundResource(R.drawable.green);
						}
						if(((LinearLayout)findViewById(R.id.result5Layout)).getChildCount() == 3)
						((LinearLayout)findViewById(R.id.result5Layout)).removeViewAt(2);
						oWebView = getOptionWebView();			
						oWebView.loadDataWithBaseURL(null, questionList.get(counter).getOption5(), "text/html", "US-ASCII", null);
						((LinearLayout)findViewById(R.id.result5Layout)).addView(oWebView,2);
					}
					else{
						findViewById(R.id.result5Layout).setVisibility(View.GONE);
					}
										
					if(questionList.get(counter).getSolution()!=null && !questionList.get(counter).getSolution().equals("") && !moduleName.equals("VOCAB"))
						viewSolution.setVisibility(View.VISIBLE);
					else
						viewSolution.setVisibility(View.INVISIBLE);
					
					if(counter==len-1)
						nextNavigation.setText("Submit");
					}
			}
		});
		
		// The solution button is shown only when the first question has a non-empty solution and
		// the module is not VOCAB; each move sets it again for the question it shows.
		if(questionList.get(counter).getSolution()!=null && !questionList.get(counter).getSolution().equals("") && !moduleName.equals("VOCAB")){
			viewSolution.setVisibility(View.VISIBLE);
		}
		else{
			viewSolution.setVisibility(View.INVISIBLE);
		}
		
		// Sends the current question's instruction, text and solution to ViewSolution as string
		// extras; counter is read at click time, so the extras match the question on screen.
		viewSolution.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {					
					Intent intent = new Intent(ViewBookmarks.this, ViewSolution.class);
					intent.putExtra("QUESTION_INSTRUCTION", questionList.get(counter).getInstruction());			
					intent.putExtra("QUESTION_QUESTION", questionList.get(counter).getDescription());
					intent.putExtra("QUESTION_SOLUTION", questionList.get(counter).getSolution());
					startActivity(intent);
			}
		});
	}
	
	/**
	 * Unchecks all five option buttons; both navigation handlers call it before applying the next
	 * question's marked option.
	 */
	private void clearRadioGroup(){
		opt1.setChecked(false);
		opt2.setChecked(false);
		opt3.setChecked(false);
		opt4.setChecked(false);
		opt5.setChecked(false);
	}
	
	/**
	 * Question views fill the width, wrap their content in height and have a 20-pixel bottom
	 * margin; LOAD_NO_CACHE makes them load without using cached content.
	 */
	private WebView getQuestionWebView(){
		WebView webview = new WebView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 20);
		webview.setLayoutParams(params);
		webview.setHorizontalScrollBarEnabled(true);
		WebSettings settings = webview.getSettings();
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		return webview;
	}
	
	/**
	 * Option views wrap their content in both directions and have a transparent background, so the
	 * red or green row background shows through them.
	 */
	private WebView getOptionWebView(){
		WebView webview = new WebView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		webview.setLayoutParams(params);
		webview.setBackgroundColor(Color.TRANSPARENT);
		// Swallow move events so option views can't be scrolled
		webview.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the move; every other action returns false and is left
				// to the web view's own handling.
				if(event.getAction()==MotionEvent.ACTION_MOVE)
						return true;
				else
					return false;
			}
			
		});
		WebSettings settings = webview.getSettings();
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		return webview;
	}
	
	/**
	 * Set up the same way as question views: full width, 20-pixel bottom margin and no cache.
	 */
	private WebView getInstructionWebView(){
		WebView webview = new WebView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 20);
		webview.setLayoutParams(params);
		webview.setHorizontalScrollBarEnabled(true);
		WebSettings settings = webview.getSettings();
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		return webview;
	}
	
	/**
	 * Removes every carriage return, line feed and tab, then trims both ends; for example, a tab,
	 * then <p>a</p>, then CR, LF and a space, becomes just <p>a</p>. Characters such as < and &
	 * are left as they are.
	 */
	public String escapeHTML(String json){
	   String s = json.replaceAll("\r", "");
	   s = s.replaceAll("\n", "");
	   s = s.replaceAll("\t", "");
	   s = s.trim();
	   return s;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_test_gym_score, menu);
		// The questions are loaded here, after onCreate has found every view that showTest uses,
		// so they appear once the menu is first built.
		getBookmarkedQuestions();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home button is handled, by navigating up to the parent activity; every item,
		// handled or not, is reported as consumed by returning true.
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			break;
		}
		return true;
	}
	
}
