/*
 * Tests the speed-test screens against the test backend: the module list with the all-modules
 * bundle, a module's tests with their scores and product, the download of a purchased product, a
 * module's bookmarks, and the tests of a product. State is arranged through the DAO or direct SQL
 * before a screen is built. Navigation is checked by taking each started intent with next(). Rows
 * are read by asking a list's adapter for a view, which does not depend on the list having been
 * laid out.
 */
package com.sytario.android.clbankexamprep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvorix.bankguide.dao.DAO;
import com.evvorix.bankguide.dbadapter.DBAdapter;
import com.evvorix.bankguide.vo.ProductVO;
import com.evvorix.bankguide.vo.QSetVO;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Speed-test modules, a module's tests, bookmarks, tests of a product, downloads. */
@RunWith(RobolectricTestRunner.class)
public class TestGymTest {
	private static final String QA = "Quantitative Aptitude";
	private DAO dao;

	@Before
	public void startBackend() throws Exception {
		TestBackend.start();
		dao = new DAO(RuntimeEnvironment.getApplication());
	}

	private static Intent module(String name) {
		// Intent for the detail screen of one module; tests build a fresh screen from it whenever
		// stored data has changed.
		return new Intent(RuntimeEnvironment.getApplication(), TestGymModuleDetail.class).putExtra("MODULE_NAME", name);
	}

	private static View row(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		// A fresh view from the adapter rather than a laid-out child. The tests click on it and
		// still get the screen's navigation.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		// Searches the decor view, the window's whole view tree.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static Intent next(Activity activity, Class<?> screen) {
		// Consumes the oldest started intent and checks that it opens the given screen.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void testGymListsTheModulesAndTheBundleWithItsBuyLinks() throws Exception {
		ActivityController<TestGym> controller = Robolectric.buildActivity(TestGym.class).setup();
		TestGym gym = controller.get();
		ListView modules = (ListView) gym.findViewById(R.id.testSubjectList);
		// Waits until the adapter is set and the bundle title from getProductsInModule has
		// arrived.
		TestBackend.waitFor(() -> modules.getAdapter() != null
				&& "All Modules Speed Tests".equals(text(gym, R.id.productTitle)));
		assertEquals(3, modules.getAdapter().getCount());
		// The bundle is requested with module name ALL.
		assertEquals("ALL", TestBackend.last("/mSISServer/rest/service/getProductsInModule").get("moduleName"));

		gym.findViewById(R.id.buyProductLayout).performClick();
		assertEquals("3161", next(gym, ViewProduct.class).getStringExtra("PRODUCT_ID"));
		gym.findViewById(R.id.directBuy).performClick();
		assertEquals("ALL", next(gym, OrderSummary.class).getStringExtra("MODULE_NAME"));
		// Tapping the topic label of row 1 opens that module, Reasoning Ability.
		row(gym, R.id.testSubjectList, 1).findViewById(R.id.testTopic).performClick();
		assertEquals("Reasoning Ability", next(gym, TestGymModuleDetail.class).getStringExtra("MODULE_NAME"));

		ProductVO bundle = new ProductVO();
		bundle.setProductId("3161");
		dao.addPurchasedProduct(bundle);
		// Pause then resume makes the screen check again for a purchased bundle; once 3161 is
		// stored, the buy row hides.
		controller.pause().resume();
		assertEquals(View.GONE, gym.findViewById(R.id.buyProductLayout).getVisibility());
	}

	@Test
	public void moduleListsItsTestsWithScoresAndItsProduct() throws Exception {
		// 2 correct, 1 incorrect and 0 unattempted on set 1102, shown in its row as 2/3 with View
		// Attempt.
		dao.updateQsetAttempt("1102", 2, 1, 0);
		TestGymModuleDetail detail = Robolectric.buildActivity(TestGymModuleDetail.class, module(QA)).setup().get();
		View first = row(detail, R.id.testList, 0), second = row(detail, R.id.testList, 1);
		assertEquals("Speed Test 1", text(first, R.id.testName));
		assertEquals("(Free)", text(first, R.id.testType));
		assertEquals("Take Test", text(first, R.id.testAction));
		assertEquals("View Attempt", text(second, R.id.testAction));
		assertEquals("2/3", text(second, R.id.testScore));

		ListView tests = (ListView) detail.findViewById(R.id.testList);
		// An unattempted free test opens the quiz; an attempted one opens its review.
		tests.performItemClick(first, 0, 0);
		Intent quiz = next(detail, TestGymQuiz.class);
		assertEquals("1101", quiz.getStringExtra("QSET_ID"));
		assertEquals("Speed Test 1", quiz.getStringExtra("TEST_NAME"));
		tests.performItemClick(second, 1, 1);
		assertEquals("1102", next(detail, ViewQuestionSet.class).getStringExtra("QSET_ID"));

		TestBackend.waitFor(() -> "Quantitative Aptitude Speed Tests".equals(text(detail, R.id.productTitle)));
		detail.findViewById(R.id.buyTestGymProductLayout).performClick();
		assertEquals("3101", next(detail, OrderSummary.class).getStringExtra("PRODUCT_ID"));
		// The buy row starts only the order summary and nothing more.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void purchasedModuleIsDownloadedWithItsTestsAndProduct() throws Exception {
		dao.initPurchaseProduct("9001", "3101", "PAYTM");
		// A purchase recorded but not yet downloaded makes the module screen start the download by
		// itself.
		dao.updatePurchaseProduct("9001", "purchased");
		TestGymModuleDetail detail = Robolectric.buildActivity(TestGymModuleDetail.class, module(QA)).setup().get();
		TestBackend.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent download = next(detail, GetTestsInProduct.class);
		assertEquals("3101", download.getStringExtra("PRODUCT_ID"));

		GetTestsInProduct get = Robolectric.buildActivity(GetTestsInProduct.class, download).setup().get();
		// The download screen closes after storing the product's sets and questions.
		TestBackend.waitFor(get::isFinishing);
		assertEquals("Product Downloaded successfully! Tests added!", ShadowToast.getTextOfLatestToast());
		assertEquals(QA, TestBackend.last("/mSISServer/rest/service/getQuestionsInModule").get("moduleName"));
		List<QSetVO> sets = dao.getQSetsForProduct(QA);
		// Five free sets plus the two downloaded paid sets; index 5 is the first paid set.
		assertEquals(7, sets.size());
		assertEquals("2101", sets.get(5).getqSetId());
		assertEquals("3101", sets.get(5).getProductId());
		assertEquals("21012", dao.getQuestionsForQSet("2101").get(1).getQuestionId());
		assertTrue(dao.checkIfProductPurchased("3101"));

		// only the first five tests of a module are free: the downloaded set is "Speed Test 1 (Paid)"
		TestGymModuleDetail after = Robolectric.buildActivity(TestGymModuleDetail.class, module(QA)).setup().get();
		View fifth = row(after, R.id.testList, 4), sixth = row(after, R.id.testList, 5);
		assertEquals("Speed Test 5 (Free)", text(fifth, R.id.testName) + " " + text(fifth, R.id.testType));
		assertEquals("Speed Test 1 (Paid)", text(sixth, R.id.testName) + " " + text(sixth, R.id.testType));
	}

