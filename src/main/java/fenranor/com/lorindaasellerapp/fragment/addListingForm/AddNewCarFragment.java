/*
 * Lets a seller fill in and submit a car listing, with server data guiding the form. Once the view
 * is built, fetchCat3 loads brands into the brand spinner; picking a brand runs fetchCat4 to
 * reload the model spinner, and picking a model runs fetchAutoFillData to prefill mileage, engine,
 * power, description and three image names. Next validates the form and calls createListing, which
 * posts every field and, on a successful reply, opens AddProductImages with the returned product
 * id. One progress dialog is shared by the requests, and the image names and old-car fields are
 * held in fields until the post reads them.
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

public class AddNewCarFragment extends Fragment {

    private static final String TAG = AddNewCarFragment.class.getSimpleName();

    /**
     * jsBrand carries the brand (posted as cat3) and jsModel the model (cat4); their adapters are
     * built from server replies, while this class never sets adapters for jsCondition or jsFuel.
     */
    private Spinner jsBrand,jsModel,jsCondition,jsFuel;
    private EditText jetCarPrice, jetCarVersion,jetDescription, jetCarMileage, jetCarEngine, jetCarPower, jetColor, jetPurchaseTime, jetKmsTravelled;
    private TextInputLayout ti_kms_travelled, ti_purchase_time;
    private PrefManager prefManager;
    private Button jbNext,jbCancel;
    /**
     * Both adapters are replaced with new instances on every reply rather than updated in place.
     */
    private ArrayAdapter<String> brandsAdapter,modelAdapter;
    /**
     * spinnerModelList is cleared before each refill, while spinnerBrandList is only appended to,
     * so it relies on being recreated with each new view.
     */
    private List<String> spinnerBrandList,spinnerModelList;
    /**
     * A single dialog is reused by all requests, so its message is whichever was set last.
     */
    private ProgressDialog pDialog;
    private RecyclerView recyclerView;
    private List<SellerListingModel> sellerListingModelList;
    private SellerListingAdapter mAdapter;
    /**
     * The image names come from autofill, not from user input, and stay empty strings until it
     * answers. kmsTravelled and purchaseTime default to empty strings, which is what gets posted
     * for a condition other than "Old".
     */
    private String img1 = "", img2 = "", img3 = "", kmsTravelled ="", purchaseTime="";

    public AddNewCarFragment() {
        // Required empty public constructor
    }


    /**
     * Both parameters are ignored; the fragment gets an empty argument bundle.
     */
    public static AddNewCarFragment newInstance(String param1, String param2) {
        AddNewCarFragment fragment = new AddNewCarFragment();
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
        View rootView = inflater.inflate(R.layout.fragment_add_new_car, container,
                false);

        // Views are looked up from rootView, so this must run after inflation and before the view
        // is returned.
        initializeAndSetListeners(rootView);

        return rootView;
    }

    /**
     * Listeners are registered before fetchCat3 runs, so the spinner's first selection after the
     * brand adapter is set reaches the brand listener and starts the model and autofill chain.
     */
    private void initializeAndSetListeners(View rootView){

        prefManager = new PrefManager(getActivity());
        pDialog = new ProgressDialog(getActivity());
        jsBrand = rootView.findViewById(R.id.spinner_genre_cat3);
        jsModel = rootView.findViewById(R.id.spinner_genre_cat4);
        jsCondition = rootView.findViewById(R.id.spinner_condition);
        jsFuel = rootView.findViewById(R.id.spinner_fuel);
        jetCarPrice = rootView.findViewById(R.id.et_car_price);
        jetCarVersion = rootView.findViewById(R.id.et_car_version);
        jetDescription  = rootView.findViewById(R.id.et_description);
        jetCarEngine = rootView.findViewById(R.id.et_car_engine);
        jetCarMileage = rootView.findViewById(R.id.et_car_mileage);
        jetCarPower = rootView.findViewById(R.id.et_car_power);
        jetColor = rootView.findViewById(R.id.et_car_color);
        jetPurchaseTime = rootView.findViewById(R.id.et_purchase_time);
        jetKmsTravelled = rootView.findViewById(R.id.et_kms_travelled);
        ti_kms_travelled = rootView.findViewById(R.id.ti_kms_travelled);
        ti_purchase_time = rootView.findViewById(R.id.ti_purchase_time);
        jbNext = rootView.findViewById(R.id.b_next);
        jbCancel = rootView.findViewById(R.id.b_cancel);

        // Created here, before fetchCat3 is called, so the brand reply has a list to append to.
        spinnerBrandList = new ArrayList<String>();
        spinnerModelList = new ArrayList<String>();

        jbNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the seven text fields and the brand and model spinners are checked;
                // condition, fuel, kilometres and purchase time are not. For example, a blank
                // colour shows the toast and nothing is posted, and an empty model spinner also
                // fails here because getSelectedItem returns null.
                if(!TextUtils.isEmpty(jetDescription.getText().toString()) &&
                        !TextUtils.isEmpty(jetCarEngine.getText().toString()) &&
                        !TextUtils.isEmpty(jetCarMileage.getText().toString()) &&
                        !TextUtils.isEmpty(jetCarPower.getText().toString()) &&
                        !TextUtils.isEmpty(jetCarPrice.getText().toString()) &&
                        !TextUtils.isEmpty(jetCarVersion.getText().toString()) &&
                        !TextUtils.isEmpty(jetColor.getText().toString()) &&
                        jsBrand.getSelectedItem() != null && jsModel.getSelectedItem() != null){
                    createListing();
                }else {
                    Toast.makeText(getActivity(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
                }
            }
        });

        jbCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the form by starting HomeActivity and finishing the host activity, so
                // nothing typed is kept.
                startActivity(new Intent(getActivity(), HomeActivity.class));
                getActivity().finish();
            }
        });

        jsBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each brand change, including the spinner's first selection, triggers a fresh
                // model fetch for that brand.
                String cat3 = jsBrand.getSelectedItem().toString();
                fetchCat4(cat3);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        jsModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Both spinners are read here because the autofill lookup is keyed by the brand
                // and model together.
                String cat4 = jsModel.getSelectedItem().toString();
                String cat3 = jsBrand.getSelectedItem().toString();
                fetchAutoFillData(cat3,cat4);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        jsCondition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected item is compared by equals with each literal; for any value other
                // than "Old" or "New", neither branch runs and visibility stays as it was.
                if(jsCondition.getSelectedItem().equals("Old")){
                    ti_kms_travelled.setVisibility(View.VISIBLE);
                    ti_purchase_time.setVisibility(View.VISIBLE);
                } else if(jsCondition.getSelectedItem().equals("New")){
                    ti_kms_travelled.setVisibility(View.GONE);
                    ti_purchase_time.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        fetchCat3();

    }

    private void fetchCat4(String cat3){
        // Only the dialog's text changes here; this request neither shows nor dismisses it.
        pDialog.setMessage("Fetching Brands");
        // Uri.encode escapes the brand so spaces or '&' in a name do not break the query string.
        String endPoint = "https://www.seller-portal.example/portal_xyz/android_appv1/seller/fetch_cat4.php?genre=2&cat3="+ Uri.encode(cat3);
        JsonArrayRequest req = new JsonArrayRequest(endPoint,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A reply can arrive after the fragment detaches; getActivity is needed as
                        // the adapter's context, so the reply is dropped then.
                        if (getActivity() == null) return;
                        Log.d("Modal List : ", response.toString());
                        // Cleared so models of the previously chosen brand do not accumulate.
                        spinnerModelList.clear();
                        for (int i = 0; i < response.length(); i++) {
                            // Parsing is caught per element, so a malformed entry is skipped and
                            // the rest still load.
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                spinnerModelList.add(obj.getString("modal_name"));
                            } catch (JSONException e) {
                                Log.e("Modal List : ", "Json parsing error: " + e.getMessage());
                            }
                        }
                        // Setting a new adapter resets the model selection, which fires the model
                        // listener and so the autofill request for the first model; an empty reply
                        // leaves no selection and no autofill.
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

    private void fetchCat3() {
        pDialog.setMessage("Loading");
        pDialog.show();
        String endPoint = "https://www.seller-portal.example/portal_xyz/android_appv1/seller/fetch_cat3.php?genre=2";
        JsonArrayRequest req = new JsonArrayRequest(endPoint,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Brands List : ", response.toString());
                        // Dismissed before the detach check, so the dialog closes even when the
                        // reply is otherwise ignored.
                        pDialog.dismiss();
                        if (getActivity() == null) return;
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                // Each brand comes from the "brand_name" key of one array element.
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
                pDialog.dismiss();
            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(req);

    }

    private void fetchAutoFillData(String cat3,String cat4){
        pDialog.setMessage("Loading");
        pDialog.show();
        // Both brand and model are encoded, so the query holds no raw spaces or separators.
        String endPoint = "https://www.seller-portal.example/portal_xyz/android_appv1/seller/fetch_autofill_data.php?genre=2&cat3="+ Uri.encode(cat3) + "&cat4=" + Uri.encode(cat4);
        String finalPoint = endPoint.replaceAll(" ", "%20");

        JsonArrayRequest req = new JsonArrayRequest(finalPoint,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Autofill data : ", response.toString());
                        pDialog.dismiss();
                        if (getActivity() == null) return;
                        // Every element overwrites the same fields, so with several elements the
                        // last one wins; an empty array leaves the form and image names unchanged.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                // getString throws when a key is missing, which ends that element
                                // partway: if "cat12" were absent, mileage, engine and power would
                                // already be set while description and images kept their old
                                // values.
                                jetCarMileage.setText(obj.getString("cat7"));
                                jetCarEngine.setText(obj.getString("cat8"));
                                jetCarPower.setText(obj.getString("cat9"));
                                jetDescription.setText(obj.getString("cat12"));
                                // The image names are never shown; they are kept only to be posted
                                // as cat13 to cat15.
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
                pDialog.dismiss();
            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * Reads the form, then queues a POST whose reply decides whether to move on to adding images.
     */
    private void createListing() {

        //Finding and setting Old data
        if(jsCondition.getSelectedItem().equals("Old")){
            kmsTravelled = jetKmsTravelled.getText().toString();
            purchaseTime = jetPurchaseTime.getText().toString();
        }
        Log.i("Step 1 :", "Success");

        // http request
        String endPoint = "https://www.seller-portal.example/portal_xyz/android_appv1/seller/create_listing_new.php";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                endPoint, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // After detach the reply is ignored and the button is not re-enabled, since no
                // view remains to use it.
                if (getActivity() == null) return;
                // Re-enabled before parsing, so every reply, even one that fails to parse, unlocks
                // the button.
                jbNext.setEnabled(true);

                Log.i("Add Car : ", response.toString());
                Log.i("Step 2 :", "Success");

                try {
                    JSONObject obj = new JSONObject(response);

                    // check for success flag
                    boolean success = obj.getBoolean("success");

                    // A missing "success" or "message" key throws and lands in the catch below,
                    // which shows the parse error instead.
                    String message = obj.getString("message");
                    Log.i("Success : ", success + " " + message);
                    // The server's message is shown on success and failure alike; on failure the
                    // form stays open for another try.
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                    if (success == true) {

                        // The id arrives as a JSON string and is parsed to an int, so
                        // AddProductImages receives an int extra under "productId".
                        int productId = Integer.parseInt(obj.getString("productId"));
                        Intent intent = new Intent(getActivity(), AddProductImages.class);
                        intent.putExtra("productId", productId);
                        Log.i("Product Id Generated", productId + "");
                        startActivity(intent);
                        // Finishing the host activity means Back does not return to the submitted
                        // form.
                        getActivity().finish();

                    }

                } catch (JSONException e) {

                    Toast.makeText(getActivity(), "Error: " + e.getMessage(),Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                // Re-enabled so the seller can retry after a network or server error.
                jbNext.setEnabled(true);

                Log.e("Add Car : ", "Error: " + error.getMessage());
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();

                Log.i("Step 2 :", "Failed");
                pDialog.dismiss();
            }
        }) {

            // Volley calls this when it builds the request body, so the values are read from the
            // views then, not at the moment Next was tapped.
            @Override
            protected Map<String, String> getParams() {

                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();

                // The seller id and location come from PrefManager, not from the form.
                params.put("sid", prefManager.getCompanyId());
                // cid is fixed at "2" for every listing posted here.
                params.put("cid", "2");
                params.put("loc", prefManager.getCompanyCity());
                params.put("cat3", jsBrand.getSelectedItem().toString());
                params.put("cat4", jsModel.getSelectedItem().toString());
                // The condition spinner's text goes out as cat5; it also decides above whether
                // cat37 and cat38 carry values.
                params.put("cat5", jsCondition.getSelectedItem().toString());
                params.put("cat6", jetCarPrice.getText().toString());
                params.put("cat7", jetCarMileage.getText().toString());
                params.put("cat8", jetCarEngine.getText().toString());
                params.put("cat9", jetCarPower.getText().toString());
                params.put("cat10", jsFuel.getSelectedItem().toString());
                params.put("cat11", jetColor.getText().toString());
                params.put("cat12", jetDescription.getText().toString());
                // Empty strings are posted for the images if autofill never answered for the
                // current model.
                params.put("cat13",img1);
                params.put("cat14",img2);
                params.put("cat15",img3);
                params.put("cat31", jetCarVersion.getText().toString());
                // Purchase time and kilometres are posted for every condition, not just "Old".
                params.put("cat37", purchaseTime);
                params.put("cat38", kmsTravelled);
                Log.e("Add Car : ", "Posting params: " + params.toString());

                return params;
            }

        };

        // Adding request to request queue
        // Disabled until the reply, so a second tap cannot post the listing twice.
        jbNext.setEnabled(false);
        // Requests go through the application-wide queue held by MyApplication.
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

}
