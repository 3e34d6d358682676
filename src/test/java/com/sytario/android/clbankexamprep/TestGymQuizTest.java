/*
 * Tests taking free test 1101 in TestGymQuiz and the QuizResult screen that follows, with user 101
 * logged in and the test backend receiving the submission. answer() taps an option and then Next
 * or Submit. After the last answer the attempt is stored through the DAO, the marked options are
 * posted, the backend's score is shown in a toast, and QuizResult starts while the quiz finishes.
 * The expected scores here all follow one rule: one mark per correct answer, less a quarter per
 * incorrect one, with unattempted questions adding nothing.
 */
package com.sytario.android.clbankexamprep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evvorix.bankguide.dao.DAO;
import com.evvorix.bankguide.dbadapter.DBAdapter;
import com.evvorix.bankguide.utils.Preferences;
import com.evvorix.bankguide.utils.VolleySingleton;
import com.evvorix.bankguide.vo.QSetVO;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Taking a free test and its result. Set 1101's answer keys are 2, 3, 1. */
@RunWith(RobolectricTestRunner.class)
public class TestGymQuizTest {
	private static final String QA = "Quantitative Aptitude";
	private TestGymQuiz quiz;

	@Before
	public void startFreeTest() throws Exception {
		TestBackend.start();
		Preferences.getInstance().load(RuntimeEnvironment.getApplication());
		Preferences.getInstance().userId = "101";
		Preferences.getInstance().save(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestGymQuiz.class).putExtra("MODULE_NAME", QA)
				.putExtra("TEST_NAME", "Speed Test 1").putExtra("DIFFICULTY_LEVEL", "Beginner").putExtra("QSET_ID", "1101");
		// setup() runs create, start and resume, so the first question is already shown when a
		// test begins.
		quiz = Robolectric.buildActivity(TestGymQuiz.class, intent).setup().get();
	}

	private void answer(int id) {
		quiz.findViewById(id).performClick();
		quiz.findViewById(R.id.nextSubmit).performClick();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private QSetVO stored() {
		// Set 1101 is expected to be first among the module's sets.
		return new DAO(quiz).getQSetsForProduct(QA).get(0);
	}

	@Test
	public void answeredTestIsStoredSubmittedAndScored() throws Exception {
		// Question 1 is answered 2, its key; question 2 gets 1 against key 3; question 3 gets 1,
		// its key. That makes 2 correct and 1 incorrect.
		answer(R.id.test2Layout); // the row, not its button
		assertEquals("Question No. 2 out of 3", text(quiz, R.id.quizTitle));
		answer(R.id.opt1);
		assertEquals("Submit", text(quiz, R.id.nextSubmit));
		answer(R.id.opt1);

		Intent result = shadowOf(quiz).getNextStartedActivity();
		assertEquals(QuizResult.class.getName(), result.getComponent().getClassName());
		assertTrue(quiz.isFinishing());
		assertEquals("2/1", stored().getCorrectCount() + "/" + stored().getInCorrectCount());
		assertEquals("2", new DAO(quiz).getQuestionsForQSet("1101").get(0).getOptionMarked());
		// 2 − 0.25 × 1 = 1.75. The toast comes after the backend answers, hence the wait.
		TestBackend.waitFor(() -> "Score 1.75 of 3".equals(ShadowToast.getTextOfLatestToast()));
		Request sent = TestBackend.last("/SubmitTestGymApi.jsp");
		// Marked options in question order, matched position by position to quesIds below.
		assertEquals("2,1,1", sent.get("ansStr"));
		assertEquals("11011,11012,11013", sent.get("quesIds"));
		assertEquals("101", sent.get("userId"));

		QuizResult screen = Robolectric.buildActivity(QuizResult.class, result).setup().get();
		assertEquals("Correct: 2", text(screen, R.id.correctOptions));
		assertEquals("InCorrect: 1", text(screen, R.id.incorrectOptions));
		assertEquals(View.GONE, screen.findViewById(R.id.unattemptedOptions).getVisibility());
		assertEquals("Score: 1.75/3", text(screen, R.id.score));
	}

	@Test
	public void changedAnswerKeepsOneOptionCheckedAndScoresTheLastTapped() throws Exception {
		quiz.findViewById(R.id.opt1).performClick(); // the button
		// Tapping another option's row must uncheck the radio tapped before, so only option 2 is
		// checked and recorded.
		quiz.findViewById(R.id.test2Layout).performClick(); // then another option's row
		assertFalse(((RadioButton) quiz.findViewById(R.id.opt1)).isChecked());
		assertTrue(((RadioButton) quiz.findViewById(R.id.opt2)).isChecked());
		quiz.findViewById(R.id.nextSubmit).performClick();
		answer(R.id.opt1);
		answer(R.id.opt1);
		assertEquals("2", new DAO(quiz).getQuestionsForQSet("1101").get(0).getOptionMarked());
		TestBackend.waitFor(() -> "Score 1.75 of 3".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2,1,1", TestBackend.last("/SubmitTestGymApi.jsp").get("ansStr"));
	}

	@Test
	public void optionMissingFromOneQuestionShowsOnTheNext() {
		DBAdapter db = new DBAdapter(quiz);
		db.getWritableDatabase().execSQL("UPDATE questions SET option_5 = '' WHERE question_id = 11011");
		db.close();
		// Rebuilt so the screen reads the changed question; the quiz from setup was created before
		// the update.
		quiz = Robolectric.buildActivity(TestGymQuiz.class, quiz.getIntent()).setup().get();
		assertEquals(View.GONE, quiz.findViewById(R.id.test5Layout).getVisibility());
		answer(R.id.opt2);
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.test5Layout).getVisibility());
	}

