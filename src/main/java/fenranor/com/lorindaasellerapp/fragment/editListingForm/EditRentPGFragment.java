/*
 * Loads an existing rent-PG listing by product id, fills the edit form with its values, and posts
 * the edited values back as an update. onCreateView binds the widgets, reads the "productId"
 * argument and starts fetchProductDetails, whose Volley response copies the server's genre_cat_N
 * fields into spinners, text fields and eleven amenity checkboxes. Pressing Next checks three
 * required fields, turns each checkbox into "Available" or "Unavailable" in pgCheckboxStrings, and
 * calls updateListing, whose getParams maps those strings and the widget values onto catN form
 * keys. The three parallel amenity arrays share one index order, so reordering any one of them
 * breaks the mapping.
 */
package fenranor.com.lorindaasellerapp.fragment.editListingForm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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
import fenranor.com.lorindaasellerapp.activity.HomeActivity;
import fenranor.com.lorindaasellerapp.app.MyApplication;
import fenranor.com.lorindaasellerapp.fragment.addListingForm.AddRentFlatFragment;
import fenranor.com.lorindaasellerapp.helper.PrefManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment form whose widgets are bound once in initializeAndSetListeners, before any network
 * callback writes into them.
 */
public class EditRentPGFragment extends Fragment {

    private static final String TAG = AddRentFlatFragment.class.getSimpleName();

    private PrefManager prefManager;
    private ProgressDialog pDialog;

    private Spinner jsFurnishing,jsConfig,jsAvailableFor;
    private EditText jetState,jetCity,jetLocality,jetRent,jetSecurityMoney,jetDescription;
    private Button jbNext,jbCancel;

    private CheckBox jcbAC, jcbBathroom, jcbBed, jcbGuestAccomodation, jcbKitchen, jcbParking, jcbStudyTable, jcbTV, jcbWashingMachine, jcbWateSupply, jcbWifi;

    /**
     * Amenity status per checkbox index; the initial names are placeholders, replaced by the
     * server's values in fetchProductDetails and by "Available"/"Unavailable" when Next is
     * pressed, then read by fixed index in getParams.
     */
    private String pgCheckboxStrings[] = {"jAC", "jBathroom", "jBed", "jGuestAccomodation", "jKitchen", "jParking", "jStudyTable", "jTV",
            "jWashingMachine", "jWateSupply", "jWifi"};
    /**
     * Checkbox view ids in the same index order as pgCheckboxStrings and receivedStrings; index 0
     * is the AC box and index 10 the Wi-Fi box.
     */
    int pgCheckboxes[] = {R.id.cb_pg_ac, R.id.cb_pg_bathroom, R.id.cb_pg_bed, R.id.cb_pg_guest_accomodation, R.id.cb_pg_kitchen, R.id.cb_pg_parking,
            R.id.cb_pg_study_table, R.id.cb_pg_tv, R.id.cb_pg_washing_machine, R.id.cb_pg_water_supply, R.id.cb_pg_wifi};
    CheckBox pgCheckboxes1[] = {jcbAC,jcbBathroom,jcbBed,jcbGuestAccomodation,jcbKitchen,jcbParking,jcbStudyTable,jcbTV,jcbWashingMachine,
            jcbWateSupply, jcbWifi};

    /**
     * Response key for each checkbox index: for example index 0 (AC) reads genre_cat_27, and
     * getParams sends index 0 back as cat27, so key N here pairs with form field catN.
     */
    private String receivedStrings[] = {"genre_cat_27", "genre_cat_9", "genre_cat_11", "genre_cat_25", "genre_cat_24", "genre_cat_22", "genre_cat_8",
            "genre_cat_29", "genre_cat_28", "genre_cat_23", "genre_cat_26"};


    /**
     * Image values from genre_cat_13 to genre_cat_15, kept from the last response object parsed.
     */
    private String img1,img2,img3;

    private ArrayAdapter<String> stateAdapter, cityAdapter;

    private List<String> spinnerStateList;
    private List<String> spinnerCityList;
    private List<String> spinnerStateId,spinnerCityId;

    /**
     * Set from the "productId" argument in onCreateView, 0 when absent, and sent as pid on update.
     */
    private int product_id;

    /**
     * Returns the fragment with an empty argument Bundle; neither parameter is stored, so
     * "productId" has to be present in the arguments before onCreateView runs.
     */
    public static EditRentPGFragment newInstance(String param1, String param2) {
        EditRentPGFragment fragment = new EditRentPGFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    public EditRentPGFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_rent_pg, container, false);

        initializeAndSetListeners(view);

        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments Bundle; a missing key yields product 0 and the fetch still runs with pid=0.
        product_id = getArguments().getInt("productId", 0);
        Log.i("ProductId : ", product_id + "");
        // Widgets are bound first because the response listener writes straight into them.
        fetchProductDetails(product_id);



