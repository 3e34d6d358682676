/*
 * Checks that BookmarkManager keeps one bookmark list per module name and stores it as a file in
 * the app's files directory. It also checks that the list reads back the same through the
 * JSONArray and List accessors. The first test takes one question through add, lookup, file check,
 * listing and removal. The second interleaves two modules and checks that neither sees the other's
 * entries, and that getting the instance again for a module still gives the list added earlier.
 */
package com.sytario.android.clbankexamprep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evvorix.bankguide.utils.BookmarkManager;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookmarkManagerTest {

	@Test
	public void addChecksListsFromItsFileAndRemoves() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The module name becomes part of the file name checked below, so "Reasoning Ability" maps
		// to "bookmark_Reasoning Ability.dat" with its space kept.
		BookmarkManager bookmarks = BookmarkManager.getInstance(app, "Reasoning Ability");
		bookmarks.addToBookmark("12011", new JSONObject().put("question_id", 12011).put("correct_option", "1"));
		assertTrue(bookmarks.isBookmarked("12011"));
		// A neighbouring id is not reported, so lookup matches the exact key given to
		// addToBookmark.
		assertFalse(bookmarks.isBookmarked("12012"));
		assertTrue(new File(app.getFilesDir(), "bookmark_Reasoning Ability.dat").isFile());
		JSONArray all = bookmarks.getAllBookmarkedQuestions();
		assertEquals(1, all.length());
		assertEquals(12011, all.getJSONObject(0).getInt("question_id"));

		// After removal both the lookup and the listing are empty, so the entry leaves the stored
		// list rather than being flagged.
		bookmarks.removeFromBookmark("12011");
		assertFalse(bookmarks.isBookmarked("12011"));
		assertEquals(0, bookmarks.getAllBookmarkedQuestions().length());
	}

	@Test
	public void eachModuleKeepsItsOwnList() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		BookmarkManager aptitude = BookmarkManager.getInstance(app, "Quantitative Aptitude");
		assertEquals(0, aptitude.getAllBookmarkedQuestions().length());
		aptitude.addToBookmark("11013", new JSONObject().put("question_id", 11013));

		BookmarkManager english = BookmarkManager.getInstance(app, "English Language");
		// An id bookmarked under "Quantitative Aptitude" is not found under "English Language",
		// since each module reads its own file.
		assertFalse(english.isBookmarked("11013"));
		english.addToBookmark("13011", new JSONObject().put("question_id", 13011));
		assertEquals(1, english.getAllBookmarkedQuestions().length());
		assertEquals(13011, english.getAllQuestionsList().get(0).getInt("question_id"));

		// Asking again for the first module after using another one must still give back its
		// single entry, not the last module's list.
		aptitude = BookmarkManager.getInstance(app, "Quantitative Aptitude");
		assertFalse(aptitude.isBookmarked("13011"));
		assertEquals(11013, aptitude.getAllBookmarkedQuestions().getJSONObject(0).getInt("question_id"));
		assertEquals(1, aptitude.getAllQuestionsList().size());
	}
}