	@Test
	public void nextWithoutAnOptionGivesAToast() {
		quiz.findViewById(R.id.nextSubmit).performClick();
		assertEquals("Select atleast one option", ShadowToast.getTextOfLatestToast());
		// The click is refused, and the title still shows the first question.
		assertEquals("Ques No. 1/3", text(quiz, R.id.quizTitle));
	}

	@Test
	public void timerRunningOutSubmitsTheRestAsUnattempted() throws Exception {
		answer(R.id.opt2);
		// Advancing the main looper clock by 21 minutes lets the test's timer run out and submit
		// with only question 1 answered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(21));
		Intent result = shadowOf(quiz).getNextStartedActivity();
		assertEquals("1/0/2", result.getIntExtra("CORRECT_ANS", -1) + "/" + result.getIntExtra("INCORRECT_ANS", -1)
				+ "/" + result.getIntExtra("UNATTEMPTED_ANS", -1));
		assertEquals("1/0/2", stored().getCorrectCount() + "/" + stored().getInCorrectCount() + "/"
				+ stored().getUnattemptedCount());
		assertEquals("2", new DAO(quiz).getQuestionsForQSet("1101").get(0).getOptionMarked());
		TestBackend.waitFor(() -> "Score 1 of 3".equals(ShadowToast.getTextOfLatestToast()));
		// Unanswered questions are sent as x. 1 correct, 0 incorrect and 2 unattempted give a
		// score of 1.
		assertEquals("2,x,x", TestBackend.last("/SubmitTestGymApi.jsp").get("ansStr"));

		QuizResult screen = Robolectric.buildActivity(QuizResult.class, result).setup().get();
		assertEquals("UnAttempted: 2", text(screen, R.id.unattemptedOptions));
		assertEquals("Score: 1.0/3", text(screen, R.id.score));
	}

	/**
	 * Built but not yet created, so each test chooses which lifecycle steps to run.
	 */
	private static ActivityController<QuizResult> result() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuizResult.class).putExtra("MODULE_NAME", QA)
				.putExtra("CORRECT_ANS", 1).putExtra("INCORRECT_ANS", 2).putExtra("UNATTEMPTED_ANS", 0);
		return Robolectric.buildActivity(QuizResult.class, intent);
	}

	@Test
	public void resultShowsAnAdAndGoesUpToTheModule() throws Exception {
		QuizResult screen = result().setup().get();
		// 1 correct and 2 incorrect give 1 − 0.25 × 2 = 0.5.
		assertEquals("Score: 0.5/3", text(screen, R.id.score));
		// The ad dialog appears after the backend's answer arrives.
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog ad = ShadowDialog.getLatestDialog();
		ad.findViewById(R.id.adImage).performClick();
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("WEBVIEW_URL").endsWith("/ads/crash-course.html"));
		ad.findViewById(R.id.closeDialog).performClick();
		assertFalse(ad.isShowing());

		// Up opens the module's detail screen with the module name and closes the result.
		shadowOf(screen).clickMenuItem(android.R.id.home);
		Intent up = shadowOf(screen).getNextStartedActivity();
		assertEquals(TestGymModuleDetail.class.getName(), up.getComponent().getClassName());
		assertEquals(QA, up.getStringExtra("MODULE_NAME"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void resultLeftShowsNoAdAndClosesItsShownAd() throws Exception {
		ActivityController<QuizResult> shown = result().setup();
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog ad = ShadowDialog.getLatestDialog();
		// Destroying the screen dismisses the ad it showed.
		shown.pause().stop().destroy();
		assertFalse(ad.isShowing());

		AtomicBoolean answered = new AtomicBoolean();
		VolleySingleton.getInstance(quiz).getRequestQueue().addRequestFinishedListener(request -> answered.set(true));
		// Destroyed before the ad request answers. Waiting for a finished Volley request then
		// shows a late answer opens no new dialog.
		result().create().destroy(); // left before the ads answer
		TestBackend.waitFor(answered::get);
		assertSame(ad, ShadowDialog.getLatestDialog());
	}
}
