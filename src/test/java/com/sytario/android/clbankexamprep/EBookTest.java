/*
 * Drives the e-book screens under Robolectric against TestBackend. Setup saves a user id and the
 * download folder in Preferences, makes the next payment fail, and builds EBookHome. Helpers wait
 * for a tab fragment's book list, tap a book title to capture the intent it starts, and run that
 * screen until it finishes or starts another. The tests cover a free book downloading and then
 * opening its chapters, two books keeping separate chapters, and a paid book going through
 * PaymentActivity and GetEbookProduct. They also check the error toast when a download is missing
 * on the backend.
 */
package com.sytario.android.clbankexamprep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvorix.bankguide.dao.DAO;
import com.evvorix.bankguide.fragments.FreeEBooksFragment;
import com.evvorix.bankguide.fragments.PaidEBooksFragment;
import com.evvorix.bankguide.utils.Preferences;
import com.paytm.pgsdk.PaytmPGService;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EBookTest {
	/**
	 * Files directory path with a trailing slash; expected paths are built by appending to it,
	 * e.g. folder + "epub/4001.epub".
	 */
	private String folder;
	private EBookHome home;

	@Before
	public void openEBooks() throws Exception {
		TestBackend.start();
		// The payment stub starts out failing, so only the paid test, which flips it just before
		// paying, completes a purchase.
		PaytmPGService.setNextTransactionSucceeds(false);
		Preferences.getInstance().load(RuntimeEnvironment.getApplication());
		Preferences.getInstance().userId = "101";
		// as Home sets it
		folder = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath() + "/";
		Preferences.getInstance().downloadDirectoryPath = folder;
		Preferences.getInstance().save(RuntimeEnvironment.getApplication());
		// setup() takes the activity through create, start and resume, so its tab fragments get
		// attached before the tests look for them.
		home = Robolectric.buildActivity(EBookHome.class).setup().get();
	}

	/** The list of the tab's fragment once the backend's books are in it. */
	private ListAdapter books(Class<? extends Fragment> tab) throws Exception {
		// The book lists fill in only after the backend answers, so waitFor rechecks until the
		// tab's list exists and has an adapter.
		TestBackend.waitFor(() -> list(tab) != null && list(tab).getAdapter() != null);
		return list(tab).getAdapter();
	}

	private ListView list(Class<? extends Fragment> tab) {
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			// A fragment with no view yet is skipped, so list returns null until the tab is laid
			// out and books keeps waiting.
			if (tab.isInstance(f) && f.getView() != null) {
				return (ListView) f.getView().findViewById(R.id.dataList);
			}
		}
		return null;
	}

	/** Taps the book's title and returns the screen it starts. */
	private Intent tap(ListAdapter books, int position) {
		// A fresh row with no recycled view or parent is enough to reach the title view and the
		// click listener the adapter put on it.
		View row = books.getView(position, null, null);
		row.findViewById(R.id.ebookTitle).performClick();
		// getNextStartedActivity takes the intent off the queue, so each tap sees only what its
		// own click started.
		return shadowOf(home).getNextStartedActivity();
	}

	/** Runs the screen until it closes or starts the next one. */
	private static Activity run(Intent intent, Class<? extends Activity> screen) throws Exception {
		// Fails at once if the tap opened a different screen than the test expected, before
		// building it.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Download and payment screens end either by finishing or by handing over to another
		// screen, and either one ends the wait; peek leaves that next intent queued for the
		// caller.
		TestBackend.waitFor(() -> activity.isFinishing() || shadowOf(activity).peekNextStartedActivity() != null);
		return activity;
	}

	@Test
	public void freeBookDownloadsAndOpensItsChaptersInTheWebView() throws Exception {
		ListAdapter free = books(FreeEBooksFragment.class);
		assertEquals(2, free.getCount());
		assertEquals("Financial Terms Primer",
				((TextView) free.getView(1, null, null).findViewById(R.id.ebookTitle)).getText().toString());

		// The first tap on a book not yet on disk starts the download screen; once it has run, the
		// unpacked book's table of contents lies under folder + "epub/OEBPS".
		run(tap(free, 0), GetFreeEbookProduct.class);
		assertTrue(new File(folder + "epub/OEBPS/toc.ncx").exists());

		// Tapping the same row again, now that it is downloaded, opens it instead, with FILE_PATH
		// naming the .epub file after its product id.
		Intent open = tap(free, 0);
		assertEquals(folder + "epub/4001.epub", open.getStringExtra("FILE_PATH"));
		Index index = Robolectric.buildActivity(Index.class, open).setup().get();
		ListView chapters = (ListView) index.findViewById(R.id.chapterList);
		assertEquals(2, chapters.getAdapter().getCount());
		assertEquals("The Central Bank", chapters.getAdapter().getItem(1));
		// Position 0 opens the first chapter; the content screen loads the chapter as HTML data
		// into the WebView, which the shadow records for the check below.
		chapters.performItemClick(null, 0, 0);

		Intent chapter = shadowOf(index).getNextStartedActivity();
		assertEquals(ContentViewActivity.class.getName(), chapter.getComponent().getClassName());
		ContentViewActivity content = Robolectric.buildActivity(ContentViewActivity.class, chapter).setup().get();
		String page = shadowOf((android.webkit.WebView) content.findViewById(R.id.webview))
				.getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("<h1>Types of Banks</h1><p>Commercial, cooperative"));
	}

	/** Opens the book in Index, checks its first chapter's title, opens it and returns the page shown. */
	private static String firstChapter(Intent open, String title) throws Exception {
		Index index = Robolectric.buildActivity(Index.class, open).setup().get();
		ListView chapters = (ListView) index.findViewById(R.id.chapterList);
		assertEquals(title, chapters.getAdapter().getItem(0));
		chapters.performItemClick(null, 0, 0);
		Intent chapter = shadowOf(index).getNextStartedActivity();
		ContentViewActivity content = Robolectric.buildActivity(ContentViewActivity.class, chapter).setup().get();
		return shadowOf((android.webkit.WebView) content.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void eachDownloadedBookOpensItsOwnChapters() throws Exception {
		ListAdapter free = books(FreeEBooksFragment.class);
		run(tap(free, 0), GetFreeEbookProduct.class);
		// The second book is downloaded while the first is already on disk, so the downloaded
		// state must be told apart per book.
		run(tap(free, 1), GetFreeEbookProduct.class); // not downloaded yet, though another book is
		assertTrue(firstChapter(tap(free, 0), "Types of Banks").contains("<h1>Types of Banks</h1><p>Commercial"));
		assertTrue(firstChapter(tap(free, 1), "Deposits").contains("<h1>Deposits</h1><p>Savings, current"));
	}

	@Test
	public void paidBookNotBoughtGoesToPaymentThenDownloadsAndOpens() throws Exception {
		ListAdapter paid = books(PaidEBooksFragment.class);
		assertEquals(2, paid.getCount());
		Intent buy = tap(paid, 1);
		// Row 1 is not bought yet, so tapping it opens payment, and its intent carries that
		// product's id "4102".
		assertEquals("4102", buy.getStringExtra("PRODUCT_ID"));

		// Lets this one payment succeed, after which PaymentActivity records "purchased" and
		// starts GetEbookProduct.
		PaytmPGService.setNextTransactionSucceeds(true);
		Activity payment = run(buy, PaymentActivity.class);
		assertEquals("purchased", new DAO(home).getProductPurchaseStatus("4102"));
		run(shadowOf(payment).getNextStartedActivity(), GetEbookProduct.class);
		// The DAO answers for the product both by status string and by the boolean check once the
		// download has run.
		assertTrue(new DAO(home).checkIfProductPurchased("4102"));
		assertTrue(new File(folder + "epub/OEBPS/chapter2.xhtml").exists());

		// After purchase and download the same row opens Index on its local .epub instead of
		// payment.
		Intent open = tap(paid, 1);
		assertEquals(Index.class.getName(), open.getComponent().getClassName());
		assertEquals(folder + "epub/4102.epub", open.getStringExtra("FILE_PATH"));
	}

	@Test
	public void failedDownloadIsNotReportedAsDone() throws Exception {
		// Both the free and the paid download screen get the same intent for product 4199, a book
		// the backend has no file for.
		for (Class<? extends Activity> screen : new Class[] {GetFreeEbookProduct.class, GetEbookProduct.class}) {
			Intent missing = new Intent(home, screen).putExtra("PRODUCT_ID", "4199").putExtra("IS_EBOOK_PRODUCT_ADDED", "1")
					.putExtra("PRODUCT_URL", TestBackend.start().base() + "/books/4199.epub");
			// The toast shadow is reset for each screen so the check below cannot pass on the
			// previous screen's toast.
			ShadowToast.reset();
			run(missing, screen);
			TestBackend.waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals("Error downloading ebook! Please try after sometime.", ShadowToast.getTextOfLatestToast());
		}
	}
}
