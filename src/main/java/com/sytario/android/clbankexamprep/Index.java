/*
 * Lists a book's chapters and opens the one tapped. onCreate unpacks the archive and parses the
 * table of contents into two parallel lists; the list view shows the titles, and a tap passes the
 * source at the same index to openChapter. openChapter reads that HTML into Preferences and then
 * starts the reader.
 */
package com.sytario.android.clbankexamprep;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvorix.bankguide.utils.Preferences;
import com.evvorix.bankguide.utils.Typefaces;
import com.evvorix.bankguide.utils.Utils;
import com.evvorix.bankguide.utils.ZipManager;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Chapters of a downloaded eBook. FILE_PATH is the downloaded .epub; every book is unzipped into
 * the same folder beside it, so this one is unzipped there again first. Its contents are then in
 * the OEBPS folder of that directory and the chapters are the navPoints of OEBPS/toc.ncx. A
 * chapter opens in ContentViewActivity with its HTML in Preferences.tempData.
 */
public class Index extends ActionBarActivity {

	private String fileName;
	private File contentDirectory;
	/**
	 * chapterTitles and chapterSources are filled together, one entry each per content element, so
	 * one index names the same chapter in both.
	 */
	private List<String> chapterTitles = new ArrayList<String>();
	private List<String> chapterSources = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		fileName = getIntent().getExtras().getString("FILE_NAME");
		// For FILE_PATH ".../book.epub" this is ".../OEBPS", the folder that unzipping beside the
		// file produces.
		contentDirectory = new File(new File(getIntent().getExtras().getString("FILE_PATH")).getParentFile(), "OEBPS");

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		View v = LayoutInflater.from(this).inflate(R.layout.action_bar_layout, null);
		((TextView)v.findViewById(R.id.actionBarTitle)).setText(fileName);
		((TextView)v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
		((LinearLayout)v.findViewById(R.id.actionBarBackground)).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#34495e")));
		getSupportActionBar().setCustomView(v);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#34495e")));

		try {
			// ZipManager expects a folder ending in "/", so a slash is added to the parent
			// folder's path.
			new ZipManager().unzipEpub(getIntent().getExtras().getString("FILE_PATH"), contentDirectory.getParent() + "/");
			// Runs only after the unzip succeeds; if either step throws, the lists keep what was
			// read so far and a toast explains.
			readTableOfContents(new File(contentDirectory, "toc.ncx"));
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showToast(this, "Unable to read the contents of this book!");
		}

		// The list is set up even after a failure, and then shows no chapters or only those parsed
		// before the error.
		ListView chapterList = (ListView) findViewById(R.id.chapterList);
		chapterList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, chapterTitles));
		chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position picks the source at the same index as its title.
				openChapter(chapterSources.get(position));
			}
		});
	}

	/**
	 * Collects the label text and content src of every navPoint, nested ones included, in the
	 * order of the file.
	 */
	private void readTableOfContents(File tocFile) throws XmlPullParserException, IOException {
		InputStream input = new FileInputStream(tocFile);
		try {
			XmlPullParser parser = Xml.newPullParser();
			// A null encoding lets the parser detect the encoding from the file itself.
			parser.setInput(input, null);
			boolean inNavLabel = false;
			// Kept across elements, so each content element is paired with the text of the
			// navLabel read most recently.
			String title = "";
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (parser.getName().equals("navLabel")) {
						inNavLabel = true;
					} else if (inNavLabel && parser.getName().equals("text")) {
						title = parser.nextText().trim();
					} else if (parser.getName().equals("content")) {
						chapterTitles.add(title);
						chapterSources.add(parser.getAttributeValue(null, "src"));
					}
				} else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("navLabel")) {
					// Leaving the label stops text elements elsewhere from being taken as titles.
					inNavLabel = false;
				}
				eventType = parser.next();
			}
		} finally {
			input.close();
		}
	}

	/**
	 * source is relative to the OEBPS folder and may end in "#anchor", which becomes SUB_URL.
	 */
	private void openChapter(String source) {
		// "ch1.html#sec2" becomes path "ch1.html" and anchor "sec2"; without a "#" the anchor
		// stays "".
		String path = source;
		String anchor = "";
		int hashIndex = source.indexOf('#');
		if (hashIndex >= 0) {
			path = source.substring(0, hashIndex);
			anchor = source.substring(hashIndex + 1);
		}
		// Uri.decode turns escapes such as "%20" into the characters of the real file name before
		// the file is looked up.
		File chapterFile = new File(contentDirectory, Uri.decode(path));
		try {
			// The preferences are loaded first, so saving writes back the other stored values
			// unchanged along with tempData.
			Preferences.getInstance().load(this);
			Preferences.getInstance().tempData = readFile(chapterFile);
			Preferences.getInstance().save(this);
		} catch (IOException e) {
			e.printStackTrace();
			Utils.showToast(this, "Unable to open this chapter!");
			// Returns before starting the reader, so no screen opens for a chapter that could not
			// be read.
			return;
		}
		Intent intent = new Intent(this, ContentViewActivity.class);
		intent.putExtra("FILE_NAME", fileName);
		// The reader receives the absolute path of the chapter file, while the chapter's content
		// itself travels through tempData.
		intent.putExtra("SECTION_URL", chapterFile.getAbsolutePath());
		intent.putExtra("SUB_URL", anchor);
		startActivity(intent);
	}

	private String readFile(File file) throws IOException {
		InputStream input = new FileInputStream(file);
		try {
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			// Reads all the bytes first and decodes them at the end, so a multi-byte character
			// split across two buffers is not broken.
			while ((count = input.read(buffer)) != -1) {
				content.write(buffer, 0, count);
			}
			// The chapter is decoded as UTF-8 whatever encoding its file declares.
			return content.toString("UTF-8");
		} finally {
			input.close();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up only closes this screen and returns to the one below it on the stack.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
