/*
 * Sends one GET request for the FAQ list when the activity is created and, on the main thread,
 * rebuilds a vertical container with two text views per entry. Rows that cannot be parsed are
 * skipped one by one. A failed request is only logged, so the screen stays empty.
 */
package fenranor.com.lorindaasellerapp.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import fenranor.com.lorindaasellerapp.R;
import fenranor.com.lorindaasellerapp.app.MyApplication;
import fenranor.com.lorindaasellerapp.helper.UrlEndPoints;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the frequently asked questions from the server, each question in bold above its answer.
 */
public class FAQActivity extends AppCompatActivity {
    /**
     * This container receives the generated question and answer views. Its contents are cleared on
     * each successful response.
     */
    private LinearLayout jlayoutFaq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("FAQ");
        setSupportActionBar(toolbar);

        jlayoutFaq = findViewById(R.id.layout_faq);

        fetchFaq();
    }

    private void fetchFaq() {
        // JsonArrayRequest with only a URL and listeners sends a GET. Volley parses the body into
        // a JSONArray before onResponse is called.
        JsonArrayRequest request = new JsonArrayRequest(UrlEndPoints.URL_FAQ, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("FAQ : ", response.toString());
                // Clearing first means the container holds only what this response adds.
                jlayoutFaq.removeAllViews();
                for (int i = 0; i < response.length(); i++) {
                    // The try sits inside the loop, so a bad row skips only itself. For example,
                    // with three rows where row 1 lacks "answer", rows 0 and 2 are shown.
                    try {
                        JSONObject obj = response.getJSONObject(i);
                        // Both keys are read before any view is added, so a bad row adds nothing.
                        String question = obj.getString("question");
                        String answer = obj.getString("answer");

                        TextView tvQuestion = new TextView(FAQActivity.this);
                        tvQuestion.setText(question);
                        tvQuestion.setTypeface(Typeface.DEFAULT_BOLD);
                        // setPadding takes raw pixels, so the 16 above each question does not
                        // scale with screen density.
                        tvQuestion.setPadding(0, 16, 0, 4);
                        jlayoutFaq.addView(tvQuestion);

                        TextView tvAnswer = new TextView(FAQActivity.this);
                        tvAnswer.setText(answer);
                        jlayoutFaq.addView(tvAnswer);
                    } catch (JSONException e) {
                        Log.e("FAQ : ", "Json parsing error: " + e.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Nothing is shown to the seller on failure; the page simply stays blank.
                Log.e("FAQ : ", "Error: " + error.getMessage());
            }
        });
        MyApplication.getInstance().addToRequestQueue(request);
    }
}
