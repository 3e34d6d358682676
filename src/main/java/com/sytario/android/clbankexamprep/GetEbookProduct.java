/*
 * Records a product in the local database unless the launching intent says it is already there,
 * then downloads the epub archive at the intent's URL and unzips it into an "epub" folder under
 * the download directory from Preferences. onCreate copies the intent extras into fields, starts
 * the background task and then shows a non-cancelable progress dialog. The dialog field is shared
 * with the inner task, which dismisses it, shows a toast and finishes the activity when the
 * download ends or fails.
 */
package com.sytario.android.clbankexamprep;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvorix.bankguide.dao.DAO;
import com.evvorix.bankguide.utils.Preferences;
import com.evvorix.bankguide.utils.Typefaces;
import com.evvorix.bankguide.utils.Utils;
import com.evvorix.bankguide.utils.ZipManager;
import com.evvorix.bankguide.vo.ProductVO;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class GetEbookProduct extends Activity {

	private String productName;
	private String difficulty;
	private String description;
	private String productId;
	private String epubURL;
	private ProgressDialog dialog; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_tests_in_product);
		View mCustomView =  LayoutInflater.from(this).inflate(R.layout.action_bar_layout, null);
		getIntent().getExtras().getString("MODULE_NAME");
		productName = getIntent().getExtras().getString("PRODUCT_NAME");
		productId = getIntent().getExtras().getString("PRODUCT_ID");
		difficulty = getIntent().getExtras().getString("DIFFICULTY_LEVEL");
		description = getIntent().getExtras().getString("PRODUCT_DESCRIPTION");
		epubURL = getIntent().getExtras().getString("PRODUCT_URL");
		
        ((TextView)mCustomView.findViewById(R.id.actionBarTitle)).setText(productName+" - Tests");
        ((TextView)mCustomView.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
        ((LinearLayout)mCustomView.findViewById(R.id.actionBarBackground)).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9C27B0")));
		

		downloadEpubAndOpen();
		dialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
		dialog.setMessage("Downloading ebook...");
		dialog.setCancelable(false);
		dialog.show();
	}


	/**
	 * Any non-null IS_EBOOK_PRODUCT_ADDED extra skips the insert, so only a missing extra writes
	 * the purchase record before the download starts.
	 */
	protected void downloadEpubAndOpen() {
		// Add products details to the database on download.
		if (getIntent().getExtras().getString("IS_EBOOK_PRODUCT_ADDED") == null) {
			DAO dao = new DAO(this);
			ProductVO product = new ProductVO();
			product.setProductId(productId);
			product.setProductTitle(productName);
			product.setDifficulty(difficulty);
			product.setDescription(description);
			dao.addPurchasedProduct(product);
		}

		EpubZipDownloadUtil epubZipDownload = new EpubZipDownloadUtil();
		epubZipDownload.execute(epubURL);
	}

	/**
	 * The task's string result is null on success and the exception text on failure, and
	 * onPostExecute picks its toast from that.
	 */
	private class EpubZipDownloadUtil extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... urls) {
			try 
			{         
				// Spaces are encoded so a URL such as ".../My Book.epub" becomes
				// ".../My%20Book.epub" before it is parsed.
				URL url = new URL(urls[0].replaceAll(" ", "%20"));
				URLConnection conexion = url.openConnection();
				conexion.connect();
				int lenghtOfFile = conexion.getContentLength();
				
				InputStream input = new BufferedInputStream(url.openStream());
				String epubUrl = urls[0];
				// The name keeps its leading slash: for ".../books/a.epub" it is "/a.epub", so the
				// path below resolves to a file inside the "epub" folder.
				String fileName = epubUrl.substring(epubUrl.lastIndexOf("/"));
				fileName.replaceAll(" ", "%20");
				//Create a folder and write files in that folder.
				File fileDirectory = new File(Preferences.getInstance().downloadDirectoryPath+"epub");
				// The folder must exist before FileOutputStream can create the archive file in it.
				fileDirectory.mkdirs();

				String filePath = Preferences.getInstance().downloadDirectoryPath+"epub"+fileName;
				OutputStream output = new FileOutputStream(filePath);
				byte data[] = new byte[4192];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					// The percentage is bytes read times 100 over the reported length; 2096 of
					// 4192 bytes gives 50.
					publishProgress(""+(int)((total*100)/lenghtOfFile));
					output.write(data, 0, count);
				}

				output.flush();
				// Closing everything
				output.close();
				input.close();
				ZipManager zipManager = new ZipManager();
				// Unzipping runs only after both streams are closed, so the archive is complete on
				// disk when it is read.
				zipManager.unzipEpub(filePath, Preferences.getInstance().downloadDirectoryPath+"epub"+"/");

			} 
			catch (Exception e) 
			{ 
				// The null check covers the task reaching this point before onCreate has assigned
				// the dialog.
				if(dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				e.printStackTrace();
				// a partly written archive would count as a downloaded book
				new File(Preferences.getInstance().downloadDirectoryPath+"epub"+urls[0].substring(urls[0].lastIndexOf("/"))).delete();
				GetEbookProduct.this.finish();
				// A non-null result tells onPostExecute to show the error toast.
				return e.toString();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String error) 
		{
			if(dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			Utils.showToast(GetEbookProduct.this, error != null ? "Error downloading ebook! Please try after sometime." : "Images downloaded successfully. Download completed!");
			GetEbookProduct.this.finish();
		}
	}



}
