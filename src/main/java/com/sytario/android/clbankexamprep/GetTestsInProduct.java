/*
 * Fetches the question sets for a module from a REST service with a Volley POST request, parses
 * the JSON reply into QSetVO and QuestionVO lists, and stores them together with the product
 * record through DAO. onCreate copies the product extras into fields and calls
 * getTestGymProductQSets. That method shows a progress dialog, builds the request with its form
 * parameters and retry policy, and queues it only when a network is available. On a successful
 * reply the data is stored and the activity finishes. On a server error, a parse error, a network
 * error or no connection, the dialog is dismissed and a toast is shown while the activity stays
 * open.
 */
package com.sytario.android.clbankexamprep;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvorix.bankguide.dao.DAO;
import com.evvorix.bankguide.utils.Preferences;
import com.evvorix.bankguide.utils.Typefaces;
import com.evvorix.bankguide.utils.Utils;
import com.evvorix.bankguide.utils.VolleySingleton;
import com.evvorix.bankguide.vo.ProductVO;
import com.evvorix.bankguide.vo.QSetVO;
import com.evvorix.bankguide.vo.QuestionVO;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTestsInProduct extends Activity {

	private String productName;
	private String productId;
	private String description;
	private String difficulty;
	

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
		
        ((TextView)mCustomView.findViewById(R.id.actionBarTitle)).setText(productName+" - Tests");
        ((TextView)mCustomView.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
        ((LinearLayout)mCustomView.findViewById(R.id.actionBarBackground)).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9C27B0")));
		
		getTestGymProductQSets();
	}


	protected void getTestGymProductQSets() {
		// Show progress indicator.
		final ProgressDialog pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
		pd.setMessage("Downloading product...");
		// The dialog is final so the anonymous listeners can dismiss it; each exit path (stored,
		// server error, parse error, request error, offline) dismisses it.
		pd.show();

		Preferences.getInstance().load(GetTestsInProduct.this);

		RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
		String url = "http://203.0.113.10:8081/mSISServer/rest/service/getQuestionsInModule";
		StringRequest requestObject = new StringRequest(Request.Method.POST,
				url,
				new Response.Listener<String>() 
				{
			@Override
			public void onResponse(String response) 
			{
				// Handle response. Each list value has a Questions list.
				try {
					JSONObject responseObject = new JSONObject(response);
					System.out.println(responseObject.toString());
					// Only a present errorCode equal to 0 counts as success; a reply without
					// errorCode goes to the else branch, where a missing errorMessage throws
					// JSONException and leads to the generic toast.
					if(responseObject.has("errorCode") && responseObject.getInt("errorCode") == 0) {
						printDebugMessage();
						// Each element of responseObject must hold qsetId, moduleName and a
						// questions array, or getString/getJSONArray throws and the catch below
						// handles it.
						JSONArray qSetArray = responseObject.getJSONArray("responseObject");
						List<QSetVO> qSetList = new LinkedList<QSetVO>();
						List<QuestionVO> questionList = new LinkedList<QuestionVO>();
						for(int i=0; i< qSetArray.length(); i++) {
							QSetVO qSet = new QSetVO();
							qSet.setqSetId(qSetArray.getJSONObject(i).getString("qsetId"));
							// The set is tied to the product id from the intent rather than to any
							// id in the reply.
							qSet.setProductId(productId);
							qSet.setSection(qSetArray.getJSONObject(i).getString("moduleName"));
							qSetList.add(qSet);
							
							// Get the questions.
							JSONArray questions = qSetArray.getJSONObject(i).getJSONArray("questions");
							
							// All ten question fields are required, so one missing key aborts the
							// whole parse; because the DAO writes come after both loops, nothing
							// is stored in that case.
							for(int j=0; j< questions.length(); j++) {
								QuestionVO question = new QuestionVO();
								question.setQuestionId(questions.getJSONObject(j).getString("questionId"));
								question.setInstruction(questions.getJSONObject(j).getString("instruction"));
								question.setDescription(questions.getJSONObject(j).getString("questionDesc"));
								question.setOption1(questions.getJSONObject(j).getString("option1"));
								question.setOption2(questions.getJSONObject(j).getString("option2"));
								question.setOption3(questions.getJSONObject(j).getString("option3"));
								question.setOption4(questions.getJSONObject(j).getString("option4"));
								question.setOption5(questions.getJSONObject(j).getString("option5"));
								question.setCorrectOption(questions.getJSONObject(j).getString("correctOption"));
								question.setSolution(questions.getJSONObject(j).getString("solution"));
								// Each question carries its own qsetId from the JSON, which links
								// it to its set in the stored data.
								question.setqSetId(questions.getJSONObject(j).getString("qsetId"));
								questionList.add(question);
							}
						}
						DAO dao = new DAO(GetTestsInProduct.this);
						// Sets are stored first, then questions, then the product record.
						dao.addQSetsForPurchasedProduct(qSetList);
						dao.addQuestions(questionList);

						// Add products details to the database on download.
						ProductVO product = new ProductVO();
						product.setProductId(productId);
						product.setProductTitle(productName);
						product.setDifficulty(difficulty);
						product.setDescription(description);
						dao.addPurchasedProduct(product);
						if(getIntent().getExtras().getString("MODULE_NAME").equals("ALL")) {
							if(pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							Utils.showToast(GetTestsInProduct.this, "Product Downloaded successfully! Tests added!");
							GetTestsInProduct.this.finish();
							return;
						}
						if(pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						Utils.showToast(GetTestsInProduct.this, "Product Downloaded successfully! Tests added!");
						GetTestsInProduct.this.finish();

					} 
					else {
						if(pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						// This branch does not finish the activity, so the user stays on the
						// screen after a server-reported error.
						Utils.showToast(GetTestsInProduct.this, responseObject.getString("errorMessage"));
					}
				} catch (JSONException e) {
					if(pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					e.printStackTrace();
					// A malformed reply ends here with the dialog dismissed and nothing written to
					// the database.
					Utils.showToast(GetTestsInProduct.this, "Error fetching modules! Please try after sometime.");
				}
			}
		},
		new Response.ErrorListener() 
		{
			@Override
			public void onErrorResponse(VolleyError error) 
			{
				// Show error.
				if(pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				// Volley calls this for connection failures, timeouts and error status codes once
				// the retry is used up.
				Utils.showToast(GetTestsInProduct.this, "Error fetching modules! Please try after sometime.");
				 
			}
		}) {
			@Override
			protected Map<String, String> getParams() 
			{
				Preferences.getInstance().load(GetTestsInProduct.this);
				Map<String, String> params = new HashMap<String, String>();
				// Only the module name comes from the intent; the difficulty level and product
				// category are fixed values.
				params.put("moduleName", getIntent().getExtras().getString("MODULE_NAME"));
				params.put("difficultyLevel", "Beginner");
				params.put("productCategory", "BANKING");
				return params;
			}
		};

		// Set retry policy.
		int socketTimeout = 25000;// 25 seconds
		// DefaultRetryPolicy allows one retry and adds timeout times multiplier to the timeout, so
		// the retry waits 50 s after a first 25 s attempt, about 75 s in all.
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
		requestObject.setRetryPolicy(policy);

		// Add the request object to the queue.
		if(Utils.isNetworkAvailable(GetTestsInProduct.this)) {
			// Offline, the request is never queued, so neither listener runs and the dialog is
			// closed in the else branch.
			queue.add(requestObject);
		}
		else {
			if(pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			Utils.showToast(GetTestsInProduct.this, "Unable to fetch data, kindly enable internet settings!");
		}
	}


	private void printDebugMessage() {
		System.out.println("abc");
	}


}
