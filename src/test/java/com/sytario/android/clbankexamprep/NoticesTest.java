/*
 * Tests the notices screen and push handling. user saves a user in Preferences with the given
 * logged-in flag and returns the application. The first test lists the backend's notices, then
 * cuts the network and opens the screen again to show the same rows from the cache, with a toast
 * and no new request. The second sends a push broadcast twice, logged in and then logged out. Each
 * time it runs the GcmIntentService that the broadcast starts and checks the notification's text
 * and which screen a tap opens.
 */
package com.sytario.android.clbankexamprep;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvorix.bankguide.pushnotification.GcmIntentService;
import com.evvorix.bankguide.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

	private static Application user(boolean loggedIn) {
		Application app = RuntimeEnvironment.getApplication();
		// Loads first so fields not set here keep their saved values when the whole set is saved
		// again.
		Preferences.getInstance().load(app);
		Preferences.getInstance().userName = "student1";
		Preferences.getInstance().userId = "101";
		Preferences.getInstance().isLoggedIn = loggedIn;
		Preferences.getInstance().save(app);
		return app;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void noticesAreListedAndShownFromTheCacheOnTheNextOpening() throws Exception {
		TestBackend.start();
		Application app = user(true);
		MyNotifications screen = Robolectric.buildActivity(MyNotifications.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.dataList);
		TestBackend.waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Exam calendar", text(first, R.id.title));
		assertEquals("The bank exam calendar for this year is out. See Home for the dates.",
				text(first, R.id.description));
		assertEquals("Mock test", text(list.getAdapter().getView(2, null, list), R.id.title));

		// With no active network the second opening cannot fetch and must fall back to what the
		// first one stored.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The request count is taken here so the check at the end shows the offline opening sent
		// nothing.
		int asked = TestBackend.count("/mapp/api/NoticeBoardApi.jsp");
		MyNotifications again = Robolectric.buildActivity(MyNotifications.class).setup().get();
		// The toast is read without waiting, so the offline path runs during setup.
		assertEquals("Unable to fetch data, kindly enable internet settings!", ShadowToast.getTextOfLatestToast());
		ListView cached = (ListView) again.findViewById(R.id.dataList);
		// The second opening shows the same three rows as the first, coming from what the first
		// opening cached.
		assertEquals(3, cached.getAdapter().getCount());
		assertEquals("Mock test", text(cached.getAdapter().getView(2, null, cached), R.id.title));
		assertEquals(asked, TestBackend.count("/mapp/api/NoticeBoardApi.jsp"));
	}

	@Test
	public void pushMessageNotifiesAndOpensNoticesWhenLoggedInElseLogin() throws Exception {
		Class<?>[] opens = { MyNotifications.class, Login.class };
		for (int i = 0; i < opens.length; i++) {
			Application app = user(i == 0);
			// Built as an arriving push message: the RECEIVE action limited to this package, with
			// a message extra that becomes the notification text.
			Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
					.addCategory(app.getPackageName()).putExtra("message", "Class moved to 10 AM");
			app.sendBroadcast(push);
			// Idling the main looper delivers the broadcast, so the receiver has started the
			// service before it is read.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Intent started = shadowOf(app).getNextStartedService();
			assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
			// handleIntent runs the service's work on the test thread, so the notification is
			// already posted when it is looked up.
			Robolectric.buildIntentService(GcmIntentService.class, started).handleIntent();

			NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			// Looked up by the service's fixed NOTIFICATION_ID, so the second round reads the
			// notice posted under that same id.
			Notification notice = shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID);
			assertEquals("Class moved to 10 AM", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertEquals(opens[i].getName(),
					shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
		}
	}
}
