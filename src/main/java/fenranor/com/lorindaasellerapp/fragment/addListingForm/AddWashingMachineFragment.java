/*
 * Builds the form for listing a washing machine and chains several web requests behind it. When
 * the view is created, the brand list is fetched into the brand spinner. Choosing a brand fetches
 * its models, and choosing a model fetches spec data that fills the text fields and sets three
 * image names. Next checks the fields, posts everything with the stored shop id and city, and on
 * success opens the image-upload screen with the returned product id. The spinners, their backing
 * lists and adapters, the image names and one progress dialog are shared by these callbacks, and
 * the brand, then model, then autofill order is driven by selection events.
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

public class AddWashingMachineFragment extends Fragment {
    private static final String TAG = "AddWashingMachineFragment";
    private Button jbNext, jbCancel;
    /**
     * Supplies the shop id and city that createListing posts as sid and loc.
     */
    private PrefManager prefManager;
    /**
     * One dialog is shared by every request: fetchCat3 and fetchAutoFillData show it, and their
     * response and error callbacks hide it.
     */
    private ProgressDialog pDialog;
    // Spinners
    private Spinner jsBrand, jsModel;
    /**
     * Each adapter is rebuilt over its list every time a response arrives, and the new adapter is
     * set on its spinner.
     */
    private ArrayAdapter<String> modelAdapter, brandsAdapter;
    /**
     * Backing list for the model spinner. It is cleared and refilled on each brand selection, so
     * it only holds the models of the latest brand fetched.
     */
    private List<String> spinnerModelList;
    /**
     * Backing list for the brand spinner, filled from the brand request started when the view is
     * created.
     */
    private List<String> spinnerBrandList;
    // EditText
    private EditText jetWMPrice, jetDescription;
    private EditText jetWMCapacity, jetWMPower, jetWMTubMaterial, jetWMColor, jetWMWarranty;
    // Image names
    private String img1 = "", img2 = "", img3 = "";

    /**
     * Android recreates fragments through this no-argument constructor, so it must stay public and
     * empty.
     */
    public AddWashingMachineFragment() {
        // Required empty public constructor
    }

    /**
     * Returns a new fragment whose argument bundle is empty.
     */
    public static AddWashingMachineFragment newInstance(String param1, String param2) {
        AddWashingMachineFragment fragment = new AddWashingMachineFragment();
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

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_add_new_washing_machine, container, false);
        initializeAndSetListeners(view);
        return view;
    }

    // Initialize variables and set listeners
    private void initializeAndSetListeners(View view) {

        // Both helpers are built with the host activity as context, so this runs only while the
        // fragment is attached.
        prefManager = new PrefManager(getActivity());
        pDialog = new ProgressDialog(getActivity());
        // Spinners
        jsBrand = view.findViewById(R.id.spinner_genre_cat3);
        jsModel = view.findViewById(R.id.spinner_genre_cat4);
        // EditText
        jetWMPrice = view.findViewById(R.id.et_wm_price);
        jetDescription = view.findViewById(R.id.et_description);
        jetWMCapacity = view.findViewById(R.id.et_wm_capacity);
        jetWMPower = view.findViewById(R.id.et_wm_power);
        jetWMTubMaterial = view.findViewById(R.id.et_wm_tub_material);
        jetWMWarranty = view.findViewById(R.id.et_wm_warranty);
        jetWMColor = view.findViewById(R.id.et_wm_color);
        //Buttons
        jbNext = view.findViewById(R.id.b_next);
        jbCancel = view.findViewById(R.id.b_cancel);
        // Spinner Drop down elements
        spinnerBrandList = new ArrayList<String>();
        spinnerModelList = new ArrayList<String>();
        // Set on click listeners
        jbNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All seven text fields must be non-empty and a brand and model chosen.
                // TextUtils.isEmpty only checks for null or zero length, so a field holding just
                // spaces passes.
                if (!TextUtils.isEmpty(jetDescription.getText().toString()) && !TextUtils.isEmpty(jetWMCapacity.getText().toString())
                        && !TextUtils.isEmpty(jetWMPrice.getText().toString()) && !TextUtils.isEmpty(jetWMColor.getText().toString())
                        && !TextUtils.isEmpty(jetWMPower.getText().toString()) && !TextUtils.isEmpty(jetWMTubMaterial.getText().toString())
                        && !TextUtils.isEmpty(jetWMWarranty.getText().toString())
                        && jsBrand.getSelectedItem() != null && jsModel.getSelectedItem() != null) {
                    // The field values are read later, when Volley calls getParams to build the
                    // request body.
                    createListing();
                } else {
                    Toast.makeText(getActivity(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
                }

            }
        });
        jbCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the home screen and finishes the host activity, so Back does not
                // reopen this form.
                startActivity(new Intent(getActivity(), HomeActivity.class));
                getActivity().finish();
            }
        });
        // Setting an adapter that has items usually selects the first entry and fires this
        // listener, so the first brand's models load without a tap.
        jsBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Read from the spinner rather than from pos, which gives the same string the
                // spinner shows.
                String cat3 = jsBrand.getSelectedItem().toString();
                fetchCat4(cat3);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Every model selection, including the automatic one after a new model adapter is set,
        // requests autofill data. That data overwrites whatever the user typed into the spec
        // fields.
        jsModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                String cat4 = jsModel.getSelectedItem().toString();
                String cat3 = jsBrand.getSelectedItem().toString();
                fetchAutoFillData(cat3, cat4);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Fetch brands list
        fetchCat3();
    }

    // Method to fetch model names of the selected brand
    private void fetchCat4(String cat3) {
        pDialog.setMessage("Loading");
        // The brand is passed through Uri.encode so spaces or '&' in a name cannot break the
        // query; for example "A&B" is sent as "A%26B".
        JsonArrayRequest modelsReq = new JsonArrayRequest("https://www.seller-portal.example/app_api/android_appv1/seller/fetch_cat4.php?genre=17&cat3=" + Uri.encode(cat3),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The reply can arrive after the fragment is detached. getActivity is then
                        // null and the adapter below could not be built, so the reply is dropped.
                        if (getActivity() == null) return;
                        Log.d("Modal List : ", response.toString());
                        // Clear list before adding new set of elements
                        spinnerModelList.clear();
                        // Parsing json
                        for (int i = 0; i < response.length(); i++) {
                            // Parsing is done per element, so a malformed entry is logged and
                            // skipped while the others are still added.
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                spinnerModelList.add(obj.getString("modal_name"));
                            } catch (JSONException e) {
                                Log.e("Modal List : ", "Json parsing error: " + e.getMessage());
                            }
                        }
                        // A new adapter resets the model selection, which triggers autofill for
                        // the first model of this brand.
                        modelAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, spinnerModelList);
                        // set Arrayadapter to spinner
                        jsModel.setAdapter(modelAdapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Modal List : ", "Error: " + error.getMessage());
            }
        });
        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(modelsReq);
    }

    // Method to show category list inside the drop drown list
    private void fetchCat3() {
        pDialog.setMessage("Loading");
        pDialog.show();
        JsonArrayRequest brandsReq = new JsonArrayRequest("https://www.seller-portal.example/app_api/android_appv1/seller/fetch_cat3.php?genre=17",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Brands List : ", response.toString());
                        // Dismiss Dialog
                        pDialog.hide();
                        if (getActivity() == null) return;
                        // Parsing json
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                // Each element must have a "brand_name" string; elements without
                                // it are skipped by the catch below.
                                spinnerBrandList.add(obj.getString("brand_name"));
                            } catch (JSONException e) {
                                Log.e("Fetching Brands : ", "Json parsing error: " + e.getMessage());
                            }
                        }
                        // The brand spinner shows this list through the custom spinner_item row
                        // layout.
                        brandsAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, spinnerBrandList);
                        // set Array adapter to spinner
                        jsBrand.setAdapter(brandsAdapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Fetching Brands : ", "Error: " + error.getMessage());
                // Hide progress dialog
                pDialog.hide();
            }
        });
        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(brandsReq);
    }
    // Method to auto fill specifications
    private void fetchAutoFillData(String brand, String model) {
        pDialog.setMessage("Loading");
        pDialog.show();
        // Brand and model are encoded separately and sent as cat3 and cat4, the same keys
        // createListing posts for them.
        final String url = "https://www.seller-portal.example/app_api/android_appv1/seller/fetch_autofill_data.php?genre=17&cat3=" + Uri.encode(brand) + "&cat4=" + Uri.encode(model);
        // Uri.encode has already made names like "Top Load" "Top%20Load"; the same string is
        // both logged and requested.
        Log.i("Url : ", url.replaceAll(" ", "%20"));
        JsonArrayRequest autoFillData = new JsonArrayRequest(url.replaceAll(" ", "%20"),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Autofill data : ", response.toString());
                        pDialog.hide();
                        if (getActivity() == null) return;
                        // Parsing json
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                // Set autofill data
                                jetWMCapacity.setText(obj.getString("cat7"));
                                jetWMPower.setText(obj.getString("cat8"));
                                jetWMTubMaterial.setText(obj.getString("cat9"));
                                jetWMWarranty.setText(obj.getString("cat11"));
                                jetDescription.setText(obj.getString("cat12"));
                                // Images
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
        MyApplication.getInstance().addToRequestQueue(autoFillData);
    }
    // Method to create new listing
    private void createListing() {
        // Sent as a form-encoded POST, with the body taken from getParams below.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://www.seller-portal.example/app_api/android_appv1/seller/create_listing_new.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                // Re-enabled on every reply, so the user can tap again after a failed attempt.
                jbNext.setEnabled(true);
                Log.d("Add WM : ", response.toString());
                try {
                    // Reference the json object from response
                    JSONObject jObj = new JSONObject(response);
                    // Extract json values
                    boolean success = jObj.getBoolean("success");
                    // The server's message is shown whether or not the listing was created.
                    String responseMessage = jObj.getString("message");
                    Toast.makeText(getActivity(), responseMessage, Toast.LENGTH_SHORT).show();
                    if (success) {
                        // Get product id from response
                        int productId = Integer.parseInt(jObj.getString("productId"));
                        // Intent to move to next activity for uploading images
                        Intent intent = new Intent(getActivity(), AddProductImages.class);
                        // Send product Id to AddProductImages activity
                        intent.putExtra("productId", productId);
                        Log.i("Product Id Generated", "" + productId);
                        startActivity(intent);
                        // Finishing the host activity keeps Back from returning to the already
                        // submitted form.
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    // The button is already enabled again at this point, so the user can resubmit.
                    Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dropped when detached, as in the success path; otherwise the toast would have no
                // context.
                if (getActivity() == null) return;
                jbNext.setEnabled(true);
                Log.e("Add WM : ", "Error: " + error.getMessage());
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                pDialog.hide();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Shop id and city come from the stored preferences rather than from the form.
                params.put("sid", prefManager.getCompanyId()); // Shop Id
                // The same 17 is used as the genre in every fetch URL in this class.
                params.put("cid", "17"); // Category id
                params.put("loc", prefManager.getCompanyCity()); // Location
                // Safe to dereference: the Next check has already required both spinners to have a
                // selection.
                params.put("cat3", jsBrand.getSelectedItem().toString()); // Category 3
                params.put("cat4", jsModel.getSelectedItem().toString()); // Category 4
                params.put("cat6", jetWMPrice.getText().toString()); // Price
                params.put("cat7", jetWMCapacity.getText().toString()); // Capacity
                params.put("cat8", jetWMPower.getText().toString()); // Power
                params.put("cat9", jetWMTubMaterial.getText().toString()); // Tub material
                params.put("cat10", jetWMColor.getText().toString()); // Color
                params.put("cat11", jetWMWarranty.getText().toString()); // Warranty
                params.put("cat12", jetDescription.getText().toString()); // Description
                // These are the image names from the last successful autofill, or empty strings if
                // none arrived.
                params.put("cat13", img1);
                params.put("cat14", img2);
                params.put("cat15", img3);
                Log.e("Add Bike : ", "Posting params: " + params.toString());
                return params;
            }

        };
        // Adding request to request queue
        // Disabled until the reply, so a second tap cannot post the listing twice.
        jbNext.setEnabled(false);
        // The request goes on the shared application queue; its callbacks run after the reply and
        // re-enable the button.
        MyApplication.getInstance().addToRequestQueue(strReq);
    }
}
