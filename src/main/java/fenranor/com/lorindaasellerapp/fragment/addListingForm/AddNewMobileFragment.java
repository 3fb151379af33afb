/*
 * Builds the form for listing a mobile phone and posts it to the seller backend. When the view is
 * created it loads the brand list. Picking a brand loads that brand's models, and picking a model
 * fetches preset specs that fill the text fields and the image values. Next checks the required
 * fields and posts every value as form parameters. On success it opens the image upload screen
 * with the new product id. All server calls go through the shared Volley queue in MyApplication,
 * and one progress dialog is shared by the brand and autofill requests.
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
import android.widget.CheckBox;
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

public class AddNewMobileFragment extends Fragment {
    public static AddNewMobileFragment newInstance(String param1, String param2) {

        AddNewMobileFragment fragment = new AddNewMobileFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used as a log tag only by code that refers to it; the request callbacks log under their own
     * literal tags.
     */
    private static final String TAG = "AddNewMobileFragment";

    /**
     * Created in initializeAndSetListeners; getParams reads the company id and city from it for
     * the sid and loc parameters.
     */
    private PrefManager prefManager;
    /**
     * One dialog serves the brand and autofill requests, so whichever of those replies first
     * dismisses it, even if another request is still pending.
     */
    private ProgressDialog pDialog;

    /**
     * jetUsedFor is read only when the condition spinner shows "Old"; the other seven fields are
     * filled by autofill and checked by Next.
     */
    private EditText jetDescription,jetPrice,jetBattery,jetRam,jetMemory,jetDisplay,jetwarranty,jetUsedFor;
    private CheckBox jcbEarphones,jcbCharger;
    private Spinner jsBrand,jsModel,jsCondition;
    private TextInputLayout ti_used_for;
    private Button jbNext,jbCancel;
    private RecyclerView recyclerView;
    private SellerListingAdapter mAdapter;
    /**
     * recyclerView, mAdapter and this list are declared here but are not used by the code in this
     * class.
     */
    private List<SellerListingModel> sellerListingModelList;
    /**
     * Brand names are appended once per view from fetchCat3; model names are cleared and refilled
     * on every brand selection.
     */
    private List<String> spinnerBrandList,spinnerModelList;
    private ArrayAdapter<String> brandsAdapter, modelAdapter;

    /**
     * Posted as cat20 and cat21. They start as "Unavailable" and become "Available" in
     * createListing when the matching box is ticked.
     */
    private String earphones = "Unavailable";
    private String charger = "Unavailable";
    /**
     * Filled only from the autofill reply (cat13 to cat15) and posted back unchanged.
     */
    private String img1 = "", img2 = "", img3 = "";
    /**
     * Posted as cat37; it holds text only after a submit with condition "Old".
     */
    private String usedFor = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_new_mobile, container, false);
        // Views, listeners and the first brand request are set up each time the view is created,
        // so a recreated view starts with fresh lists.
        initializeAndSetListeners(view);
        return view;
    }

    private void initializeAndSetListeners(View view) {
        prefManager = new PrefManager(getActivity());
        pDialog = new ProgressDialog(getActivity());

        jsBrand = view.findViewById(R.id.spinner_genre_cat3);
        jsModel = view.findViewById(R.id.spinner_genre_cat4);
        jsCondition = view.findViewById(R.id.spinner_condition);
        jetPrice = view.findViewById(R.id.et_price);
        jetBattery = view.findViewById(R.id.et_battery_mh);
        jetDescription = view.findViewById(R.id.et_description);
        jetDisplay = view.findViewById(R.id.et_display_size);
        jetMemory = view.findViewById(R.id.et_internal_memory);
        jetRam = view.findViewById(R.id.et_ram);
        jetwarranty = view.findViewById(R.id.et_warranty);
        jetUsedFor = view.findViewById(R.id.et_used_for);
        ti_used_for = view.findViewById(R.id.ti_used_for);
        jcbCharger = view.findViewById(R.id.cbCharger);
        jcbEarphones = view.findViewById(R.id.cbEarphones);
        jbNext = view.findViewById(R.id.b_next);
        jbCancel = view.findViewById(R.id.b_cancel);

        // Created before any request is queued so the brand and model callbacks always have a list
        // to fill.
        spinnerBrandList = new ArrayList<>();
        spinnerModelList = new ArrayList<>();

        jbNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only these seven fields and a brand and model are required. The used-for text is
                // not checked, even when the condition is "Old".
                if (!TextUtils.isEmpty(jetBattery.getText().toString()) && !TextUtils.isEmpty(jetDescription.getText().toString())
                        && !TextUtils.isEmpty(jetDisplay.getText().toString()) && !TextUtils.isEmpty(jetMemory.getText().toString())
                        && !TextUtils.isEmpty(jetPrice.getText().toString()) && !TextUtils.isEmpty(jetRam.getText().toString())
                        && !TextUtils.isEmpty(jetwarranty.getText().toString())
                        && jsBrand.getSelectedItem() != null && jsModel.getSelectedItem() != null) {
                    // Only called when every field named in the check is non-empty and both
                    // spinners have a selection; the network call happens inside.
                    createListing();
                } else {
                    Toast.makeText(getActivity(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
                }
            }
        });

        jbCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing the host activity keeps Back from returning to this half-filled form.
                startActivity(new Intent(getActivity(), HomeActivity.class));
                getActivity().finish();
            }
        });

        // When an adapter with items is set, the spinner selects position 0 and calls
        // onItemSelected. This chains brand loading to model loading and then to autofill without
        // a tap.
        jsBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String cat3_name = jsBrand.getSelectedItem().toString();
                // Each brand change replaces the model list, which in turn selects a model and
                // triggers autofill.
                fetchCat4(cat3_name);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        jsModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Fires on every model change, so any specs the user typed are overwritten by the
                // autofill reply.
                String cat4 = jsModel.getSelectedItem().toString();
                String cat3 = jsBrand.getSelectedItem().toString();
                fetchAutoFillData(cat3,cat4);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        jsCondition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // getSelectedItem returns an Object, so equals compares it with the String. Any
                // value other than "Old" or "New" leaves the used-for box as it was.
                if (jsCondition.getSelectedItem().equals("Old")) {
                    ti_used_for.setVisibility(View.VISIBLE);
                } else if (jsCondition.getSelectedItem().equals("New")) {
                    ti_used_for.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Called after every listener is attached, so the first brand selection starts the model
        // and autofill chain.
        fetchCat3();
    }

    /**
     * Refills the model spinner for one brand. Uri.encode keeps brand names with spaces or symbols
     * inside one query value; for example, "Big Co" becomes cat3=Big%20Co.
     */
    private void fetchCat4(String cat3) {
        pDialog.setMessage("Loading");
        String URL = "https://www.seller-app.example/app_api/android_appv1/seller/fetch_cat4.php" + "?genre=1&cat3=" + Uri.encode(cat3);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(URL,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // After the fragment is detached getActivity() is null, and the
                        // ArrayAdapter below needs a context, so a late reply is dropped.
                        if (getActivity() == null) return;
                        Log.d("Modal List : ", response.toString());

                        // Cleared first so that models of the previously chosen brand do not
                        // remain in the list.
                        spinnerModelList.clear();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject object = response.getJSONObject(i);
                                // An entry without "modal_name" is logged and skipped; the other
                                // entries are still added.
                                spinnerModelList.add(object.getString("modal_name"));
                            } catch (JSONException e) {
                                Log.e("Modal List : ", "Json parsing error: " + e.getMessage());
                            }
                        }

                        // A new adapter is set each time, which makes the model spinner select its
                        // first item and fire fetchAutoFillData.
                        modelAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, spinnerModelList);
                        jsModel.setAdapter(modelAdapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the model spinner keeps whatever adapter and items it already had.
                Log.e("Modal List : ", "Error: " + error.getMessage());
            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Runs once per created view. Brands are appended to a list created just before, so there are
     * no duplicates within one view.
     */
    private void fetchCat3() {
        String url_brand = "https://www.seller-app.example/app_api/android_appv1/seller/fetch_cat3.php" + "?genre=1";
        pDialog.setMessage("Loading");
        pDialog.show();
        JsonArrayRequest jsBrandRequest = new JsonArrayRequest(url_brand,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Brands List : ", response.toString());
                        // Dismissed before the detach check so the dialog is closed even when the
                        // reply arrives after the fragment is gone.
                        pDialog.dismiss();
                        if (getActivity() == null) return;
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject object = response.getJSONObject(i);
                                spinnerBrandList.add(object.getString("brand_name"));
                            } catch (JSONException e) {
                                Log.e("Fetching Brands : ", "Json parsing error: " + e.getMessage());
                            }
                        }

                        // An empty reply gives an empty spinner. getSelectedItem then stays null,
                        // so the Next check blocks submission.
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
        MyApplication.getInstance().addToRequestQueue(jsBrandRequest);
    }

    /**
     * Fills the spec fields for one brand and model. For example, brand "Big Co" and model "X 2"
     * give the query genre=1&cat3=Big%20Co&cat4=X%202.
     */
    private void fetchAutoFillData(String cat3,String cat4) {
        pDialog.setMessage("Fetching Details");
        pDialog.show();
        String URL = "https://www.seller-app.example/app_api/android_appv1/seller/fetch_autofill_data.php" + "?genre=1&cat3=" + Uri.encode(cat3)+"&cat4="+Uri.encode(cat4);
        // Uri.encode has already turned "abc def" into "abc%20def", so no space is left here.
        URL = URL.replaceAll(" ","%20");
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(URL,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Autofill data : ", response.toString());

                        pDialog.dismiss();
                        // Dismissing comes before this check, so a detached fragment still closes
                        // the dialog but leaves its fields alone.
                        if (getActivity() == null) return;
                        // Every object overwrites the same fields, so with several objects the
                        // last one wins. An empty array leaves the fields and image values
                        // unchanged.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject object = response.getJSONObject(i);
                                // getString throws on the first missing key, so fields before it
                                // are set and the rest of that object is skipped.
                                jetRam.setText(object.getString("cat7"));
                                jetBattery.setText(object.getString("cat8"));
                                jetDisplay.setText(object.getString("cat9"));
                                jetMemory.setText(object.getString("cat10"));
                                jetwarranty.setText(object.getString("cat11"));
                                jetDescription.setText(object.getString("cat12"));
                                // Not shown on screen; held only to be posted as cat13 to cat15.
                                // They stay "" if autofill never succeeded.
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
                pDialog.dismiss();
            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Updates the checkbox and used-for values, then posts the form once and disables Next until
     * either callback runs.
     */
    private void createListing() {
        if (jcbEarphones.isChecked()) {
            earphones = "Available";
        }
        if (jcbCharger.isChecked()) {
            charger = "Available";
        }
        // With condition "New" this is skipped, so usedFor keeps the value it held before this
        // call.
        if (jsCondition.getSelectedItem().equals("Old")) {
            usedFor = jetUsedFor.getText().toString();
        }

        // Volley sends the map from getParams as a form-encoded body.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://www.seller-app.example/app_api/android_appv1/seller/create_listing_new.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply after detachment is ignored, because the Toast and Intent both need the
                // activity.
                if (getActivity() == null) return;
                // Re-enabled on every reply, so a failed or rejected post can be retried.
                jbNext.setEnabled(true);
                Log.d("Add Mobile : ", response.toString());

                try {
                    // The body must be a JSON object with "success" and "message". When success is
                    // true it must also have "productId" as a numeric string.
                    JSONObject jObj = new JSONObject(response);
                    boolean success = jObj.getBoolean("success");
                    String message = jObj.getString("message");
                    // The server's message is shown whether or not the listing was created.
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                    if (success) {
                        // The id arrives as a string, so "57", for example, becomes the int 57 and
                        // is passed as the "productId" extra.
                        int productId = Integer.parseInt(jObj.getString("productId"));
                        Intent intent = new Intent(getActivity(), AddProductImages.class);
                        intent.putExtra("productId", productId);
                        Log.i("Product Id Generated", productId + "");
                        startActivity(intent);
                        // Finishing the host activity means Back from the image screen does not
                        // reopen this form.
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    // JSON error
                    Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                // Next is enabled again after a network or server error so the user can resubmit.
                jbNext.setEnabled(true);
                Log.e("Add Mobile : ", "Error: " + error.getMessage());
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                pDialog.dismiss();
            }
        }) {

            // Volley calls this when it builds the request body, after the click, so the values
            // are those in the form at that moment.
            @Override
            protected Map<String, String> getParams() {
                // Posting params to create listing url
                Map<String, String> params = new HashMap<String, String>();
                params.put("sid", prefManager.getCompanyId());
                // Fixed to "1", as are the genre=1 parameters in the fetch URLs.
                params.put("cid", "1");
                params.put("loc", prefManager.getCompanyCity());
                // cat3 to cat5 carry the three spinner selections as text; each spinner must have
                // a selection, which the Next check ensures for brand and model.
                params.put("cat3", jsBrand.getSelectedItem().toString());
                params.put("cat4", jsModel.getSelectedItem().toString());
                params.put("cat5", jsCondition.getSelectedItem().toString());
                // cat6 to cat12 carry the text fields as typed, with no trimming or number
                // parsing.
                params.put("cat6", jetPrice.getText().toString());
                params.put("cat7", jetRam.getText().toString());
                params.put("cat8", jetMemory.getText().toString());
                params.put("cat9", jetDisplay.getText().toString());
                params.put("cat10", jetBattery.getText().toString());
                params.put("cat11", jetwarranty.getText().toString());
                params.put("cat12", jetDescription.getText().toString());
                // These are the hidden values saved by fetchAutoFillData, or "" if no autofill
                // reply arrived.
                params.put("cat13", img1);
                params.put("cat14", img2);
                params.put("cat15", img3);
                params.put("cat20", earphones);
                params.put("cat21", charger);
                params.put("cat37", usedFor);

                Log.e("Add Mobile : ", "Posting params: " + params.toString());

                return params;
            }
        };

        // Adding request to request queue
        // Disabled until the reply, so a second tap cannot post the listing twice.
        jbNext.setEnabled(false);
        MyApplication.getInstance().addToRequestQueue(strReq);
    }
}
