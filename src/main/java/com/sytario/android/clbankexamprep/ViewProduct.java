/*
 * Shows one product's title, price and description, all taken from the launching intent's extras.
 * When the buy button is pressed, it forwards those extras under the same keys to OrderSummary.
 * Beyond its view references it keeps no state: every value shown or passed on comes from the
 * intent.
 */
package com.sytario.android.clbankexamprep;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvorix.bankguide.utils.Typefaces;

public class ViewProduct extends ActionBarActivity {

	private TextView productDescription;
	private TextView productPrice;
	private TextView productTitle;
	private Button buyProduct;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_product);
		productDescription = (TextView) findViewById(R.id.productDescription);
		productPrice = (TextView) findViewById(R.id.productPrice);
		productTitle = (TextView) findViewById(R.id.productName);
		buyProduct = (Button) findViewById(R.id.buyProduct);
		
		productDescription.setTypeface(Typefaces.get(this, "Roboto-Regular"));
		productPrice.setTypeface(Typefaces.get(this, "Roboto-Regular"));
		buyProduct.setTypeface(Typefaces.get(this, "Roboto-Regular"));
		productTitle.setTypeface(Typefaces.get(this, "Roboto-Bold"));
		
		// PRODUCT_DESCRIPTION, PRODUCT_PRICE and PRODUCT_NAME fill the views, with the Rs string
		// resource and a space placed before the price.
		productDescription.setText(this.getIntent().getExtras().getString("PRODUCT_DESCRIPTION"));
		productPrice.setText(getResources().getString(R.string.Rs) + " " + this.getIntent().getExtras().getString("PRODUCT_PRICE"));
		productTitle.setText(this.getIntent().getExtras().getString("PRODUCT_NAME"));
		
		// SET THE ACTION BAR RELATED CONTENTS
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		// CUSTOM ACTION BAR
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		View v = LayoutInflater.from(this).inflate(R.layout.action_bar_layout, null);
		((TextView) v.findViewById(R.id.actionBarTitle)).setText("Product Detail");
		((TextView) v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
		((LinearLayout) v.findViewById(R.id.actionBarBackground)).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#34495e")));
		getSupportActionBar().setCustomView(v);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#34495e")));
		
		buyProduct.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each extra is copied under its own key, so OrderSummary receives MODULE_NAME,
				// DIFFICULTY_LEVEL, PRODUCT_ID, PRODUCT_EXPIRY, PRODUCT_URL and PRODUCT_TYPE too,
				// even though this screen does not display them.
				Intent i = new Intent(ViewProduct.this, OrderSummary.class);
				i.putExtra("MODULE_NAME", getIntent().getExtras().getString("MODULE_NAME"));
				i.putExtra("DIFFICULTY_LEVEL", getIntent().getExtras().getString("DIFFICULTY_LEVEL"));
				i.putExtra("PRODUCT_ID", getIntent().getExtras().getString("PRODUCT_ID"));
				i.putExtra("PRODUCT_NAME", getIntent().getExtras().getString("PRODUCT_NAME"));
				i.putExtra("PRODUCT_PRICE", getIntent().getExtras().getString("PRODUCT_PRICE"));
				i.putExtra("PRODUCT_EXPIRY", getIntent().getExtras().getString("PRODUCT_EXPIRY"));
				i.putExtra("PRODUCT_URL", getIntent().getExtras().getString("PRODUCT_URL"));
				i.putExtra("PRODUCT_TYPE", getIntent().getExtras().getString("PRODUCT_TYPE"));
				startActivity(i);
			}
			
		});
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes this screen. With no break, the call still reaches the superclass, whose
		// result is returned for every item.
		switch ( item.getItemId() ) {
		case android.R.id.home:
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

}
