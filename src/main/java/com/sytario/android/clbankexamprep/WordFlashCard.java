/*
 * Shows words loaded from the local DAO as flash cards, one at a time. The front face shows the
 * word; a flip animation reveals a back face with the synonym, part of speech and meaning. The
 * fields counter and wordList are shared by the navigation methods, the flip listener and the
 * mastered checkbox, so they must stay in step. Ticking the checkbox writes the status locally
 * first, then posts it to the server, and marks the word synced only when the server replies with
 * errorcode 0. Time spent on the screen is added to a stored total when leaving through the home
 * button or the back key.
 */
package com.sytario.android.clbankexamprep;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvorix.bankguide.dao.DAO;
import com.evvorix.bankguide.utils.OnSwipeTouchListener;
import com.evvorix.bankguide.utils.Preferences;
import com.evvorix.bankguide.utils.Typefaces;
import com.evvorix.bankguide.utils.Utils;
import com.evvorix.bankguide.utils.VolleySingleton;
import com.evvorix.bankguide.vo.WordVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WordFlashCard extends ActionBarActivity {

	/**
	 * Holds the FLASH_CARD_MODE extra; "AZ" selects getWordListAZMode and "RANDOM" selects
	 * getWordListRandomMode.
	 */
	private String mode;
	/**
	 * Loaded once in onCreate; when a checkbox change is saved, each entry's status is updated in
	 * place so that returning to the card restores the right tick.
	 */
	private ArrayList<WordVO> wordList;
	/**
	 * Index of the current card; it starts at -1 so the first showNextWord call lands on 0, and
	 * the navigation guards keep it within 0..size-1 afterwards.
	 */
	private int counter;
	private Button home;
	private ImageView next;
	private ImageView prev;
	private Button showWordMeaning;
	private Button showWordBack;
	/**
	 * Records which face is shown; wordSwivel decides the flip direction from it, and every
	 * navigation path resets it to false.
	 */
	private boolean isBackVisible = false;
	private TextView wordName;
	private CheckBox wordStatusCheckbox;
	/**
	 * Holds the WORD_SELECTION extra; MASTERED, UNMASTERED and ALL map to the status codes M, U or
	 * both.
	 */
	private String wordSelection;
	/**
	 * Id of the current word, refreshed by showNextWord and showPreviousWord before they touch the
	 * checkbox, so the checkbox listener always writes to the card on screen.
	 */
	private String wordId;
	/**
	 * Set true in onCreate and cleared after the first successful status change.
	 */
	private boolean isScreenInitialized;
	/**
	 * Status of the current card; "U" unticks the checkbox and any other value ticks it.
	 */
	private String status;
	/**
	 * X position at touch-down on the card, paired with newX at touch-up.
	 */
	float oldX;
	float newX;
	
	/**
	 * Wall-clock start in ms, taken in onCreate; stopAndSaveTimeCounter adds the time elapsed
	 * since then to the stored total.
	 */
	private long startTimer;
	private long endTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_word_flash_card);
		// Swipes anywhere on the root layout go to the next card (left) or the previous card
		// (right). Before moving, the front is made opaque and visible and the back transparent,
		// so the new card always appears face up even if a flip animation was mid-way. onTouch
		// hands every event to gestureDetector, which is what detects the swipe.
		findViewById(R.id.rootLayout).setOnTouchListener(new OnSwipeTouchListener(WordFlashCard.this){
			
			@Override
		    public void onSwipeTop() {
		       
		    }
		    @Override
		    public void onSwipeRight() {
		    	findViewById(R.id.wordCardLayout).setAlpha(1.0f);
		    	findViewById(R.id.meaningLayout).setAlpha(0.0f);
				findViewById(R.id.wordCardLayout).setVisibility(View.VISIBLE);
				findViewById(R.id.wordTitle).setVisibility(View.INVISIBLE);
				isBackVisible=false;
		    	showPreviousWord();
		    }
		    @Override
		    public void onSwipeLeft() {
		    	findViewById(R.id.wordCardLayout).setAlpha(1.0f);
		    	findViewById(R.id.meaningLayout).setAlpha(0.0f);
				findViewById(R.id.wordCardLayout).setVisibility(View.VISIBLE);
				findViewById(R.id.wordTitle).setVisibility(View.INVISIBLE);
				isBackVisible=false;
		    	showNextWord();
		    	
		    }
		    @Override
		    public void onSwipeBottom() {
		       
		    }
		    @Override
			public boolean onTouch(View v, MotionEvent event) {
		        return gestureDetector.onTouchEvent(event);
		    }
			
		});
		startTimer = System.currentTimeMillis();
		isScreenInitialized=true;
		// -1 means no card shown yet; the showNextWord call at the end of onCreate moves it to 0.
		counter = -1;
		DAO dao = new DAO(this);
		home = (Button)findViewById(R.id.goToVocabHome);
		next = (ImageView)findViewById(R.id.showNextWord);
		prev = (ImageView)findViewById(R.id.showPrevWord);
		showWordMeaning = (Button)findViewById(R.id.showWordMeaning);
		showWordBack = (Button)findViewById(R.id.showWordBack);
		wordName = (TextView)findViewById(R.id.wordTitle);
		wordStatusCheckbox = (CheckBox)findViewById(R.id.wordStatusCheckBox);
		// The launching intent must carry extras with both FLASH_CARD_MODE and WORD_SELECTION.
		mode = getIntent().getExtras().getString("FLASH_CARD_MODE");
		wordSelection = getIntent().getExtras().getString("WORD_SELECTION");
		
		//Extra left padding for the checkbox on API level 16 only
		if(android.os.Build.VERSION.SDK_INT==android.os.Build.VERSION_CODES.JELLY_BEAN){
			// Converts 20 dp to pixels; on a density-2.0 screen, 20 × 2 + 0.5 = 40.5, truncated to
			// 40 px.
			final float scale = getResources().getDisplayMetrics().density;
			wordStatusCheckbox.setPadding(wordStatusCheckbox.getPaddingLeft() + (int)(20.0f * scale + 0.5f),
			    wordStatusCheckbox.getPaddingTop(),
			    wordStatusCheckbox.getPaddingRight(),
			    wordStatusCheckbox.getPaddingBottom());
		}
		
		//ActionBar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View v = LayoutInflater.from(this).inflate(R.layout.action_bar_layout, null);
        ((TextView) v.findViewById(R.id.actionBarTitle)).setText("Word Flash Card");
        ((TextView) v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
        ((LinearLayout) v.findViewById(R.id.actionBarBackground)).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000"))); 
        getSupportActionBar().setCustomView(v);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        
        //Set font to all elements
        home.setTypeface(Typefaces.get(this, "Roboto-Regular"));
        wordName.setTypeface(Typefaces.get(this, "Roboto-Regular"));
        showWordBack.setTypeface(Typefaces.get(this, "Roboto-Regular"));
        showWordMeaning.setTypeface(Typefaces.get(this, "Roboto-Regular"));
        ((TextView)findViewById(R.id.wordTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
        ((TextView)findViewById(R.id.wordSynonym)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
        ((TextView)findViewById(R.id.wordPartOfSpeech)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
        ((TextView)findViewById(R.id.wordMeaning)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
        
        
		// The status filter is passed to the DAO as a parenthesized list of status codes: ('M'),
		// ('U') or ('M','U').
		if(mode.equals("AZ")){
			if(wordSelection.equals("MASTERED")){
				wordList = dao.getWordListAZMode("('M')");
			}else if(wordSelection.equals("UNMASTERED")){
				wordList = dao.getWordListAZMode("('U')");
			}else if(wordSelection.equals("ALL")){
				wordList = dao.getWordListAZMode("('M','U')");
			}
		}else if(mode.equals("RANDOM")){
			if(wordSelection.equals("MASTERED")){
				wordList = dao.getWordListRandomMode("('M')");
			}else if(wordSelection.equals("UNMASTERED")){
				wordList = dao.getWordListRandomMode("('U')");
			}else if(wordSelection.equals("ALL")){
				wordList = dao.getWordListRandomMode("('M','U')");
			}
		}
		
		// finish() does not end onCreate, so the remaining setup still runs after an empty result;
		// the size check before showNextWord keeps an empty list from being indexed.
		if(wordList.size()>0){
			//Show here toast for swipe left and right
			Utils.showToast(this,"Swipe left/right to switch between flash cards");
		}else{
			Utils.showToast(this,"No words available in the selection!");
			this.finish();
		}
		
	    // Runs for user taps and also whenever navigation changes the tick. Because wordId is set
	    // before setChecked, a navigation-driven change rewrites the new card's own status and
	    // posts it again.
	    wordStatusCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				DAO dao = new DAO(WordFlashCard.this);
				
				if(isChecked){
					// The server update and the in-memory change happen only after the local write
					// reports success.
					boolean status = dao.changeWordStatus(wordId, "M");
					if(status){
						wordList.get(counter).setStatus("M");
						WordFlashCard.this.updateWordStatus("M",wordList.get(counter).getId());
						
						// setChecked with the state the box already has does not fire this
						// listener again, so there is no recursion.
						wordStatusCheckbox.setChecked(true);
						if(isScreenInitialized){
							//Disable isScreenInitialized flag here
							isScreenInitialized=false;
						}
					}
					
					
				}else{
					boolean status = dao.changeWordStatus(wordId, "U");
					if(status){
						wordList.get(counter).setStatus("U");
						WordFlashCard.this.updateWordStatus("U",wordList.get(counter).getId());
						
						wordStatusCheckbox.setChecked(false);
						if(isScreenInitialized){
							//Disable isScreenInitialized flag here
							isScreenInitialized=false;
						}
					}
					
				}
				
			}
		});
		
		// Saves the elapsed time before finishing; startTimer is not reset, so this is meant to
		// run once per screen.
		home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				stopAndSaveTimeCounter();
				WordFlashCard.this.finish();
			}
		});
		
		// Resets the front face before moving on. If the back is showing, performClick runs
		// wordSwivel on it, which animates back to the front first.
		next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				findViewById(R.id.wordCard).setAlpha(1.0f);
				findViewById(R.id.meaningLayout).setAlpha(0.0f);
				findViewById(R.id.wordCard).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.wordCard)).setTypeface(Typefaces.get(WordFlashCard.this, "Roboto-Bold"));
				findViewById(R.id.wordTitle).setVisibility(View.INVISIBLE);
				if(isBackVisible){
					showWordBack.performClick();
				}
				isBackVisible=false;
				showNextWord();
				
			}
		});
		
		// Mirrors the next button, but steps backward.
		prev.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				findViewById(R.id.wordCard).setAlpha(1.0f);
				findViewById(R.id.meaningLayout).setAlpha(0.0f);
				findViewById(R.id.wordCard).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.wordCard)).setTypeface(Typefaces.get(WordFlashCard.this, "Roboto-Bold"));
				findViewById(R.id.wordTitle).setVisibility(View.INVISIBLE);
				if(isBackVisible){
					showWordBack.performClick();
				}
				isBackVisible=false;
				showPreviousWord();
				
			}
		});
		
		// Retargeted on every flip: the first set animates the face being hidden and the second
		// the face being shown.
		final AnimatorSet setRightOut = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.card_flip_left_in);
		final AnimatorSet setLeftIn = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.card_flip_left_out);
		
		// Shared by both the show-meaning and show-back buttons. The back face's text is filled
		// from wordList only when flipping to the back, so it always matches the current counter.
		View.OnClickListener wordSwivel = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(wordList != null && counter < wordList.size()){
					if(!isBackVisible){
						
						setRightOut.setTarget(findViewById(R.id.wordCardLayout));
					    setLeftIn.setTarget(findViewById(R.id.meaningLayout));
					    setRightOut.start();
					    setLeftIn.start();
					    isBackVisible = true;
					    
					    ((TextView)findViewById(R.id.wordTitle)).setVisibility(View.VISIBLE);
					    ((TextView)findViewById(R.id.wordSynonym)).setText(wordList.get(counter).getSynonym());
					 	((TextView)findViewById(R.id.wordPartOfSpeech)).setText(wordList.get(counter).getPartOfSpeech());
					 	((TextView)findViewById(R.id.wordMeaning)).setText(wordList.get(counter).getMeaning());
						
					}else{
						
						setRightOut.setTarget(findViewById(R.id.meaningLayout));
					    setLeftIn.setTarget(findViewById(R.id.wordCardLayout));
					    setRightOut.start();
					    setLeftIn.start();
					    isBackVisible = false;
					    
					    ((TextView)findViewById(R.id.wordTitle)).setVisibility(View.INVISIBLE);
					    
					}
				}
				
			}
		};
		// Same swipe handling as the root layout, but for touches that land on the card itself; it
		// also records the X position at touch-down and touch-up.
		findViewById(R.id.wordCardLayout).setOnTouchListener(new OnSwipeTouchListener(WordFlashCard.this) {
		    @Override
		    public void onSwipeTop() {
		       
		    }
		    @Override
		    public void onSwipeRight() {
		    	findViewById(R.id.wordCardLayout).setAlpha(1.0f);
		    	findViewById(R.id.meaningLayout).setAlpha(0.0f);
				findViewById(R.id.wordCardLayout).setVisibility(View.VISIBLE);
				findViewById(R.id.wordTitle).setVisibility(View.INVISIBLE);
				isBackVisible=false;
		    	showPreviousWord();
		    }
		    @Override
		    public void onSwipeLeft() {
		    	findViewById(R.id.wordCardLayout).setAlpha(1.0f);
		    	findViewById(R.id.meaningLayout).setAlpha(0.0f);
				findViewById(R.id.wordCardLayout).setVisibility(View.VISIBLE);
				findViewById(R.id.wordTitle).setVisibility(View.INVISIBLE);
				isBackVisible=false;
		    	showNextWord();
		    	
		    }
		    @Override
		    public void onSwipeBottom() {
		       
		    }
		    @Override
			public boolean onTouch(View v, MotionEvent event) {
		    	
		    	if (event.getAction()==MotionEvent.ACTION_DOWN){
		            oldX=event.getX();
		        }
		        else if (event.getAction()==MotionEvent.ACTION_UP){
		            newX=event.getX();
		            float result=Math.abs(newX-oldX);
		        }
		    	
		        // Returning the detector's result lets it consume the swipe.
		        return gestureDetector.onTouchEvent(event);
		    }

		});
		
		showWordMeaning.setOnClickListener(wordSwivel);
		showWordBack.setOnClickListener(wordSwivel);
		
		// Moves counter from -1 to 0 and shows the first word.
		if(wordList.size()>0){
			showNextWord();
		}
		System.out.println(wordList);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_word_flash_card, menu);
		return true;
	}
	
	
	/**
	 * Posts form parameters uId, vocabId and type to the server. A JSON reply with errorcode 0
	 * makes the DAO mark the word as synced. A reply that cannot be parsed, a non-zero code or a
	 * Volley error leaves it unsynced. The progress indicator is hidden on every outcome,
	 * including when no network is available and the request is never queued.
	 */
	protected void updateWordStatus(final String type, final String wordId){
		
		Preferences.getInstance().load(WordFlashCard.this);
		
		RequestQueue queue = VolleySingleton.getInstance(WordFlashCard.this).getRequestQueue();
		String url = "http://www.vocabserver.example/mapp/app/UpdUserVocab.jsp";
		StringRequest requestObject = new StringRequest(Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				
				printDebugMessage();
				
				try {
					JSONObject responseObject = new JSONObject(response);
					System.out.println(responseObject.toString());
					if(responseObject.has("errorcode") && responseObject.getInt("errorcode")==0){
						DAO dao = new DAO(WordFlashCard.this);
						dao.changeWordSyncStatus(wordId);
					}
					WordFlashCard.this.setSupportProgressBarIndeterminateVisibility(false);
				} catch (JSONException e) {
					e.printStackTrace();
					WordFlashCard.this.setSupportProgressBarIndeterminateVisibility(false);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
				WordFlashCard.this.setSupportProgressBarIndeterminateVisibility(false);
			}
		}) {

			@Override
			protected Map<String, String> getParams() {
				// Reloads preferences so the user name read at send time is current.
				Preferences.getInstance().load(WordFlashCard.this);
				Map<String, String> params = new HashMap<String, String>();
				params.put("uId", Preferences.getInstance().userName);
				params.put("vocabId", wordId);
				params.put("type", type);

				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Content-Type", "application/x-www-form-urlencoded");
				return params;
			}

		};
		// adding retry policy for request
		requestObject.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1.0f));
		if (Utils.isNetworkAvailable(WordFlashCard.this)) {
			queue.add(requestObject);
		} else {
			WordFlashCard.this.setSupportProgressBarIndeterminateVisibility(false);
		}
	
	}//updateWordStatus ends here
	
	/**
	 * Prints a fixed marker to standard output; onResponse calls it on every server reply.
	 */
	public void printDebugMessage(){
		System.out.println("aaa");
	}//printDebugMessage method ends here
	
	
	/**
	 * The DAO stores the total as a string of milliseconds, which must parse as a long. For
	 * example, a stored "60000" plus 5000 ms on this screen is saved back as "65000".
	 */
	private void stopAndSaveTimeCounter(){
		DAO dao = new DAO(this);
		String totalTime = dao.getTotalTimerVocabBuilder();
		endTimer = System.currentTimeMillis();
		long time = endTimer - startTimer;
		long newTotalTime = Long.parseLong(totalTime) + time;
		dao.updateVocabBuilderTotalTime(Long.toString(newTotalTime));
	}//stopAndSaveTimeCounter method ends here
	
	
	@Override
	public void onBackPressed() {
		// The time is saved before super.onBackPressed finishes the activity.
		stopAndSaveTimeCounter();
		super.onBackPressed();
		
	}//onBackPressed method ends here
	
	
	/**
	 * Advances only while a later card exists. With three words, counter goes -1→0 (next shown),
	 * 0→1 (prev shown), 1→2 (next hidden), and a further call only shows a toast. It then
	 * refreshes the word text views, wordId, status and the checkbox, in that order.
	 */
	private void showNextWord(){
		
		showWordMeaning.setVisibility(View.VISIBLE);
		
		if(wordList != null && counter < wordList.size()-1){
			
			counter++;
			
			if(counter==1){
				prev.setVisibility(View.VISIBLE);
			}
			
			if(counter == wordList.size()-1){
				next.setVisibility(View.INVISIBLE);
			}else{
				next.setVisibility(View.VISIBLE);
			}
			
			wordName.setText(wordList.get(counter).getWord());
			((TextView)findViewById(R.id.wordCard)).setText(wordList.get(counter).getWord());
			((TextView)findViewById(R.id.wordTitle)).setText(wordList.get(counter).getWord());
			wordId = wordList.get(counter).getId();
			status = wordList.get(counter).getStatus();
			if(status.equals("U")){
				wordStatusCheckbox.setChecked(false);
			}else{
				wordStatusCheckbox.setChecked(true);
			}
			
		}else{
			Utils.showToast(this,"No more words left!");
		}
		
	}
	
	/**
	 * Steps back only while counter is above 0. It always re-shows next, because a previous card
	 * means a following one exists, and it hides prev on reaching index 0.
	 */
	private void showPreviousWord(){
		
		showWordMeaning.setVisibility(View.VISIBLE);
		
		if(wordList != null && counter > 0){
			
			counter--;
			next.setVisibility(View.VISIBLE);
			
			if(counter==0){
				prev.setVisibility(View.INVISIBLE);
			}else{
				prev.setVisibility(View.VISIBLE);
			}
			
			wordName.setText(wordList.get(counter).getWord());
			((TextView)findViewById(R.id.wordCard)).setText(wordList.get(counter).getWord());
			((TextView)findViewById(R.id.wordTitle)).setText(wordList.get(counter).getWord());
			wordId = wordList.get(counter).getId();
			status = wordList.get(counter).getStatus();
			if(status.equals("U")){
				wordStatusCheckbox.setChecked(false);
			}else{
				wordStatusCheckbox.setChecked(true);
			}
			
			
		}else{
			Utils.showToast(this,"No more words left!");
		}
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Returns to the parent activity declared for this screen; the elapsed time is not
			// saved on this path.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}//onOptionsItemSelected method ends here

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}//onPrepareOptionsMenu method ends here
	
}
