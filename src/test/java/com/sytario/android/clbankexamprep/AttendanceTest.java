/*
 * Exercises the attendance screen under Robolectric. The first test picks dates through the
 * screen's date dialogs, presses fetch, and checks the request sent, the rows shown and the toast
 * for a missing start date. The second test gives the list adapter two records directly to check
 * the time format and that a reused row is cleared.
 */
package com.sytario.android.clbankexamprep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvorix.bankguide.utils.Preferences;
import com.evvorix.bankguide.utils.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import backend.Request;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric runs the activities and dialogs on the JVM, and its shadows expose the latest toast
 * and dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
	private static final String REPORT = "/mSISServer/rest/service/getStudentAttendanceReport";

	/** Taps the date field and picks the day daysAgo before today in the dialog it opens. */
	private static Calendar pick(AttendanceRecords screen, int field, int daysAgo) {
		// Clicking the field opens a DatePickerDialog, which ShadowDialog then returns as the
		// latest dialog.
		screen.findViewById(field).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		// With daysAgo 14 the day is set 14 calendar days before now; the returned Calendar is the
		// date the screen received.
		day.add(Calendar.DAY_OF_MONTH, -daysAgo);
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// Pressing the positive button is what delivers the chosen date to the screen's listener.
		dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
		return day;
	}

	/**
	 * Joins the status text of every row with single spaces, for example "Absent Present".
	 */
	private static String statuses(ListView list) {
		ListAdapter adapter = list.getAdapter();
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing a null convertView builds a fresh row for each position, so earlier rows
			// cannot leak into the text.
			View row = adapter.getView(i, null, list);
			all.append(((TextView) row.findViewById(R.id.attendanceStatusDesc)).getText()).append(' ');
		}
		return all.toString().trim();
	}

	@Test
	public void chosenDatesListTheRecordsAsPresentOrAbsent() throws Exception {
		TestBackend.start();
		Preferences.getInstance().load(RuntimeEnvironment.getApplication());
		// Saved before the activity is built, so the screen can read this id, which is checked
		// later as the userId sent.
		Preferences.getInstance().userId = "101";
		Preferences.getInstance().save(RuntimeEnvironment.getApplication());
		AttendanceRecords screen = Robolectric.buildActivity(AttendanceRecords.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.attendanceRecordList);
		List<String> urls = new ArrayList<String>();
		// getUrl gives the address each request names, before the backend.url rewrite in
		// VolleySingleton's stack, and the listener records it after every finished request.
		VolleySingleton.getInstance(screen).getRequestQueue().addRequestFinishedListener(r -> urls.add(r.getUrl()));
		// Taken before the click, so the assertion below can show that the click without a start
		// date left this count unchanged.
		int before = TestBackend.count(REPORT);
		screen.findViewById(R.id.fetchRecords).performClick();
		assertEquals("Please choose a start date", ShadowToast.getTextOfLatestToast());
		assertEquals(before, TestBackend.count(REPORT));

		// A start date alone runs to today: the sessions 13, 10, 6, 3 and 1 days ago.
		Calendar start = pick(screen, R.id.pickStartDate, 14);
		SimpleDateFormat picked = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
		// Picking only a start date fills the end date field with today's date in dd/MM/yyyy form.
		assertEquals(picked.format(Calendar.getInstance().getTime()),
				((TextView) screen.findViewById(R.id.pickEndDate)).getText().toString());
		screen.findViewById(R.id.fetchRecords).performClick();
		// The request runs asynchronously, so the test waits until the adapter has been set.
		TestBackend.waitFor(() -> list.getAdapter() != null);
		assertEquals(picked.format(start.getTime()), TestBackend.last(REPORT).get("startDate"));
		// The order of statuses follows the order of the sessions: 13, 10, 6, 3 and 1 days ago.
		assertEquals("Absent Present Present Absent Present", statuses(list));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Seating Arrangement", ((TextView) row.findViewById(R.id.topic)).getText().toString());
		assertEquals("P. Nair", ((TextView) row.findViewById(R.id.faculty)).getText().toString());
		assertEquals("08:00 AM to 09:30 AM", ((TextView) row.findViewById(R.id.timing)).getText().toString());
		// The first row is the session 13 days ago, one day after the start date 14 days ago, so
		// its date shows that day of the month.
		start.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(Integer.toString(start.get(Calendar.DAY_OF_MONTH)),
				((TextView) row.findViewById(R.id.date)).getText().toString());

		// An end date 6 days ago keeps that day's session and leaves out the later ones.
		pick(screen, R.id.pickEndDate, 6);
		screen.findViewById(R.id.fetchRecords).performClick();
		// Only the sessions 13, 10 and 6 days ago fall in the range, which gives three rows.
		TestBackend.waitFor(() -> list.getAdapter().getCount() == 3);
		Request sent = TestBackend.last(REPORT);
		assertEquals("101", sent.get("userId"));
		// Only the format is checked, because the exact end date depends on the day the test runs.
		assertTrue(sent.get("endDate").matches("\\d\\d/\\d\\d/\\d{4}"));
		assertEquals("Absent Present Present", statuses(list));
		String https = "https://203.0.113.10:8081" + REPORT;
		// There are exactly two URLs because the first click, made without a start date, sent
		// nothing, and both fetches use the same https report address.
		assertEquals(Arrays.asList(https, https), urls);
	}

	@Test
	public void aRecycledRowShowsOnlyItsOwnRecordAndANoonSessionIsPm() throws Exception {
		AttendanceRecords screen = Robolectric.buildActivity(AttendanceRecords.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.attendanceRecordList);
		// The inner adapter class needs an enclosing activity, so it is created with screen.new.
		// The second record has empty dates and a null sessionName.
		AttendanceRecords.AttendanceListViewAdapter adapter = screen.new AttendanceListViewAdapter(screen, new JSONArray(
				"[{status:'1',startDate:'24-05-10 12:30:00',endDate:'24-05-10 14:00:00',faculty:'R. Mehta',sessionName:'Puzzles'},"
				+ "{status:'0',startDate:'',endDate:'',faculty:'S. Iyer',sessionName:null}]"));
		View row = adapter.getView(0, null, list);
		// Noon times read as PM: 12:30 gives "12:30 PM" and 14:00 gives "02:00 PM".
		assertEquals("12:30 PM to 02:00 PM", ((TextView) row.findViewById(R.id.timing)).getText().toString());
		// The adapter returns the view passed in, which is the reuse the list relies on when it
		// recycles rows.
		assertEquals(row, adapter.getView(1, row, list));
		// After the reused row is bound to the second record, none of the first record's topic,
		// date, month or timing may remain.
		for (int id : new int[] { R.id.topic, R.id.date, R.id.monthyear, R.id.timing }) {
			assertEquals("", ((TextView) row.findViewById(id)).getText().toString());
		}
	}
}
