/*
 * Shows one question's instruction, question text and solution as HTML in three WebViews, using
 * strings passed as extras by the launching intent. onCreate sets up a purple custom action bar
 * titled "Solution" and copies the extras into fields. It then calls showSolution, which reads
 * those fields, so they must be assigned first. Any piece that is missing or empty has its WebView
 * hidden. The action bar's home button simply finishes the activity.
 */
package com.sytario.android.clbankexamprep;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvorix.bankguide.utils.Typefaces;

public class ViewSolution extends ActionBarActivity {

	private WebView iWebView, qWebView;
	private WebView solutionWebView;
	
	private String instruction, question;
	private String solution;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of the layout inflation below.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.testgymsolution);

		// The launching intent must carry extras, because calling getString on a null Bundle
		// throws.
		String questionId = getIntent().getExtras().getString("SOLUTION_QUESTION_ID");
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		LayoutInflater inflator = LayoutInflater.from(this);
		View v = inflator.inflate(R.layout.action_bar_layout, null);
		TextView headerTextV = ((TextView) v.findViewById(R.id.actionBarTitle));
		headerTextV.setText("Solution");
		headerTextV.setTypeface(Typefaces.get(this, "Roboto-Regular"));
		LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.actionBarBackground);
		// The same colour is applied to the inflated custom view and to the bar itself, so the
		// whole bar shows one uniform background.
		linearLayout.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9C27B0")));
		getSupportActionBar().setCustomView(v);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9C27B0")));
		
		
		instruction = getIntent().getExtras().getString("QUESTION_INSTRUCTION");
		question = getIntent().getExtras().getString("QUESTION_QUESTION");
		solution = getIntent().getExtras().getString("QUESTION_SOLUTION");
		// Runs only after all three fields are set, because showSolution reads them directly.
		showSolution();
	}
	
	public void showSolution()
	{
		// The three WebViews are looked up inside the solution container, so the layout set in
		// onCreate must contain that container.
		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.questionSolutionContainer);
		iWebView = (WebView)linearLayout.findViewById(R.id.solutionInstruction);
		qWebView = (WebView)linearLayout.findViewById(R.id.solutionQuestion);
		solutionWebView = (WebView)linearLayout.findViewById(R.id.solution);
		
		// Null and "" both count as absent, and the view is then removed from layout with GONE so
		// it takes no space.
		if (instruction != null && !instruction.equals("")) {
			// The asset base URL makes relative image or style references in the HTML resolve
			// against the app's assets folder; the text is decoded as US-ASCII.
			iWebView.loadDataWithBaseURL("file:///android_asset/",
					instruction, "text/html", "US-ASCII", null);
		} else {
			iWebView.setVisibility(View.GONE);
		}
		
		if (question != null && !question.equals("")) {
			qWebView.loadDataWithBaseURL("file:///android_asset/", question,
					"text/html", "US-ASCII", null);
		} else {
			qWebView.setVisibility(View.GONE);
		}
		
		if (solution != null && !solution.equals("")) {
			solutionWebView.loadDataWithBaseURL("file:///android_asset/", solution,
					"text/html", "US-ASCII", null);
		} else {
			solutionWebView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // Finishing returns to whichever screen launched this one, rather than to a fixed
            // parent.
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

}
