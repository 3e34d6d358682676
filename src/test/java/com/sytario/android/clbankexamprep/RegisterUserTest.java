package com.sytario.android.clbankexamprep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;

import backend.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterUserTest {
	private static final String REGISTER = "/mSISServer/rest/service/registerUser";

	private RegisterUser fill(String email, String mobile) {
		RegisterUser screen = Robolectric.buildActivity(RegisterUser.class).setup().get();
		((EditText) screen.findViewById(R.id.firstNameInput)).setText("Meera");
		((EditText) screen.findViewById(R.id.lastNameInput)).setText("Shah");
		((EditText) screen.findViewById(R.id.emailInput)).setText(email);
		((EditText) screen.findViewById(R.id.mobileInput)).setText(mobile);
		((TextView) screen.findViewById(R.id.dobInput)).setText("12/03/1998");
		screen.findViewById(R.id.registerUser).performClick();
		return screen;
	}

	@Test
	public void validFormIsStoredAndTheScreenCloses_aRepeatedEmailIsRefused() throws Exception {
		TestBackend.start();
		RegisterUser screen = fill("meera.shah@mail.example", "9876543210");
		TestBackend.waitFor(screen::isFinishing);
		Request sent = TestBackend.last(REGISTER);
		assertEquals("meera.shah@mail.example", sent.get("email"));
		assertEquals("12/03/1998", sent.get("dateOfBirth"));
		assertEquals("Registration successful!", ShadowToast.getTextOfLatestToast());

		RegisterUser again = fill("meera.shah@mail.example", "9876543210");
		TestBackend.waitFor(() -> "This email is already registered!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void badInputGivesItsToastAndSendsNothing() throws Exception {
		TestBackend.start();
		int before = TestBackend.count(REGISTER);
		fill("meera.shah", "9876543210");
		assertEquals("Please enter a valid email address!", ShadowToast.getTextOfLatestToast());
		fill("meera@mail.example", "12ab");
		assertEquals("Please enter a valid mobile number!", ShadowToast.getTextOfLatestToast());
		RegisterUser noDob = Robolectric.buildActivity(RegisterUser.class).setup().get();
		((EditText) noDob.findViewById(R.id.firstNameInput)).setText("Meera");
		noDob.findViewById(R.id.registerUser).performClick();
		assertEquals("No field can be left blank!", ShadowToast.getTextOfLatestToast());
		assertEquals(before, TestBackend.count(REGISTER));
	}
}
