/*
 * Wraps one SQLite database, reached through DBAdapter, holding a word list with mastery and sync
 * flags, a user stats row with total time, purchased products, payment records, and question sets
 * with their questions, bookmarks and answers. Every query or write method calls open() itself,
 * works on the database field it sets, and calls close() before returning, so callers never manage
 * the connection. Reads walk a Cursor row by row into value objects. Bulk inserts reuse one
 * compiled statement inside a transaction. Word edits set syncstatus to "F" and sync confirmations
 * set it to "T", which is how unsynced words are found later.
 */
package com.evvorix.bankguide.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.evvorix.bankguide.dbadapter.DBAdapter;
import com.evvorix.bankguide.vo.ProductVO;
import com.evvorix.bankguide.vo.QSetVO;
import com.evvorix.bankguide.vo.QuestionVO;
import com.evvorix.bankguide.vo.WordVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Data access object class for Database operation
 * 
 */
public class DAO {
	/**
	 * Reassigned by every open(), so it always refers to the handle from the latest open; many
	 * methods check it for null before querying.
	 */
	private SQLiteDatabase database;
	private DBAdapter dbAdapter;
	private Context context;
	/**
	 * Values written to wordlist.syncstatus: changeWordStatus writes "F", which
	 * getWordListUnSynced searches for, and changeWordSyncStatus writes "T".
	 */
	private static String SYNCED_STATUS = "T";
	private static String NOT_SYNCED_STATUS = "F";

	/**
	 * Only builds the adapter; no database is opened until a method calls open().
	 */
	public DAO(Context context) {
		this.context = context;
		dbAdapter = new DBAdapter(this.context);
	}

	public void open() throws SQLException {
		database = dbAdapter.openDataBase();
	}

	public void close() {
		dbAdapter.close();
	}

