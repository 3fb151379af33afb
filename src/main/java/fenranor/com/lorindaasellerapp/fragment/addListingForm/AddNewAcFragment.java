/*
 * Runs a seller form that loads brand and model choices and prefilled field values from server
 * endpoints with Volley, then posts the filled form as a new listing. Each request goes through
 * the shared queue from MyApplication, and its callbacks write into this fragment's views and
 * fields. Brand responses feed the brand spinner, brand picks feed the model spinner, and model
 * picks feed the text fields and image values. Those same fields are read back when Next posts the
 * form. A successful post hands the returned productId to AddProductImages and finishes the host
 * activity.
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

/**
 * Form for creating a listing with cid 4. Loading runs as a chain: fetchCat3 fills the brand
 * spinner, a brand selection calls fetchCat4 to fill the model spinner, and a model selection
 * calls fetchAutoFillData to prefill the text fields and the three image values. Setting a
 * spinner's adapter with items selects the first one, so the chain starts without any user tap.
 */
public class AddNewAcFragment extends Fragment {

    private static final String TAG = "AddNewAcFragment";

    /**
     * The selected text of jsBrand and jsModel drives the request chain and is posted as cat3 and
     * cat4.
     */
    private Spinner jsBrand, jsModel, jsCondition, jsFuel;
    /**
     * Each adapter is replaced with a new one on every list response, not updated in place.
     */
    private ArrayAdapter<String> brandsAdapter, modelAdapter;
    /**
     * Autofill overwrites five of these fields; jetACPrice is only ever typed by the user. All six
     * are posted as cat6 to cat12, skipping cat11.
     */
    private EditText jetACPrice, jetDescription,jetACCapacity, jetACStar,jetACVoltage,jetACWarranty;
    private Button jbNext, jbCancel;
    /**
     * Set only by fetchAutoFillData. They stay "" until an autofill response with a complete
     * entry arrives, and are posted as cat13 to cat15.
     */
    private String img1 = "", img2 = "", img3 = "";

    /**
     * spinnerBrandList only grows, and spinnerModelList is cleared on each model response. Both
     * are recreated whenever the view is built.
     */
    private List<String> spinnerBrandList;
    private List<String> spinnerModelList;

    /**
     * One dialog shared by all requests: fetchAutoFillData shows it, and the later callbacks hide
     * or dismiss it.
     */
    private ProgressDialog pDialog;
    /**
     * Supplies the sid and loc values posted with the listing.
     */
    private PrefManager prefManager;

    public AddNewAcFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment. The parameters are not used.
     *
     * @return A new instance of fragment AddNewAcFragment.
     */
    public static AddNewAcFragment newInstance(String param1, String param2) {
        AddNewAcFragment fragment = new AddNewAcFragment();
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
        View view = inflater.inflate(R.layout.fragment_add_new_ac, container, false);
        // Runs on each view creation, so a recreated view gets new lists and starts a fresh brand
        // fetch.
        initializeAndSetListeners(view);
        return view;
    }

    /**
     * Binds the views, builds the helpers from the host activity, and attaches all listeners
     * before starting the first request. That order matters because the spinner selection fired by
     * the brand response must find its listener already set.
     */
    private void initializeAndSetListeners(View view){
        prefManager = new PrefManager(getActivity());
        pDialog = new ProgressDialog(getActivity());

        jsBrand = view.findViewById(R.id.spinner_genre_cat3);
        jsModel = view.findViewById(R.id.spinner_genre_cat4);
        jsCondition = view.findViewById(R.id.spinner_condition);
        jetACPrice = view.findViewById(R.id.et_ac_price);
        jetDescription = view.findViewById(R.id.et_description);
        jetACCapacity = view.findViewById(R.id.et_ac_capacity);
        jetACStar = view.findViewById(R.id.et_star);
        jetACVoltage = view.findViewById(R.id.et_ac_voltage);
        jetACWarranty = view.findViewById(R.id.et_ac_warranty);
        jbNext = view.findViewById(R.id.b_next);
        jbCancel = view.findViewById(R.id.b_cancel);
        spinnerBrandList = new ArrayList<String>();
        spinnerModelList = new ArrayList<String>();

        jbNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The six text fields and the brand and model selections are checked. The image
                // values are not checked here.
                if(!TextUtils.isEmpty(jetDescription.getText().toString()) && !TextUtils.isEmpty(jetACCapacity.getText().toString())
                        && !TextUtils.isEmpty(jetACPrice.getText().toString()) && !TextUtils.isEmpty(jetACStar.getText().toString())
                        && !TextUtils.isEmpty(jetACVoltage.getText().toString()) && !TextUtils.isEmpty(jetACWarranty.getText().toString())
                        && jsBrand.getSelectedItem() != null && jsModel.getSelectedItem() != null){
                    // createListing does not take the values now. Volley reads the fields through
                    // getParams when it builds the request body.
                    createListing();
                }
                else
                    Toast.makeText(getActivity(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
            }
        });

        jbCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In-flight requests are not cancelled. Callbacks that check getActivity() return
                // early once the fragment is detached.
                startActivity(new Intent(getActivity(), HomeActivity.class));
                getActivity().finish();
            }
        });

        jsBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each brand change reloads the model list, which then fires a model selection for
                // the new brand.
                String cat3 = jsBrand.getSelectedItem().toString();
                // The raw brand text is passed on, and fetchCat4 encodes it into the URL.
                fetchCat4(cat3);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        jsModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // getSelectedItem is non-null inside onItemSelected, since a selection has just
                // been made.
                String cat4 = jsModel.getSelectedItem().toString();
                // Reads the brand again so the autofill request pairs the new model with the brand
                // currently shown.
                String cat3 = jsBrand.getSelectedItem().toString();
                fetchAutoFillData(cat3,cat4);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Called last so that the automatic first-brand selection reaches the listener attached
        // above.
        fetchCat3();
    }

    /**
     * Requests the models of one brand and rebinds the model spinner. Each array element
     * contributes its "modal_name". An element that fails to parse is logged and skipped, so a
     * three-element array with one element lacking the key yields two models.
     */
    private void fetchCat4(String cat3){
        pDialog.setMessage("Loading");
        String url = "https://www.marketplace.example/api_xyz/android_appv1/seller/fetch_cat4.php?genre=4&cat3="+Uri.encode(cat3);
        JsonArrayRequest jsArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The adapter needs a Context from getActivity(), so a response arriving
                        // after detach is dropped.
                        if (getActivity() == null) return;
                        Log.d("Modal List : ", response.toString());
                        // Cleared first so models of the previously selected brand do not remain.
                        // An empty response leaves the model spinner empty.
                        spinnerModelList.clear();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jsObject = response.getJSONObject(i);
                                spinnerModelList.add(jsObject.getString("modal_name"));
                            } catch (JSONException e) {
                                Log.e("Modal List : ", "Json parsing error: " + e.getMessage());
                            }
                        }
                        // A new adapter is built each time. Setting it resets the model selection
                        // and triggers autofill again.
                        modelAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, spinnerModelList);
                        jsModel.setAdapter(modelAdapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Modal List : ", "Error: " + error.getMessage());
            }
        });
        // The request runs asynchronously, and Volley delivers the listener callbacks on the main
        // thread, where touching the views is allowed.
        MyApplication.getInstance().addToRequestQueue(jsArrayRequest);
    }

    /**
     * Loads the brand list and binds the brand spinner. Entries are appended without clearing,
     * which relies on this running once per freshly built list.
     */
    private void fetchCat3(){
        String url = "https://www.marketplace.example/api_xyz/android_appv1/seller/fetch_cat3.php?genre=4";
        JsonArrayRequest jsArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Brands List : ", response.toString());
                        // Dismissed before the detached check, so the dialog is closed even when
                        // the fragment is already gone.
                        pDialog.dismiss();
                        if (getActivity() == null) return;
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jsObject = response.getJSONObject(i);
                                spinnerBrandList.add(jsObject.getString("brand_name"));
                            } catch (JSONException e) {
                                Log.e("Fetching Brands : ", "Json parsing error: " + e.getMessage());
                            }
                        }
                        brandsAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, spinnerBrandList);
                        // A non-empty list gets its first brand selected, which calls fetchCat4.
                        // An empty list gives no selection, so the chain stops and Next keeps
                        // showing the mandatory-fields toast.
                        jsBrand.setAdapter(brandsAdapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Fetching Brands : ", "Error: " + error.getMessage());
                pDialog.dismiss();
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsArrayRequest);
    }


    /**
     * Fetches the stored values for one brand and model pair and writes them into the form. The
     * progress dialog stays up until the response or the error arrives.
     */
    private void fetchAutoFillData(String cat3,String cat4){
        pDialog.setMessage("Loading");
        pDialog.show();
        // Uri.encode escapes cat3 and cat4, so brand "Blue Star" becomes "Blue%20Star" and no
        // space is left for replaceAll.
        String url = "https://www.marketplace.example/api_xyz/android_appv1/seller/fetch_autofill_data.php?genre=4&cat3="+Uri.encode(cat3)+"&cat4="+Uri.encode(cat4);
        url = url.replaceAll(" ", "%20");
        JsonArrayRequest jsArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Autofill data : ", response.toString());
                        // Hidden before the detached check, so the dialog does not stay on screen
                        // after a late response.
                        pDialog.hide();
                        if (getActivity() == null) return;
                        // Each element overwrites the same fields, so with several entries the
                        // last one wins. getString throws at the first missing key, leaving
                        // earlier fields of that entry set and later ones unchanged. An entry
                        // lacking "cat10", for example, updates capacity, voltage and star but
                        // keeps the old warranty, description and images.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jsObject = response.getJSONObject(i);
                                // Any text the user typed into these five fields is replaced
                                // whenever an autofill response arrives.
                                jetACCapacity.setText(jsObject.getString("cat7"));
                                jetACVoltage.setText(jsObject.getString("cat8"));
                                jetACStar.setText(jsObject.getString("cat9"));
                                jetACWarranty.setText(jsObject.getString("cat10"));
                                jetDescription.setText(jsObject.getString("cat12"));
                                img1 = jsObject.getString("cat13");
                                img2 = jsObject.getString("cat14");
                                img3 = jsObject.getString("cat15");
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
        MyApplication.getInstance().addToRequestQueue(jsArrayRequest);
    }

    /**
     * Posts the form as a new listing. The reply must be a JSON object with "success" and
     * "message", and also "productId" when success is true. Every reply, successful or not, shows
     * its message as a toast.
     */
    private void createListing(){
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://www.marketplace.example/api_xyz/android_appv1/seller/create_listing_new.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                // Re-enabled on every reply, so the user can try again after a failure.
                jbNext.setEnabled(true);
                Log.d("Add AC : ", response.toString());
                try{
                    JSONObject jsObject = new JSONObject(response);
                    // A missing key or a non-JSON body throws JSONException, which is shown in the
                    // long toast below.
                    boolean isSuccess = jsObject.getBoolean("success");
                    String message = jsObject.getString("message");
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    if (isSuccess) {
                        // productId arrives as a string and is parsed to an int, so "57" becomes
                        // the int extra 57 under the key "productId".
                        int productId = Integer.parseInt(jsObject.getString("productId"));
                        Intent intent = new Intent(getActivity(), AddProductImages.class);
                        intent.putExtra("productId", productId);
                        Log.i("Product Id Generated", "" + productId);
                        startActivity(intent);
                        // The host activity is finished so that Back does not return to the
                        // completed form.
                        getActivity().finish();
                    }

                }catch (JSONException e) {
                    Toast.makeText(getActivity(), "Error: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                // A network or server error also re-enables Next and hides the dialog, keeping the
                // typed values for a retry.
                jbNext.setEnabled(true);
                Log.e("Add AC : ", "Error: " + error.getMessage());
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                pDialog.hide();
            }
        }) {

            /**
             * Form parameters of the new listing
             * */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // sid and loc come from the stored company id and city.
                params.put("sid", prefManager.getCompanyId());
                // The fixed cid "4" matches the genre=4 used by all three fetch URLs.
                params.put("cid", "4");
                params.put("loc", prefManager.getCompanyCity());
                // The Next check made sure the brand and model spinners have a selection.
                params.put("cat3", jsBrand.getSelectedItem().toString());
                params.put("cat4", jsModel.getSelectedItem().toString());
                params.put("cat6", jetACPrice.getText().toString());
                params.put("cat7", jetACCapacity.getText().toString());
                params.put("cat8", jetACVoltage.getText().toString());
                params.put("cat9", jetACStar.getText().toString());
                params.put("cat10", jetACWarranty.getText().toString());
                params.put("cat12", jetDescription.getText().toString());
                // These are still "" if no complete autofill entry has arrived for the chosen
                // model.
                params.put("cat13", img1);
                params.put("cat14", img2);
                params.put("cat15", img3);

                Log.e("Add Bike : ", "Posting params: " + params.toString());
                return params;
            }
        };
        // Disabled until the reply, so a second tap cannot post the listing twice.
        jbNext.setEnabled(false);
        // Queued after Next is disabled, so the button is already off before any reply can
        // re-enable it.
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

}
