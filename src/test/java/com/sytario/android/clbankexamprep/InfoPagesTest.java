/*
 * Checks the two information screens, AboutBankExams and BankingProducts. It looks at their
 * headings, the link inside an HTML description, and the two link views that start a screen with a
 * WEBVIEW_URL extra. It then builds WebViewActivity from one of those intents to check its action
 * bar title and loaded URL. Last, it compares the URLs of all requests that Volley's shared queue
 * finished while the screens were open.
 */
package com.sytario.android.clbankexamprep;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.evvorix.bankguide.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

	@Test
	public void aboutAndProductsShowTheirTextsAndLinksOpenTheWebViewWithUrlAndTitle() throws Exception {
		TestBackend.start();
		List<String> urls = new ArrayList<String>();
		// A finished-request listener on the shared Volley queue records each request's URL, so
		// the screens' own traffic is observed without asking TestBackend.
		VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue()
				.addRequestFinishedListener(r -> urls.add(r.getUrl()));
		AboutBankExams about = Robolectric.buildActivity(AboutBankExams.class).setup().get();
		assertEquals("Bank Exams", ((TextView) about.findViewById(R.id.aboutHeading)).getText().toString());
		Spanned ibps = (Spanned) ((TextView) about.findViewById(R.id.ibpsDescription)).getText();
		// The description is Spanned text, so its link is read from the first URLSpan rather than
		// from the plain string.
		assertEquals("http://www.ibps.in", ibps.getSpans(0, ibps.length(), URLSpan.class)[0].getURL());

		BankingProducts products = Robolectric.buildActivity(BankingProducts.class).setup().get();
		assertEquals("Books", ((TextView) products.findViewById(R.id.aboutGKPHeading)).getText().toString());
		products.findViewById(R.id.gkpWebLink).performClick();
		Intent books = shadowOf(products).getNextStartedActivity();
		// For this link only the URL extra is checked, not which screen it starts.
		assertEquals("http://www.samplebooks.example", books.getStringExtra("WEBVIEW_URL"));
		products.findViewById(R.id.bankProductLink).performClick();
		Intent link = shadowOf(products).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), link.getComponent().getClassName());
		assertEquals("http://www.exampleprep.example/banking/", link.getStringExtra("WEBVIEW_URL"));

		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, link).setup().get();
		TextView title = (TextView) page.getSupportActionBar().getCustomView().findViewById(R.id.actionBarTitle);
		// The expected title ends with a space, so a trimmed title fails here.
		assertEquals("EP Banking Products ", title.getText().toString());
		WebView web = (WebView) page.findViewById(R.id.webview);
		assertEquals("http://www.exampleprep.example/banking/", shadowOf(web).getLastLoadedUrl());
		// Both screens report their use, over https.
		TestBackend.waitFor(() -> urls.size() == 2);
		String usage = "https://www.examprep.example/mapp/evvorix/InsMappUses.jsp";
		assertEquals(Arrays.asList(usage, usage), urls);
	}
}