	/**
	 * filterList is pasted into the SQL text after IN, so it must already be a parenthesised list
	 * of quoted codes such as ('U','M'). Rows come back sorted by the word column, one fully
	 * filled WordVO per row.
	 */
	public ArrayList<WordVO> getWordListAZMode(String filterList) {
		open();
		ArrayList<WordVO> wordList = new ArrayList<WordVO>();
		String query = "SELECT * FROM wordlist WHERE status IN " + filterList
				+ " order by word";
		Cursor cursor = database.rawQuery(query, null);
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop body
		// never runs and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			WordVO object = new WordVO();
			object.setId(cursor.getString(cursor.getColumnIndex("_id")));
			object.setWord(cursor.getString(cursor.getColumnIndex("word")));
			object.setPartOfSpeech(cursor.getString(cursor
					.getColumnIndex("part_of_speech")));
			object.setMeaning(cursor.getString(cursor.getColumnIndex("meaning")));
			object.setStatus(cursor.getString(cursor.getColumnIndex("status")));
			object.setSynonym(cursor.getString(cursor.getColumnIndex("synonym")));
			wordList.add(object);
			cursor.moveToNext();
		}
		cursor.close();
		close();
		return wordList;
	}

	/**
	 * Uses the same filter format and row mapping as getWordListAZMode but has no ORDER BY;
	 * Collections.shuffle then gives a new random order on each call, after the database is
	 * closed.
	 */
	public ArrayList<WordVO> getWordListRandomMode(String filterList) {
		open();
		ArrayList<WordVO> wordList = new ArrayList<WordVO>();
		String query = "SELECT * FROM wordlist WHERE status IN " + filterList;
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			WordVO object = new WordVO();
			object.setId(cursor.getString(cursor.getColumnIndex("_id")));
			object.setWord(cursor.getString(cursor.getColumnIndex("word")));
			object.setPartOfSpeech(cursor.getString(cursor
					.getColumnIndex("part_of_speech")));
			object.setMeaning(cursor.getString(cursor.getColumnIndex("meaning")));
			object.setStatus(cursor.getString(cursor.getColumnIndex("status")));
			object.setSynonym(cursor.getString(cursor.getColumnIndex("synonym")));
			wordList.add(object);
			cursor.moveToNext();
		}
		cursor.close();
		close();
		Collections.shuffle(wordList);
		return wordList;
	}

	/**
	 * Only _id and status are copied into each WordVO; the other fields are left unset.
	 */
	public ArrayList<WordVO> getWordListUnSynced() {
		open();
		ArrayList<WordVO> wordList = new ArrayList<WordVO>();
		if (database != null) {
			String query = "SELECT * FROM wordlist WHERE syncstatus = 'F' ";
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				WordVO object = new WordVO();
				object.setId(cursor.getString(cursor.getColumnIndex("_id")));
				object.setStatus(cursor.getString(cursor.getColumnIndex("status")));
				wordList.add(object);
				cursor.moveToNext();
			}
			cursor.close();
			close();
		}
		return wordList;
	}

	/**
	 * Counts by fetching the matching rows and reading the cursor's row count; 0 is returned when
	 * the handle is null.
	 */
	public int getUnMasteredWordCount() {
		int cnt = 0;
		open();
		String query = "SELECT  * FROM wordlist where status = 'U'";
		if (database != null) {
			Cursor cursor = database.rawQuery(query, null);
			cnt = cursor.getCount();
			cursor.close();
		}
		close();
		return cnt;
	}

	public int getMasteredWordCount() {
		int cnt = 0;
		open();
		String query = "SELECT  * FROM wordlist where status = 'M'";
		if (database != null) {
			Cursor cursor = database.rawQuery(query, null);
			cnt = cursor.getCount();
			cursor.close();
		}
		close();
		return cnt;
	}

	/**
	 * Overwrites total_time only in the userstats row with _id 1. update returns the number of
	 * rows changed, so the result is true even when that row is missing (0 >= 0).
	 */
	public boolean updateVocabBuilderTotalTime(String totalTime) {
		open();
		ContentValues cv = new ContentValues();
		cv.put("total_time", totalTime);
		int count = 0;
		if (database != null) {
			count = database.update("userstats", cv, "_id = ?",
					new String[] { String.valueOf(1) });
		}
		close();
		return count >= 0;
	}

	/**
	 * Returns the stored time as text, or "0" when the _id 1 row is missing or the handle is null.
	 */
	public String getTotalTimerVocabBuilder() {
		String totalTime = "0";
		open();
		if (database != null) {
			String query = "SELECT total_time FROM userstats where _id=1";
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0)
				totalTime = cursor.getString(0);
			cursor.close();
		}
		close();
		return totalTime;
	}

	/**
	 * Also resets syncstatus to "F", so the word shows up in getWordListUnSynced until
	 * changeWordSyncStatus marks it again.
	 */
	public boolean changeWordStatus(String wordId, String statusCode) {
		open();
		int status = 0;
		if (database != null) {
			ContentValues cv = new ContentValues();
			cv.put("status", statusCode);
			// When the status is changed the word is not synced with the server
			cv.put("syncstatus", NOT_SYNCED_STATUS);
			status = database.update("wordlist", cv, "_id = ?",
					new String[] { String.valueOf(wordId) });
		}
		close();
		return status >= 0;
	}

	/**
	 * Counterpart of changeWordStatus, setting syncstatus to "T" for one word. status stays -1,
	 * and the result is false, only when the handle is null.
	 */
	public boolean changeWordSyncStatus(String wordId) {
		open();
		int status = -1;
		ContentValues cv = new ContentValues();
		cv.put("syncstatus", SYNCED_STATUS);
		// Change the sync status for a particular word
		if (database != null) {
			status = database.update("wordlist", cv, "_id = ?",
					new String[] { String.valueOf(wordId) });
			close();
		}
		return status >= 0;
	}

	/**
	 * Records an owned product in products; this row is what checkIfProductPurchased looks for.
	 * insert returns -1 on failure, which gives false.
	 */
	public boolean addPurchasedProduct(ProductVO product) {
		open();
		ContentValues cv = new ContentValues();
		cv.put("product_id", product.getProductId());
		cv.put("product_title", product.getProductTitle());
		cv.put("product_description", product.getDescription());
		cv.put("difficulty", product.getDifficulty());
		long id = database.insert("products", null, cv);
		close();
		return id != -1;
	}

	/**
	 * Inserts every question in one transaction with a single compiled statement whose 13
	 * placeholders are rebound for each row. bindString rejects null, so each text getter of each
	 * QuestionVO must return a value. New rows start with is_bookmarked "F" and option_marked "N".
	 * Returns true once the loop finishes.
	 */
	public boolean addQuestions(List<QuestionVO> questions) {
		open();

		// compile statement which insert your record
		String sql = "INSERT INTO questions(question_id,instruction,description,option_1,option_2,option_3,option_4,option_5,correct_option,solution,is_bookmarked,option_marked,qsetid) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?);";
		SQLiteStatement statement = database.compileStatement(sql);

		database.beginTransaction();
		for (QuestionVO q : questions) {
			statement.bindString(1, q.getQuestionId());
			statement.bindString(2, q.getInstruction());
			statement.bindString(3, q.getDescription());
			statement.bindString(4, q.getOption1());
			statement.bindString(5, q.getOption2());
			statement.bindString(6, q.getOption3());
			statement.bindString(7, q.getOption4());
			statement.bindString(8, q.getOption5());
			statement.bindString(9, q.getCorrectOption());
			
			// Strip the site prefix from links in the solution
			String solution = q.getSolution();
			if(q.getSolution().contains("http://www.publisher.example/")){
				solution = solution.replace("http://www.publisher.example/", "");
			}
			
			statement.bindString(10,solution );
			statement.bindString(11, "F");
			statement.bindString(12, "N");
			statement.bindString(13, q.getqSetId());
			statement.execute();
		}
		// Marking success before endTransaction is what commits the batch; without it
		// endTransaction rolls every inserted row back.
		database.setTransactionSuccessful();
		database.endTransaction();
		statement.close();
		close();
		return true;
	}

	/**
	 * Same batched insert pattern as addQuestions. Each set starts not attempted ("N"), with both
	 * counts "0" and is_synced "N"; only the id, product id and section come from the QSetVO.
	 */
	public boolean addQSetsForPurchasedProduct(List<QSetVO> qSets) {
		open();

		// compile statement which insert your record
		String sql = "INSERT INTO qsets(qsetid,productid,is_attempted,correct_count,incorrect_count,is_synced,section) VALUES (?,?,?,?,?,?,?);";
		SQLiteStatement statement = database.compileStatement(sql);

		database.beginTransaction();
		for (QSetVO q : qSets) {
			statement.bindString(1, q.getqSetId());
			statement.bindString(2, q.getProductId());
			statement.bindString(3, "N");
			statement.bindString(4, "0");
			statement.bindString(5, "0");
			statement.bindString(6, "N");
			statement.bindString(7, q.getSection());
			statement.execute();
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		statement.close();
		close();
		return true;
	}

	/**
	 * Creates a payment_status row in state "init" for an order; updatePurchaseProduct later
	 * changes its status by order_id.
	 */
	public boolean initPurchaseProduct(String orderId, String productId,
			String gateway) {
		open();
		ContentValues cv = new ContentValues();
		cv.put("order_id", orderId);
		cv.put("product_id", productId);
		cv.put("status", "init");
		cv.put("gateway", gateway);
		long id = database.insert("payment_status", null, cv);
		close();
		return id != -1;
	}

	/**
	 * Matches rows on order_id and also writes order_id back with the same value. update returns a
	 * row count, so no matching row still gives true.
	 */
	public boolean updatePurchaseProduct(String orderId, String status) {
		open();
		ContentValues cv = new ContentValues();
		cv.put("order_id", orderId);
		cv.put("status", status);
		long id = database.update("payment_status", cv, "order_id = ?", new String[] { orderId });
		close();
		return id != -1;
	}

	/**
	 * Returns the status of the first payment_status row for the product, or an empty string when
	 * there is none. When one product has several rows, SQLite decides which comes first.
	 */
	public String getProductPurchaseStatus(String productId) {
		String status = "";
		open();
		if (database != null) {
			String query = "SELECT status FROM payment_status WHERE product_id = ?";
			Cursor cursor = database.rawQuery(query,
					new String[] { String.valueOf(productId) });
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				status = cursor.getString(cursor.getColumnIndex("status"));
			}
			cursor.close();
			close();
		}

		return status;
	}

	/**
	 * Selects bookmarked questions whose set belongs to the given section, using a subquery on
	 * qsets; time_taken is not read back.
	 */
	public List<QuestionVO> getAllBookmarkedQuestions(String section) {
		open();
		List<QuestionVO> questionList = new LinkedList<QuestionVO>();
		if (database != null) {
			String query = "SELECT * FROM questions where qsetid in (SELECT qsetid from qsets WHERE section = ?) and is_bookmarked = 'T'";
			Cursor cursor = database.rawQuery(query, new String[] { section });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				QuestionVO question = new QuestionVO();
				question.setqSetId(cursor.getString(cursor
						.getColumnIndex("qsetid")));
				question.setQuestionId(cursor.getString(cursor
						.getColumnIndex("question_id")));
				question.setInstruction(cursor.getString(cursor
						.getColumnIndex("instruction")));
				question.setDescription(cursor.getString(cursor
						.getColumnIndex("description")));
				question.setOption1(cursor.getString(cursor
						.getColumnIndex("option_1")));
				question.setOption2(cursor.getString(cursor
						.getColumnIndex("option_2")));
				question.setOption3(cursor.getString(cursor
						.getColumnIndex("option_3")));
				question.setOption4(cursor.getString(cursor
						.getColumnIndex("option_4")));
				question.setOption5(cursor.getString(cursor
						.getColumnIndex("option_5")));
				question.setOptionMarked(cursor.getString(cursor
						.getColumnIndex("option_marked")));
				question.setCorrectOption(cursor.getString(cursor
						.getColumnIndex("correct_option")));
				question.setIsBookmarked(cursor.getString(cursor
						.getColumnIndex("is_bookmarked")));
				question.setSolution(cursor.getString(cursor
						.getColumnIndex("solution")));

				questionList.add(question);
				cursor.moveToNext();
			}
			cursor.close();
			close();
		}
		return questionList;
	}

	/**
	 * Sets is_bookmarked to "T" on every row with that question_id; an unknown id changes nothing
	 * and still returns true.
	 */
	public boolean addQuestionBookmark(String questionId) {
		open();
		ContentValues cv = new ContentValues();
		cv.put("is_bookmarked", "T");
		long id = database.update("questions", cv, "question_id = ?",
				new String[] { questionId });
		close();
		return id != -1;
	}

	/**
	 * Mirror of addQuestionBookmark, writing "F" with the same matching and return rules.
	 */
	public boolean removeQuestionBookmark(String questionId) {
		open();
		ContentValues cv = new ContentValues();
		cv.put("is_bookmarked", "F");
		long id = database.update("questions", cv, "question_id = ?",
				new String[] { questionId });
		close();
		return id != -1;
	}

	/**
	 * True only when a row with this id has is_bookmarked "T"; also false when the handle is null.
	 */
	public boolean checkIfQuestionBookmarked(String questionId) {
		open();
		boolean isQuestionBookmarked = false;
		if (database != null) {
			String query = "SELECT * FROM questions WHERE question_id = ? and is_bookmarked = 'T'";
			Cursor cursor = database.rawQuery(query,
					new String[] { String.valueOf(questionId) });
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				isQuestionBookmarked = true;
			}
			cursor.close();
			close();
		}
		return isQuestionBookmarked;
	}

	/**
	 * Ownership is judged only by a row in products, as written by addPurchasedProduct.
	 */
	public boolean checkIfProductPurchased(String productId) {
		open();
		boolean isProductPurchased = false;
		if (database != null) {
			String query = "SELECT * FROM products WHERE product_id = ?";
			Cursor cursor = database.rawQuery(query,
					new String[] { String.valueOf(productId) });
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				isProductPurchased = true;
			}
			cursor.close();
			close();
		}
		return isProductPurchased;
	}

	/**
	 * True when payment_status says "purchased" for the product but no products row exists yet.
	 * Each of the two calls opens and closes the database on its own.
	 */
	public boolean ifProductPurchasedNotDownloaded(String productId) {
		if (!checkIfProductPurchased(productId)) {
			if (getProductPurchaseStatus(productId).equals("purchased")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks one fixed product id written into the query; no argument or other product affects the
	 * result.
	 */
	public boolean checkIfAllProductPurchased() {
		open();
		boolean isProductPurchased = false;
		String query = null;
		if (database != null) {
			query = "SELECT * FROM products WHERE product_id = 3161";
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				isProductPurchased = true;
			}
			cursor.close();
			close();
		}
		return isProductPurchased;
	}
	
	/**
	 * True only for a qsets row with is_attempted "Y", the value updateQsetAttempt writes.
	 */
	public boolean checkIfQsetAttempted(String qsetId) {
		open();
		boolean isqSetIdAttempted = false;
		String query = null;
		if (database != null) 
		{
			 query = "SELECT * FROM qsets WHERE qsetid = ? and is_attempted = 'Y'";
			Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(qsetId) });
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				isqSetIdAttempted = true;
			}
			cursor.close();
			close();
		}
		return isqSetIdAttempted;
	}

	/**
	 * Writes time_taken and option_marked for each question by question_id. count keeps only the
	 * last update's row count and stays 0 for an empty list, so the result is true either way.
	 */
	public boolean updateQuestionsAttempted(List<QuestionVO> questionList) {
		open();
		int count = 0;
		if (database != null) {
			for (QuestionVO question : questionList) {
				ContentValues cv = new ContentValues();
				cv.put("time_taken", question.getTimeTaken());
				cv.put("option_marked", question.getOptionMarked());
				count = database.update("questions", cv, "question_id = ?",
						new String[] { String.valueOf(question.getQuestionId()) });
			}
		}
		close();
		return count >= 0;
	}

	/**
	 * Stores the three score counts and sets is_attempted to "Y", which makes checkIfQsetAttempted
	 * return true for this set.
	 */
	public boolean updateQsetAttempt(String qsetId, int correct, int incorrect,
			int unAttempted) {
		open();
		int status = 0;
		if (database != null) {
			ContentValues cv = new ContentValues();
			cv.put("correct_count", correct);
			cv.put("incorrect_count", incorrect);
			cv.put("unattempted_count", unAttempted);
			cv.put("is_attempted", "Y");
			status = database.update("qsets", cv, "qsetid = ?",
					new String[] { String.valueOf(qsetId) });
		}
		close();
		return status >= 0;
	}

	/**
	 * Rows are filtered by the section column. Each QSetVO gets its counts as text, and section
	 * itself is not copied.
	 */
	public List<QSetVO> getQSetsForProduct(String moduleName) {
		open();
		List<QSetVO> qSetList = new LinkedList<QSetVO>();
		if (database != null) {
			String query = "SELECT * FROM qsets WHERE section = ?";
			Cursor cursor = database.rawQuery(query, new String[] { moduleName });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				QSetVO qset = new QSetVO();
				qset.setqSetId(cursor.getString(cursor
						.getColumnIndex("qsetid")));
				qset.setProductId(cursor.getString(cursor
						.getColumnIndex("productid")));
				qset.setCorrectCount(cursor.getString(cursor
						.getColumnIndex("correct_count")));
				qset.setInCorrectCount(cursor.getString(cursor
						.getColumnIndex("incorrect_count")));
				qset.setUnattemptedCount(cursor.getString(cursor
						.getColumnIndex("unattempted_count")));
				qset.setIsAttempted(cursor.getString(cursor
						.getColumnIndex("is_attempted")));
				qset.setIsSynced(cursor.getString(cursor
						.getColumnIndex("is_synced")));
				
				qSetList.add(qset);
				cursor.moveToNext();
			}
			cursor.close();
			close();
		}
		return qSetList;
	}
	
	/**
	 * Walks every distinct productid for the section and keeps the last one read, so with several
	 * products the result depends on row order. Returns null when the section has no rows or the
	 * handle is null.
	 */
	public String getProductIdForModule(String moduleName) {
		
		String productId = null;
		open();
		if (database != null) {
			String query = "SELECT distinct productid FROM qsets WHERE section = ?";
			Cursor cursor = database.rawQuery(query, new String[] { moduleName });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				productId = cursor.getString(0);
				cursor.moveToNext();
			}
			cursor.close();
			close();
		}
		return productId;
	}
	
	/**
	 * Maps every question in one set the same way as getAllBookmarkedQuestions, including the
	 * stored option_marked and bookmark flag.
	 */
	public List<QuestionVO> getQuestionsForQSet(String qSetId) {
		open();
		List<QuestionVO> questionList = new LinkedList<QuestionVO>();
		if (database != null) {
			String query = "SELECT * FROM questions WHERE qsetid = ?";
			Cursor cursor = database.rawQuery(query,
					new String[] { String.valueOf(qSetId) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				QuestionVO question = new QuestionVO();
				question.setqSetId(cursor.getString(cursor
						.getColumnIndex("qsetid")));
				question.setQuestionId(cursor.getString(cursor
						.getColumnIndex("question_id")));
				question.setInstruction(cursor.getString(cursor
						.getColumnIndex("instruction")));
				question.setDescription(cursor.getString(cursor
						.getColumnIndex("description")));
				question.setOption1(cursor.getString(cursor
						.getColumnIndex("option_1")));
				question.setOption2(cursor.getString(cursor
						.getColumnIndex("option_2")));
				question.setOption3(cursor.getString(cursor
						.getColumnIndex("option_3")));
				question.setOption4(cursor.getString(cursor
						.getColumnIndex("option_4")));
				question.setOption5(cursor.getString(cursor
						.getColumnIndex("option_5")));
				question.setOptionMarked(cursor.getString(cursor
						.getColumnIndex("option_marked")));
				question.setCorrectOption(cursor.getString(cursor
						.getColumnIndex("correct_option")));
				question.setIsBookmarked(cursor.getString(cursor
						.getColumnIndex("is_bookmarked")));
				question.setSolution(cursor.getString(cursor
						.getColumnIndex("solution")));

				questionList.add(question);
				cursor.moveToNext();
			}
			cursor.close();
			close();
		}
		return questionList;
	}
}
