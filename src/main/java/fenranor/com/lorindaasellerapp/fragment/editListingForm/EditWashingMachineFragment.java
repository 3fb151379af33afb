/*
 * Edit form for an existing washing-machine listing. onCreateView reads the product id from the
 * fragment arguments, fetchProductDetails loads that product and fills the text fields, and the
 * Done button posts the edited fields back through update_listing. Both requests go through the
 * app-wide Volley queue, and their callbacks run later on the main thread, writing into view
 * fields that initializeAndSetListeners must have bound first. Field keys pair up across the round
 * trip: a value read from genre_cat_N is sent back as catN, for N from 6 to 12. Cancel and a
 * successful save both open HomeActivity and finish the host activity.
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
import fenranor.com.lorindaasellerapp.adapter.SellerListingAdapter;
import fenranor.com.lorindaasellerapp.app.MyApplication;
import fenranor.com.lorindaasellerapp.helper.PrefManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditWashingMachineFragment extends Fragment {
    private static final String TAG = EditMobileFragment.class.getSimpleName();

    private Button jbNext, jbCancel;
    private ProgressDialog pDialog;

    /**
     * Hold the loaded product's image values, read from genre_cat_13, genre_cat_14 and
     * genre_cat_15.
     */
    private String img1, img2, img3;

    /**
     * Set in onCreateView and sent as "pid" by update_listing, so it identifies the listing being
     * saved.
     */
    private int product_id;

    private EditText jetWMPrice, jetDescription, jetWMCapacity, jetWMPower, jetWMTubMaterial, jetWMWarranty, jetWMColor;
    private SellerListingAdapter mAdapter;
    private PrefManager prefManager;
    private TextView jtv_genre_cat_3_4;

    public EditWashingMachineFragment() {
        // Required empty public constructor
    }

    /**
     * Neither parameter is stored and the bundle starts empty, so a caller must put an int
     * "productId" into the arguments or onCreateView reads the default 0.
     */
    public static EditWashingMachineFragment newInstance(String param1, String param2) {
        EditWashingMachineFragment fragment = new EditWashingMachineFragment();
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
        View myView = inflater.inflate(R.layout.fragment_edit_washing_machine, container, false);
        // Views and pDialog must exist before fetchProductDetails runs, because it shows the
        // dialog at once and its callback writes into the fields.
        initializeAndSetListeners(myView);

        // getInt falls back to 0 when "productId" is absent, and that 0 is still passed to the
        // fetch.
        product_id = getArguments().getInt("productId", 0);
        Log.i("ProductId : ", product_id + "");
        fetchProductDetails(product_id);


        return myView;
    }

    /**
     * Binds every view that both requests use, creates the dialog they share, and wires the
     * buttons; it runs once per created view.
     */
    private void initializeAndSetListeners(View myView) {
        prefManager = new PrefManager(getActivity());
        pDialog = new ProgressDialog(getActivity());

        jetWMPrice = myView.findViewById(R.id.et_wm_price);
        jetDescription = myView.findViewById(R.id.et_description);
        jetWMCapacity = myView.findViewById(R.id.et_wm_capacity);
        jetWMPower = myView.findViewById(R.id.et_wm_power);
        jetWMTubMaterial = myView.findViewById(R.id.et_wm_tub_material);
        jetWMWarranty = myView.findViewById(R.id.et_wm_warranty);
        jetWMColor = myView.findViewById(R.id.et_wm_color);

        jbNext = myView.findViewById(R.id.b_next);
        jbCancel = myView.findViewById(R.id.b_cancel);

        jtv_genre_cat_3_4 = myView.findViewById(R.id.tv_genre_cat_3_4);

        // The label is set in code; a click on this button runs update_listing.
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
                // Cancel opens HomeActivity without the "frag" extra that a successful save adds,
                // then finishes the host so Back does not return to the form.
                startActivity(new Intent(getActivity(), HomeActivity.class));
                getActivity().finish();
            }
        });
    }

    /**
     * Loads one product with a GET that carries pid in the query, keeping the dialog up until
     * either callback dismisses it.
     */
    private void fetchProductDetails(int pid){
        pDialog.setMessage("Fetching Product Details");
        pDialog.show();
        String url = "https://www.seller-market.example/market_xyz/android_appv1/seller/fetch_product_details.php?pid="+pid;

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("Edit WM : ", response.toString());
                pDialog.dismiss();
                // Each element overwrites the same fields, so with several objects the last one
                // wins; an empty array leaves the form blank and only closes the dialog.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject obj = response.getJSONObject(i);
                        // The two values are joined with no separator, so "A" and "B" show as
                        // "AB".
                        jtv_genre_cat_3_4.setText(obj.getString("genre_cat_3") + obj.getString("genre_cat_4"));
                        jetWMCapacity.setText(obj.getString("genre_cat_7"));
                        jetWMPrice.setText(obj.getString("genre_cat_6"));
                        jetWMPower.setText(obj.getString("genre_cat_8"));
                        jetWMTubMaterial.setText(obj.getString("genre_cat_9"));
                        jetWMColor.setText(obj.getString("genre_cat_10"));
                        jetWMWarranty.setText(obj.getString("genre_cat_11"));
                        jetDescription.setText(obj.getString("genre_cat_12"));

                        img1 = obj.getString("genre_cat_13");
                        img2 = obj.getString("genre_cat_14");
                        img3 = obj.getString("genre_cat_15");

                    } catch (JSONException e) {
                        // getString throws on a missing key, so fields set before that key keep
                        // their new text and the rest of that object is skipped; the whole
                        // response is logged, not the exception.
                        Log.e("Edit WM : ", "Error: " + response.toString());
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Edit WM : ", "Error: " + error.getMessage());
                pDialog.dismiss();
                // The dialog is dismissed first, while the toast and finish need an attached
                // activity; a load failure closes the whole edit screen instead of leaving an
                // empty form.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        });

        MyApplication.getInstance().addToRequestQueue(jsonArrayRequest);

    }

    /**
     * Posts the current field values as form parameters; this request does not show the dialog.
     */
    private void update_listing(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.seller-market.example/market_xyz/android_appv1/seller/update_listing.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Returns without a toast or navigation when the fragment is detached by
                        // the time the reply arrives.
                        if (getActivity() == null) return;
                        Log.d("Add WM : ", response.toString());
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // The reply must be a JSON object with a boolean "success" and a
                            // string "message"; a missing key or a non-JSON body lands in the
                            // catch below.
                            boolean success = jObj.getBoolean("success");
                            String msg = jObj.getString("message");

                            // The server message is shown for both outcomes, but only success
                            // navigates, so a failed save leaves the form open for another try.
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

                            if(success) {
                                Intent intent = new Intent(getActivity(), HomeActivity.class);
                                // Unlike Cancel, a successful save passes "frag" = 2 to
                                // HomeActivity before finishing the host.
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
                Log.e("Add WM : ", "Error: " + error.getMessage());
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                pDialog.hide();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("pid", product_id+"");
                params.put("genre", "17");
                params.put("cat6", jetWMPrice.getText().toString());
                params.put("cat7", jetWMCapacity.getText().toString());
                params.put("cat8", jetWMPower.getText().toString());
                params.put("cat9", jetWMTubMaterial.getText().toString());
                params.put("cat10", jetWMColor.getText().toString());
                params.put("cat11", jetWMWarranty.getText().toString());
                params.put("cat12", jetDescription.getText().toString());
                Log.e("Edit WM : ", "Posting params: " + params.toString());
                return params;
            }
        };

        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }
}
