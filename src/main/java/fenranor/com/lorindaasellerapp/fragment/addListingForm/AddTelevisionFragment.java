/*
 * Builds a seller's television listing from a form and posts it to the marketplace server.
 * onCreateView calls initializeAndSetListeners, which binds the views and starts fetchCat3 to load
 * brands. Choosing a brand calls fetchCat4 to load that brand's models. Choosing a model calls
 * fetchAutoFillData, which fills the spec fields and img1 to img3. Next validates the form and
 * calls createListing, which posts every field plus the image values and, on success, opens
 * AddProductImages with the returned productId. All requests go through MyApplication's shared
 * Volley queue and answer asynchronously, so the callbacks check getActivity() before they touch
 * the UI.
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

public class AddTelevisionFragment extends Fragment {
    private static final String TAG = "AddTelevisionFragment";

    private Spinner jsBrand, jsModel, jsCondition;
    private EditText jetTVPrice, jetDescription, jetTVDisplaySize, jetTVResolution, jetTVWifi, jetTVWarranty, jetTVSpeaker, jetTVUSB;
    private Button jbNext, jbCancel;

    private PrefManager prefManager;
    private ProgressDialog pDialog;

    /**
     * Three image values from the autofill reply (keys cat13 to cat15). They are sent back under
     * the same keys when the listing is posted.
     */
    private String img1 = "", img2 = "", img3 = "";

    private ArrayAdapter<String> brandsAdapter, modelAdapter;
    /**
     * spinnerBrandList is only appended to, by fetchCat3. spinnerModelList is cleared and refilled
     * on each brand choice, and each refill gets a new adapter.
     */
    private List<String> spinnerBrandList, spinnerModelList;

    /**
     * Both parameters are ignored. The fragment gets an empty argument Bundle.
     */
    public static AddTelevisionFragment newInstance(String param1, String param2) {
        AddTelevisionFragment fragment = new AddTelevisionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public AddTelevisionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_new_television, container, false);
        // Listeners and the first brand request are set up each time the view is created, before
        // the view is returned.
        initializeAndSetListeners(view);
        return view;
    }

    private void initializeAndSetListeners(View view){
        // PrefManager supplies the company id and city that getParams sends as sid and loc.
        prefManager = new PrefManager(getActivity());
        pDialog = new ProgressDialog(getActivity());
        jsBrand = view.findViewById(R.id.spinner_genre_cat3);
        jsModel = view.findViewById(R.id.spinner_genre_cat4);
        jsCondition = view.findViewById(R.id.spinner_condition);
        jetTVPrice = view.findViewById(R.id.et_tv_price);
        jetDescription = view.findViewById(R.id.et_description);
        jetTVDisplaySize = view.findViewById(R.id.et_tv_display_size);
        jetTVResolution = view.findViewById(R.id.et_tv_resolution);
        jetTVWifi = view.findViewById(R.id.et_tv_wifi);
        jetTVWarranty = view.findViewById(R.id.et_tv_warranty);
        jetTVSpeaker = view.findViewById(R.id.et_tv_speaker);
        jetTVUSB = view.findViewById(R.id.et_tv_usb);

        jbNext = view.findViewById(R.id.b_next);
        jbCancel = view.findViewById(R.id.b_cancel);

        // New lists for each created view, so brands from an earlier view are not carried over.
        spinnerBrandList = new ArrayList<String>();
        spinnerModelList = new ArrayList<String>();

        jbNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All eight text fields must be non-empty and a brand and model chosen. A field
                // holding only spaces passes.
                if(!TextUtils.isEmpty(jetDescription.getText().toString()) && !TextUtils.isEmpty(jetTVDisplaySize.getText().toString())
                        && !TextUtils.isEmpty(jetTVPrice.getText().toString()) && !TextUtils.isEmpty(jetTVResolution.getText().toString())
                        && !TextUtils.isEmpty(jetTVSpeaker.getText().toString()) && !TextUtils.isEmpty(jetTVWarranty.getText().toString())
                        && !TextUtils.isEmpty(jetTVWifi.getText().toString()) && !TextUtils.isEmpty(jetTVUSB.getText().toString())
                        && jsBrand.getSelectedItem() != null && jsModel.getSelectedItem() != null) {

                    createListing();
                }
                else {
                    // No field is highlighted. The toast is the only feedback.
                    Toast.makeText(getActivity(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
                }
            }
        });

        jbCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel opens HomeActivity and finishes the host activity, so anything typed is
                // dropped and Back does not return here.
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        // Setting an adapter on a spinner selects position 0, which Android reports through this
        // listener, so the first brand's models load without a tap.
        jsBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedBrand = jsBrand.getSelectedItem().toString();
                fetchCat4(selectedBrand);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        jsModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Both names are read when the model is chosen. The brand is read again from
                // jsBrand, not kept from fetchCat4.
                String selectedModel = jsModel.getSelectedItem().toString();
                String selectedBrand = jsBrand.getSelectedItem().toString();
                fetchAutoFillData(selectedBrand, selectedModel);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Until this request answers, both spinners are empty and getSelectedItem() returns null,
        // so Next only shows the toast.
        fetchCat3();
    }

    /**
     * Loads the models for one brand into jsModel. The brand name is escaped with Uri.encode in
     * the query.
     */
    private void fetchCat4(String brand){
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://www.seller-market.example/market_api/android_appv1/seller/fetch_cat4.php?genre=16"+"&cat3="+Uri.encode(brand),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The reply can arrive after the fragment has left its activity. The
                        // adapter needs a Context, so the callback stops here.
                        if (getActivity() == null) return;
                        Log.d("Modal List : " , response.toString());
                        // Cleared first so models of the previously chosen brand do not stay. An
                        // element without "modal_name" is logged and skipped, so the list can be
                        // shorter than the reply.
                        spinnerModelList.clear();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject object = response.getJSONObject(i);
                                String modelName = object.getString("modal_name");
                                spinnerModelList.add(modelName);
                            } catch (JSONException e) {
                                Log.e("Modal List : ", "Json parsing error: " + e.getMessage());
                            }
                        }
                        // Creating adapter for spinner
                        modelAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, spinnerModelList);
                        // The new adapter makes jsModel select its first model, which sets off
                        // fetchAutoFillData for that model.
                        jsModel.setAdapter(modelAdapter);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Modal List : ", "Error: " + error.getMessage());
            }
        });
        // Volley sends the request off the main thread and delivers the listeners on the main
        // thread.
        MyApplication.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Loads every brand for this category into jsBrand. The list is not cleared, so it relies on
     * being freshly created in initializeAndSetListeners.
     */
    private void fetchCat3(){
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://www.seller-market.example/market_api/android_appv1/seller/fetch_cat3.php?genre=16",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Brands List : " , response.toString());
                        pDialog.hide();
                        if (getActivity() == null) return;
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject object = response.getJSONObject(i);
                                // Each element must carry a "brand_name" string. Elements that do
                                // not are logged and skipped.
                                String brandName = object.getString("brand_name");
                                spinnerBrandList.add(brandName);
                            } catch (JSONException e) {
                                Log.e("Fetching Brands : ", "Json parsing error: " + e.getMessage());
                            }
                        }
                        // Creating adapter for spinner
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
        MyApplication.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Requests the preset specs for one brand and model pair. Each object in the reply overwrites
     * the same fields, so with two objects the last one wins: cat7 of "43" then "50" leaves "50".
     * An empty array leaves the fields as they were. If a key is missing, getString throws partway
     * through, so fields set before that key keep the new value and the rest keep the old one.
     */
    private void fetchAutoFillData(String cat3, String cat4){
        String requestUrl = "https://www.seller-market.example/market_api/android_appv1/seller/fetch_autofill_data.php?genre=16&cat3="+Uri.encode(cat3)+"&cat4="+Uri.encode(cat4);
        // Uri.encode has already made spaces in the brand or model name %20.
        requestUrl = requestUrl.replaceAll(" ", "%20");
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(requestUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Autofill data : " , response.toString());
                        pDialog.hide();
                        if (getActivity() == null) return;
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject object = response.getJSONObject(i);
                                // The keys match those posted by getParams (cat7 display size,
                                // cat8 resolution and so on), so autofilled text is sent under the
                                // same key unless edited. Price (cat6) is never autofilled.
                                jetTVDisplaySize.setText(object.getString("cat7"));
                                jetTVResolution.setText(object.getString("cat8"));
                                jetTVSpeaker.setText(object.getString("cat9"));
                                jetTVUSB.setText(object.getString("cat10"));
                                jetTVWifi.setText(object.getString("cat11"));
                                jetTVWarranty.setText(object.getString("cat19"));
                                jetDescription.setText(object.getString("cat12"));
                                // img1 to img3 are assigned only here. If autofill never succeeds,
                                // they are still "" when the listing is posted.
                                img1 = object.getString("cat13");
                                img2 = object.getString("cat14");
                                img3 = object.getString("cat15");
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
        MyApplication.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Posts the listing as form parameters. The success path hands control to AddProductImages,
     * and both paths re-enable Next.
     */
    private void createListing(){
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://www.seller-market.example/market_api/android_appv1/seller/create_listing_new.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                jbNext.setEnabled(true);
                Log.d("Add TV : ", response.toString());
                try {
                    // The reply must be JSON with a boolean "success" and a string "message". The
                    // message is shown whether or not success is true. Non-JSON or missing keys
                    // land in the catch below, with Next already re-enabled.
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");
                    String message = jsonObject.getString("message");
                    Toast.makeText(getActivity(), message,
                            Toast.LENGTH_SHORT).show();
                    if(success){
                        // productId arrives as a string and is parsed to int for the extra. Only
                        // JSONException is caught here, not NumberFormatException.
                        int product_id = Integer.parseInt(jsonObject.getString("productId"));
                        Intent intent = new Intent(getActivity(), AddProductImages.class);
                        // AddProductImages reads the id as an int extra under "productId".
                        intent.putExtra("productId", product_id);
                        Log.i("Product Id Generated", "" + product_id);
                        startActivity(intent);
                        // Finishing the host activity keeps Back on the image screen from
                        // returning to this filled form.
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), "Error: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                // Re-enabled so the seller can tap Next again after a network or server error.
                jbNext.setEnabled(true);
                Log.e("Add TV : ", "Error: " + error.getMessage());
                Toast.makeText(getActivity(), error.getMessage(),
                        Toast.LENGTH_SHORT).show();
                pDialog.hide();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // cid is the fixed value 16, the same as the genre value in the three fetch URLs.
                params.put("sid", prefManager.getCompanyId());
                params.put("cid", "16");
                params.put("loc", prefManager.getCompanyCity());
                // The click check required a selection in both spinners before createListing ran.
                params.put("cat3", jsBrand.getSelectedItem().toString());
                params.put("cat4", jsModel.getSelectedItem().toString());
                params.put("cat6", jetTVPrice.getText().toString());
                params.put("cat7", jetTVDisplaySize.getText().toString());
                params.put("cat8", jetTVResolution.getText().toString());
                params.put("cat9", jetTVSpeaker.getText().toString());
                params.put("cat10", jetTVUSB.getText().toString());
                params.put("cat11", jetTVWifi.getText().toString());
                params.put("cat19", jetTVWarranty.getText().toString());
                params.put("cat12", jetDescription.getText().toString());
                // Empty strings are sent when autofill has not filled these values.
                params.put("cat13", img1);
                params.put("cat14", img2);
                params.put("cat15", img3);

                Log.e("Add Bike : ", "Posting params: " + params.toString());

                return params;
            }

        };
        // Disabled until the reply, so a second tap cannot post the listing twice.
        jbNext.setEnabled(false);
        // Enqueued only after Next is disabled, so the reply is always what re-enables it.
        MyApplication.getInstance().addToRequestQueue(strReq);
    }
}
