/*
 * Tests Login, the app's launcher screen. Blank fields are refused with no request sent. A correct
 * login calls the authorize endpoint once, opens Home, finishes and saves the user, and a wrong
 * password shows the server's message. The two help links start a browser view and an email
 * chooser. Setup checks that the package's launch intent resolves to Login and builds it from that
 * intent, and logIn fills both fields and presses the button.
 */
package com.sytario.android.clbankexamprep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.evvorix.bankguide.utils.Preferences;
import com.evvorix.bankguide.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private Login login;

	@Before
	public void startLauncher() throws Exception {
		TestBackend.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.sytario.android.clbankexamprep");
		// Confirms that the package's launcher entry points at Login before the screen is built
		// from that same intent.
		assertEquals(Login.class.getName(), launch.getComponent().getClassName());
		login = Robolectric.buildActivity(Login.class, launch).setup().get();
	}

	private void logIn(String username, String password) {
		((EditText) login.findViewById(R.id.username)).setText(username);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.loginButton).performClick();
	}

	@Test
	public void blankFieldGivesToastAndSendsNothing() throws Exception {
		// Comparing the request count before and after shows the blank check happens before any
		// network call.
		int before = TestBackend.count("/mapp/api/SISAuthorize.jsp");
		logIn("", "pass123");
		assertEquals("Username/Password field can't be left blank!", ShadowToast.getTextOfLatestToast());
		assertEquals(before, TestBackend.count("/mapp/api/SISAuthorize.jsp"));
	}

	@Test
	public void rightPasswordOpensHomeAndSavesTheUser() throws Exception {
		List<String> urls = new ArrayList<String>();
		// Every finished request's URL is recorded, so the string check below proves exactly one
		// request went out, over https to the authorize endpoint.
		VolleySingleton.getInstance(login).getRequestQueue().addRequestFinishedListener(r -> urls.add(r.getUrl()));
		logIn("student1", "pass123");
		// The answer arrives in the background; peek leaves the started intent queued so the check
		// two lines down can still take it.
		TestBackend.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals("[https://www.examprep.example/mapp/api/SISAuthorize.jsp]", urls.toString());
		assertEquals(Home.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
		// Reloads from storage so the checks read what Login saved after the server's answer, not
		// values set in this test.
		Preferences.getInstance().load(login);
		assertEquals("student1", Preferences.getInstance().userName);
		assertEquals("101", Preferences.getInstance().userId);
		assertEquals("Asha Rao", Preferences.getInstance().name);
		assertTrue(Preferences.getInstance().isLoggedIn);
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		logIn("student1", "wrong");
		TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Invalid username or password!", ShadowToast.getTextOfLatestToast());
		// A null next activity means a failed login starts no screen.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void helpLinksOpenTheBrowserAndTheMailChooser() {
		login.findViewById(R.id.forgotPasswordLink).performClick();
		Intent browser = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// Only the page name at the end of the address is checked.
		assertTrue(browser.getData().toString().endsWith("/ForgetStudentPassword.html"));

		login.findViewById(R.id.loginTroubleLink).performClick();
		Intent chooser = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual send intent in EXTRA_INTENT, so the mail details are read
		// from that inner intent.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@examprep.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}
}
