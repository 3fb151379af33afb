/*
 * Lets a seller edit an existing car listing: it loads the listing by product id, fills the form,
 * and posts the changed values to the same update endpoint as the book form. onCreateView wires
 * the views, reads productId from the arguments and starts the fetch; its callback fills the
 * fields, shows two stored values joined in a TextView, and hides the purchase-time and distance
 * inputs for new cars. The Done button posts the form without any field check, and a success reply
 * returns to HomeActivity. A failed fetch finishes the hosting activity.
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
import android.widget.EditText;
import android.widget.Spinner;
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

public class EditCarFragment extends Fragment{
    private static final String TAG = EditMobileFragment.class.getSimpleName();
    private SellerListingAdapter mAdapter;
    private List<SellerListingModel> sellerListingModelList;
    private PrefManager prefManager;
    private RecyclerView recyclerView;
    //Initialising Layout components
    private Button jbNext, jbCancel;
    private EditText jetPurchaseTime, jetKmsTravelled,jetCarPrice, jetCarMileage, jetCarEngine,
            jetCarPower, jetColor, jetDescription, jetCarVersion;
    private TextInputLayout ti_purchase_time, ti_kms_travelled;
    private Spinner jsFuel;
    private TextView jtv_genre_cat_3_4;
    private ProgressDialog pDialog;
    private int product_id;

    /**
     * Returns a fragment with an empty argument bundle; the caller has to put the productId int
     * into it before onCreateView runs, or pid 0 is fetched and posted.
     */
    public static EditCarFragment newInstance(String param1, String param2) {
        EditCarFragment fragment = new EditCarFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    public EditCarFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_edit_car, container, false);
        // Views and pDialog have to be created before fetchProductDetails, which shows the dialog
        // immediately and fills these fields from its callback.
        initializeAndSetListeners(v);
        // getArguments() must not be null here; a missing productId key falls back to 0.
        product_id = getArguments().getInt("productId", 0);
        Log.i("ProductId : ", ""+product_id);
        fetchProductDetails(product_id);
        return v;
    }

    private void initializeAndSetListeners(View v) {
        prefManager = new PrefManager(getActivity());
        pDialog = new ProgressDialog(getActivity());

        // initialising Layout components
        jsFuel = v.findViewById(R.id.spinner_fuel);
        jetCarPrice = v.findViewById(R.id.et_car_price);
        jetCarVersion = v.findViewById(R.id.et_car_version);
        jetDescription = v.findViewById(R.id.et_description);
        jetCarEngine = v.findViewById(R.id.et_car_engine);
        jetCarMileage = v.findViewById(R.id.et_car_mileage);
        jetCarPower = v.findViewById(R.id.et_car_power);
        jetColor = v.findViewById(R.id.et_car_color);
        jetPurchaseTime = v.findViewById(R.id.et_purchase_time);
        jetKmsTravelled = v.findViewById(R.id.et_kms_travelled);
        ti_kms_travelled = v.findViewById(R.id.ti_kms_travelled);
        ti_purchase_time= v.findViewById(R.id.ti_purchase_time);
        jbNext = v.findViewById(R.id.b_next);
        jbCancel = v.findViewById(R.id.b_cancel);
        jtv_genre_cat_3_4 = v.findViewById(R.id.tv_genre_cat_3_4);

        // Relabels the button Done; its click posts the update straight away, with no
        // required-field check like the book form has, so blank inputs are sent as empty strings.
        jbNext.setText("Done");
        // setting Click events for next and cancel button
        jbNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update_listing();
            }
        });

        jbCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel returns to HomeActivity without the frag extra and finishes the hosting
                // activity.
                Intent i = new Intent(getActivity(), HomeActivity.class);
                startActivity(i);
                getActivity().finish();
            }
        });
    }

    private void fetchProductDetails(int product_id) {
        pDialog.setMessage("Loading");
        pDialog.show();
        String url = "https://www.shopfront.example/shop_xyz/android_appv1/seller/fetch_product_details.php?pid=" + product_id;
        JsonArrayRequest productDetailsReq = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Edit Mobile : ", response.toString());
                        pDialog.dismiss();
                        // Each object writes the same views, so with several rows the last
                        // readable one wins; an empty array leaves the form blank while the dialog
                        // is still dismissed.
                        for (int i = 0; i < response.length(); i++) {
                            try {

                                JSONObject obj = response.getJSONObject(i);

                                // Joins two stored values with no separator, so "Alpha" and "Beta"
                                // show as "AlphaBeta"; this TextView is display-only and neither
                                // value is posted back.
                                jtv_genre_cat_3_4.setText(obj.getString("genre_cat_3") + obj.getString("genre_cat_4"));
                                jetCarMileage.setText(obj.getString("genre_cat_7"));
                                jetCarPrice.setText(obj.getString("genre_cat_6"));
                                jetCarEngine.setText(obj.getString("genre_cat_8"));
                                jetCarPower.setText(obj.getString("genre_cat_9"));
                                // The cast needs an ArrayAdapter already attached to the fuel
                                // spinner; getPosition finds the stored fuel text among its
                                // entries, so the third entry gives position 2.
                                jsFuel.setSelection(((ArrayAdapter) jsFuel.getAdapter()).getPosition(obj.getString("genre_cat_10")));
                                jetColor.setText(obj.getString("genre_cat_11"));
                                jetDescription.setText(obj.getString("genre_cat_12"));
                                jetCarVersion.setText(obj.getString("genre_cat_31"));

                                // These two inputs are filled even for new cars; hiding their
                                // layouts below does not clear them, so update_listing still posts
                                // whatever they hold as cat37 and cat38.
                                jetPurchaseTime.setText(obj.getString("genre_cat_37"));
                                jetKmsTravelled.setText(obj.getString("genre_cat_38"));
                                // new cars have no purchase time or travelled distance
                                if (obj.getString("genre_cat_5").equals("New")) {
                                    ti_kms_travelled.setVisibility(View.GONE);
                                    ti_purchase_time.setVisibility(View.GONE);
                                }

                            } catch (JSONException e) {
                                Log.e("Edit Mobile : ", "Error: " + response.toString());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed fetch closes the dialog, shows the error text and finishes the hosting
                // activity, so the seller is not left on an unfilled form; the null check covers a
                // fragment that is already detached.
                Log.e("Edit Mobile : ", "Error: " + error.getMessage());
                pDialog.dismiss();
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        });
        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(productDetailsReq);
    }

    /**
     * Posts only price, mileage, engine, power, fuel, color, description, version, purchase time
     * and distance; unlike the book form it sends no loc and no condition value.
     */
    private void update_listing() {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://www.shopfront.example/shop_xyz/android_appv1/seller/update_listing.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply may arrive after the fragment is detached, when getActivity() is null;
                // returning early skips the toast and navigation.
                if (getActivity() == null) return;
                Log.d("Edit Car : ", response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The reply must be a JSON object with boolean success and string message; the
                    // message is shown either way, and only success opens HomeActivity with frag =
                    // 2 and finishes this one.
                    boolean success = jObj.getBoolean("success");
                    String message = jObj.getString("message");
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    if (success) {
                        Intent i = new Intent(getActivity(), HomeActivity.class);
                        i.putExtra("frag", 2);
                        startActivity(i);
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    // Invalid JSON, or a missing success or message key, shows the parse error and
                    // leaves the form open with its values.
                    Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (getActivity() == null) return;
                Log.e("Add Mobile : ", "Error: " + volleyError.getMessage());
                Toast.makeText(getActivity(), volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                pDialog.hide();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to update listing url
                Map<String, String> params = new HashMap<String, String>();
                params.put("pid", "" + product_id);
                // genre is fixed at 2 for this form; keys mirror the fetched genre_cat_N names, so
                // genre_cat_31 returns as cat31.
                params.put("genre", "2");
                params.put("cat6", jetCarPrice.getText().toString());
                params.put("cat7", jetCarMileage.getText().toString());
                params.put("cat8", jetCarEngine.getText().toString());
                params.put("cat9", jetCarPower.getText().toString());
                // Sends the fuel spinner's current item text, the same text fetchProductDetails
                // matched to choose the selection.
                params.put("cat10", jsFuel.getSelectedItem().toString());
                params.put("cat11", jetColor.getText().toString());
                params.put("cat12", jetDescription.getText().toString());
                params.put("cat31", jetCarVersion.getText().toString());
                params.put("cat37", jetPurchaseTime.getText().toString());
                params.put("cat38", jetKmsTravelled.getText().toString());

                Log.e("Edit Mobile : ", "Posting params: " + params.toString());

                return params;
            }
        };
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

}
