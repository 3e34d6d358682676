/*
 * Tests the registration screen under Robolectric. fill() completes the form and picks a city from
 * a list loaded from the test backend, then taps register. The tests check which requests reach
 * the backend, what they carry and which toast the screen shows.
 */
package com.sytario.android.clbankexamprep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.evvorix.bankguide.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

import backend.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterUserTest {
	private static final String REGISTER = "/mSISServer/rest/service/registerUser";

	/** Fills the form, picks "Pune" from the city list, then types cityEdit over it unless null, and taps register. */
	private RegisterUser fill(String email, String mobile, String cityEdit) throws Exception {
		RegisterUser screen = Robolectric.buildActivity(RegisterUser.class).setup().get();
		((EditText) screen.findViewById(R.id.firstNameInput)).setText("Meera");
		((EditText) screen.findViewById(R.id.lastNameInput)).setText("Shah");
		((EditText) screen.findViewById(R.id.emailInput)).setText(email);
		((EditText) screen.findViewById(R.id.mobileInput)).setText(mobile);
		((TextView) screen.findViewById(R.id.dobInput)).setText("12/03/1998");
		AutoCompleteTextView city = (AutoCompleteTextView) screen.findViewById(R.id.cityStateAutoComplete);
		city.setText("Pune");
		// The city list arrives asynchronously. An adapter count of 1 shows the suggestions for
		// Pune have come back.
		TestBackend.waitFor(() -> city.getAdapter().getCount() == 1);
		city.showDropDown();
		// Idling the main looper lets the drop-down lay out before a row is selected, and again
		// before completing, so performCompletion takes row 0.
		shadowOf(Looper.getMainLooper()).idle();
		city.setListSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		city.performCompletion();
		if (cityEdit != null) {
			city.setText(cityEdit);
		}
		screen.findViewById(R.id.registerUser).performClick();
		return screen;
	}

	@Test
	public void validFormIsStoredAndTheScreenCloses_aRepeatedEmailIsRefused() throws Exception {
		TestBackend.start();
		List<String> urls = new ArrayList<String>();
		// Records every finished Volley request, to show that registration sends exactly one
		// request and that it goes to the register path.
		VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue()
				.addRequestFinishedListener(r -> urls.add(r.getUrl()));
		RegisterUser screen = fill("meera.shah@mail.example", "9876543210", null);
		TestBackend.waitFor(screen::isFinishing);
		assertEquals("[https://203.0.113.10:8081" + REGISTER + "]", urls.toString());
		Request sent = TestBackend.last(REGISTER);
		// Comes from the picked city, not its text. The edited-city case below shows that typed
		// text alone counts as blank.
		assertEquals("2", sent.get("cityId"));
		assertEquals("meera.shah@mail.example", sent.get("email"));
		assertEquals("12/03/1998", sent.get("dateOfBirth"));
		assertEquals("Registration successful!", ShadowToast.getTextOfLatestToast());

		// Same email again: the screen shows the refusal toast and stays open.
		RegisterUser again = fill("meera.shah@mail.example", "9876543210", null);
		TestBackend.waitFor(() -> "This email is already registered!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void badInputGivesItsToastAndSendsNothing() throws Exception {
		TestBackend.start();
		// The backend is shared by all tests, so the check compares against the count seen now.
		int before = TestBackend.count(REGISTER);
		fill("meera.shah", "9876543210", null);
		// No waitFor here: validation toasts appear at once on the click, before any register
		// request.
		assertEquals("Please enter a valid email address!", ShadowToast.getTextOfLatestToast());
		fill("meera@mail.example", "12ab", null);
		assertEquals("Please enter a valid mobile number!", ShadowToast.getTextOfLatestToast());
		// Typing over a picked city leaves no chosen city, which the screen reports as a blank
		// field.
		fill("meera@mail.example", "9876543210", "Chennai");
		assertEquals("No field can be left blank!", ShadowToast.getTextOfLatestToast());
		RegisterUser noDob = Robolectric.buildActivity(RegisterUser.class).setup().get();
		((EditText) noDob.findViewById(R.id.firstNameInput)).setText("Meera");
		noDob.findViewById(R.id.registerUser).performClick();
		assertEquals("No field can be left blank!", ShadowToast.getTextOfLatestToast());
		assertEquals(before, TestBackend.count(REGISTER));
	}
}
