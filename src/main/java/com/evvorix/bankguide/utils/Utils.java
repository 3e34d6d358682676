/*
 * Holds stateless helpers for toasts, network and keyboard checks, input validation and the parts
 * of a date; each call works only on its arguments and the system services of the given context.
 */
package com.evvorix.bankguide.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the screens.
 */
public class Utils {

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * True when the device has a connected network.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// There is no active network info when no default network exists, which counts as offline
		// here.
		return networkInfo != null && networkInfo.isConnected();
	}

	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		// With no focused view there is no window token, so there is no keyboard to close.
		if (view != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * A mobile number is exactly ten digits.
	 */
	public static boolean validatePhoneNumber(String phoneNumber) {
		// matches needs the whole string to fit, so "9876543210" passes, while "987654321",
		// "+919876543210" and numbers with spaces fail; a null argument throws.
		return phoneNumber.matches("[0-9]{10}");
	}

	public static boolean isValidEmail(String email) {
		// The whole string must match the platform email pattern, not just a part of it.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static int getDateOfMonth(Date date) {
		// Calendar.getInstance uses the default time zone, so the day can differ from the one in
		// another zone for the same instant.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Full English month name, e.g. "January". Callers catch the ParseException it declares.
	 */
	public static String getMonthName(Date date) throws ParseException {
		// The English locale keeps the month name in English whatever language the device uses.
		return new SimpleDateFormat("MMMM", Locale.ENGLISH).format(date);
	}

	/**
	 * Gives the year of the date passed in, in the default time zone.
	 */
	public static int getCurrentYear(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.YEAR);
	}
}
