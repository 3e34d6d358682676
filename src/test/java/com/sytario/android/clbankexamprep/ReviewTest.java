/*
 * Tests the review screen for an attempt of set 1101 and the solution screen it opens. Rows are
 * judged by their background drawable and the marked option by its checked radio; bookmarks are
 * toggled from the menu and read back through the DAO. Each test prepares the attempt in the
 * database before building the screen, because the screen reads it when created.
 */
package com.sytario.android.clbankexamprep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evvorix.bankguide.dao.DAO;
import com.evvorix.bankguide.dbadapter.DBAdapter;
import com.evvorix.bankguide.vo.QuestionVO;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reviewing an attempt: set 1101 (keys 2, 3, 1) answered 3, 3, 2. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {
	private static final String QA = "Quantitative Aptitude";

	private static int background(ViewQuestionSet review, int row) {
		// Returns the drawable resource the row's background was created from, so colours are
		// compared as R.drawable ids.
		return shadowOf(review.findViewById(row).getBackground()).getCreatedFromResId();
	}

	private static ViewQuestionSet review() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewQuestionSet.class).putExtra("MODULE_NAME", QA)
				.putExtra("TEST_NAME", "Speed Test 1").putExtra("QSET_ID", "1101");
		return Robolectric.buildActivity(ViewQuestionSet.class, intent).setup().get();
	}

	@Test
	public void attemptShowsMarkedAndCorrectOptionsBookmarksAndSolutions() {
		DAO dao = new DAO(RuntimeEnvironment.getApplication());
		List<QuestionVO> questions = dao.getQuestionsForQSet("1101");
		String[] marked = { "3", "3", "2" };
		for (int i = 0; i < 3; i++) {
			questions.get(i).setOptionMarked(marked[i]);
			questions.get(i).setTimeTaken("10");
		}
		dao.updateQuestionsAttempted(questions);
		// Keys 2, 3, 1 against marks 3, 3, 2 give 1 correct, 2 incorrect and 0 unattempted.
		dao.updateQsetAttempt("1101", 1, 2, 0);

		ViewQuestionSet review = review();
		TextView title = (TextView) review.findViewById(R.id.scoreTestName);
		assertEquals("Speed Test 1  Ques. 1/3", title.getText().toString());
		// Question 1 was marked 3, which is wrong, so that row is red; its key 2 is green.
		assertEquals(R.drawable.red, background(review, R.id.result3Layout));
		assertEquals(R.drawable.green, background(review, R.id.result2Layout));
		assertTrue(((RadioButton) review.findViewById(R.id.resultopt3)).isChecked());

		review.findViewById(R.id.resultNext).performClick();
		assertEquals("Speed Test 1  Ques. 2/3", title.getText().toString());
		// Question 2 was marked 3, its key, so the same row is now green.
		assertEquals(R.drawable.green, background(review, R.id.result3Layout));
		shadowOf(review).clickMenuItem(R.id.action_menu_bookmark);
		assertEquals("11012", dao.getAllBookmarkedQuestions(QA).get(0).getQuestionId());
		// Each tap toggles the bookmark: 11012 is added, then removed, then added again for the
		// checks after moving.
		shadowOf(review).clickMenuItem(R.id.action_menu_bookmark);
		assertEquals(0, dao.getAllBookmarkedQuestions(QA).size());
		shadowOf(review).clickMenuItem(R.id.action_menu_bookmark);

		review.findViewById(R.id.resultNext).performClick();
		assertEquals(View.INVISIBLE, review.findViewById(R.id.resultNext).getVisibility());
		review.findViewById(R.id.resultPrevious).performClick();
		// Back from the last question: the bookmark set on question 2 is still stored, and
		// question 3 is not bookmarked.
		assertEquals("Speed Test 1  Ques. 2/3", title.getText().toString());
		assertEquals(1, dao.getAllBookmarkedQuestions(QA).size());
		assertTrue(dao.checkIfQuestionBookmarked("11012"));
		assertFalse(dao.checkIfQuestionBookmarked("11013"));

		review.findViewById(R.id.viewSolution).performClick();
		Intent solution = shadowOf(review).getNextStartedActivity();
		assertEquals(ViewSolution.class.getName(), solution.getComponent().getClassName());
		ViewSolution screen = Robolectric.buildActivity(ViewSolution.class, solution).setup().get();
		// The solution screen loads its HTML with a base URL; the check looks only for a piece of
		// the expected solution text.
		assertTrue(shadowOf((WebView) screen.findViewById(R.id.solution)).getLastLoadDataWithBaseURL().data
				.contains("Rs. 1,200"));
	}

	@Test
	public void movingShowsARowHiddenBeforeAndAFifthOptionMarkedE() {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		db.getWritableDatabase().execSQL("UPDATE questions SET option_4 = '' WHERE question_id = 11011");
		// Lowercase e is expected to check the fifth option's radio.
		db.getWritableDatabase().execSQL("UPDATE questions SET option_marked = 'e' WHERE question_id = 11012");
		db.close();
		ViewQuestionSet review = review();
		assertEquals(View.GONE, review.findViewById(R.id.result4Layout).getVisibility());
		review.findViewById(R.id.resultNext).performClick();
		// Row 4, hidden for question 1's empty option, is visible again for question 2.
		assertEquals(View.VISIBLE, review.findViewById(R.id.result4Layout).getVisibility());
		assertTrue(((RadioButton) review.findViewById(R.id.resultopt5)).isChecked());
		// Question 2's key is 3, so the marked fifth option is red.
		assertEquals(R.drawable.red, background(review, R.id.result5Layout));
		review.findViewById(R.id.resultNext).performClick();
		// Going forward and back rebinds question 2, and the fifth option must still be checked.
		review.findViewById(R.id.resultPrevious).performClick();
		assertTrue(((RadioButton) review.findViewById(R.id.resultopt5)).isChecked());
	}
}
