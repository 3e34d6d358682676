/*
 * Gives the app a SQLite database named bank.db through SQLiteAssetHelper, which provides it from
 * the app's packaged assets, and holds the table and column names that other code uses in its
 * queries. Callers build it with a Context and call openDataBase to get a readable handle. They
 * later call close, which closes that remembered handle before the helper's own close runs.
 */
package com.evvorix.bankguide.dbadapter;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DBAdapter extends SQLiteAssetHelper
{
	/**
	 * Holds the handle last returned by openDataBase, so that close() can release it. It stays
	 * null until openDataBase is called.
	 */
	private SQLiteDatabase myDataBase;
 
	/**
	 * The helper uses this name both to find the packaged asset and to name the database on the
	 * device.
	 */
	private static String DB_NAME = "bank.db";

	public static final String PRODUCT_TABLE="products";
	public static final String QSET_TABLE="qsets";
	public static final String QUESTION_TABLE="questions";
	public static final String WORD_TABLE="wordlist";
	public static final String PAYMENT_STATUS_TABLE = "payment_status";

	public static final String USER_STATS_TABLE = "userstats";
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_SYNONYM="synonym";
	public static final String COLUMN_WORD="word";
	public static final String COLUMN_MEANING="meaning";
	public static final String COLUMN_PART_OF_SPEECH="part_of_speech";

	public static final String COLUMN_PRODUCT_ID="product_id";
	public static final String COLUMN_PRODUCT_TITLE="product_title";
	public static final String COLUMN_PRODUCT_DESCRIPTION="product_description";
	public static final String COLUMN_PRODUCT_DIFFICULTY="difficulty";

	public static final String COLUMN_QSET_ID="qsetid";
	public static final String COLUMN_QSET_PRODUCT_ID="productid";
	public static final String COLUMN_QSET_IS_ATTEMPTED="is_attempted";
	public static final String COLUMN_QSET_IS_SYNCED="is_synced";
	public static final String COLUMN_QSET_CORRECT_COUNT="correct_count";
	public static final String COLUMN_QSET_INCORRECT_COUNT="incorrect_count";
	public static final String COLUMN_QSET_UNATTEMPTED_COUNT="unattempted_count";
	public static final String COLUMN_TOTAL_TIME = "total_time";

	public static final String COLUMN_QUESTION_ID="question_id";
	/**
	 * Has the same value as COLUMN_QSET_ID, so questions and question sets share the "qsetid"
	 * column name that links a question to its set.
	 */
	public static final String COLUMN_QUESTION_QSETID="qsetid";
	public static final String COLUMN_QUESTION_INSTRUCTION="instruction";
	public static final String COLUMN_QUESTION_DESCRIPTION="description";
	public static final String COLUMN_QUESTION_OPTION_1="option_1";
	public static final String COLUMN_QUESTION_OPTION_2="option_2";
	public static final String COLUMN_QUESTION_OPTION_3="option_3";
	public static final String COLUMN_QUESTION_OPTION_4="option_4";
	public static final String COLUMN_QUESTION_OPTION_5="option_5";
	public static final String COLUMN_QUESTION_OPTION_MARKED = "option_marked";
	public static final String COLUMN_QUESTION_IS_BOOKMARKED = "is_bookmarked";
	public static final String COLUMN_QUESTION_CORRECT_OPTION="correct_option";
	public static final String COLUMN_QUESTION_SOLUTION="solution";
	public static final String COLUMN_SYNC_STATUS = "syncstatus";
	public static final String COLUMN_QUESTION_TIME_TAKEN = "time_taken";

	public static final String COLUMN_PAYMENT_GATEWAY = "gateway";
	public static final String COLUMN_PAYMENT_ORDER_ID = "order_id";
	public static final String COLUMN_PAYMENT_PRODUCT_ID = "product_id";
	public static final String COLUMN_PAYMENT_STATUS = "status";
	/**
	 * Has the same value as COLUMN_PAYMENT_STATUS.
	 */
	public static final String COLUMN_STATUS ="status";


	public DBAdapter(Context context)
	{
		// Passes a null cursor factory and schema version 1. The helper compares this number with
		// the stored version to decide whether onUpgrade runs.
		super(context, DB_NAME, null, 1);
	}	

	public SQLiteDatabase openDataBase() throws SQLException 
	{

		// Each call replaces the stored handle with the one the helper returns now.
		myDataBase = this.getReadableDatabase(); 
		return myDataBase;
	}

	@Override
	public synchronized void close() 
	{
		// The null check lets close() run safely even when openDataBase was never called.
		if(myDataBase != null)
			myDataBase.close();
		super.close();

	}

	/**
	 * The body is empty, so raising the version in the constructor changes no schema or data here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