        return view;
    }

    private void initializeAndSetListeners(View view) {
        prefManager = new PrefManager(getActivity());
        pDialog = new ProgressDialog(getActivity());

        jetState = view.findViewById(R.id.et_state);
        jetCity = view.findViewById(R.id.et_city);
        jetLocality = view.findViewById(R.id.et_locality);
        jsFurnishing = view.findViewById(R.id.spinner_furnishing);
        jsConfig = view.findViewById(R.id.spinner_configuration);
        jsAvailableFor = view.findViewById(R.id.spinner_available_for);
        jetRent = view.findViewById(R.id.et_pg_rent);
        jetSecurityMoney = view.findViewById(R.id.et_pg_security_money);
        jetDescription = view.findViewById(R.id.et_description);
        jcbAC = view.findViewById(R.id.cb_pg_ac);
        jcbBathroom = view.findViewById(R.id.cb_pg_bathroom);
        jcbBed = view.findViewById(R.id.cb_pg_bed);
        jcbGuestAccomodation = view.findViewById(R.id.cb_pg_guest_accomodation);
        jcbKitchen = view.findViewById(R.id.cb_pg_kitchen);
        jcbParking = view.findViewById(R.id.cb_pg_parking);
        jcbStudyTable = view.findViewById(R.id.cb_pg_study_table);
        jcbTV = view.findViewById(R.id.cb_pg_tv);
        jcbWashingMachine = view.findViewById(R.id.cb_pg_washing_machine);
        jcbWateSupply = view.findViewById(R.id.cb_pg_water_supply);
        jcbWifi = view.findViewById(R.id.cb_pg_wifi);
        jbNext = view.findViewById(R.id.b_next);
        jbCancel = view.findViewById(R.id.b_cancel);
        spinnerStateList = new ArrayList<String>();
        spinnerCityList = new ArrayList<String>();
        spinnerStateId = new ArrayList<String>();
        spinnerCityId = new ArrayList<String>();

        jbNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only description, rent and security money are required; locality, state and city
                // may be posted empty.
                if( TextUtils.isEmpty(jetDescription.getText().toString()) || TextUtils.isEmpty(jetRent.getText().toString())
                        || TextUtils.isEmpty(jetSecurityMoney.getText().toString())) {
                    Toast.makeText(getActivity(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
                } else {
                    // Reads each checkbox by id through the inflated view and overwrites its slot
                    // with the status text, so the posted values reflect what is on screen rather
                    // than what was fetched.
                    for (int i = 0; i < pgCheckboxes.length; i++) {
                        if (((CheckBox) view.findViewById(pgCheckboxes[i])).isChecked())
                            pgCheckboxStrings[i] = "Available";
                        else
                            pgCheckboxStrings[i] = "Unavailable";
                    }

                    updateListing();
                }
            }
        }
        );

        // Cancel discards edits by starting HomeActivity with no extras and finishing the host
        // activity.
        jbCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), HomeActivity.class));
                getActivity().finish();
            }
        });
    }

    /**
     * Shows the progress dialog, issues a GET for the product's JSON array, and fills the form
     * from it in the response listener.
     */
    private void fetchProductDetails(int productId){
        pDialog.setMessage("Fetching Product Details");
        pDialog.show();

        String urlJsonObj = "https://api.listings.example/android_appv1/seller/fetch_product_details.php?pid=" + productId;

        JsonArrayRequest req = new JsonArrayRequest(urlJsonObj,
                new Response.Listener<JSONArray>() {

                    public void onResponse(JSONArray response) {
                        Log.d("Edit AC : ", response.toString());

                        // The dialog is dismissed before the null-activity check, so it closes
                        // even when the fragment has detached and nothing else is updated.
                        pDialog.dismiss();
                        if (getActivity() == null) return;
                        String config, furnishing, available_for;

                        // Each array element overwrites the same widgets, so with several objects
                        // the last one wins; an empty array leaves the form blank.
                        for(int i=0; i < response.length(); i++) {
                            try{
                                JSONObject jsonObject = response.getJSONObject(i);
                                config = jsonObject.getString("genre_cat_3");
                                furnishing = jsonObject.getString("genre_cat_4");
                                available_for = jsonObject.getString("genre_cat_10");

                                // ArrayAdapter.getPosition matches the server string against the
                                // spinner's entries with equals and returns -1 when no entry
                                // matches.
                                jsConfig.setSelection(((ArrayAdapter) jsConfig.getAdapter()).getPosition(config));
                                jsFurnishing.setSelection(((ArrayAdapter) jsFurnishing.getAdapter()).getPosition(furnishing));
                                jsAvailableFor.setSelection(((ArrayAdapter) jsAvailableFor.getAdapter()).getPosition(available_for));

                                jetLocality.setText(jsonObject.getString("genre_cat_5"));
                                jetRent.setText(jsonObject.getString("genre_cat_6"));
                                jetSecurityMoney.setText(jsonObject.getString("genre_cat_7"));

                                jetState.setText(jsonObject.getString("genre_cat_20"));
                                jetCity.setText(jsonObject.getString("genre_cat_21"));

                                jetDescription.setText(jsonObject.getString("genre_cat_12"));

                                // A box is ticked only for the exact text "Available"; any other
                                // value, including a different case, clears it. The boxes are
                                // looked up through the activity, so the fragment's view must be
                                // attached.
                                for(int j=0; j<pgCheckboxes.length ;j++ ) {
                                    pgCheckboxStrings[j] = jsonObject.getString(receivedStrings[j]);
                                    if (pgCheckboxStrings[j].equals("Available"))
                                        ((CheckBox) getActivity().findViewById(pgCheckboxes[j])).setChecked(true);
                                    else
                                        ((CheckBox) getActivity().findViewById(pgCheckboxes[j])).setChecked(false);
                                }

                                img1 = jsonObject.getString("genre_cat_13");
                                img2 = jsonObject.getString("genre_cat_14");
                                img3 = jsonObject.getString("genre_cat_15");

                            } catch(JSONException e){
                                // A missing key throws JSONException and skips the rest of that
                                // object, leaving the widgets already set and moving on to the
                                // next element.
                                Log.e("Edit AC : ", "Error: " + response.toString());
                            }
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Edit AC : ", "Error: " + error.getMessage());
                // On a network or parse failure the dialog closes and the form keeps whatever it
                // already held.
                pDialog.dismiss();

            }
        });

        MyApplication.getInstance().addToRequestQueue(req);


    }


    /**
     * Posts the form to the update endpoint; the values are read when Volley builds the request
     * body through getParams, not at the moment this method is called.
     */
    private void updateListing() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://api.listings.example/android_appv1/seller/update_listing.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Returns silently if the fragment detached before the reply arrived.
                if (getActivity() == null) return;
                Log.d("Add AC : ", response.toString());

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The reply must be a JSON object with a boolean "success" and a string
                    // "message"; the message is toasted whether or not the update succeeded.
                    boolean success = jsonObject.getBoolean("success");
                    String msg = jsonObject.getString("message");

                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

                    // On success HomeActivity is reopened with extra frag=2 and this activity
                    // finishes; on failure the user stays on the form and can press Next again.
                    if (success) {
                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        intent.putExtra("frag", 2);
                        startActivity(intent);
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    // Replies that are not JSON, or lack either key, end up here and are shown as
                    // a long toast.
                    Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                Log.e("Add AC : ", "Error: " + error.getMessage());
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                // hide keeps the dialog object for reuse; updateListing itself does not show it.
                pDialog.hide();

            }
        }) {

            protected Map<String, String> getParams() {
                // Posting params to update url
                Map<String, String> params = new HashMap<String, String>();
                // pid identifies the listing being edited, genre is the fixed value "5" for every
                // update from this form, and loc comes from the stored company city rather than
                // the city field.
                params.put("pid", product_id + "");
                params.put("genre", "5" );
                params.put("loc", prefManager.getCompanyCity());
                // Each spinner needs a selected item here, because its toString text is sent as
                // the field value.
                params.put("cat3", jsConfig.getSelectedItem().toString());
                params.put("cat4", jsFurnishing.getSelectedItem().toString());
                params.put("cat5", jetLocality.getText().toString());
                params.put("cat6", jetRent.getText().toString());
                params.put("cat7", jetSecurityMoney.getText().toString());
                // Checkbox slots go out under the number their receivedStrings key carries: slot 6
                // (study table) as cat8, slot 1 (bathroom) as cat9, slot 2 (bed) as cat11, and so
                // on up to slot 7 (TV) as cat29.
                params.put("cat8", pgCheckboxStrings[6]);
                params.put("cat9", pgCheckboxStrings[1]);
                params.put("cat10", jsAvailableFor.getSelectedItem().toString());
                params.put("cat11", pgCheckboxStrings[2]);
                params.put("cat12", jetDescription.getText().toString());
                params.put("cat20", jetState.getText().toString());
                params.put("cat21", jetCity.getText().toString());
                params.put("cat22", pgCheckboxStrings[5]);
                params.put("cat23", pgCheckboxStrings[9]);
                params.put("cat24", pgCheckboxStrings[4]);
                params.put("cat25", pgCheckboxStrings[3]);
                params.put("cat26", pgCheckboxStrings[10]);
                params.put("cat27", pgCheckboxStrings[0]);
                params.put("cat28", pgCheckboxStrings[8]);
                params.put("cat29", pgCheckboxStrings[7]);

                Log.e("Add RentFlat : ", "Posting params: " + params.toString());

                return params;
            }

        };

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

}
