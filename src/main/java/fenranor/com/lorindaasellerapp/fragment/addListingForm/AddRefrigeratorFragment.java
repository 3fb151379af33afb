/*
 * Builds the form for listing a refrigerator and posts it to the seller backend. When the view is
 * created, the brand spinner is filled from a server list. Choosing a brand loads that brand's
 * models into the second spinner, and choosing a model fetches autofill values that prefill most
 * text fields and set three image names. Next checks that every field is filled and both spinners
 * have a selection, then posts all values with the seller's id and city from PrefManager. A
 * successful reply carries a product id that is handed to AddProductImages; Cancel returns to
 * HomeActivity instead.
 */
package fenranor.com.lorindaasellerapp.fragment.addListingForm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fenranor.com.lorindaasellerapp.R;
import fenranor.com.lorindaasellerapp.activity.AddProductImages;
import fenranor.com.lorindaasellerapp.activity.HomeActivity;
import fenranor.com.lorindaasellerapp.app.MyApplication;
import fenranor.com.lorindaasellerapp.helper.PrefManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddRefrigeratorFragment extends Fragment {

    private static final String TAG = AddRefrigeratorFragment.class.getSimpleName();
    private PrefManager prefManager;

    /**
     * The brand selection drives the model list, and the model selection drives autofill, so these
     * two spinners form a chain of requests.
     */
    private Spinner jsBrand, jsModel;
    private EditText jetRefrigeratorPrice, jetRefrigeratorCapacity, jetRefrigeratorColor, jetRefrigeratorDoor, jetRefrigeratorStar, jetRefrigeratorWarranty, jetDescription;
    /**
     * The brand list is only ever appended to, while the model list is cleared for every brand, so
     * each backs one adapter that is rebuilt after its fetch.
     */
    private List<String> spinnerBrandList, spinnerModelList;
    private ArrayAdapter<String> brandsAdapter, modelAdapter;
    private ProgressDialog pDialog;
    private Button jbNext, jbCancel;

    // Stored image names
    private String img1 = "", img2 = "", img3 = "";

    public AddRefrigeratorFragment() {
        // Required empty public constructor
    }


    public static AddRefrigeratorFragment newInstance(String param1, String param2) {
        AddRefrigeratorFragment fragment = new AddRefrigeratorFragment();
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
        View view = inflater.inflate(R.layout.fragment_add_new_refrigerator, container, false);


        initializeAndSetListeners(view);

        return view;
    }

    /**
     * Views are looked up and listeners attached before fetchCat3 runs, so the brand and model
     * listeners are in place by the time the first server reply fills the brand spinner.
     */
    private void initializeAndSetListeners(View view) {
        prefManager = new PrefManager(getActivity());
        pDialog = new ProgressDialog(getActivity());

        jsBrand = view.findViewById(R.id.spinner_genre_cat3);
        jsModel = view.findViewById(R.id.spinner_genre_cat4);

        jetRefrigeratorPrice = view.findViewById(R.id.et_refrigerator_price);
        jetRefrigeratorCapacity = view.findViewById(R.id.et_refrigerator_capacity);
        jetRefrigeratorColor = view.findViewById(R.id.et_refrigerator_color);
        jetRefrigeratorDoor = view.findViewById(R.id.et_refrigerator_doors);
        jetRefrigeratorStar = view.findViewById(R.id.et_refrigerator_star);
        jetRefrigeratorWarranty = view.findViewById(R.id.et_refrigerator_warranty);
        jetDescription = view.findViewById(R.id.et_description);

        jbNext = view.findViewById(R.id.b_next);
        jbCancel = view.findViewById(R.id.b_cancel);

        spinnerBrandList = new ArrayList<String>();
        spinnerModelList = new ArrayList<String>();

        jbNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The seven text fields are checked for emptiness, and the brand and model
                // spinners for a selection.
                if (!TextUtils.isEmpty(jetDescription.getText().toString()) && !TextUtils.isEmpty(jetRefrigeratorCapacity.getText().toString()) && !TextUtils.isEmpty(jetRefrigeratorColor.getText().toString()) && !TextUtils.isEmpty(jetRefrigeratorDoor.getText().toString()) && !TextUtils.isEmpty(jetRefrigeratorPrice.getText().toString()) && !TextUtils.isEmpty(jetRefrigeratorStar.getText().toString()) && !TextUtils.isEmpty(jetRefrigeratorWarranty.getText().toString()) && jsBrand.getSelectedItem() != null && jsModel.getSelectedItem() != null) {
                    createListing();
                } else {
                    Toast.makeText(getActivity(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
                }
            }
        });

        jbCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is posted on cancel; the host activity is finished so Back does not
                // return to the half-filled form.
                startActivity(new Intent(getActivity(), HomeActivity.class));
                getActivity().finish();
            }
        });

        // Fires on each brand selection, including the first item chosen once fetchCat3 sets the
        // adapter, so every change of brand refetches the model list.
        jsBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String cat3 = jsBrand.getSelectedItem().toString();
                fetchCat4(cat3);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        jsModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The brand is read here as well because the autofill lookup needs both names; a
                // model can only be selected after a brand has loaded its models.
                String cat4 = jsModel.getSelectedItem().toString();
                String cat3 = jsBrand.getSelectedItem().toString();

                fetchAutoFillData(cat3, cat4);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Only call that loads brands, and it starts the whole chain: brands, then models, then
        // autofill.
        fetchCat3();


    }

    /**
     * Loads the models of one brand; Uri.encode makes a name such as "Brand X" safe in the query
     * as "Brand%20X".
     */
    private void fetchCat4(String brand) {
        String url = "https://www.seller-market.example/app_xyz/android_appv1/seller/fetch_cat4.php?genre=15&cat3=" + Uri.encode(brand);

        JsonArrayRequest req = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // A reply that arrives after the fragment has left its activity is dropped, since
                // the adapter below needs a Context.
                if (getActivity() == null) return;
                Log.d("Modal List : ", response.toString());
                // Cleared so models of the previously chosen brand do not pile up; if the reply is
                // empty the spinner ends with no selection, and Next then refuses to post.
                spinnerModelList.clear();

                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject obj = response.getJSONObject(i);
                        // A row without "modal_name" is logged and skipped, and the remaining rows
                        // are still added.
                        spinnerModelList.add(obj.getString("modal_name"));

                    } catch (JSONException e) {
                        Log.e("Modal List : ", "Json parsing error: " + e.getMessage());
                    }
                }

                // A fresh adapter is set rather than notifying the old one, which also lets the
                // spinner select its first model and trigger the autofill fetch.
                modelAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, spinnerModelList);
                jsModel.setAdapter(modelAdapter);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Modal List : ", "Error: " + error.getMessage());
            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(req);


    }

    /**
     * Fetches the brand names for the fixed genre value that is also posted as cid.
     */
    private void fetchCat3() {
        String url = "https://www.seller-market.example/app_xyz/android_appv1/seller/fetch_cat3.php?genre=15";

        JsonArrayRequest req = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("Brands List : ", response.toString());

                // The dialog is hidden before the detach check, so it is dismissed even when the
                // rest of the reply is ignored.
                pDialog.hide();
                if (getActivity() == null) return;

                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject obj = response.getJSONObject(i);
                        // Appends without clearing, which relies on this method running once per
                        // created view.
                        spinnerBrandList.add(obj.getString("brand_name"));

                    } catch (JSONException e) {
                        Log.e("Fetching Brands : ", "Json parsing error: " + e.getMessage());
                    }
                }

                brandsAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, spinnerBrandList);
                jsBrand.setAdapter(brandsAdapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Fetching Brands : ", "Error: " + error.getMessage());

                pDialog.hide();
            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(req);

    }

    /**
     * Looks up stored values for a brand and model pair and writes them into the form, leaving
     * price and color for the seller.
     */
    private void fetchAutoFillData(String cat3, String cat4) {
        // Shown here and hidden in both the success and error callbacks, so it covers only this
        // lookup.
        pDialog.setMessage("Loading");
        pDialog.show();

        String url = "https://www.seller-market.example/app_xyz/android_appv1/seller/fetch_autofill_data.php?genre=15" + "&cat3=" + Uri.encode(cat3) + "&cat4=" + Uri.encode(cat4);
        // Uri.encode escapes the brand and model names for the query string, spaces as %20, so
        // replaceAll finds no space left.
        url = url.replaceAll(" ", "%20");

        JsonArrayRequest req = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("Autofill data : ", response.toString());

                pDialog.hide();
                if (getActivity() == null) return;

                // Each row overwrites the same fields, so with two rows the second one's values
                // remain; an empty reply leaves the form and image names as they were.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject obj = response.getJSONObject(i);

                        // A missing key throws at that line, so fields set earlier from the same
                        // row keep their new text while the later ones, including the image names,
                        // keep their old values.
                        jetRefrigeratorCapacity.setText(obj.getString("cat7"));
                        jetRefrigeratorDoor.setText(obj.getString("cat8"));
                        jetRefrigeratorStar.setText(obj.getString("cat9"));
                        jetRefrigeratorWarranty.setText(obj.getString("cat11"));
                        jetDescription.setText(obj.getString("cat12"));
                        // The image names are set only here. Until an autofill row has been parsed
                        // they stay "", and that is what gets posted as cat13 to cat15.
                        img1 = obj.getString("cat13");
                        img2 = obj.getString("cat14");
                        img3 = obj.getString("cat15");


                    } catch (JSONException e) {
                        Log.e("Autofill data : ", "Json parsing error: " + e.getMessage());
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Autofill data : ", "Error: " + error.getMessage());

                pDialog.hide();
            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(req);

    }

    /**
     * Posts the listing as form parameters; the success reply must carry "success", "message" and,
     * on success, a numeric "productId".
     */
    private void createListing() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://www.seller-market.example/app_xyz/android_appv1/seller/create_listing_new.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                // Re-enabled on every reply, so a failed attempt can be retried.
                jbNext.setEnabled(true);
                Log.d("Add AC : ", response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);
                    // True means the listing was created.
                    boolean success = jObj.getBoolean("success");

                    // The server's message is shown whether or not the listing was created.
                    String res = jObj.getString("message");
                    Toast.makeText(getActivity(), res, Toast.LENGTH_SHORT).show();

                    if (success) {
                        // The id arrives as a string and is passed on as an int extra, for example
                        // "42" becomes 42.
                        int productId = Integer.parseInt(jObj.getString("productId"));

                        Intent intent = new Intent(getActivity(), AddProductImages.class);
                        intent.putExtra("productId", productId);
                        Log.i("Product Id Generated", "" + productId);
                        startActivity(intent);
                        // Finishing the host keeps Back from reopening the form for a listing that
                        // already exists.
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    // JSON error
                    Toast.makeText(getActivity(),
                            "Error: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The detach check comes first because the toast below needs the activity.
                if (getActivity() == null) return;
                jbNext.setEnabled(true);
                Log.e("Add AC : ", "Error: " + error.getMessage());
                Toast.makeText(getActivity(),
                        error.getMessage(), Toast.LENGTH_SHORT).show();
                // Hidden here in case the autofill dialog is still up when the post fails.
                pDialog.hide();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to create listing url
                Map<String, String> params = new HashMap<String, String>();
                // Seller id and city come from PrefManager, so the seller's company details must
                // already be saved there.
                params.put("sid", prefManager.getCompanyId());
                params.put("cid", "15");
                params.put("loc", prefManager.getCompanyCity());
                // Both spinners hold a selection here because Next only calls createListing after
                // checking them.
                params.put("cat3", jsBrand.getSelectedItem().toString());
                params.put("cat4", jsModel.getSelectedItem().toString());
                params.put("cat6", jetRefrigeratorPrice.getText().toString());
                // Capacity, doors, star, warranty and description go back under the same cat7,
                // cat8, cat9, cat11 and cat12 keys the autofill reply used, while cat6 price and
                // cat10 color come only from what the seller typed.
                params.put("cat7", jetRefrigeratorCapacity.getText().toString());
                params.put("cat8", jetRefrigeratorDoor.getText().toString());
                params.put("cat9", jetRefrigeratorStar.getText().toString());
                params.put("cat10", jetRefrigeratorColor.getText().toString());
                params.put("cat11", jetRefrigeratorWarranty.getText().toString());
                params.put("cat12", jetDescription.getText().toString());
                params.put("cat13", img1);
                params.put("cat14", img2);
                params.put("cat15", img3);
                Log.e("Add Refrigerator : ", "Posting params: " + params.toString());

                return params;
            }

        };

        // Adding request to request queue
        // Disabled until the reply, so a second tap cannot post the listing twice.
        jbNext.setEnabled(false);
        MyApplication.getInstance().addToRequestQueue(strReq);

    }

}
