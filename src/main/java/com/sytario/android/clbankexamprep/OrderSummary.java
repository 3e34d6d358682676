/*
 * Shows a confirmation screen for one product, reading its name and price from the launching
 * intent's extras and styling a custom action bar. Tapping the buy button copies the eight extras
 * this screen was started with into a new intent for PaymentActivity, so the caller must supply
 * them. The underlined go-back text and the action bar's Up button both just finish this activity.
 */
package com.sytario.android.clbankexamprep;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvorix.bankguide.utils.Typefaces;

public class OrderSummary extends ActionBarActivity {

	private TextView productTitle;
	private TextView productPrice;
	private Button   buyProduct;
	private TextView goBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_summary);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		// Title display is turned off so the inflated custom view below, with its own title text
		// and background colour, is what the action bar shows.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		View v = LayoutInflater.from(this).inflate(R.layout.action_bar_layout, null);
		((TextView) v.findViewById(R.id.actionBarTitle)).setText("Order Summary");
		((TextView) v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
		((LinearLayout)v.findViewById(R.id.actionBarBackground)).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#34495e")));
		getSupportActionBar().setCustomView(v);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#34495e")));
		
		productPrice   = (TextView) findViewById(R.id.productPrice);
		productTitle   = (TextView) findViewById(R.id.productName);
		buyProduct     = (Button)   findViewById(R.id.buyProduct);
		goBack         = (TextView) findViewById(R.id.goBack);
		
		goBack.setTypeface(Typefaces.get(this, "Roboto-Regular"));
		productPrice.setTypeface(Typefaces.get(this, "Roboto-Bold"));
		buyProduct.setTypeface(Typefaces.get(this, "Roboto-Regular"));
		productTitle.setTypeface(Typefaces.get(this, "Roboto-Bold"));
		
		// OR-ing the underline flag into the existing paint flags keeps the view's other flags
		// intact while drawing the text underlined like a link.
		goBack.setPaintFlags(goBack.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);		
		
		// getExtras() must be non-null here, so this activity can only be opened with extras
		// attached; with PRODUCT_PRICE "499" the line reads "Price : " followed by the R.string.Rs
		// text, a space and 499.
		productPrice.setText("Price : " + getResources().getString(R.string.Rs) + " " + getIntent().getExtras().getString("PRODUCT_PRICE"));
		productTitle.setText("Name of Product: " + getIntent().getExtras().getString("PRODUCT_NAME"));
		
		// Each extra is reread from this activity's own intent at click time and passed through
		// unchanged; OrderSummary is not finished, so leaving the payment screen returns here.
		buyProduct.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderSummary.this, PaymentActivity.class);
				
				intent.putExtra("MODULE_NAME",      getIntent().getExtras().getString("MODULE_NAME"));
				intent.putExtra("DIFFICULTY_LEVEL", getIntent().getExtras().getString("DIFFICULTY_LEVEL"));
				intent.putExtra("PRODUCT_ID",       getIntent().getExtras().getString("PRODUCT_ID"));
				intent.putExtra("PRODUCT_NAME",     getIntent().getExtras().getString("PRODUCT_NAME"));
				intent.putExtra("PRODUCT_PRICE",    getIntent().getExtras().getString("PRODUCT_PRICE"));
				intent.putExtra("PRODUCT_EXPIRY",   getIntent().getExtras().getString("PRODUCT_EXPIRY"));
				intent.putExtra("PRODUCT_URL",      getIntent().getExtras().getString("PRODUCT_URL"));
				intent.putExtra("PRODUCT_TYPE",     getIntent().getExtras().getString("PRODUCT_TYPE"));
				
				OrderSummary.this.startActivity(intent);
			}
		});
		
		goBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OrderSummary.this.finish();
			}
		});
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Consumes the Up press by closing this screen, the same as the go-back text does.
		case android.R.id.home:
			this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
