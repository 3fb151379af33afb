/*
 * Starts three independent GETs in onCreate, one per counter endpoint, each carrying the company
 * id. Each reply sets only its own TextView, and the replies can arrive in any order. A failed
 * request is only logged, which leaves that counter's text empty.
 */
package fenranor.com.lorindaasellerapp.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import fenranor.com.lorindaasellerapp.R;
import fenranor.com.lorindaasellerapp.app.MyApplication;
import fenranor.com.lorindaasellerapp.helper.PrefManager;
import fenranor.com.lorindaasellerapp.helper.UrlEndPoints;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows three counts for the seller's company: call button taps, page visits and conversations.
 */
public class SellerAnalyticsActivity extends AppCompatActivity {
    private PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_analytics);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Account Analytics");
        setSupportActionBar(toolbar);

        prefManager = new PrefManager(this);

        // Each call captures its own TextView and label, so a reply can only write to the counter
        // it was started for.
        fetchCount(UrlEndPoints.URL_COUNT_CALL_TAPS, (TextView) findViewById(R.id.tv_call_taps), "Call button taps");
        fetchCount(UrlEndPoints.URL_COUNT_PAGE_VISITS, (TextView) findViewById(R.id.tv_page_visits), "Page visits");
        fetchCount(UrlEndPoints.URL_ANALYSIS_CONVERSATION, (TextView) findViewById(R.id.tv_conversations), "Conversations");
    }

    /**
     * GETs url with the company id as sid and shows the "count" of the reply's row in textView,
     * after its label. The text stays empty until a row arrives.
     */
    private void fetchCount(String url, final TextView textView, final String label) {
        // For example, a company id of 42 makes the request go to the endpoint with ?sid=42
        // appended.
        url = url + "?sid=" + prefManager.getCompanyId();
        Log.d("URL :", url);
        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("Seller Analytics : ", response.toString());
                // Every row rewrites the same TextView, so when there are several rows the last
                // readable count is what stays; an empty array leaves the text as it was.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject obj = response.getJSONObject(i);
                        textView.setText(label + " : " + obj.getString("count"));
                    } catch (JSONException e) {
                        // A row without a readable count is logged and skipped, and whatever text
                        // was set before it stays.
                        Log.e("Seller Analytics : ", "Json parsing error: " + e.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Seller Analytics : ", "Error: " + error.getMessage());
            }
        });
        MyApplication.getInstance().addToRequestQueue(request);
    }
}
