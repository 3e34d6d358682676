/*
 * Sets up the main menu: it styles the action bar, stores a download folder on first use, wires
 * each menu button to the screen it opens, then starts the database sync service and reports the
 * visit.
 */
package com.sytario.android.clbankexamprep;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvorix.bankguide.services.DBSyncService;
import com.evvorix.bankguide.utils.AppUsageTrackAPI;
import com.evvorix.bankguide.utils.Preferences;
import com.evvorix.bankguide.utils.Typefaces;

/**
 * Main menu shown after log in, and the Up parent of the screens it opens. It also starts the
 * vocabulary sync and sets the folder that eBooks are downloaded to.
 */
public class Home extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// The default title is hidden so that only the custom view inflated below shows a title.
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// Inflated with a null root, so the bar applies its own layout parameters once
		// setCustomView adds the view.
		View v = LayoutInflater.from(this).inflate(R.layout.action_bar_layout, null);
		((TextView)v.findViewById(R.id.actionBarTitle)).setText("Bank Exam Guide");
		((TextView)v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
		((LinearLayout)v.findViewById(R.id.actionBarBackground)).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
		getSupportActionBar().setCustomView(v);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

		// The eBook screens keep their files under this path, which they join without a separator.
		Preferences.getInstance().load(this);
		// Only an empty stored value is replaced, so a folder set earlier is kept.
		if (Preferences.getInstance().downloadDirectoryPath.equals("")) {
			// Ends with "/" so that joining a file name straight onto the path gives a valid file
			// path.
			Preferences.getInstance().downloadDirectoryPath = getFilesDir().getAbsolutePath() + "/";
			// Saved at once so that screens opened later find the folder when they load the
			// preferences.
			Preferences.getInstance().save(this);
		}

		// Each call binds one button to the screen class it starts; a button missing from the
		// layout makes findViewById return null and the setup throws.
		openOnClick(R.id.testGymButton, TestGym.class);
		openOnClick(R.id.vocabBuilderButton, VocabBuilder.class);
		openOnClick(R.id.wordOfDayButton, WordOfDay.class);
		openOnClick(R.id.gkOfDayButton, GKOfDay.class);
		openOnClick(R.id.myClassesButton, MyClasses.class);
		openOnClick(R.id.myNotificationsButton, MyNotifications.class);
		openOnClick(R.id.attendanceRecordsButton, AttendanceRecords.class);
		openOnClick(R.id.eBooksButton, EBookHome.class);
		openOnClick(R.id.aboutBankExamsButton, AboutBankExams.class);
		openOnClick(R.id.bankingProductsButton, BankingProducts.class);

		// The service is started on every creation of this screen, which also happens after a
		// rotation.
		startService(new Intent(this, DBSyncService.class));
		// Reported once per creation of this screen, so rotations count as extra visits.
		AppUsageTrackAPI.trackAppScreenUsage("HOME");
	}

	/**
	 * Sets the shared font on the button and starts the given activity on each tap.
	 */
	private void openOnClick(int buttonId, final Class<?> screen) {
		Button button = (Button) findViewById(buttonId);
		// If the font cannot be loaded, Typefaces returns null and the button keeps the default
		// font.
		button.setTypeface(Typefaces.get(this, "Roboto-Regular"));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Home.this is needed because this inside the listener refers to the anonymous
				// listener.
				startActivity(new Intent(Home.this, screen));
			}
		});
	}
}
