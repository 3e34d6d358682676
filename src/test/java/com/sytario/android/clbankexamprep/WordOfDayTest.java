package com.sytario.android.clbankexamprep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each screen's cache lives for the whole test run, so each screen is paged through in one test only. */
@RunWith(RobolectricTestRunner.class)
public class WordOfDayTest {
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The heading and text of each section the screen added to the content layout. */
	private static String sections(Activity a, int layoutId) {
		LinearLayout content = (LinearLayout) a.findViewById(layoutId);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < content.getChildCount(); i++) {
			s.append(((TextView) content.getChildAt(i).findViewById(R.id.headingLabel)).getText()).append(':')
					.append(((TextView) content.getChildAt(i).findViewById(R.id.descriptionLabel)).getText()).append('|');
		}
		return s.toString();
	}

	/**
	 * Latest entry (today), back to yesterday, next to today again, then back once more: that page was
	 * seen from today before, so it comes from the cache without a request. Then the day before yesterday
	 * (the page it ends on). Ends with the ad footer.
	 */
	private static void pageThrough(Activity a, String path, int prevId, int nextId, int dateId, int footerId)
			throws Exception {
		String today = LocalDate.now().format(DATE), yesterday = LocalDate.now().minusDays(1).format(DATE);
		TestBackend.waitFor(() -> text(a, dateId).equals(today));
		assertEquals("Y", TestBackend.last(path).get("type"));
		assertEquals(View.VISIBLE, a.findViewById(prevId).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(nextId).getVisibility());

		a.findViewById(prevId).performClick();
		TestBackend.waitFor(() -> text(a, dateId).equals(yesterday));
		assertEquals("BACK", TestBackend.last(path).get("type"));
		assertEquals(today, TestBackend.last(path).get("currentWodDate"));
		assertEquals(View.VISIBLE, a.findViewById(nextId).getVisibility());
		a.findViewById(nextId).performClick();
		TestBackend.waitFor(() -> text(a, dateId).equals(today));
		assertEquals("NEXT", TestBackend.last(path).get("type"));

		int requests = TestBackend.count(path);
		a.findViewById(prevId).performClick();
		assertEquals(yesterday, text(a, dateId));
		assertEquals(requests, TestBackend.count(path));

		// Back from yesterday is asked for, and next (from the cache) is tapped before it answers: the
		// answer is still kept as yesterday's previous entry, so going back from yesterday later asks nothing.
		String dayBefore = LocalDate.now().minusDays(2).format(DATE);
		a.findViewById(prevId).performClick();
		a.findViewById(nextId).performClick();
		TestBackend.waitFor(() -> text(a, dateId).equals(dayBefore));
		a.findViewById(nextId).performClick();
		TestBackend.waitFor(() -> text(a, dateId).equals(yesterday));
		requests = TestBackend.count(path);
		a.findViewById(prevId).performClick();
		assertEquals(dayBefore, text(a, dateId));
		assertEquals(requests, TestBackend.count(path));

		TestBackend.waitFor(() -> a.findViewById(footerId).hasOnClickListeners());
		a.findViewById(footerId).performClick();
		Intent ad = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("Bank Exam Crash Course", ad.getStringExtra("AD_WEBVIEW_NAME"));
		assertTrue(ad.getStringExtra("WEBVIEW_URL").endsWith("/ads/crash-course.html"));
	}

	@Test
	public void wordOfTheDayShowsTheLatestWordPagesByDateAndShowsTheAd() throws Exception {
		TestBackend.start();
		WordOfDay screen = Robolectric.buildActivity(WordOfDay.class).setup().get();
		TestBackend.waitFor(() -> text(screen, R.id.wordName).equals("Lucid"));
		assertEquals("DESCRIPTION:Expressed clearly; easy to understand.|SPEECH:Adjective|SYNONYMS:clear, plain|"
				+ "ANTONYM:obscure|EXAMPLE:The manager gave a lucid explanation of the rules.|",
				sections(screen, R.id.wordContentLayout));
		pageThrough(screen, "/mapp/app/Wod.jsp", R.id.wordPrevious, R.id.wordNext, R.id.wordDate, R.id.wordofdayFooter);
		assertEquals("Diligent", text(screen, R.id.wordName));
		assertEquals("WORDDAY", TestBackend.last("/mSISServer/rest/service/getAds").get("appScreen"));
	}

	@Test
	public void gkOfTheDayShowsTheLatestEntryPagesByDateAndShowsTheAd() throws Exception {
		TestBackend.start();
		GKOfDay screen = Robolectric.buildActivity(GKOfDay.class).setup().get();
		TestBackend.waitFor(() -> sections(screen, R.id.gkContentLayout)
				.equals(":Instant mobile payments between bank accounts were launched.|"));
		pageThrough(screen, "/mapp/app/HistoryOfDay.jsp", R.id.gkPrevious, R.id.gkNext, R.id.gkDate, R.id.gkofdayFooter);
		assertEquals(":The first automated teller machine in the country was installed.|",
				sections(screen, R.id.gkContentLayout));
	}
}
