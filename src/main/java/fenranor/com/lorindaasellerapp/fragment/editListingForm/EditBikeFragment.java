/*
 * Edits an existing bike listing. onCreateView binds the form fields, reads productId from the
 * arguments and fetches the stored listing, whose genre_cat_N values fill the EditTexts. Done then
 * posts every field back as catN along with the product id. Each field is loaded from one
 * genre_cat key and posted under the cat key with the same number, so the mappings in
 * fetchProductDetails and getParams have to change together. genre_cat_5 is only read, to decide
 * whether the used-bike inputs are hidden, and is never posted.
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
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import fenranor.com.lorindaasellerapp.R;
import fenranor.com.lorindaasellerapp.activity.HomeActivity;
import fenranor.com.lorindaasellerapp.app.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for editing an existing bike listing. It loads the stored values from
 * fetch_product_details.php and posts the edits to update_listing.php with genre "3".
 */
public class EditBikeFragment extends Fragment {
    /**
     * Each field pairs with one number: price 6, mileage 7, engine 8, max speed 9, color 11,
     * description 12, purchase time 37 and kms travelled 38. Number 10 is neither loaded nor
     * posted.
     */
    private EditText jetBikePrice, jetBikeMileage, jetBikeEngine, jetBikeMaxSpeed, jetColor, jetDescription,
            jetPurchaseTime, jetKmsTravelled;
    /**
     * These wrap the purchase-time and kms inputs; hiding a wrapper hides the EditText inside it
     * as well.
     */
    private TextInputLayout ti_purchase_time, ti_kms_travelled;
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

    public EditBikeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_edit_bike, container, false);
        // This must run before the fetch, because the fetch callback writes to these views and
        // uses pDialog.
        initializeAndSetListeners(v);
        product_id = getArguments().getInt("productId", 0);
        Log.i("ProductId : ", "" + product_id);
        fetchProductDetails(product_id);
        return v;
    }

    private void initializeAndSetListeners(View v) {
        pDialog = new ProgressDialog(getActivity());
        jetBikePrice = v.findViewById(R.id.et_bike_price);
        jetBikeMileage = v.findViewById(R.id.et_bike_mileage);
        jetBikeEngine = v.findViewById(R.id.et_bike_engine);
        jetBikeMaxSpeed = v.findViewById(R.id.et_bike_speed);
        jetColor = v.findViewById(R.id.et_bike_color);
        jetDescription = v.findViewById(R.id.et_description);
        jetPurchaseTime = v.findViewById(R.id.et_purchase_time);
        jetKmsTravelled = v.findViewById(R.id.et_kms_travelled);
        ti_purchase_time = v.findViewById(R.id.ti_purchase_time);
        ti_kms_travelled = v.findViewById(R.id.ti_kms_travelled);
        jbNext = v.findViewById(R.id.b_next);
        jbCancel = v.findViewById(R.id.b_cancel);
        jtv_genre_cat_3_4 = v.findViewById(R.id.tv_genre_cat_3_4);

        // The layout's button is relabelled; pressing it posts the update at once.
        jbNext.setText("Done");
        jbNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update_listing();
            }
        });

        jbCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves for HomeActivity without posting, and finishes the host activity so that
                // Back does not return here.
                startActivity(new Intent(getActivity(), HomeActivity.class));
                getActivity().finish();
            }
        });
    }

    private void fetchProductDetails(int product_id) {
        pDialog.setMessage("Loading");
        pDialog.show();
        // The product id goes out as the pid query parameter.
        String url = "https://www.shop.example/shop_xyz/android_appv1/seller/fetch_product_details.php?pid=" + product_id;
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Edit Bike : ", response.toString());
                        // The dialog is dismissed before the fields are filled, so a parse error
                        // does not leave it up.
                        pDialog.dismiss();
                        // Each row overwrites the same fields, so the last row returned decides
                        // what is shown.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                // The two values are joined with no separator.
                                jtv_genre_cat_3_4.setText(obj.getString("genre_cat_3") + obj.getString("genre_cat_4"));
                                jetBikePrice.setText(obj.getString("genre_cat_6"));
                                jetBikeMileage.setText(obj.getString("genre_cat_7"));
                                jetBikeEngine.setText(obj.getString("genre_cat_8"));
                                jetBikeMaxSpeed.setText(obj.getString("genre_cat_9"));
                                jetColor.setText(obj.getString("genre_cat_11"));
                                jetDescription.setText(obj.getString("genre_cat_12"));
                                // Purchase time and kms are loaded whatever the condition is, so
                                // hidden fields still hold the stored text.
                                jetPurchaseTime.setText(obj.getString("genre_cat_37"));
                                jetKmsTravelled.setText(obj.getString("genre_cat_38"));
                                // new bikes have no purchase time or travelled distance
                                if (obj.getString("genre_cat_5").equals("New")) {
                                    // The match with "New" is exact and case-sensitive, and
                                    // visibility is only ever set to GONE here, never back to
                                    // VISIBLE. genre_cat_5 is read after every field is filled, so
                                    // if that key is missing the fields keep their values and the
                                    // wrappers stay visible.
                                    ti_kms_travelled.setVisibility(View.GONE);
                                    ti_purchase_time.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                // A missing key aborts the rest of that row; fields set before it
                                // keep their text.
                                Log.e("Edit Bike : ", "Error: " + response.toString());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Edit Bike : ", "Error: " + error.getMessage());
                pDialog.dismiss();
                // The fragment may already be detached when the error arrives. On failure the
                // activity is finished, so the user is not left editing an empty form.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        });
        MyApplication.getInstance().addToRequestQueue(req);
    }

    private void update_listing() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://www.shop.example/shop_xyz/android_appv1/seller/update_listing.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Guards against a response that arrives after the fragment has left its activity.
                if (getActivity() == null) return;
                Log.d("Edit Bike : ", response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Both success and message are required. If either is missing, a JSONException
                    // is thrown, the catch shows it in a toast, and the form stays open.
                    boolean success = jObj.getBoolean("success");
                    String message = jObj.getString("message");
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    if (success) {
                        Intent i = new Intent(getActivity(), HomeActivity.class);
                        // HomeActivity is started with frag = 2, and this activity finishes only
                        // on success.
                        i.putExtra("frag", 2);
                        startActivity(i);
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (getActivity() == null) return;
                Log.e("Edit Bike : ", "Error: " + volleyError.getMessage());
                Toast.makeText(getActivity(), volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                pDialog.hide();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Sent as a string, and it is "0" when no productId argument was given.
                params.put("pid", "" + product_id);
                // Every update from this form posts genre 3.
                params.put("genre", "3");
                params.put("cat6", jetBikePrice.getText().toString());
                params.put("cat7", jetBikeMileage.getText().toString());
                params.put("cat8", jetBikeEngine.getText().toString());
                params.put("cat9", jetBikeMaxSpeed.getText().toString());
                params.put("cat11", jetColor.getText().toString());
                params.put("cat12", jetDescription.getText().toString());
                // cat37 and cat38 are posted even when their wrappers are hidden, carrying
                // whatever text was loaded into them.
                params.put("cat37", jetPurchaseTime.getText().toString());
                params.put("cat38", jetKmsTravelled.getText().toString());
                // Volley calls getParams when it builds the body, so the posted values are the
                // field texts at send time.
                Log.e("Edit Bike : ", "Posting params: " + params.toString());
                return params;
            }
        };
        MyApplication.getInstance().addToRequestQueue(strReq);
    }
}
