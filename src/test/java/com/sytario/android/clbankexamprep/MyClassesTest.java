/*
 * Tests MyClasses, whose pager shows UpcomingClassFragment and PastClassFragment lists filled from
 * the next-sessions and previous-sessions endpoints. Setup saves a logged-in user, list finds a
 * tab's ListView by fragment type, and text reads a row's TextView. The tests cover how sessions
 * split around today and how rows are formatted, and that refresh reloads only the visible tab.
 * They also cover the four answers the feedback screen posts and its two refusals, and that an
 * empty upcoming answer overwrites Volley's cached copy. Last, they check that refresh with no
 * network opens wireless settings on either tab.
 */
package com.sytario.android.clbankexamprep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evvorix.bankguide.fragments.PastClassFragment;
import com.evvorix.bankguide.fragments.UpcomingClassFragment;
import com.android.volley.Cache;
import com.evvorix.bankguide.utils.Preferences;
import com.evvorix.bankguide.utils.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import backend.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyClassesTest {
	/**
	 * Endpoint paths that TestBackend counts and records requests by; the next and previous paths
	 * also tell the two tabs' loads apart.
	 */
	private static final String NEXT = "/mapp/service/NextSessions.jsp";
	private static final String PREV = "/mapp/service/PrevSessions.jsp";
	private static final String FEEDBACK = "/mapp/vendor/SubmitFeedback.jsp";

	@Before
	public void logIn() throws Exception {
		TestBackend.start();
		Preferences.getInstance().load(RuntimeEnvironment.getApplication());
		Preferences.getInstance().userName = "student1";
		Preferences.getInstance().userId = "101";
		Preferences.getInstance().isLoggedIn = true;
		Preferences.getInstance().save(RuntimeEnvironment.getApplication());
	}

	private static ListView list(MyClasses screen, Class<?> type) {
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return (ListView) f.getView().findViewById(R.id.dataList);
			}
		}
		// Fails with the fragment type's name rather than returning null, so a missing tab is
		// reported clearly.
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void tabsListUpcomingAndPastSessionsSplitByTodayAndRefreshReloadsThem() throws Exception {
		MyClasses screen = Robolectric.buildActivity(MyClasses.class).setup().get();
		// Both tabs load in the background, so this waits until each list has its adapter before
		// counting rows.
		TestBackend.waitFor(() -> list(screen, UpcomingClassFragment.class).getAdapter() != null
				&& list(screen, PastClassFragment.class).getAdapter() != null);
		ListView upcoming = list(screen, UpcomingClassFragment.class);
		ListView past = list(screen, PastClassFragment.class);
		assertEquals(3, upcoming.getAdapter().getCount());
		assertEquals(7, past.getAdapter().getCount());

		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
		// Today at midnight: a session dated today parses from dd-MM-yyyy to midnight as well and
		// so is not before this value, and still counts as upcoming.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		View soonest = upcoming.getAdapter().getView(0, null, upcoming);
		Date soonestDate = format.parse(text(soonest, R.id.date));
		assertFalse(soonestDate.before(today.getTime()));
		assertEquals("Data Interpretation", text(soonest, R.id.topic));
		assertEquals("Faculty: S. Iyer", text(soonest, R.id.faculty));
		// In upcoming rows the monthyear view holds the time, two-digit hour and minute with AM or
		// PM, not a month.
		assertTrue(text(soonest, R.id.monthyear).matches("\\d\\d:\\d\\d [AP]M"));

		View latest = past.getAdapter().getView(0, null, past);
		// The latest past session is expected yesterday; its row splits the date into the day
		// number with no leading zero, as Integer.toString gives, and a month abbreviation with
		// the year.
		today.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals("Error Spotting", text(latest, R.id.topic));
		assertEquals(Integer.toString(today.get(Calendar.DAY_OF_MONTH)), text(latest, R.id.date));
		assertEquals(new SimpleDateFormat("MMM, yyyy", Locale.ENGLISH).format(today.getTime()),
				text(latest, R.id.monthyear));

		// Refresh on tab 0 must raise the next-sessions count by one. After switching to tab 1,
		// refresh must raise the previous-sessions count while the next-sessions count stays put,
		// showing refresh reloads only the visible tab.
		int next = TestBackend.count(NEXT), prev = TestBackend.count(PREV);
		shadowOf(screen).clickMenuItem(R.id.action_menu_refresh);
		TestBackend.waitFor(() -> TestBackend.count(NEXT) == next + 1);
		((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1);
		// Moving the pager also moves the action bar's selected tab, which the menu handler
		// follows.
		assertEquals(1, screen.getSupportActionBar().getSelectedNavigationIndex());
		shadowOf(screen).clickMenuItem(R.id.action_menu_refresh);
		TestBackend.waitFor(() -> TestBackend.count(PREV) == prev + 1);
		assertEquals(next + 1, TestBackend.count(NEXT));
	}

	@Test
	public void pastSessionFeedbackPostsTheFourAnswersThanksAndCloses() throws Exception {
		MyClasses screen = Robolectric.buildActivity(MyClasses.class).setup().get();
		TestBackend.waitFor(() -> list(screen, PastClassFragment.class).getAdapter() != null);
		ListView past = list(screen, PastClassFragment.class);
		// The feedback button of the second past row opens SessionFeedback; that session's ids
		// come back in the post as sessionPlanId 7006 and batchId 501.
		past.getAdapter().getView(1, null, past).findViewById(R.id.feedback).performClick();
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(SessionFeedback.class.getName(), open.getComponent().getClassName());

		SessionFeedback feedback = Robolectric.buildActivity(SessionFeedback.class, open).setup().get();
		// One option per question; the number in each id is the value posted, e.g.
		// questionOneOption5 posts ques_1 = "5".
		int[] options = { R.id.questionOneOption5, R.id.questionTwoOption3, R.id.questionThreeOption6,
				R.id.questionFourOption1 };
		for (int option : options) {
			((RadioButton) feedback.findViewById(option)).setChecked(true);
		}
		shadowOf(feedback).clickMenuItem(R.id.action_menu_accept_feedback);
		// The screen closes only after the server accepts, so waiting on isFinishing also waits
		// for the post.
		TestBackend.waitFor(feedback::isFinishing);
		assertEquals("Thanks for submitting your valuable feedback!", ShadowToast.getTextOfLatestToast());
		Request sent = TestBackend.last(FEEDBACK);
		assertEquals("7006", sent.get("sessionPlanId"));
		assertEquals("501", sent.get("batchId"));
		assertEquals("5", sent.get("ques_1"));
		assertEquals("3", sent.get("ques_2"));
		assertEquals("6", sent.get("ques_3"));
		assertEquals("1", sent.get("ques_4"));

		// Unanswered questions are asked for; an unknown session is refused with the server's message.
		// Either way the screen stays open.
		open.putExtra("SESSION_ID", 9999);
		// Built from the same intent, now with SESSION_ID 9999, a session the backend does not
		// know.
		SessionFeedback unknown = Robolectric.buildActivity(SessionFeedback.class, open).setup().get();
		shadowOf(unknown).clickMenuItem(R.id.action_menu_accept_feedback);
		// The first submit comes before any option is checked and is refused at once, since the
		// toast is read without waiting.
		assertEquals("Kindly answer all the questions!", ShadowToast.getTextOfLatestToast());
		for (int option : options) {
			((RadioButton) unknown.findViewById(option)).setChecked(true);
		}
		shadowOf(unknown).clickMenuItem(R.id.action_menu_accept_feedback);
		TestBackend.waitFor(() -> "No such past session for this user!".equals(ShadowToast.getTextOfLatestToast()));
		// Neither refusal finishes the screen, so the user can correct the answers and submit
		// again.
		assertFalse(unknown.isFinishing());
	}

	@Test
	public void anEmptyUpcomingAnswerClearsTheCachedSessions() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The cache key built below includes the user name, so it must match the name saved here.
		Preferences.getInstance().userName = "student2";
		Preferences.getInstance().save(app);
		Cache cache = VolleySingleton.getInstance(app).getRequestQueue().getCache();
		// Must equal the key Volley files MyClasses' upcoming request under; otherwise the planted
		// entry stays untouched and the last check fails.
		String key = "http://www.coaching.example" + NEXT + "student2/STUDENT";
		Cache.Entry cancelled = new Cache.Entry();
		// The planted entry holds one session written as lenient JSON with unquoted keys, so the
		// screen first has a row it must later drop.
		cancelled.data = "[{description:Puzzles,faculty:'P. Nair',date:'01-01-2030',TIME:'08:30 AM'}]".getBytes();
		cache.put(key, cancelled);
		MyClasses screen = Robolectric.buildActivity(MyClasses.class).setup().get();
		ListView upcoming = list(screen, UpcomingClassFragment.class);
		// The screen's load comes back empty, so this waits for the list to reach zero rows.
		TestBackend.waitFor(() -> upcoming.getAdapter().getCount() == 0);
		// The cached body is replaced by the empty array, not kept from the earlier entry.
		assertEquals("[]", new String(cache.get(key).data));
	}

	@Test
	public void offlineRefreshOnEitherTabOpensTheWirelessSettings() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MyClasses screen = Robolectric.buildActivity(MyClasses.class).setup().get();
		// With checkActivities(true), starting an intent that nothing resolves fails, so the
		// wireless settings intent needs the resolver added below.
		shadowOf(app).checkActivities(true);
		ResolveInfo settings = new ResolveInfo();
		settings.activityInfo = new ActivityInfo();
		settings.activityInfo.packageName = "com.android.settings";
		settings.activityInfo.name = "com.android.settings.Settings";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_WIRELESS_SETTINGS), settings);
		// A null active network makes the screen treat the device as offline, so refresh opens
		// settings instead of loading.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Runs the same check on tab 0 and tab 1, since each tab handles refresh separately.
		for (int tab = 0; tab < 2; tab++) {
			((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(tab);
			shadowOf(screen).clickMenuItem(R.id.action_menu_refresh);
			assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
		}
	}
}
