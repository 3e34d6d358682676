/*
 * Pushes locally changed vocabulary word statuses to the server. The handler asks the DAO for
 * unsynced words and fires one asynchronous Volley POST per word. Only a response whose errorcode
 * is 0 marks that word synced, so failed, skipped or unanswered words stay in the unsynced list
 * for the next run of the service.
 */
package com.evvorix.bankguide.services;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvorix.bankguide.dao.DAO;
import com.evvorix.bankguide.utils.AppConstants;
import com.evvorix.bankguide.utils.Preferences;
import com.evvorix.bankguide.utils.Utils;
import com.evvorix.bankguide.utils.VolleySingleton;
import com.evvorix.bankguide.vo.WordVO;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DBSyncService extends IntentService {
    public static final String SYNC_SERVICE_NOTIFICATION = "SYNC_PROCESS_DONE";

    public DBSyncService() {
        super("UploadService");
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        DAO wordDao = new DAO(this);
        // The list is fetched again for the loop; with an empty list nothing is sent.
        if(wordDao.getWordListUnSynced().size() > 0){
                for(WordVO word : wordDao.getWordListUnSynced()){
                    syncWord(word.getStatus(), word.getId());
                }
        }

    }

    /**
     * Queues the request and returns at once; the response arrives later through the listeners,
     * after onHandleIntent may already have finished.
     */
    protected void syncWord(final String type, final String wordId) {
        Preferences.getInstance().load(this);
        RequestQueue mRequestQueue;
        mRequestQueue = VolleySingleton.getInstance(this).getRequestQueue();
        String url = AppConstants.SERVER_URLS.SERVER_URL + AppConstants.SERVER_URLS.SYNC_VOCAB_BUILDER_WORD_STATUS_URL;
        StringRequest requestObject = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                printDebugMessage();
                try {
                    JSONObject responseObject = new JSONObject(response);
                    System.out.println(responseObject.toString());
                    // A missing errorcode or any non-zero value leaves the word unsynced;
                    // malformed JSON only prints a stack trace.
                    if (responseObject.has("errorcode") && responseObject.getInt("errorcode") == 0) {
                        DAO dao = new DAO(DBSyncService.this);
                        dao.changeWordSyncStatus(wordId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sends the stored userName as uId, the word id as vocabId and its status as type,
                // as form fields.
                Preferences.getInstance().load(getBaseContext());
                Map<String, String> params = new HashMap<String, String>();
                params.put("uId", Preferences.getInstance().userName);
                params.put("vocabId", wordId);
                params.put("type", type);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        // Timeout 25000 ms, one retry, multiplier 1.0: on a retry Volley adds the timeout times
        // the multiplier, so the second attempt waits 50000 ms.
        requestObject.setRetryPolicy(new DefaultRetryPolicy(25000,
                1,
                1.0f));
        // Without a connection the request is dropped rather than queued, and the word stays
        // unsynced.
        if (Utils.isNetworkAvailable(this)){
            mRequestQueue.add(requestObject);
        }

    }
    public void printDebugMessage(){
        System.out.println("aaa");
    }
}
