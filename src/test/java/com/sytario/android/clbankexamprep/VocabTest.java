/*
 * Drives the vocabulary screens under Robolectric against a test backend that is started before
 * each test, with student1 logged in through the saved preferences. The choose helper sets the
 * word mode and selection on VocabBuilder and returns the flash-card intent it starts. The cards
 * helper then pages through that intent with the next arrow, and swipe feeds touch events to a
 * view's touch listener. Word-status changes are checked twice: locally through the DAO's unsynced
 * list, and remotely through the requests the backend recorded, which sent reads under the list's
 * lock. The timer tests read the DAO's total vocab time before and after each visit.
 */
package com.sytario.android.clbankexamprep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evvorix.bankguide.dao.DAO;
import com.evvorix.bankguide.services.DBSyncService;
import com.evvorix.bankguide.utils.Preferences;
import com.evvorix.bankguide.vo.WordVO;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.Backend;
import backend.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VocabTest {
	/**
	 * Opened on the Robolectric application; tests read it to check what the screens stored.
	 */
	private DAO dao;
	/**
	 * Returned by TestBackend.start(); sent reads its received list.
	 */
	private Backend backend;

	@Before
	public void logIn() throws Exception {
		backend = TestBackend.start();
		// Loads the stored preferences first so that save writes them back with only the user name
		// changed; the uId checked in the word-status requests comes out as student1.
		Preferences.getInstance().load(RuntimeEnvironment.getApplication());
		Preferences.getInstance().userName = "student1";
		Preferences.getInstance().save(RuntimeEnvironment.getApplication());
		dao = new DAO(RuntimeEnvironment.getApplication());
	}

	/**
	 * Returns null when the click starts no activity, as when neither checkbox is ticked and a
	 * toast shows instead.
	 */
	private Intent choose(VocabBuilder builder, int modeId, boolean mastered, boolean unmastered) {
		((android.widget.RadioGroup) builder.findViewById(R.id.wordModeRadioGroup)).check(modeId);
		((CheckBox) builder.findViewById(R.id.masteredWorkCheckBox)).setChecked(mastered);
		((CheckBox) builder.findViewById(R.id.unMasteredWorkCheckBox)).setChecked(unmastered);
		builder.findViewById(R.id.showFlashCard).performClick();
		// getNextStartedActivity takes the intent off the queue, so a later call does not see this
		// one again.
		return shadowOf(builder).getNextStartedActivity();
	}

	private static String card(WordFlashCard cards) {
		return ((TextView) cards.findViewById(R.id.wordCard)).getText().toString();
	}

	/** The words of the cards in the order the next arrow shows them. */
	private List<String> cards(Intent intent) {
		// A new activity for each intent, so paging starts at the first card.
		WordFlashCard cards = Robolectric.buildActivity(WordFlashCard.class, intent).setup().get();
		List<String> words = new ArrayList<String>(Arrays.asList(card(cards)));
		// The loop ends only when the next arrow stops being VISIBLE, so it relies on that arrow
		// leaving view on the last card.
		while (cards.findViewById(R.id.showNextWord).getVisibility() == View.VISIBLE) {
			cards.findViewById(R.id.showNextWord).performClick();
			words.add(card(cards));
		}
		return words;
	}

	/**
	 * A right-to-left swipe (fromX above toX, such as 300 to 20) moves to the next card, and
	 * left-to-right moves to the previous one, as the first test checks.
	 */
	private static void swipe(View view, float fromX, float toX) {
		View.OnTouchListener listener = shadowOf(view).getOnTouchListener();
		// All three events share the down time t, come 20 ms apart and keep y at 100.
		long t = SystemClock.uptimeMillis();
		listener.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		listener.onTouch(view, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		listener.onTouch(view, MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	/** vocabId + type + uId of each word status the backend received on the path. */
	private List<String> sent(String path) {
		List<String> sent = new ArrayList<String>();
		// Holds the list's lock while reading, so requests recorded meanwhile do not disturb the
		// loop.
		synchronized (backend.received) {
			for (Request r : backend.received) {
				if (r.path.equals(path)) {
					// For example, vocabId 1, type M and uId student1 give 1Mstudent1.
					sent.add(r.get("vocabId") + r.get("type") + r.get("uId"));
				}
			}
		}
		return sent;
	}

	private List<String> unsynced() {
		List<String> ids = new ArrayList<String>();
		for (WordVO word : dao.getWordListUnSynced()) {
			ids.add(word.getId());
		}
		return ids;
	}

	@Test
	public void flashCardsFlipMoveAndStoreTheMasteredTick() throws Exception {
		VocabBuilder builder = Robolectric.buildActivity(VocabBuilder.class).setup().get();
		// Neither checkbox is ticked, so no activity starts.
		assertEquals(null, choose(builder, R.id.azRadioButton, false, false));
		assertEquals("Please provide a word selection", ShadowToast.getTextOfLatestToast());
		Intent intent = choose(builder, R.id.azRadioButton, true, true);
		assertEquals(WordFlashCard.class.getName(), intent.getComponent().getClassName());

		WordFlashCard cards = Robolectric.buildActivity(WordFlashCard.class, intent).setup().get();
		assertEquals("Abate", card(cards));
		cards.findViewById(R.id.showWordMeaning).performClick();
		assertEquals("To become less intense or widespread.",
				((TextView) cards.findViewById(R.id.wordMeaning)).getText().toString());
		assertEquals("Subside", ((TextView) cards.findViewById(R.id.wordSynonym)).getText().toString());
		assertEquals("Verb", ((TextView) cards.findViewById(R.id.wordPartOfSpeech)).getText().toString());
		cards.findViewById(R.id.showNextWord).performClick();
		assertEquals("Benevolent", card(cards));
		cards.findViewById(R.id.showPrevWord).performClick();
		assertEquals("Abate", card(cards));
		swipe(cards.findViewById(R.id.wordCardLayout), 300, 20);
		assertEquals("Benevolent", card(cards));
		swipe(cards.findViewById(R.id.rootLayout), 20, 300);
		assertEquals("Abate", card(cards));

		((CheckBox) cards.findViewById(R.id.wordStatusCheckBox)).setChecked(true);
		// Ticking card 1 (Abate, which is unmastered) raises the mastered count from 4 to 5.
		assertEquals(5, dao.getMasteredWordCount());
		assertTrue(unsynced().contains("1"));
		// Waits until the backend has the request and the word no longer shows as unsynced.
		TestBackend.waitFor(() -> sent("/mapp/app/UpdUserVocab.jsp").contains("1Mstudent1") && unsynced().isEmpty());
	}

	@Test
	public void choicesPickTheWordsAndTheirOrder() {
		VocabBuilder builder = Robolectric.buildActivity(VocabBuilder.class).setup().get();
		List<String> mastered = Arrays.asList("Benevolent", "Diligent", "Gregarious", "Mitigate");
		List<String> unmastered = Arrays.asList("Abate", "Candid", "Ephemeral", "Frugal", "Impeccable", "Lucid");
		// A-Z mode lists each selection in alphabetical order.
		assertEquals(mastered, cards(choose(builder, R.id.azRadioButton, true, false)));
		assertEquals(unmastered, cards(choose(builder, R.id.azRadioButton, false, true)));
		List<String> all = cards(choose(builder, R.id.azRadioButton, true, true));
		assertEquals(10, all.size());
		List<String> sorted = new ArrayList<String>(all);
		Collections.sort(sorted);
		assertEquals(sorted, all);

		Intent random = choose(builder, R.id.randomRadioButton, false, true);
		assertEquals("RANDOM", random.getStringExtra("FLASH_CARD_MODE"));
		assertEquals("UNMASTERED", random.getStringExtra("WORD_SELECTION"));
		// Random order is checked only as the same set of words, since the order can vary.
		List<String> shuffled = cards(random);
		Collections.sort(shuffled);
		assertEquals(unmastered, shuffled);
	}

	/** Opens the cards, stays half a second, leaves and checks that the total grew by the time spent. */
	private long spendTime(Intent intent, boolean back) throws Exception {
		// The total is stored as a string of milliseconds.
		long before = Long.parseLong(dao.getTotalTimerVocabBuilder());
		long start = System.currentTimeMillis();
		WordFlashCard cards = Robolectric.buildActivity(WordFlashCard.class, intent).setup().get();
		// Half a second sets the lower bound; spent, measured from before the screen opened, sets
		// the upper bound.
		Thread.sleep(500);
		if (back) {
			cards.onBackPressed();
		} else {
			cards.findViewById(R.id.goToVocabHome).performClick();
		}
		long spent = System.currentTimeMillis() - start;
		assertTrue(cards.isFinishing());
		long total = Long.parseLong(dao.getTotalTimerVocabBuilder());
		// For example, before 125000, a 500 ms sleep and spent 530 allow a total from 125500 to
		// 125530.
		assertTrue(total >= before + 500 && total <= before + spent);
		return total;
	}

	@Test
	public void homeAndBackAddTheTimeSpentThatTheSummaryShows() throws Exception {
		// 125000 ms is 2 mins 5 secs before the two visits.
		dao.updateVocabBuilderTotalTime("125000");
		VocabBuilder builder = Robolectric.buildActivity(VocabBuilder.class).setup().get();
		Intent intent = choose(builder, R.id.azRadioButton, false, true);
		spendTime(intent, false);
		long total = spendTime(intent, true);

		builder.findViewById(R.id.usageSummary).performClick();
		Intent summaryIntent = shadowOf(builder).getNextStartedActivity();
		ShowSummary summary = Robolectric.buildActivity(ShowSummary.class, summaryIntent).setup().get();
		// A total of 126050 shows as "2 mins 6 secs".
		assertEquals(total / 60000 + " mins " + total % 60000 / 1000 + " secs", ((TextView) summary.findViewById(R.id.timeSpent)).getText().toString());
		PieData data = ((PieChart) summary.findViewById(R.id.wordPie)).getData();
		assertEquals(Arrays.asList("Mastered", "Unmastered"), data.getXVals());
		// There are 4 mastered and 6 unmastered words, matching the lists in the choices test.
		assertEquals(4f, data.getDataSet().getEntries().get(0).getValue(), 0f);
		assertEquals(6f, data.getDataSet().getEntries().get(1).getValue(), 0f);
	}

	@Test
	public void syncServicePostsEveryUnsyncedWordAndMarksItSynced() throws Exception {
		// Changes made straight through the DAO stay unsynced, giving ids 3 and 7 in that order.
		dao.changeWordStatus("3", "M");
		dao.changeWordStatus("7", "U");
		assertEquals(Arrays.asList("3", "7"), unsynced());
		// Counted first, since requests from earlier work may already be recorded.
		int before = TestBackend.count("/mapp/evvorix/UpdUserVocab.jsp");
		// handleIntent runs the service once, on the test thread.
		Robolectric.buildIntentService(DBSyncService.class).create().handleIntent();
		TestBackend.waitFor(() -> unsynced().isEmpty());
		// Exactly one request per unsynced word.
		assertEquals(before + 2, TestBackend.count("/mapp/evvorix/UpdUserVocab.jsp"));
		assertTrue(sent("/mapp/evvorix/UpdUserVocab.jsp").containsAll(Arrays.asList("3Mstudent1", "7Ustudent1")));
	}
}
