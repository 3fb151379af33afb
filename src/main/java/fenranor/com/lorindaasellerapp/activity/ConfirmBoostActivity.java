/*
 * Reads a plan number and a product id from the intent, shows the plan, and sends one POST each
 * time the confirm button is tapped. The two int fields are filled in onCreate and read later by
 * getParams when Volley builds the request body. The seller id comes from PrefManager at that same
 * moment. The response listener decides whether to move on to HomeActivity; the error listener
 * only reports the failure.
 */
package fenranor.com.lorindaasellerapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import fenranor.com.lorindaasellerapp.R;
import fenranor.com.lorindaasellerapp.app.MyApplication;
import fenranor.com.lorindaasellerapp.helper.PrefManager;
import fenranor.com.lorindaasellerapp.helper.UrlEndPoints;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the boost plan picked in BoostPlansActivity and, on confirmation, asks the server to boost
 * the product. On success it opens the seller's listing tab in HomeActivity.
 */
public class ConfirmBoostActivity extends AppCompatActivity {
    private TextView jtvPlan;
    private Button jbConfirmBoost;
    private PrefManager prefManager;

    /**
     * The plan defaults to 1 and the product id to 0 when the extra is missing. Either default is
     * posted unchanged.
     */
    private int plan;
    private int productId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_boost);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Confirm Boost");
        setSupportActionBar(toolbar);

        prefManager = new PrefManager(this);

        plan = getIntent().getIntExtra("plan", 1);
        productId = getIntent().getIntExtra("productId", 0);

        jtvPlan = findViewById(R.id.tv_boost_plan);
        // For example, plan 3 shows "Selected Plan : Plan 3".
        jtvPlan.setText("Selected Plan : Plan " + plan);

        jbConfirmBoost = findViewById(R.id.b_confirm_boost);
        jbConfirmBoost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap queues its own request, and nothing here blocks a second tap while one
                // is still in flight.
                boostListing();
            }
        });
    }

    /**
     * POSTs pid, plan and sid. The server's message is shown either way; only success moves on.
     */
    private void boostListing() {
        StringRequest strReq = new StringRequest(Request.Method.POST, UrlEndPoints.URL_BOOST_LISTING,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Boost Response : ", response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // getBoolean and getString throw JSONException if either key is
                            // missing. The catch below then shows the parser's message, and no
                            // navigation happens.
                            boolean success = jObj.getBoolean("success");
                            String message = jObj.getString("message");
                            Toast.makeText(ConfirmBoostActivity.this, message, Toast.LENGTH_SHORT).show();
                            if (success) {
                                Intent intent = new Intent(ConfirmBoostActivity.this, HomeActivity.class);
                                intent.putExtra("frag", 2);
                                // Finishing removes this confirmation screen from the back stack,
                                // so Back from HomeActivity does not land on it.
                                startActivity(intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Boost", "Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The ints are turned into strings by concatenation with an empty string. For
                // example, productId 42 becomes "42".
                params.put("pid", "" + productId);
                params.put("plan", "" + plan);
                // This is the company id written to preferences at login or registration.
                params.put("sid", prefManager.getCompanyId());
                Log.e("Boost ", "Posting params: " + params.toString());
                return params;
            }
        };

        // Volley delivers both listeners on the main thread, which is why they can show toasts and
        // start activities directly.
        MyApplication.getInstance().addToRequestQueue(strReq);
    }
}
