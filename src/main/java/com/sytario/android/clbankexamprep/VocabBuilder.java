/*
 * Lets the user choose a flash-card order (A–Z or random) and which words to study (mastered,
 * unmastered or both), then launches WordFlashCard with those choices as string extras; a second
 * button opens ShowSummary. onCreate builds a red custom action bar, finds the controls and
 * applies a padding adjustment only on API 16. It also preselects A–Z, wires both buttons and
 * records the screen visit. The fields mode and wordSelection are set only inside the flash-card
 * click handler, just before they are put into the intent.
 */
package com.sytario.android.clbankexamprep;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evvorix.bankguide.utils.AppUsageTrackAPI;
import com.evvorix.bankguide.utils.Typefaces;
import com.evvorix.bankguide.utils.Utils;

public class VocabBuilder extends ActionBarActivity {
    
    private RadioGroup typeRadioGroup;
    private CheckBox mastered;
    private CheckBox unmastered;
    
    private Button showFlashCard;
    private Button showSummary;
    
     private String wordSelection;
     private String mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vocab_builder);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		LayoutInflater inflator = LayoutInflater.from(this);
		View v = inflator.inflate(R.layout.action_bar_layout, null);
		TextView headerTextV = ((TextView) v.findViewById(R.id.actionBarTitle));
		headerTextV.setText("Vocab Builder");
		headerTextV.setTypeface(Typefaces.get(this, "Roboto-Regular"));
		LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.actionBarBackground);
		linearLayout.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f44336")));
		getSupportActionBar().setCustomView(v);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f44336")));
		
		typeRadioGroup = (RadioGroup)findViewById(R.id.wordModeRadioGroup);
		mastered = (CheckBox)findViewById(R.id.masteredWorkCheckBox);
		unmastered = (CheckBox)findViewById(R.id.unMasteredWorkCheckBox);
		
		showFlashCard = (Button)findViewById(R.id.showFlashCard);
		showSummary = (Button)findViewById(R.id.usageSummary);
		
		// Runs only when the SDK level equals Jelly Bean exactly; every other version keeps the
		// layout's padding unchanged.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {

			// dp to px, rounded
			float scale = getResources().getDisplayMetrics().density;
			// Converts 20dp to pixels with rounding; for example, density 2.0 gives 20×2+0.5 =
			// 40.5, which truncates to 40 px.
			int px = (int) (20.0F * scale + 0.5F);
			mastered.setPadding(mastered.getPaddingLeft() + px,
					mastered.getPaddingTop(), 
					mastered.getPaddingRight(),
					mastered.getPaddingBottom());
			unmastered.setPadding(unmastered.getPaddingLeft() + px,
					unmastered.getPaddingTop(), 
					unmastered.getPaddingRight(),
					unmastered.getPaddingBottom());

			RadioButton azRadioButton = (RadioButton)findViewById(R.id.azRadioButton);
			RadioButton randomRadioButton = (RadioButton)findViewById(R.id.randomRadioButton);
			
			// Converts 12dp the same way; for example, density 1.5 gives 18+0.5 = 18.5, which
			// truncates to 18 px.
			int px1 = (int) (12.0F * scale + 0.5F);
			// Both radio buttons copy unmastered's padding, which already includes px, so their
			// left padding ends up as unmastered's original left plus px plus px1.
			azRadioButton.setPadding(unmastered.getPaddingLeft() + px1,
					unmastered.getPaddingTop(), 
					unmastered.getPaddingRight(),
					unmastered.getPaddingBottom());
			randomRadioButton.setPadding(unmastered.getPaddingLeft() + px1,
					unmastered.getPaddingTop(), 
					unmastered.getPaddingRight(),
					unmastered.getPaddingBottom());
		}
		
		// Preselecting A–Z means a radio button is always checked when the handler runs; any
		// checked id other than the A–Z button maps to RANDOM.
		typeRadioGroup.check(R.id.azRadioButton);
		showFlashCard.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(VocabBuilder.this, WordFlashCard.class);
				
				int modeId = typeRadioGroup.getCheckedRadioButtonId();
				
				if(modeId == R.id.azRadioButton)
					mode = "AZ";
				else
					mode = "RANDOM";
				
				
				// The both-checked case is tested first, so that checking both boxes yields ALL
				// instead of falling into the MASTERED branch.
				if(mastered.isChecked() && unmastered.isChecked())
				{
					wordSelection = "ALL";
					intent.putExtra("FLASH_CARD_MODE", mode);
					intent.putExtra("WORD_SELECTION", wordSelection);
					startActivity(intent);
				}
				else if(mastered.isChecked())
				{
					wordSelection = "MASTERED";
					intent.putExtra("FLASH_CARD_MODE", mode);
					intent.putExtra("WORD_SELECTION", wordSelection);
					startActivity(intent);
				}
				else if(unmastered.isChecked())
				{
					wordSelection = "UNMASTERED";
					intent.putExtra("FLASH_CARD_MODE", mode);
					intent.putExtra("WORD_SELECTION", wordSelection);
					startActivity(intent);
				}
				else
				{
					// With neither box checked, nothing is launched and only a toast is shown.
					Utils.showToast(VocabBuilder.this, "Please provide a word selection");
				}
			}
			
		});
		
		showSummary.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(VocabBuilder.this, ShowSummary.class);
				startActivity(intent);
			}
			
		});
		
		// Records a visit to this screen under the key VOCAB_BUILDER.
		AppUsageTrackAPI.trackAppScreenUsage("VOCAB_BUILDER");

	}

	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
	        case android.R.id.home:
	            // Goes to the parent activity declared for this one, unlike a plain finish, which
	            // would return to whatever screen launched it.
	            NavUtils.navigateUpFromSameTask(this);
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	        }
	    }
	
	 @Override
	    public boolean onPrepareOptionsMenu(Menu menu) {
	        return super.onPrepareOptionsMenu(menu);
	    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_vocab_builder, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

}
