/*
 * Runs a timed multiple-choice test over one question set read through DAO. Each question's
 * instruction, text and up to five options are shown as HTML in WebViews, and the user steps
 * forward one question at a time. onCreate reads the intent extras and wires the option buttons;
 * getTestQuestions then sizes the timer and the answer arrays, and conductTest builds the first
 * screen, starts MyCountDownTimer and installs the Next/Submit handler. Each press of that handler
 * records the chosen option, the seconds spent and the question id, then rebuilds the views for
 * the next question. The test ends on the last press or in MyCountDownTimer.onFinish, and both
 * paths store the attempt through DAO, post it with submitTestGymTest, open QuizResult and finish.
 */
package com.sytario.android.clbankexamprep;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvorix.bankguide.dao.DAO;
import com.evvorix.bankguide.utils.Preferences;
import com.evvorix.bankguide.utils.Typefaces;
import com.evvorix.bankguide.utils.Utils;
import com.evvorix.bankguide.utils.VolleySingleton;
import com.evvorix.bankguide.vo.QuestionResponse;
import com.evvorix.bankguide.vo.QuestionVO;
import com.evvorix.bankguide.vo.TestEvaluate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TestGymQuiz extends ActionBarActivity{
	/**
	 * Number of questions in questionList, set once in conductTest. Whether counter is below len-1
	 * decides if the Next handler advances or submits.
	 */
	private int len;
	private RadioButton opt1;
	private RadioButton opt2;
	private RadioButton opt3;
	private RadioButton opt4;
	private RadioButton opt5;
	/**
	 * Zero-based index of the question on screen. It only grows: the Next handler adds one per
	 * answered question and onFinish runs it up to len, so earlier answers are never shown again.
	 */
	private int counter;
	private WebView qWebView;
	private WebView iWebView;
	private WebView oWebView;
	private String testType;
	private String qSetId;
	private String testName;
	private String moduleName;
	private List<QuestionVO> questionList;
	/**
	 * One entry per question. Each is null until answered, then "1".."5" for the chosen option, or
	 * "x" when the timer ran out first. getAnswersMarked joins them for the server, and the totals
	 * methods compare them with correctOption.
	 */
	private String[] answersMarked;
	/**
	 * Correct option of each question, copied from questionList in getTestQuestions at the same
	 * index as answersMarked.
	 */
	private String[] correctOption;
	private RadioGroup optionGroup;
	private Button questionNavigation;
	private Button prevQues;
	private TextView timer;
	private TextView quizTitle;
    private MyCountDownTimer countDownTimer;
    /**
     * Time left in milliseconds at the moment the previous question was answered. The gap between
     * it and timerLeft is the time spent on the current question. It starts equal to startTime.
     */
    private long timerBase = 20*60*1000;
    /**
     * Milliseconds left as last reported by onTick; it is 0 until the first tick arrives.
     */
    private long timerLeft = 0;
    /**
     * Test length in milliseconds handed to MyCountDownTimer. It is 20 minutes unless
     * getTestQuestions picks 6, 12 or 30 minutes for a set of exactly 10, 20 or 50 questions.
     */
    private long startTime = 20*60*1000;
    /**
     * One-second tick period, which is also the resolution of timerLeft and so of every
     * per-question time.
     */
    private final long interval = 1*1000;
    /**
     * Question ids in answer order, comma-separated, with no trailing comma once the last one is
     * added. testSubmitTimePerQuestion holds the matching seconds in the same order, so the two
     * lists line up entry by entry.
     */
    private String testSubmitQuestionIds;
    private String testSubmitTimePerQuestion;
    /**
     * Running tallies of correct and incorrect answers, plus one QuestionResponse per answered
     * question, filled by the Next handler. onFinish passes its counts to the DAO.
     */
    private TestEvaluate evaluate;
	
	/**
	 * Reads the test parameters from the launching intent's extras, so the extras must exist and
	 * hold QSET_ID before getTestQuestions runs. The option listeners below refer to optionGroup,
	 * which is only looked up further down; this works because they read the field when tapped,
	 * after onCreate has finished.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.testgymtest);
		moduleName = getIntent().getExtras().getString("MODULE_NAME");
		testType = getIntent().getExtras().getString("DIFFICULTY_LEVEL");
		qSetId = getIntent().getExtras().getString("QSET_ID");
		testName=getIntent().getExtras().getString("TEST_NAME");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Custom action bar view showing "module - test" on the same purple as the bar background.
        View v = LayoutInflater.from(this).inflate(R.layout.action_bar_layout, null);
        ((TextView)v.findViewById(R.id.actionBarTitle)).setText(moduleName+" - "+testName);
        ((TextView)v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this,"Roboto-Regular"));
        ((LinearLayout)v.findViewById(R.id.actionBarBackground)).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9C27B0")));
        getSupportActionBar().setCustomView(v);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9C27B0")));
		// Both accumulators must start empty, because the Next handler and onFinish only ever
		// append to them.
		testSubmitQuestionIds = "";
		testSubmitTimePerQuestion = "";
		opt1 = (RadioButton) findViewById(R.id.opt1);
		opt2 = (RadioButton) findViewById(R.id.opt2);
		opt3 = (RadioButton) findViewById(R.id.opt3);
		opt4 = (RadioButton) findViewById(R.id.opt4);
		opt5 = (RadioButton) findViewById(R.id.opt5);
		
		// Each option unchecks the other four itself and tells optionGroup it is checked (the
		// buttons sit inside the option rows, so the group does not see them tapped), so exactly
		// one of the five stays checked when a row is tapped next.
		opt1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				opt1.setChecked(true);
				opt2.setChecked(false);
				opt3.setChecked(false);
				opt4.setChecked(false);
				opt5.setChecked(false);
				optionGroup.check(R.id.opt1);
				
			}
		});
		opt2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				opt1.setChecked(false);
				opt2.setChecked(true);
				opt3.setChecked(false);
				opt4.setChecked(false);
				opt5.setChecked(false);
				optionGroup.check(R.id.opt2);
				
				
			}
		});
		opt3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				opt1.setChecked(false);
				opt2.setChecked(false);
				opt3.setChecked(true);
				opt4.setChecked(false);
				opt5.setChecked(false);
				optionGroup.check(R.id.opt3);
			}
		});
		opt4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				opt1.setChecked(false);
				opt2.setChecked(false);
				opt3.setChecked(false);
				opt4.setChecked(true);
				opt5.setChecked(false);
				optionGroup.check(R.id.opt4);
			}
		});
		opt5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				opt1.setChecked(false);
				opt2.setChecked(false);
				opt3.setChecked(false);
				opt4.setChecked(false);
				opt5.setChecked(true);
				optionGroup.check(R.id.opt5);
			}
		});
		

		
		questionNavigation = (Button) findViewById(R.id.nextSubmit);
		prevQues=(Button) findViewById(R.id.prevQues);
		timer=(TextView)findViewById(R.id.timer);
		optionGroup=(RadioGroup) findViewById(R.id.optionRadioGroup);
		quizTitle=(TextView)findViewById(R.id.quizTitle);
		questionNavigation.setTypeface(Typefaces.get(this,"Roboto-Light"));
		timer.setTypeface(Typefaces.get(this,"Roboto-Light"));
		quizTitle.setTypeface(Typefaces.get(this,"Roboto-Regular"));
		// Loads the questions and builds the first screen, which also starts the countdown. The
		// timer, title, group and button views used there must already be looked up above.
		getTestQuestions();
		prevQues.setVisibility(View.INVISIBLE);
		// evaluate is only read from the Next click and from the timer callbacks, which run after
		// onCreate returns. Creating it after the timer has started therefore still comes before
		// any use.
		evaluate = new TestEvaluate();
	}
	

	/**
	 * Cancels the countdown when leaving by Back, so onFinish cannot later submit the attempt and
	 * open QuizResult after the user has left.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		countDownTimer.cancel();
	}
	/**
	 * Returns the view id of whichever option is checked, testing opt1 to opt5 in order, or 0 when
	 * none is. The Next handler treats 0 as no answer yet.
	 */
	private int getSelectedRadioButtonId(){
		if(opt1.isChecked())
			return opt1.getId();
		else if(opt2.isChecked())
			return opt2.getId();
		else if(opt3.isChecked())
			return opt3.getId();
		else if(opt4.isChecked())
			return opt4.getId();
		else if(opt5.isChecked())
			return opt5.getId();
		else
			return 0;
	}
	/**
	 * Uses the same scan as getSelectedRadioButtonId but yields the 0-based position. An empty
	 * selection also yields 0, so callers first confirm a check through getSelectedRadioButtonId.
	 * Adding 49, the character code of '1', turns position 2 into 51, which is "3".
	 */
	private int getSelectedRadioButtonIndex(){
		if(opt1.isChecked())
			return 0;
		else if(opt2.isChecked())
			return 1;
		else if(opt3.isChecked())
			return 2;
		else if(opt4.isChecked())
			return 3;
		else if(opt5.isChecked())
			return 4;
		else return 0;
	}
	
	/**
	 * The Up button cancels the countdown before finishing, for the same reason as onBackPressed.
	 * Other items get the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean event = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			
			countDownTimer.cancel();
			finish();
			event = true;
			break;

		default:
			event = super.onOptionsItemSelected(item);
			break;
		}
		return event;
	}

	/**
	 * Adds nothing to the default menu preparation.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Reads the question set for qSetId, sizes the timer and per-question arrays to it, and builds
	 * the first question. The set must hold at least one question, because conductTest reads index
	 * 0.
	 */
	protected void getTestQuestions() {
			DAO dao = new DAO(this);
			questionList = dao.getQuestionsForQSet(qSetId);
			// time allowed depends on the number of questions in the set
			if(questionList.size()==10){
				startTime=6*60*1000;
				timerBase = 6*60*1000;
			}else if(questionList.size()==20){
				startTime=12*60*1000;
				timerBase = 12*60*1000;
			}else if(questionList.size()==50){
				startTime=30*60*1000;
				timerBase = 30*60*1000;
			}
			// Both arrays are indexed like questionList; answersMarked stays all null until
			// answers arrive.
			answersMarked = new String[questionList.size()];
			correctOption = new String[questionList.size()];
			
			for (int i = 0; i < correctOption.length; i++) {
				correctOption[i] = questionList.get(i).getCorrectOption();
			}
			
			// Called last because it starts the timer with the startTime chosen above.
			conductTest();
	}

	/**
	 * Shows question 0, starts the countdown and installs the Next/Submit handler that carries the
	 * test through the questions. questionContainer keeps the instruction view at index 0 and the
	 * question view at index 1. Each option row testNLayout takes its option view at child index
	 * 2.
	 */
	public void conductTest() {
		final LinearLayout questionContainer=(LinearLayout)findViewById(R.id.questionContainer);

		 // counter is reset here, and len fixes how many answers the test expects.
		 counter = 0;
		 len =  questionList.size();
		
		iWebView = getInstructionWebView();
		qWebView = getQuestionWebView();
		quizTitle.setText("Ques No. "+(counter+1)+"/"+len);
		
		// An instruction that is blank, or is the literal text "null", is treated as absent. Its
		// view is still added, only hidden, so the question view can always sit at index 1.
		if(questionList.get(counter).getInstruction().trim().equals("") || questionList.get(counter).getInstruction().equals("null")){
			iWebView.loadDataWithBaseURL("file:///android_asset/", questionList.get(counter).getInstruction(),"text/html", "US-ASCII",null);
			iWebView.setVisibility(View.GONE);
			questionContainer.addView(iWebView, 0);

		}else{
			iWebView.loadDataWithBaseURL("file:///android_asset/", questionList.get(counter).getInstruction(),"text/html", "US-ASCII",null);
			questionContainer.addView(iWebView, 0);
		}
		qWebView.loadDataWithBaseURL("file:///android_asset/", questionList.get(counter).getDescription(),"text/html", "US-ASCII",null);
		questionContainer.addView(qWebView,1);
		
		// An option row is shown only when its text is non-null and non-empty; otherwise the row
		// is hidden. A question with three options therefore shows three rows.
		if(questionList.get(counter).getOption1()!=null && !questionList.get(counter).getOption1().equals("")){
			findViewById(R.id.test1Layout)
			.setBackgroundColor(Color.TRANSPARENT);
			
			oWebView=getOptionWebView();
			oWebView.loadDataWithBaseURL("file:///android_asset/",questionList.get(counter).getOption1(), "text/html", "US-ASCII",null);
			
			((LinearLayout)findViewById(R.id.test1Layout))
			.addView(oWebView,2);
			
			((LinearLayout)findViewById(R.id.test1Layout)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					optionGroup.clearCheck();
					optionGroup.check(R.id.opt1);
				}
			});
			
			// This replaces the listener set in getOptionWebView, since a view holds one
			// OnTouchListener. Touching the option text checks opt1 through the group, and
			// returning false lets the WebView still handle the touch.
			oWebView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					optionGroup.clearCheck();
					optionGroup.check(R.id.opt1);
					return false;
				}
			});
		}else{
			// Rows for missing options are hidden here; the Next handler makes them visible again
			// when a later question has that option.
			findViewById(R.id.test1Layout).setVisibility(View.GONE);
		}
		
		if(questionList.get(counter).getOption2()!=null && !questionList.get(counter).getOption2().equals("")){
			findViewById(R.id.test2Layout)
			.setBackgroundColor(Color.TRANSPARENT);
			
			
			oWebView=getOptionWebView();
			oWebView.loadDataWithBaseURL("file:///android_asset/",questionList.get(counter).getOption2(), "text/html", "US-ASCII",null);
			
			((LinearLayout)findViewById(R.id.test2Layout))
			.addView(oWebView,2);
			
			((LinearLayout)findViewById(R.id.test2Layout)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					optionGroup.clearCheck();
					optionGroup.check(R.id.opt2);
				}
			});
			
			oWebView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					optionGroup.clearCheck();
					optionGroup.check(R.id.opt2);
					return false;
				}
			});
		}else{
			findViewById(R.id.test2Layout).setVisibility(View.GONE);
		}

		
		

		if(questionList.get(counter).getOption3()!=null && !questionList.get(counter).getOption3().equals("")){
			findViewById(R.id.test3Layout)
			.setBackgroundColor(Color.TRANSPARENT);
			
			oWebView=getOptionWebView();
			oWebView.loadDataWithBaseURL("file:///android_asset/",questionList.get(counter).getOption3(), "text/html", "US-ASCII",null);
			
			((LinearLayout)findViewById(R.id.test3Layout))
			.addView(oWebView,2);
			
			((LinearLayout)findViewById(R.id.test3Layout)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					optionGroup.clearCheck();
					optionGroup.check(R.id.opt3);
				}
			});
			
			oWebView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					optionGroup.clearCheck();
					optionGroup.check(R.id.opt3);
					return false;
				}
			});
		}else{
			findViewById(R.id.test3Layout).setVisibility(View.GONE);
		}
		
		if(questionList.get(counter).getOption4()!=null && !questionList.get(counter).getOption4().equals("")){
			findViewById(R.id.test4Layout)
			.setBackgroundColor(Color.TRANSPARENT);
			
			oWebView=getOptionWebView();
			oWebView.loadDataWithBaseURL("file:///android_asset/",questionList.get(counter).getOption4(), "text/html", "US-ASCII",null);
			
			((LinearLayout)findViewById(R.id.test4Layout))
			.addView(oWebView,2);
			
			((LinearLayout)findViewById(R.id.test4Layout)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					optionGroup.clearCheck();
					optionGroup.check(R.id.opt4);
				}
			});
			
			oWebView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					optionGroup.clearCheck();
					optionGroup.check(R.id.opt4);
					return false;
				}
			});
		}else{
			findViewById(R.id.test4Layout).setVisibility(View.GONE);
		}


		if(questionList.get(counter).getOption5()!=null && !questionList.get(counter).getOption5().equals("")){
			findViewById(R.id.test5Layout)
			.setBackgroundColor(Color.TRANSPARENT);
			
			
			oWebView=getOptionWebView();
			oWebView.loadDataWithBaseURL("file:///android_asset/",questionList.get(counter).getOption5(), "text/html", "US-ASCII",null);
			
			((LinearLayout)findViewById(R.id.test5Layout))
			.addView(oWebView,2);
			
			((LinearLayout)findViewById(R.id.test5Layout)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					optionGroup.clearCheck();
					optionGroup.check(R.id.opt5);
				}
			});
			
			oWebView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					optionGroup.clearCheck();
					optionGroup.check(R.id.opt5);
					return false;
				}
			});
		}else{
			findViewById(R.id.test5Layout).setVisibility(View.GONE);
		}
		// The countdown starts only once the first question is on screen. Its ticks update
		// timerLeft, which the Next handler reads.
		countDownTimer = new MyCountDownTimer(startTime, interval);
	    countDownTimer.start();
	    
		// Each press first requires a checked option. Before the last question, it records the
		// answer and rebuilds the screen for the next one. On the last question, it records the
		// answer, then stores and submits the whole attempt.
		questionNavigation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(getSelectedRadioButtonId() != 0){
					// counter < len-1 means at least one more question follows. With len 1, the
					// first press goes straight to the submit branch.
					if (counter < len-1) {
						System.out.println(timerBase-timerLeft);
						QuestionResponse q = new QuestionResponse();
						q.setQuestionNumber(counter+1);
						q.setCorrectOption(questionList.get(counter).getCorrectOption());
						// seconds spent on this question since the previous one was answered
						long l = (timerBase-timerLeft)/1000; 
						// Example: a 10-question test starts with timerBase 360000. Answering at
						// timerLeft 318000 records 42 s and moves timerBase to 318000, so the next
						// question is timed from there.
						timerBase = timerLeft;
						q.setTimeTaken(Long.toString(l));
						// selected option as "1".."5"
						q.setSelectedOption(Character.toString((char)(getSelectedRadioButtonIndex()+49)));
						// Compares strings: the selected "1".."5" against the question's stored
						// correct option.
						if(q.getSelectedOption().equals(q.getCorrectOption())){
							evaluate.setNoOfCorrectAnswers(evaluate.getNoOfCorrectAnswers()+1);
						}else{
							evaluate.setNoOfIncorrectAnswers(evaluate.getNoOfIncorrectAnswers()+1);
						}
						evaluate.getQuestionResponse().add(q);
						
						// Ids and times are appended with a trailing comma here. Only the last
						// question's branch, or onFinish for the last index, appends without one.
						testSubmitQuestionIds = testSubmitQuestionIds+questionList.get(counter).getQuestionId()+",";
						answersMarked[counter] =Character.toString((char)(getSelectedRadioButtonIndex()+49));
						testSubmitTimePerQuestion = testSubmitTimePerQuestion+l+",";
						questionList.get(counter).setOptionMarked(Character.toString((char)(getSelectedRadioButtonIndex()+49)));
						// The group is cleared before counter moves on, so the next question
						// starts with no option checked.
						optionGroup.clearCheck();
						questionList.get(counter).setTimeTaken(Long.toString(l));
						counter++;
						
						quizTitle.setText("Question No. "+(counter+1)+" out of "+len);
						
						// Removing index 0 drops the old instruction and shifts the old question
						// to index 0. Adding the new instruction at 0 pushes the old question back
						// to 1, and removeViewAt(1) then drops it, leaving slot 1 free for the new
						// question view added below. Both branches do this; the second also hides
						// a blank or "null" instruction.
						if (!questionList.get(counter).getInstruction().trim().equals("") && !questionList.get(counter).getInstruction().equals("null")) {
							questionContainer.removeViewAt(0);
							iWebView= null;
							iWebView = getInstructionWebView();
							questionContainer.addView(iWebView,0);
							iWebView.loadDataWithBaseURL("file:///android_asset/",
									questionList.get(counter).getInstruction(),
									"text/html", "utf-8", null);
							questionContainer.removeViewAt(1);
						} else {
							questionContainer.removeViewAt(0);
							iWebView= null;
							iWebView = getInstructionWebView();
							questionContainer.addView(iWebView,0);
							iWebView.loadDataWithBaseURL("file:///android_asset/",
									questionList.get(counter).getInstruction(),
									"text/html", "utf-8", null);
							iWebView.setVisibility(View.GONE);
							questionContainer.removeViewAt(1);
						}
						// The new question view goes back into slot 1, under the instruction.
						qWebView=getQuestionWebView();
						questionContainer.addView(qWebView, 1);
						qWebView.loadDataWithBaseURL("file:///android_asset/",
								questionList.get(counter).getDescription(),
								"text/html", "utf-8", null);
						// Unchecks the five buttons one by one as well as through the group, so no
						// checked state carries over to the next question.
						clearRadioGroup();
						// Each row is made visible again first, because the previous question may
						// have hidden it.
						if(questionList.get(counter).getOption1()!=null && !questionList.get(counter).getOption1().equals("")){
							findViewById(R.id.test1Layout).setVisibility(View.VISIBLE);
							findViewById(R.id.test1Layout)
							.setBackgroundColor(Color.TRANSPARENT);
							
							oWebView = getOptionWebView();
							oWebView.loadDataWithBaseURL("file:///android_asset/",
									questionList.get(counter).getOption1(),
									"text/html", "US-ASCII", null);
							// When the row already holds three children, the child at index 2 is
							// the previous option view. It is removed first so the new option view
							// takes its place instead of stacking up.
							if(((LinearLayout)findViewById(R.id.test1Layout)).getChildCount() == 3){
								((LinearLayout)findViewById(R.id.test1Layout)).removeViewAt(2);
							}
							((LinearLayout)findViewById(R.id.test1Layout)).addView(oWebView,2);
							// If an answer is already stored for the new question, its option is
							// checked again. Each row below repeats this check with its own digit.
							if(answersMarked[counter]!=null){
								if(answersMarked[counter].equalsIgnoreCase("1")){
									optionGroup.check(R.id.opt1);
								}
							}
							
							((LinearLayout)findViewById(R.id.test1Layout)).setOnClickListener(new OnClickListener() {
						        @Override
						        public void onClick(View v) {
						        	optionGroup.clearCheck();
						        	optionGroup.check(R.id.opt1);
						        }
						    });
							oWebView.setOnTouchListener(new OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									optionGroup.clearCheck();
									optionGroup.check(R.id.opt1);
									return false;
								}
							});
						}else{
							findViewById(R.id.test1Layout).setVisibility(View.GONE);
						}
						
						
						if(questionList.get(counter).getOption2()!=null && !questionList.get(counter).getOption2().equals("")){
							findViewById(R.id.test2Layout).setVisibility(View.VISIBLE);
							findViewById(R.id.test2Layout)
							.setBackgroundColor(Color.TRANSPARENT);
							
							oWebView = getOptionWebView();
							oWebView.loadDataWithBaseURL("file:///android_asset/",
									questionList.get(counter).getOption2(),
									"text/html", "US-ASCII", null);
							if(((LinearLayout)findViewById(R.id.test2Layout)).getChildCount() == 3){
								((LinearLayout)findViewById(R.id.test2Layout)).removeViewAt(2);
							}
							((LinearLayout)findViewById(R.id.test2Layout)).addView(oWebView,2);
							if(answersMarked[counter]!=null){
								if(answersMarked[counter].equalsIgnoreCase("2")){
									optionGroup.check(R.id.opt2);
								}
							}
							((LinearLayout)findViewById(R.id.test2Layout)).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									optionGroup.clearCheck();
						        	optionGroup.check(R.id.opt2);
								}
							});
							oWebView.setOnTouchListener(new OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									optionGroup.clearCheck();
						        	optionGroup.check(R.id.opt2);
									return false;
								}
							});
						}else{
							findViewById(R.id.test2Layout).setVisibility(View.GONE);
						}
						
						if(questionList.get(counter).getOption3()!=null && !questionList.get(counter).getOption3().equals("")){
							findViewById(R.id.test3Layout).setVisibility(View.VISIBLE);
							findViewById(R.id.test3Layout)
							.setBackgroundColor(Color.TRANSPARENT);
							
							oWebView = getOptionWebView();
							oWebView.loadDataWithBaseURL("file:///android_asset/",
									questionList.get(counter).getOption3(),
									"text/html", "US-ASCII", null);
							if(((LinearLayout)findViewById(R.id.test3Layout)).getChildCount() == 3){
								((LinearLayout)findViewById(R.id.test3Layout)).removeViewAt(2);
							}
							((LinearLayout)findViewById(R.id.test3Layout)).addView(oWebView,2);
							if(answersMarked[counter]!=null){
								if(answersMarked[counter].equalsIgnoreCase("3")){
									optionGroup.check(R.id.opt3);
								}
							}
							
							((LinearLayout)findViewById(R.id.test3Layout)).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									optionGroup.clearCheck();
						        	optionGroup.check(R.id.opt3);
								}
							});
							oWebView.setOnTouchListener(new OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									optionGroup.clearCheck();
						        	optionGroup.check(R.id.opt3);
									return false;
								}
							});
						}else{
							findViewById(R.id.test3Layout).setVisibility(View.GONE);
						}
						
						if(questionList.get(counter).getOption4()!=null && !questionList.get(counter).getOption4().equals("")){
							findViewById(R.id.test4Layout).setVisibility(View.VISIBLE);
							findViewById(R.id.test4Layout)
							.setBackgroundColor(Color.TRANSPARENT);
							oWebView = getOptionWebView();
							oWebView.loadDataWithBaseURL("file:///android_asset/",
									questionList.get(counter).getOption4(),
									"text/html", "US-ASCII", null);
							if(((LinearLayout)findViewById(R.id.test4Layout)).getChildCount() == 3){
								((LinearLayout)findViewById(R.id.test4Layout)).removeViewAt(2);
							}
							((LinearLayout)findViewById(R.id.test4Layout)).addView(oWebView,2);
							if(answersMarked[counter]!=null){
								if(answersMarked[counter].equalsIgnoreCase("4")){
									optionGroup.check(R.id.opt4);
								}
							}
							((LinearLayout)findViewById(R.id.test4Layout)).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									optionGroup.clearCheck();
						        	optionGroup.check(R.id.opt4);
								}
							});
							oWebView.setOnTouchListener(new OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									optionGroup.clearCheck();
						        	optionGroup.check(R.id.opt4);
									return false;
								}
							});
						}else{
							findViewById(R.id.test4Layout).setVisibility(View.GONE);
						}
						
						if(questionList.get(counter).getOption5()!=null && !questionList.get(counter).getOption5().equals("")){
							findViewById(R.id.test5Layout).setVisibility(View.VISIBLE);
							findViewById(R.id.test5Layout)
							.setBackgroundColor(Color.TRANSPARENT);
							
							oWebView = getOptionWebView();
							oWebView.loadDataWithBaseURL("file:///android_asset/",
									questionList.get(counter).getOption5(),
									"text/html", "US-ASCII", null);
							if(((LinearLayout)findViewById(R.id.test5Layout)).getChildCount() == 3){
								((LinearLayout)findViewById(R.id.test5Layout)).removeViewAt(2);
							}
							((LinearLayout)findViewById(R.id.test5Layout)).addView(oWebView,2);
							if(answersMarked[counter]!=null){
								if(answersMarked[counter].equalsIgnoreCase("5")){
									optionGroup.check(R.id.opt5);
								}
							}
							((LinearLayout)findViewById(R.id.test5Layout)).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									optionGroup.clearCheck();
						        	optionGroup.check(R.id.opt5);
								}
							});
							oWebView.setOnTouchListener(new OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									optionGroup.clearCheck();
						        	optionGroup.check(R.id.opt5);
									return false;
								}
							});
						}else{
							findViewById(R.id.test5Layout).setVisibility(View.GONE);
						}
						// From here the button reads Submit, and the next press takes the submit
						// branch below.
						if (counter == len - 1) {
							questionNavigation.setText("Submit");
						}
						
					} else {
						// Records the last question the same way as above, but appends the id and
						// time without a comma, which closes both lists.
						if (counter == len-1) {
							quizTitle.setText("Question No. "+(counter+1)+" out of "+len);
							QuestionResponse q = new QuestionResponse();
							q.setQuestionNumber(counter);
							q.setCorrectOption(questionList.get(counter).getCorrectOption());
							q.setSelectedOption(Character.toString((char)(getSelectedRadioButtonIndex()+49)));
							if (q.getSelectedOption().equals(q.getCorrectOption())) {
								evaluate.setNoOfCorrectAnswers(evaluate
										.getNoOfCorrectAnswers() + 1);
							} else {
								evaluate.setNoOfIncorrectAnswers(evaluate
										.getNoOfIncorrectAnswers() + 1);
							}
							long l = (timerBase-timerLeft)/1000; 
							timerBase = timerLeft;
							q.setTimeTaken(Long.toString(l));
							testSubmitQuestionIds = testSubmitQuestionIds+questionList.get(counter).getQuestionId();
							answersMarked[counter] =Character.toString((char)(getSelectedRadioButtonIndex()+49));
							testSubmitTimePerQuestion = testSubmitTimePerQuestion+l;
							questionList.get(counter).setOptionMarked(Character.toString((char)(getSelectedRadioButtonIndex()+49)));
							questionList.get(counter).setTimeTaken(Long.toString(l));
							System.out.println(testSubmitTimePerQuestion);
							DAO dao = new DAO(TestGymQuiz.this);
							// The stored attempt uses totals counted from answersMarked against
							// correctOption, with 0 unattempted, since every question had to be
							// answered to reach this point.
							dao.updateQsetAttempt(qSetId, getTotalCorrectOption(), getTotalIncorrectOption(),0);
							dao.updateQuestionsAttempted(questionList);
							// Volley sends the post asynchronously; this screen moves on to
							// QuizResult and finishes without waiting for the reply.
							submitTestGymTest(testSubmitQuestionIds,testSubmitTimePerQuestion);
							// Cancelling here keeps onFinish from submitting the same attempt a
							// second time.
							countDownTimer.cancel();
							Intent intent = new Intent(TestGymQuiz.this,QuizResult.class);
							intent.putExtra("MODULE_NAME", moduleName);
							intent.putExtra("CORRECT_ANS", getTotalCorrectOption());
							intent.putExtra("INCORRECT_ANS", getTotalIncorrectOption());
							intent.putExtra("UNATTEMPTED_ANS", 0);
							startActivity(intent);
							finish();
						}
					}
				}else{
					// With no option checked, nothing is recorded and the question stays on
					// screen.
					Utils.showToast(TestGymQuiz.this, "Select atleast one option");
				}
			}
		});

	}

	/**
	 * Unchecks all five option buttons directly; optionGroup's own checked id is left unchanged.
	 */
	private void clearRadioGroup() {
			opt1.setChecked(false);
			opt2.setChecked(false);
			opt3.setChecked(false);
			opt4.setChecked(false);
			opt5.setChecked(false);
	}

	/**
	 * Builds a WebView for one option's HTML, sized to its content, uncached and drawn on the box2
	 * background.
	 */
	private WebView getOptionWebView(){
		WebView webview=new WebView(TestGymQuiz.this);
		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		webview.setLayoutParams(params);
		// swallow move events so option views don't scroll
		webview.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return (event.getAction() == MotionEvent.ACTION_MOVE);
			}
		});
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.setBackgroundResource(R.drawable.box2);
		return webview;
	}
	
	/**
	 * Builds a full-width WebView for the question text, with a 20-pixel bottom margin before the
	 * next view.
	 */
	private WebView getQuestionWebView(){
		WebView webview=new WebView(TestGymQuiz.this);
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 20);
		webview.setLayoutParams(params);
		webview.setHorizontalScrollBarEnabled(true);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.setBackgroundResource(R.drawable.box2);
		return webview;
	}
	
	/**
	 * Builds the view for the instruction slot at index 0 of questionContainer, with the same
	 * size, margin and settings as getQuestionWebView.
	 */
	private WebView getInstructionWebView(){
		WebView webview=new WebView(TestGymQuiz.this);
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 20);
		webview.setLayoutParams(params);
		webview.setHorizontalScrollBarEnabled(true);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.setBackgroundResource(R.drawable.box2);
		return webview;
	}
	/**
	 * Removes every carriage return, line feed and tab, then trims the ends. A reply such as
	 * "{\"errorcode\":0}\r\n" becomes "{\"errorcode\":0}" before JSON parsing.
	 */
	public String escapeHTML(String s) {
		return s.replaceAll("\r", "").replaceAll("\n", "").replaceAll("\t", "").trim();
	}
	/**
	 * Posts the finished attempt as a form to the test server and reports the reply in a toast.
	 * questionIds and timePerQuestion are the comma-joined lists built during the test. The
	 * answers are joined from answersMarked when Volley asks for the body, so every entry must be
	 * set by then. The spinner shown here is hidden on every outcome: a reply, a parse failure, a
	 * network error or no connection.
	 */
	protected void submitTestGymTest(final String questionIds,final String timePerQuestion) {
		Preferences.getInstance().load(this);
		setSupportProgressBarIndeterminateVisibility(true);
		RequestQueue queue = VolleySingleton.getInstance(this)
				.getRequestQueue();
		String url = "http://testgym.example/SubmitTestGymApi.jsp";
		StringRequest requestObject = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							printDebugMessage();
							// The reply is cleaned of line breaks and tabs before parsing. Text
							// that is not a JSON object ends up in the catch below.
							String status = escapeHTML(response);
							JSONObject responseObject = new JSONObject(status);
							System.out.println(responseObject.toString());
							// Both branches show the server's errorMessage and differ only in the
							// extra debug print. A reply without errorMessage throws
							// JSONException, which shows the generic error instead.
							if (responseObject.has("errorcode")
									&& responseObject.getInt("errorcode") == 0) {
								Utils.showToast(TestGymQuiz.this,
										responseObject
												.getString("errorMessage"));
							} else {
								printDebugMessage();
								Utils.showToast(TestGymQuiz.this,
										responseObject
												.getString("errorMessage"));
							}
							
							setSupportProgressBarIndeterminateVisibility(false);
						} catch (JSONException e) {
							printDebugMessage();
							setSupportProgressBarIndeterminateVisibility(false);
							e.printStackTrace();

							Utils.showToast(
									TestGymQuiz.this,
									"Error submitting test, please try after some time!");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						printDebugMessage();
						Utils.showToast(
								TestGymQuiz.this,
								"Error submitting test, please try after some time!");
						setSupportProgressBarIndeterminateVisibility(false);
						finish();

					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Preferences.getInstance().load(TestGymQuiz.this);
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", Preferences.getInstance().userId);
				params.put("queslevel", testType);
				params.put("quesIds", questionIds);
				params.put("ansStr", getAnswersMarked()); 
				params.put("time", timePerQuestion);
				params.put("qSetId", qSetId);
				params.put("moduleName", moduleName);
				return params;
			}
			
			
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Content-Type", "application/x-www-form-urlencoded");
				return params;
			}
		};
		// Each attempt waits up to 25 seconds, using Volley's default retry count and backoff.
		requestObject.setRetryPolicy(new DefaultRetryPolicy(25000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Without a connection the request is never queued. Both callers still go on to
		// QuizResult, so only the DAO update keeps the attempt.
		if (Utils.isNetworkAvailable(TestGymQuiz.this))
			queue.add(requestObject);
		else {
			Utils.showToast(TestGymQuiz.this,
					"Unable to fetch data, kindly enable internet settings!");
			setSupportProgressBarIndeterminateVisibility(false);
		}
	}
	
	private void printDebugMessage(){
		System.out.println("aaa");
	}

	/**
	 * Joins answersMarked with commas in question order: {"2","x","5"} gives "2,x,5". The last
	 * entry is added after the loop without a comma, so the array needs at least one entry.
	 */
	private String getAnswersMarked(){
		String ansString="";
		int i;
		for(i =0;i<answersMarked.length-1;i++){
			ansString+=answersMarked[i]+",";
		}
		ansString+=answersMarked[i];
		return ansString;
	}
	/**
	 * Counts indexes where the marked answer equals the correct option as strings. For example,
	 * correct {"1","3"} and marked {"1","2"} give 1.
	 */
	public int getTotalCorrectOption() {
		int correctCounter = 0;
		for (int i = 0; i < correctOption.length; i++) {
			if(correctOption[i].equals(answersMarked[i]))
				correctCounter++;
		}
		return correctCounter;
	}

	/**
	 * Counts answered questions whose mark differs from the correct option. Every entry must be
	 * non-null here, which holds at both call sites: after the last answer, or after onFinish has
	 * filled the rest with "x". For example, correct {"1","3","2"} and marked {"1","2","x"} give
	 * 1.
	 */
	public int getTotalIncorrectOption() {
		int inCorrectCounter = 0;
		for (int i = 0; i < correctOption.length; i++) {
			// An empty string or "x" (left when the timer ran out) counts as unattempted here.
			if (!answersMarked[i].equals("") && !answersMarked[i].equals("x"))
				if (!correctOption[i].equals(answersMarked[i])) {
				inCorrectCounter++;
			}
		}
		return inCorrectCounter;
	}

	/**
	 * Counts entries equal to the empty string; like the other totals, it needs every entry to be
	 * non-null.
	 */
	public int getTotalNotAttempted() {
		int notAttempted = 0;
		for (int i = 0; i < answersMarked.length; i++) {
			if (answersMarked[i].equals("")) {
				notAttempted++;
			}
		}
		return notAttempted;
	}

	
	/**
	 * Defined as an inner class so its callbacks can read and write the activity's counter,
	 * answers and submit strings directly.
	 */
	public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }
 
        @Override
        public void onFinish() {
        	// Time ran out. count is the number of questions never submitted, including the one on
        	// screen, whose checked option is ignored. For example, len 10 and counter 7 give
        	// count 3: indexes 7 and 8 get "x" and a time of "0,", and index 9 gets "x" and "0" to
        	// close the lists.
        	int count = len - counter;
        	// mark every remaining question as unanswered ("x") with zero time
        	while (counter < len) {
        		if(counter!=len-1){
        			answersMarked[counter] = "x";
        			testSubmitTimePerQuestion = testSubmitTimePerQuestion+0+",";
        			testSubmitQuestionIds = testSubmitQuestionIds+questionList.get(counter).getQuestionId()+",";
        		}else{
        			answersMarked[counter] = "x";
        			testSubmitTimePerQuestion = testSubmitTimePerQuestion+0;
        			testSubmitQuestionIds = testSubmitQuestionIds+questionList.get(counter).getQuestionId();
        		}
        		counter++;
        	}
        	// Unlike the Submit branch, the stored correct and incorrect counts come from
        	// evaluate, and count is passed as the number unattempted.
        	DAO dao = new DAO(TestGymQuiz.this);
        	dao.updateQuestionsAttempted(questionList);
    		dao.updateQsetAttempt(qSetId, evaluate.getNoOfCorrectAnswers(), evaluate.getNoOfIncorrectAnswers(), count);
        	submitTestGymTest(testSubmitQuestionIds, testSubmitTimePerQuestion);
        	// QuizResult receives totals recomputed from answersMarked, in which the "x" entries
        	// count as neither correct nor incorrect.
        	Intent intent = new Intent(TestGymQuiz.this,QuizResult.class);
			intent.putExtra("CORRECT_ANS", getTotalCorrectOption());
			intent.putExtra("MODULE_NAME", moduleName);
			intent.putExtra("INCORRECT_ANS", getTotalIncorrectOption());
			intent.putExtra("UNATTEMPTED_ANS", count);
			startActivity(intent);
			Utils.showToast(TestGymQuiz.this, "Test timed out! Submitting your attempt!");
        	finish();
           
        }
 
        @Override
        public void onTick(long millisUntilFinished) {
            // Saved for the Next handler's per-question timing.
            timerLeft=millisUntilFinished;
            // Shows the remaining time as mm:ss. For example, 359000 ms is 359 s, shown as 05:59
            // (359/60 = 5 minutes, 359%60 = 59 seconds).
            timer.setText(String.format("%02d:%02d", millisUntilFinished/1000%3600/60, millisUntilFinished/1000%60));
        }
 
         
    }
}
