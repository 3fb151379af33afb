/*
 * Loads one existing mobile-phone listing from the server and lets the seller edit and resubmit
 * it. onCreateView binds the views and their button listeners first, then reads the "productId"
 * argument and starts the fetch, because the fetch response writes straight into those views. The
 * same product_id is sent back as "pid" when Done is tapped. update_listing turns the two
 * checkboxes into "Available"/"Unavailable" strings, then posts every form field at once. A
 * successful reply opens HomeActivity and finishes the host activity; a failed reply leaves the
 * form open with the server's message shown.
 */
package fenranor.com.lorindaasellerapp.fragment.editListingForm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fenranor.com.lorindaasellerapp.R;
import fenranor.com.lorindaasellerapp.activity.HomeActivity;
import fenranor.com.lorindaasellerapp.adapter.SellerListingAdapter;
import fenranor.com.lorindaasellerapp.app.MyApplication;
import fenranor.com.lorindaasellerapp.helper.PrefManager;
import fenranor.com.lorindaasellerapp.model.SellerListingModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditMobileFragment extends Fragment {
    private static final String TAG = "EditMobileFragment";
    private RecyclerView recyclerView;
    private SellerListingAdapter mAdapter;
    private List<SellerListingModel> sellerListingModelList;
    private EditText jetPrice, jetBattery, jetDescription, jetDisplay, jetMemory, jetRam, jetwarranty, jetUsedFor;
    private Button jbNext, jbCancel;
    private TextInputLayout ti_used_for;
    private CheckBox jcbCharger, jcbEarphones;
    /**
     * Starts as "Unavailable", but update_listing overwrites it from the checkbox before each
     * post, so only the checkbox state at tap time reaches the server.
     */
    private String earphones = "Unavailable";
    private String charger = "Unavailable";
    /**
     * Filled from the fetched record's genre_cat_13 to genre_cat_15 keys; the update request does
     * not include them.
     */
    private String img1, img2, img3;
    private ProgressDialog pDialog;
    private PrefManager prefManager;
    private ArrayAdapter<String> brandsAdapter, modelAdapter;
    private List<String> spinnerBrandList, spinnerModelList;
    /**
     * Set in onCreateView from the "productId" argument, defaulting to 0 when the key is absent,
     * and sent as "pid" by getParams.
     */
    private int product_id;
    private TextView jtv_genre_cat_3_4;

    public EditMobileFragment() {
    }

    public static EditMobileFragment newInstance(String param1, String param2) {
        EditMobileFragment fragment = new EditMobileFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_edit_mobile, container, false);
        // Views must be bound before fetchProductDetails runs, since its response handler and the
        // progress dialog use these fields.
        initializeAndSetListeners(view);
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments Bundle; a missing key still yields 0 rather than failing.
        product_id = getArguments().getInt("productId", 0);
        Log.i("ProductId : ", product_id + "");
        fetchProductDetails(product_id);
        return view;
    }

    private void initializeAndSetListeners(View view) {
        prefManager = new PrefManager(getActivity());
        pDialog = new ProgressDialog(getActivity());
        jetPrice = view.findViewById(R.id.et_price);
        jetBattery = view.findViewById(R.id.et_battery_mh);
        jetDescription = view.findViewById(R.id.et_description);
        jetDisplay = view.findViewById(R.id.et_display_size);
        jetMemory = view.findViewById(R.id.et_internal_memory);
        jetRam = view.findViewById(R.id.et_ram);
        jetwarranty = view.findViewById(R.id.et_warranty);
        jetUsedFor = view.findViewById(R.id.et_used_for);
        jcbCharger = view.findViewById(R.id.cbCharger);
        jcbEarphones = view.findViewById(R.id.cbEarphones);

        jbNext = view.findViewById(R.id.b_next);
        jbCancel = view.findViewById(R.id.b_cancel);

        jtv_genre_cat_3_4 = view.findViewById(R.id.tv_genre_cat_3_4);

        ti_used_for = view.findViewById(R.id.ti_used_for);

        spinnerBrandList = new ArrayList<>();
        spinnerModelList = new ArrayList<>();

        // The shared layout's Next button becomes the final submit here, because editing finishes
        // in this single step.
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
                // Cancel drops any edits: nothing is posted, HomeActivity is started and the host
                // activity is finished.
                startActivity(new Intent(getActivity(), HomeActivity.class));
                getActivity().finish();
            }
        });
    }

    /**
     * Sends a GET with the id in the query string and expects a JSON array. Each element
     * overwrites the same form fields, so if several come back, the last one wins.
     */
    private void fetchProductDetails(int pid) {
        pDialog.setMessage("Fetching Product Details");
        pDialog.show();
        String url = "https://www.sellerhub.example/app_xyz/android_appv1/seller/fetch_product_details.php?pid=" + pid;
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Edit Mobile : ", response.toString());
                        pDialog.dismiss();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                // The two values are joined with no separator, so "A" and "B"
                                // display as "AB".
                                jtv_genre_cat_3_4.setText(jsonObject.getString("genre_cat_3") + jsonObject.getString("genre_cat_4"));
                                jetRam.setText(jsonObject.getString("genre_cat_7"));
                                jetPrice.setText(jsonObject.getString("genre_cat_6"));
                                jetMemory.setText(jsonObject.getString("genre_cat_8"));
                                jetDisplay.setText(jsonObject.getString("genre_cat_9"));
                                jetBattery.setText(jsonObject.getString("genre_cat_10"));
                                jetwarranty.setText(jsonObject.getString("genre_cat_11"));
                                jetDescription.setText(jsonObject.getString("genre_cat_12"));
                                jetUsedFor.setText(jsonObject.getString("genre_cat_37"));
                                img1 = jsonObject.getString("genre_cat_13");
                                img2 = jsonObject.getString("genre_cat_14");
                                img3 = jsonObject.getString("genre_cat_15");
                                String earphonesPresent = jsonObject.getString("genre_cat_20");
                                String chargerPresent = jsonObject.getString("genre_cat_21");
                                // Boxes are only ever switched on here; any value other than
                                // "Available" leaves the box in its current state.
                                if(earphonesPresent.equals("Available")){
                                    jcbEarphones.setChecked(true);
                                }
                                if(chargerPresent.equals("Available")){
                                    jcbCharger.setChecked(true);
                                }
                                String condition = jsonObject.getString("genre_cat_5");
                                // A "New" item hides the used-for input, but getParams still reads
                                // that field and posts its fetched text as cat37.
                                if(condition.equals("New")){
                                    ti_used_for.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                Log.e("Edit Mobile : ", "Error: " + response.toString());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Edit Mobile : ", "Error: " + error.getMessage());
                pDialog.dismiss();
                // Dismissing the dialog is safe after detach, but the Toast and finish() need an
                // attached activity, hence the guard. On a live screen, a failed fetch closes it.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Not called until the user taps Done. There is no empty-field check, so blank inputs are
     * posted as empty strings.
     */
    private void update_listing() {
        if(jcbEarphones.isChecked()){
            earphones = "Available";
        } else {
            earphones = "Unavailable";
        }
        if(jcbCharger.isChecked()){
            charger = "Available";
        } else {
            charger = "Unavailable";
        }
        // Posts form-encoded fields and expects a JSON reply with a boolean "success" and a string
        // "message"; the message is shown whether or not the update succeeded.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://www.sellerhub.example/app_xyz/android_appv1/seller/update_listing.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                Log.d("Add Mobile : ", response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean success = jObj.getBoolean("success");
                    String message = jObj.getString("message");
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    if (success) {
                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        // HomeActivity receives frag=2 on success; the same extra is passed by the
                        // pet form.
                        intent.putExtra("frag", 2);
                        startActivity(intent);
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    // A reply that isn't JSON, or lacks either key, is reported here and the user
                    // stays on the form.
                    Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                Log.e("Add Mobile : ", "Error: " + error.getMessage());
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                pDialog.hide();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("pid",product_id+"");
                // Fixed value "1" for this form; the pet form sends "8", so the value tells the
                // server which field set the cat keys belong to.
                params.put("genre", "1");
                params.put("cat6", jetPrice.getText().toString());
                params.put("cat7", jetRam.getText().toString());
                params.put("cat8", jetMemory.getText().toString());
                params.put("cat9", jetDisplay.getText().toString());
                params.put("cat10", jetBattery.getText().toString());
                params.put("cat11", jetwarranty.getText().toString());
                params.put("cat12", jetDescription.getText().toString());
                params.put("cat20", earphones);
                params.put("cat21", charger);
                params.put("cat37", jetUsedFor.getText().toString());
                Log.e("Edit Mobile : ", "Posting params: " + params.toString());
                return params;
            }

        };
        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);
    }
}
