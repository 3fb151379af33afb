/*
 * Builds the seller form for listing a bike. It loads brands, then the models of the chosen brand,
 * then prefilled specs for the chosen model, and finally posts the listing. Control passes through
 * spinner listeners: fetchCat3 fills the brand spinner, each brand selection calls fetchCat4, and
 * each model selection calls fetchAutoFillData, which overwrites the spec fields and the three
 * image names. Next validates the form and calls createListing, which posts the current widget
 * values plus the stored image names, kms and purchase time. A successful reply opens
 * AddProductImages with the new productId and closes the host activity.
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
import fenranor.com.lorindaasellerapp.activity.AddProductImages;
import fenranor.com.lorindaasellerapp.activity.HomeActivity;
import fenranor.com.lorindaasellerapp.adapter.SellerListingAdapter;
import fenranor.com.lorindaasellerapp.app.MyApplication;
import fenranor.com.lorindaasellerapp.helper.PrefManager;
import fenranor.com.lorindaasellerapp.model.SellerListingModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every success callback below checks getActivity() before touching the UI, because the reply can
 * arrive after the fragment has been detached.
 */
public class AddNewBikeFragment extends Fragment {

    private static final String TAG = "AddNewBikeFragment";
    /**
     * Backs brandsAdapter directly, so the adapter shows whatever this list holds; entries are
     * only appended, from the brand response.
     */
    private List<String> spinnerBrandList;
    /**
     * Shared with modelAdapter; fetchCat4 clears and refills it for each brand so that models of
     * an earlier brand do not linger.
     */
    private List<String> spinnerModelList;
    private EditText jetBikePrice, jetBikeEngine, jetBikeMileage, jetBikeMaxSpeed, jetDescription, jetColor, jetKmsTravelled, jetPurchaseTime;
    private RecyclerView recyclerView;
    private List<SellerListingModel> sellerListingModelList;
    private SellerListingAdapter mAdapter;
    private Button jbNext, jbCancel;
    private Spinner jsBrand, jsModel, jsCondition, jsFuel;
    private String img1 = "", img2 = "", img3 = "";
    private PrefManager prefManager;
    private ProgressDialog pDialog;
    private ArrayAdapter<String> brandsAdapter;
    private ArrayAdapter<String> modelAdapter;
    private TextInputLayout ti_kms_travelled, ti_purchase_time;
    /**
     * Posted as cat38 and cat37. They start empty and are set only in createListing when the
     * condition is Old, so a first submit of a New bike posts empty strings.
     */
    private String kmsTravelled = "";
    private String purchaseTime = "";

    public AddNewBikeFragment() {
    }

