/*
 * Checks Home: building it starts DBSyncService and saves the app's files directory as the
 * download folder, and each of its ten buttons opens its own screen. A second test opens
 * AboutBankExams with a saved user and checks that the usage report reaching TestBackend carries
 * that screen's name and user id.
 */
package com.sytario.android.clbankexamprep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.evvorix.bankguide.services.DBSyncService;
import com.evvorix.bankguide.utils.Preferences;

import backend.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void homeOpensEachScreenStartsTheSyncAndSetsTheDownloadFolder() throws Exception {
		TestBackend.start();
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		// Starting the sync service is only queued during setup; the shadow reports which service
		// was asked for without running it.
		assertEquals(DBSyncService.class.getName(),
				shadowOf(home).getNextStartedService().getComponent().getClassName());
		// Reloads preferences from storage so the check reads what Home saved, expected as the
		// files path plus "/".
		Preferences.getInstance().load(home);
		assertEquals(home.getFilesDir().getAbsolutePath() + "/", Preferences.getInstance().downloadDirectoryPath);

		// buttons and screens are parallel arrays: entry i of one goes with entry i of the other,
		// so they must change together.
		int[] buttons = { R.id.testGymButton, R.id.vocabBuilderButton, R.id.wordOfDayButton, R.id.gkOfDayButton,
				R.id.myClassesButton, R.id.myNotificationsButton, R.id.attendanceRecordsButton, R.id.eBooksButton,
				R.id.aboutBankExamsButton, R.id.bankingProductsButton };
		Class<?>[] screens = { TestGym.class, VocabBuilder.class, WordOfDay.class, GKOfDay.class, MyClasses.class,
				MyNotifications.class, AttendanceRecords.class, EBookHome.class, AboutBankExams.class,
				BankingProducts.class };
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			// Each click's intent is taken off the queue, so the next round reads only the screen
			// its own button started.
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void openingAScreenReportsItsNameWithTheUser() throws Exception {
		TestBackend.start();
		Preferences.getInstance().load(org.robolectric.RuntimeEnvironment.getApplication());
		Preferences.getInstance().userId = "101";
		Preferences.getInstance().userName = "student1";
		Preferences.getInstance().save(org.robolectric.RuntimeEnvironment.getApplication());
		Robolectric.buildActivity(AboutBankExams.class).setup();
		// The report is sent in the background, so this waits until the last request to the usage
		// endpoint names this screen.
		TestBackend.waitFor(() -> {
			Request r = TestBackend.last("/mapp/evvorix/InsMappUses.jsp");
			return r != null && "ABOUT_BANK".equals(r.get("screenName"));
		});
		Request r = TestBackend.last("/mapp/evvorix/InsMappUses.jsp");
		assertEquals("101", r.get("userid"));
		// Only checks that a user name is sent, not its value.
		assertFalse(r.get("username").isEmpty());
	}
}
