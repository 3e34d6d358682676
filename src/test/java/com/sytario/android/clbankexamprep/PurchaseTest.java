/*
 * Drives the purchase flow under Robolectric against the test backend: product screen, order
 * summary, payment screen, then the download screen. It checks the purchase rows the DAO stores
 * and the requests the backend received. Every test starts from logIn, which saves user 101 and
 * sets the Paytm gateway to fail, so a test must switch it to succeed just before the
 * PaymentActivity that should pay. Screens are chained by taking the intent each one started and
 * building the next activity from it.
 */
package com.sytario.android.clbankexamprep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evvorix.bankguide.dao.DAO;
import com.evvorix.bankguide.utils.Preferences;
import com.evvorix.bankguide.vo.QSetVO;
import com.paytm.pgsdk.PaytmPGService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private static final String INITIATE = "/mSISServer/rest/service/initiatePayment";
	private static final String SUBMIT = "/mSISServer/rest/service/submitPayment";
	private DAO dao;

	@Before
	public void logIn() throws Exception {
		TestBackend.start();
		// Reset before every test so an order pays only when a test asks for it. The second test
		// relies on this for its unpaid order.
		PaytmPGService.setNextTransactionSucceeds(false);
		Preferences.getInstance().load(RuntimeEnvironment.getApplication());
		// The payment request must carry this id; the first test checks it as the initiatePayment
		// userId.
		Preferences.getInstance().userId = "101";
		Preferences.getInstance().save(RuntimeEnvironment.getApplication());
		dao = new DAO(RuntimeEnvironment.getApplication());
	}

	/** The product as TestGym and TestGymModuleDetail hand it to the purchase screens. */
	private static Intent product(String module, String productId) {
		return new Intent().putExtra("MODULE_NAME", module).putExtra("DIFFICULTY_LEVEL", "ALL")
				.putExtra("PRODUCT_ID", productId).putExtra("PRODUCT_NAME", module + " Speed Tests")
				.putExtra("PRODUCT_PRICE", "499").putExtra("PRODUCT_EXPIRY", "365").putExtra("PRODUCT_URL", "")
				.putExtra("PRODUCT_DESCRIPTION", "Extra speed tests").putExtra("PRODUCT_TYPE", "EXTRA");
	}

	/**
	 * Pops the next started intent, so each call consumes one launch. Asserting its class makes a
	 * wrong navigation fail here rather than later, when the activity is built.
	 */
	private static Intent next(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void buyingTheBundlePaysThroughTheGatewayAndStoresItsTests() throws Exception {
		// the module's product is downloaded first; the bundle's sets overlap it
		Robolectric.buildActivity(GetTestsInProduct.class, product("Quantitative Aptitude", "3101")).setup();
		// Blocks until the download of module product 3101 is recorded, so its sets are in the
		// database before the bundle is bought.
		TestBackend.waitFor(() -> dao.checkIfProductPurchased("3101"));
		ViewProduct view = Robolectric.buildActivity(ViewProduct.class, product("ALL", "3161")).setup().get();
		view.findViewById(R.id.buyProduct).performClick();
		OrderSummary summary = Robolectric.buildActivity(OrderSummary.class, next(view, OrderSummary.class)).setup().get();
		summary.findViewById(R.id.buyProduct).performClick();
		Intent payment = next(summary, PaymentActivity.class);

		PaytmPGService.setNextTransactionSucceeds(true);
		PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, payment).setup().get();
		// Uses peek rather than next, so the launch stays queued for next(pay, ...) below. The
		// wait covers the gateway and backend round trip on Volley's threads.
		TestBackend.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		assertEquals("101", TestBackend.last(INITIATE).get("userId"));
		assertEquals("3161", TestBackend.last(INITIATE).get("productId"));
		assertEquals("purchased", dao.getProductPurchaseStatus("3161"));
		assertTrue(dao.ifProductPurchasedNotDownloaded("3161"));

		Robolectric.buildActivity(GetTestsInProduct.class, next(pay, GetTestsInProduct.class)).setup();
		// The paid bundle leads straight to the download screen. Waiting for
		// checkIfAllProductPurchased lets its sets for all three modules be stored before they are
		// counted.
		TestBackend.waitFor(() -> dao.checkIfAllProductPurchased());
		String[] modules = { "Quantitative Aptitude", "Reasoning Ability", "English Language" };
		for (int m = 0; m < modules.length; m++) {
			int paidSets = 0;
			for (QSetVO set : dao.getQSetsForProduct(modules[m])) {
				// Counts paid sets (ids starting with 2) owned by the expected product. In the
				// first module the two overlapping sets are expected under 3101 from the earlier
				// download; in the other modules they belong to bundle 3161.
				paidSets += set.getqSetId().startsWith("2") && set.getProductId().equals(m == 0 ? "3101" : "3161") ? 1 : 0;
			}
			assertEquals(2, paidSets);
			// For m = 0, 1, 2 this checks sets 2101, 2201 and 2301, each expected to hold three
			// questions.
			assertEquals(3, dao.getQuestionsForQSet("2" + (m + 1) + "01").size());
		}
	}

	@Test
	public void unpaidOrderBuysNothingAndStaysUnpaidWhenAnotherIsPaid() throws Exception {
		// The backend is started once and shared across tests, so the count is taken first. The
		// check below then shows this order sent no submitPayment of its own.
		int submits = TestBackend.count(SUBMIT);
		PaymentActivity unpaid = Robolectric.buildActivity(PaymentActivity.class,
				product("Quantitative Aptitude", "3101")).setup().get();
		// With the gateway still failing, the payment screen finishes without starting another
		// screen.
		TestBackend.waitFor(() -> unpaid.isFinishing());
		assertEquals(submits, TestBackend.count(SUBMIT));
		assertNull(shadowOf(unpaid).getNextStartedActivity());
		// The order stays at init, not purchased, so nothing is queued for download.
		assertEquals("init", dao.getProductPurchaseStatus("3101"));
		assertFalse(dao.ifProductPurchasedNotDownloaded("3101"));

		PaytmPGService.setNextTransactionSucceeds(true);
		PaymentActivity paid = Robolectric.buildActivity(PaymentActivity.class,
				product("Reasoning Ability", "3102")).setup().get();
		TestBackend.waitFor(() -> shadowOf(paid).peekNextStartedActivity() != null);
		assertEquals("3102", TestBackend.last(INITIATE).get("productId"));
		assertEquals("purchased", dao.getProductPurchaseStatus("3102"));
		// Paying for 3102 changes only its own row; 3101 stays init.
		assertEquals("init", dao.getProductPurchaseStatus("3101"));
		assertFalse(dao.ifProductPurchasedNotDownloaded("3101"));
	}
}