	@Test
	public void bookmarksOfTheModuleOpenOrGiveAToast() {
		TestGymModuleDetail detail = Robolectric.buildActivity(TestGymModuleDetail.class, module(QA)).setup().get();
		shadowOf(detail).clickMenuItem(R.id.action_menu_bookmark);
		// With no bookmarks, the menu gives a toast naming the module and opens nothing.
		assertEquals("No questions bookmarked in module " + QA, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());

		dao.addQuestionBookmark("11012");
		dao.addQuestionBookmark("11013");
		// 12011 is in set 1201 of another module, so this module shows only two bookmarks.
		dao.addQuestionBookmark("12011");
		DBAdapter db = new DBAdapter(detail); // the first without option 4, the second without a solution
		db.getWritableDatabase().execSQL("UPDATE questions SET option_4 = '' WHERE question_id = 11012");
		db.getWritableDatabase().execSQL("UPDATE questions SET solution = '' WHERE question_id = 11013");
		db.close();
		shadowOf(detail).clickMenuItem(R.id.action_menu_bookmark);
		ViewBookmarks bookmarks = Robolectric.buildActivity(ViewBookmarks.class, next(detail, ViewBookmarks.class))
				.setup().get();
		assertEquals("Ques. 1/2", text(bookmarks, R.id.scoreTestName));
		// 11012 is question 2 of set 1101, whose key 3 is coloured green.
		assertTrue(shadowOf(bookmarks.findViewById(R.id.result3Layout).getBackground()).getCreatedFromResId() == R.drawable.green);
		assertEquals(View.GONE, bookmarks.findViewById(R.id.result4Layout).getVisibility());
		// 11012 still has its solution, so the button shows; for 11013 it becomes INVISIBLE.
		assertEquals(View.VISIBLE, bookmarks.findViewById(R.id.viewSolution).getVisibility());
		bookmarks.findViewById(R.id.resultNext).performClick();
		assertEquals("Ques. 2/2", text(bookmarks, R.id.scoreTestName));
		assertEquals(View.VISIBLE, bookmarks.findViewById(R.id.result4Layout).getVisibility());
		assertEquals(View.INVISIBLE, bookmarks.findViewById(R.id.viewSolution).getVisibility());
		bookmarks.findViewById(R.id.resultPrevious).performClick();
		// each option row keeps its radio, its label and one web view
		for (int option : new int[] { R.id.result1Layout, R.id.result2Layout, R.id.result3Layout, R.id.result4Layout,
				R.id.result5Layout }) {
			// Checked after going next and back, so binding a question again has added no views to
			// a row.
			assertEquals(3, ((ViewGroup) bookmarks.findViewById(option)).getChildCount());
		}
	}

	@Test
	public void productTestsOpenOnlyThoseNotYetAttempted() {
		// Set 1201 is marked attempted; it stays listed first, but tapping it opens nothing.
		dao.updateQsetAttempt("1201", 1, 2, 0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowTestsForProduct.class)
				.putExtra("MODULE_NAME", "Reasoning Ability").putExtra("DIFFICULTY_LEVEL", "Beginner")
				.putExtra("PRODUCT_ID", "3102");
		ShowTestsForProduct show = Robolectric.buildActivity(ShowTestsForProduct.class, intent).setup().get();
		assertEquals(5, ((ListView) show.findViewById(R.id.testList)).getAdapter().getCount());
		View first = row(show, R.id.testList, 0), second = row(show, R.id.testList, 1);
		// The second row is labelled Test 1 and opens set 1202.
		assertEquals("Test 1", text(second, R.id.testTopic));
		first.findViewById(R.id.testTopic).performClick();
		assertNull(shadowOf(show).getNextStartedActivity());
		second.findViewById(R.id.testTopic).performClick();
		assertEquals("1202", next(show, TestGymQuiz.class).getStringExtra("QSET_ID"));
	}
}
