/*
 * Loads one listing into an edit form and posts the edits back. onCreateView inflates layout() and
 * builds the parallel jetFields and fieldNumbers arrays from fields(). It then reads productId
 * from the arguments and requests that product's details; the response fills each EditText from
 * the genre_cat key with the matching number. Pressing Done sends a form POST whose catN
 * parameters come from the same arrays, so a field's load key and its post key always share one
 * number. layout(), genre() and fields() are the hooks a subclass overrides; they are read in
 * onCreateView and getParams.
 */
package fenranor.com.lorindaasellerapp.fragment.editListingForm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import fenranor.com.lorindaasellerapp.R;
import fenranor.com.lorindaasellerapp.activity.HomeActivity;
import fenranor.com.lorindaasellerapp.app.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edit form for an AC listing. It loads the product named by the "productId" argument and posts
 * the edits to update_listing.php with genre "4". Each text field is filled from genre_cat_N and
 * posted as catN; EditRefrigeratorFragment is this form with its own layout, genre and fields.
 */
public class EditAcFragment extends Fragment {
    /**
     * getClass() is resolved at runtime, so a subclass logs under its own name, for example
     * "EditRefrigeratorFragment".
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * jetFields and fieldNumbers are parallel arrays, in the order fields() returns: jetFields[f]
     * loads from genre_cat_ plus fieldNumbers[f] and posts as cat plus the same number.
     */
    private EditText[] jetFields;
    private int[] fieldNumbers;
    /**
     * Shows genre_cat_3 and genre_cat_4 joined together; it is display only and is never posted.
     */
    private TextView jtv_genre_cat_3_4;
    private Button jbNext, jbCancel;
    private ProgressDialog pDialog;

    /**
     * Sent as pid on update. It is 0 when the arguments carry no productId.
     */
    private int product_id;

    public EditAcFragment() {
        // Required empty public constructor
    }

    /**
     * A hook, so a subclass's layout is inflated before the view ids from its own fields() are
     * looked up.
     */
    protected int layout() {
        return R.layout.fragment_edit_ac;
    }

    /**
     * Posted as the genre parameter of every update.
     */
    protected String genre() {
        return "4";
    }

    /** Each text field as its view id and N. */
    protected int[][] fields() {
        // The order of the pairs sets the array order. For example, {R.id.et_star, 9} loads
        // genre_cat_9 and posts cat9. Number 11 is not listed here, so an AC edit neither loads
        // genre_cat_11 nor posts cat11.
        return new int[][]{{R.id.et_ac_price, 6}, {R.id.et_ac_capacity, 7}, {R.id.et_ac_voltage, 8},
                {R.id.et_star, 9}, {R.id.et_ac_warranty, 10}, {R.id.et_description, 12}};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(layout(), container, false);
        // This must run before the fetch, because the fetch callback uses pDialog and both arrays.
        initializeAndSetListeners(view);
        product_id = getArguments().getInt("productId", 0);
        Log.i("ProductId : ", product_id + "");
        fetchProductDetails(product_id);
        return view;
    }

    private void initializeAndSetListeners(final View view) {
        pDialog = new ProgressDialog(getActivity());
        int[][] fields = fields();
        jetFields = new EditText[fields.length];
        fieldNumbers = new int[fields.length];
        // Splits each {viewId, N} pair into the two parallel arrays at the same index f.
        for (int f = 0; f < fields.length; f++) {
            jetFields[f] = view.findViewById(fields[f][0]);
            fieldNumbers[f] = fields[f][1];
        }

        jbNext = view.findViewById(R.id.b_next);
        jbCancel = view.findViewById(R.id.b_cancel);
        jtv_genre_cat_3_4 = view.findViewById(R.id.tv_genre_cat_3_4);
        // The layout's button is relabelled; pressing it posts the update at once instead of
        // moving to another step.
        jbNext.setText("Done");

        jbNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                update_listing();
            }
        });

        jbCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to HomeActivity without posting, and finishes the host activity so that
                // Back does not return to the form.
                startActivity(new Intent(getActivity(), HomeActivity.class));
                getActivity().finish();
            }
        });
    }

    private void fetchProductDetails(int productId) {
        pDialog.setMessage("Fetching Product Details");
        pDialog.show();
        String url = "https://www.marketplace.example/api_xyz/android_appv1/seller/fetch_product_details.php?pid=" + productId;
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(TAG, response.toString());
                        // The dialog is dismissed before the fields are filled, so a parse error
                        // does not leave it on screen.
                        pDialog.dismiss();
                        // Each row overwrites the same fields, so if more than one row comes back,
                        // the last one wins.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                jtv_genre_cat_3_4.setText(jsonObject.getString("genre_cat_3") + jsonObject.getString("genre_cat_4"));
                                for (int f = 0; f < jetFields.length; f++) {
                                    // Builds the key from the field's number. For example,
                                    // fieldNumbers[f] = 6 reads genre_cat_6.
                                    jetFields[f].setText(jsonObject.getString("genre_cat_" + fieldNumbers[f]));
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, "Error: " + response.toString());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                pDialog.dismiss();
                // The fragment may already be detached when the error arrives. On a load failure
                // the host activity is finished, so the user is not left editing an empty form.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        });

        MyApplication.getInstance().addToRequestQueue(req);
    }

    private void update_listing() {
        String url = "https://www.marketplace.example/api_xyz/android_appv1/seller/update_listing.php";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Guards against a response that arrives after the fragment has left its activity.
                if (getActivity() == null) return;
                Log.d(TAG, response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Both success and message are required. If either is missing, a JSONException
                    // is thrown, the catch below shows it in a toast, and the form stays open.
                    boolean success = jObj.getBoolean("success");
                    String message = jObj.getString("message");
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    if (success) {
                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        // Returns to HomeActivity with frag = 2, and finishes this activity only
                        // when success is true.
                        intent.putExtra("frag", 2);
                        startActivity(intent);
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                Log.e(TAG, "Error: " + error.getMessage());
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                pDialog.hide();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sent as a string, and it is "0" when the argument was absent.
                params.put("pid", product_id + "");
                params.put("genre", genre());
                // Volley calls getParams when it builds the body, so the text posted is what the
                // fields hold at that moment.
                for (int f = 0; f < jetFields.length; f++) {
                    params.put("cat" + fieldNumbers[f], jetFields[f].getText().toString());
                }
                Log.e(TAG, "Posting params: " + params.toString());
                return params;
            }

        };
        MyApplication.getInstance().addToRequestQueue(strReq);
    }
}