    public static AddNewBikeFragment newInstance(String param1, String param2) {
        AddNewBikeFragment fragment = new AddNewBikeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_new_bike, container, false);
        // Runs for every new view, so recreating the view wires fresh listeners and repeats the
        // brand fetch.
        initializeAndSetListeners(view);
        return view;
    }

    private void initializeAndSetListeners(View rootView) {
        // PrefManager supplies the seller id and city for the POST; one ProgressDialog is reused
        // by all three fetches.
        prefManager = new PrefManager(getActivity());
        pDialog = new ProgressDialog(getActivity());
        jsBrand = rootView.findViewById(R.id.spinner_genre_cat3);
        jsModel = rootView.findViewById(R.id.spinner_genre_cat4);
        jsCondition = rootView.findViewById(R.id.spinner_condition);
        jetBikePrice = rootView.findViewById(R.id.et_bike_price);
        jetDescription = rootView.findViewById(R.id.et_description);
        jetBikeEngine = rootView.findViewById(R.id.et_bike_engine);
        jetBikeMileage = rootView.findViewById(R.id.et_bike_mileage);
        jetBikeMaxSpeed = rootView.findViewById(R.id.et_bike_speed);
        jetColor = rootView.findViewById(R.id.et_bike_color);
        jetPurchaseTime = rootView.findViewById(R.id.et_purchase_time);
        jetKmsTravelled = rootView.findViewById(R.id.et_kms_travelled);
        jbNext = rootView.findViewById(R.id.b_next);
        jbCancel = rootView.findViewById(R.id.b_cancel);
        // Both lists must exist before fetchCat3 runs, since its reply appends to the brand list.
        spinnerBrandList = new ArrayList<>();
        spinnerModelList = new ArrayList<>();
        ti_kms_travelled = rootView.findViewById(R.id.ti_kms_travelled);
        ti_purchase_time = rootView.findViewById(R.id.ti_purchase_time);
        jbNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only these six fields and a brand and model are required. Kms travelled and
                // purchase time are not checked even when condition is Old.
                if (TextUtils.isEmpty(jetDescription.getText().toString()) ||
                        TextUtils.isEmpty(jetBikeEngine.getText().toString()) ||
                        TextUtils.isEmpty(jetBikeMileage.getText().toString()) ||
                        TextUtils.isEmpty(jetBikeMaxSpeed.getText().toString()) ||
                        TextUtils.isEmpty(jetBikePrice.getText().toString()) ||
                        TextUtils.isEmpty(jetColor.getText().toString()) ||
                        jsBrand.getSelectedItem() == null || jsModel.getSelectedItem() == null) {
                    Toast.makeText(getActivity(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
                }
                else {
                    createListing();
                }
            }
        });
        jbCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), HomeActivity.class));
                // Finishing the host removes the form from the back stack, so Back from
                // HomeActivity does not return to it.
                getActivity().finish();
            }
        });
        jsBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On selecting a spinner item
                String cat3 = jsBrand.getSelectedItem().toString();
                // Setting a new brands adapter selects position 0 and reaches here without a tap,
                // so the first brand's models load as soon as the brands arrive.
                fetchCat4(cat3);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        jsModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String cat4 = jsModel.getSelectedItem().toString();
                String cat3 = jsBrand.getSelectedItem().toString();
                // Also runs for position 0 after fetchCat4 installs a new adapter, so changing the
                // brand refreshes the autofilled specs and image names as well.
                fetchAutoFillData(cat3, cat4);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        jsCondition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On selecting a spinner item
                if (jsCondition.getSelectedItem().equals("Old")) {
                    ti_kms_travelled.setVisibility(View.VISIBLE);
                    ti_purchase_time.setVisibility(View.VISIBLE);
                } else if (jsCondition.getSelectedItem().equals("New")) {
                    ti_kms_travelled.setVisibility(View.GONE);
                    ti_purchase_time.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Called last, after every listener is set, because its reply starts the chain of brand,
        // model and autofill requests through those listeners.
        fetchCat3();
    }

    private void fetchCat4(String cat3) {
        pDialog.setMessage("Loading");
        // Uri.encode escapes the brand name, so "Two Words" becomes "Two%20Words" and reserved
        // characters cannot break the query.
        String url = ("https://www.shop.example/shop_xyz/android_appv1/seller/fetch_cat4.php?genre=3&cat3=" + Uri.encode(cat3)).replaceAll(" ", "%20");
        JsonArrayRequest listRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // ArrayAdapter needs a Context, so a reply that arrives after detaching is dropped
                // before the list is touched.
                if (getActivity() == null) return;
                Log.d("Modal List : ", response.toString());
                spinnerModelList.clear();
                for (int i = 0; i < response.length(); i++) {

                    try {
                        // Getting json object
                        JSONObject obj = response.getJSONObject(i);

                        // Adding data to list
                        spinnerModelList.add(obj.getString("modal_name"));

                    } catch (JSONException e) {
                        Log.e("Modal List : ", "Json parsing error: " + e.getMessage());
                    }

                }
                // A fresh adapter on each reply resets the selection to the first model. An empty
                // reply leaves the spinner with no selected item, which the Next check then
                // rejects.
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
        MyApplication.getInstance().addToRequestQueue(listRequest);
    }

    private void fetchCat3() {
        pDialog.setMessage("Loading");
        pDialog.show();
        String url = "https://www.shop.example/shop_xyz/android_appv1/seller/fetch_cat3.php?genre=3";
        JsonArrayRequest listRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("Brands List : ", response.toString());
                // Hidden before the detach check, so the dialog is dismissed even when the reply
                // is then ignored.
                pDialog.hide();
                if (getActivity() == null) return;

                // A row without brand_name is logged and skipped, so the spinner holds only the
                // rows that parsed; for example, three rows with one bad entry give two brands.
                for (int i = 0; i < response.length(); i++) {

                    try {
                        // Getting json object
                        JSONObject obj = response.getJSONObject(i);

                        // Adding data to list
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
        MyApplication.getInstance().addToRequestQueue(listRequest);
    }


    private void fetchAutoFillData(String cat3, String cat4) {
        pDialog.setMessage("Loading");
        // Unlike fetchCat4, this shows the dialog; both the success and error callbacks hide it.
        pDialog.show();
        // Brand and model are both sent because a model name alone may not be unique. As in
        // fetchCat4, both are escaped with Uri.encode.
        String url = ("https://www.shop.example/shop_xyz/android_appv1/seller/fetch_autofill_data.php?genre=3" + "&cat3=" + Uri.encode(cat3) + "&cat4=" + Uri.encode(cat4)).replaceAll(" ", "%20");
        JsonArrayRequest listRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("Autofill data : ", response.toString());
                pDialog.hide();
                if (getActivity() == null) return;

                // Every row writes the same fields, so with two rows the second row's values
                // remain. An empty array changes nothing and keeps the previous model's values.
                for (int i = 0; i < response.length(); i++) {

                    try {
                        // Getting json object
                        JSONObject obj = response.getJSONObject(i);

                        // Filling the form fields
                        jetBikeMileage.setText(obj.getString("cat7"));
                        jetBikeEngine.setText(obj.getString("cat8"));
                        jetBikeMaxSpeed.setText(obj.getString("cat9"));
                        jetDescription.setText(obj.getString("cat12"));
                        // These image names are kept only to be posted back as cat13–cat15. They
                        // stay "" if autofill never succeeded.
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
        MyApplication.getInstance().addToRequestQueue(listRequest);
    }

    private void createListing() {
        // send request to backend server..
        if (jsCondition.getSelectedItem().equals("Old")) {
            kmsTravelled = jetKmsTravelled.getText().toString();
            purchaseTime = jetPurchaseTime.getText().toString();
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.shop.example/shop_xyz/android_appv1/seller/create_listing_new.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                // Re-enabled before parsing, so a reply that fails or cannot be parsed still
                // leaves the form usable for another try.
                jbNext.setEnabled(true);
                Log.d("Add Bike : ", response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A reply without success or message throws here, and the catch below shows
                    // the error text instead.
                    boolean success = jObj.getBoolean("success");
                    String message = jObj.getString("message");
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    if (success) {

                        // productId arrives as a JSON string and is parsed; for example "42"
                        // becomes the int 42, which is passed as an int extra under the key
                        // productId.
                        int productId = Integer.parseInt(jObj.getString("productId"));
                        Intent intent = new Intent(getActivity(), AddProductImages.class);
                        intent.putExtra("productId", productId);
                        Log.i("Product Id Generated", productId + "");
                        startActivity(intent);
                        // Finishing the host means Back from the image screen does not reopen this
                        // already submitted form.
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    //JSON error
                    Toast.makeText(getActivity(), "Error: "+ e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                jbNext.setEnabled(true);
                Log.e("Add Bike : ", "Error: " + error.getMessage());
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                // On failure the Next button comes back and the dialog is hidden, so the seller
                // can correct the form and retry.
                pDialog.hide();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting params
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams when it builds the request body, so the widget values are
                // read at that point, not when createListing starts. Seller id and city come from
                // PrefManager.
                params.put("sid", prefManager.getCompanyId());
                // The category id 3 matches the genre=3 sent by all three fetch requests.
                params.put("cid", "3");
                params.put("loc", prefManager.getCompanyCity());
                params.put("cat3", jsBrand.getSelectedItem().toString());
                params.put("cat4", jsModel.getSelectedItem().toString());
                // The condition is posted exactly as the spinner shows it, the same text compared
                // with Old and New above.
                params.put("cat5", jsCondition.getSelectedItem().toString());
                params.put("cat6", jetBikePrice.getText().toString());
                params.put("cat7", jetBikeMileage.getText().toString());
                params.put("cat8", jetBikeEngine.getText().toString());
                params.put("cat9", jetBikeMaxSpeed.getText().toString());
                params.put("cat11", jetColor.getText().toString());
                params.put("cat12", jetDescription.getText().toString());
                params.put("cat13", img1);
                params.put("cat14", img2);
                params.put("cat15", img3);
                params.put("cat37", purchaseTime);
                params.put("cat38", kmsTravelled);

                Log.e("Add Bike : ", "Posting params: " + params.toString());
                return params;
            }
        };

        //Adding request to the queue
        // Disabled until the reply, so a second tap cannot post the listing twice.
        jbNext.setEnabled(false);
        // The request runs asynchronously on the shared queue from MyApplication; createListing
        // returns at once, and the listeners above handle the outcome.
        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }
}
