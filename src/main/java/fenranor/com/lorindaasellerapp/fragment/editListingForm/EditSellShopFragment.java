/*
 * Loads one existing listing by product id into an edit form and posts the edited values back to
 * the seller server. onCreateView binds the views and listeners, reads the productId argument and
 * then starts the fetch, whose JSON reply fills the text fields, the furnishing spinner and the
 * four amenity checkboxes. Three index-aligned arrays tie together each checkbox view, the JSON
 * key it is loaded from and the "Available"/"Unavailable" string that is later posted. Pressing
 * Next checks the mandatory fields, refreshes those strings from the checkboxes and sends the
 * update. A successful update reply returns the user to HomeActivity.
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

public class EditSellShopFragment extends Fragment {
    private static final String TAG = AddRentFlatFragment.class.getSimpleName();

    private EditText jetState, jetCity, jetLocality, jetArea, jetAvailableFrom, jetFloor, jetPostedBy,
            jetRent, jetSecurityMoney, jetDescription, jetFlooring;
    private CheckBox jcbBackupELectricity, jcbCarParking, jcbWaterAvailability, jcbCCTV, jcbFireSafety,
            jcbLift, jcbClub, jcbGym, jcbGarden, jcbIndoorGames, jcbPlayArea, jcbPool, jcbSecurity,
            jcbVastu, jcbMaintenance;
    private Spinner jsFurnishing;
    private Button jbNext, jbCancel;

    private PrefManager prefManager;
    private ProgressDialog pDialog;

    private String img1, img2, img3;
    /**
     * Set once in onCreateView from the arguments, then reused as the "pid" value when the update
     * is posted.
     */
    private int product_id;
    /**
     * Amenity state per checkbox. It starts with placeholder names, is overwritten with the server
     * strings on fetch, and is overwritten again with "Available"/"Unavailable" when Next is
     * pressed. Index i always corresponds to rFlatCheckboxes[i] and receivedStrings[i].
     */
    private String rFlatCheckboxStrings[] = {"jBackupELectricity", "jCarParking",
            "jWaterAvailability", "jLift"};
    private ArrayAdapter<String> stateAdapter, cityAdapter;
    private List<String> spinnerStateList, spinnerCityList, spinnerStateId, spinnerCityId;

    /**
     * Checkbox ids in a fixed order: backup electricity, car parking, water availability, lift.
     * getParams depends on this order: index 0 is sent as cat24, 1 as cat11, 2 as cat25 and 3 as
     * cat28.
     */
    int rFlatCheckboxes[] = {R.id.cb_rflat_backup_electricity, R.id.cb_rflat_car_parking,
            R.id.cb_rflat_water_availability, R.id.cb_rflat_lift};
    /**
     * JSON keys read for each checkbox during the fetch, in the same order as rFlatCheckboxes. For
     * example, index 1 reads genre_cat_11 into the car parking box, and that value is posted back
     * as cat11.
     */
    private String receivedStrings[] = {"genre_cat_24", "genre_cat_11",
            "genre_cat_25", "genre_cat_28"};

    /**
     * Creates the fragment with an empty argument Bundle, so the caller must put "productId" into
     * it. Otherwise onCreateView falls back to 0. param1 and param2 are not stored.
     */
    public static EditSellShopFragment newInstance(String param1, String param2) {
        EditSellShopFragment fragment = new EditSellShopFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    public EditSellShopFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_edit_sell_shop, container, false);
        // Views and pDialog must exist before fetchProductDetails runs, because the fetch shows
        // the dialog and its callback writes into the views.
        initializeAndSetListeners(view);
        // Reads the id the caller placed in the arguments; 0 is used when the key is absent.
        product_id = getArguments().getInt("productId", 0);
        Log.i("ProductId : ", product_id + "");
        fetchProductDetails(product_id);
        return view;
    }

    /**
     * Binds the form views, creates the preference helper and progress dialog, and wires the Next
     * and Cancel buttons. The view is final so the Next listener can look up checkboxes in it
     * later.
     */
    private void initializeAndSetListeners(final View view) {
        prefManager = new PrefManager(getActivity());
        pDialog = new ProgressDialog(getActivity());
        jetState = view.findViewById(R.id.et_state);
        jetCity = view.findViewById(R.id.et_city);
        jetLocality = view.findViewById(R.id.et_locality);
        jsFurnishing = view.findViewById(R.id.spinner_furnishing);
        jetArea = view.findViewById(R.id.et_rflat_area);
        jetAvailableFrom = view.findViewById(R.id.et_rflat_available_from);
        jetFloor = view.findViewById(R.id.et_rflat_floor);
        jetPostedBy = view.findViewById(R.id.et_rflat_posted_by);
        jetRent = view.findViewById(R.id.et_rflat_rent);
        jetSecurityMoney = view.findViewById(R.id.et_rflat_security_money);
        jetDescription = view.findViewById(R.id.et_description);
        jcbBackupELectricity = view.findViewById(R.id.cb_rflat_backup_electricity);
        jcbCarParking = view.findViewById(R.id.cb_rflat_car_parking);
        jcbWaterAvailability = view.findViewById(R.id.cb_rflat_water_availability);
        jcbLift = view.findViewById(R.id.cb_rflat_lift);
        jbNext = view.findViewById(R.id.b_next);
        jbCancel = view.findViewById(R.id.b_cancel);

        spinnerStateList = new ArrayList<>();
        spinnerCityList = new ArrayList<>();
        spinnerStateId = new ArrayList<>();
        spinnerCityId = new ArrayList<>();
        /*
        -------------------------------------------------------------------------------------------
                S E T   L I S T E N E R S
        -------------------------------------------------------------------------------------------
         */
        jbNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only these seven text fields are mandatory. State, city, locality and the
                // spinner are not checked here, so they can be posted empty.
                if (TextUtils.isEmpty(jetDescription.getText().toString()) || TextUtils.isEmpty(jetPostedBy.getText().toString())
                        || TextUtils.isEmpty(jetArea.getText().toString()) || TextUtils.isEmpty(jetAvailableFrom.getText().toString())
                        || TextUtils.isEmpty(jetFloor.getText().toString()) || TextUtils.isEmpty(jetRent.getText().toString())
                        || TextUtils.isEmpty(jetSecurityMoney.getText().toString()))
                    Toast.makeText(getActivity(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
                else {
                    // Converts each checkbox into the string the server expects. For example, if
                    // only the lift box is checked, the array becomes Unavailable, Unavailable,
                    // Unavailable, Available.
                    for (int i = 0; i<rFlatCheckboxes.length; i++) {
                        CheckBox cb = view.findViewById(rFlatCheckboxes[i]);
                        if (cb.isChecked()) {
                            rFlatCheckboxStrings[i] = "Available";
                        } else {
                            rFlatCheckboxStrings[i] = "Unavailable";
                        }
                    }
                    // The request reads the fields and rFlatCheckboxStrings when Volley builds the
                    // body, so the loop above must finish first.
                    updateListing();
                }
            }
        });

        jbCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel returns to HomeActivity without the "frag" extra and closes the current
                // host activity, discarding any edits.
                startActivity(new Intent(getActivity(), HomeActivity.class));
                getActivity().finish();
            }
        });
    }

    /*
    ****************************************************************************************************
        Fetch Data
    ****************************************************************************************************
    */
    private void fetchProductDetails(final int productId) {
        // The dialog stays up until either the success or the error callback dismisses it.
        pDialog.setMessage("Loading");
        pDialog.show();
        // The product id goes into the query string as pid, so the server returns the record for
        // that id only.
        String url = "https://www.seller-portal.example/portal_xyz/android_appv1/seller/fetch_product_details.php?pid="+productId;
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Edit AC : ", response.toString());
                        pDialog.dismiss();
                        // The dialog is dismissed before this check, so a detached fragment still
                        // clears it and then skips the view updates.
                        if (getActivity() == null) return;
                        // Each element overwrites the same fields, so if the array holds several
                        // records the last one wins. A missing key throws at getString and skips
                        // the rest of that element, but fields already set from it keep their
                        // values.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                String furnishingTypeStr = jsonObject.getString("genre_cat_4");
                                // Selects the spinner entry whose text equals the server value,
                                // matching by string through the adapter's getPosition.
                                jsFurnishing.setSelection(((ArrayAdapter<String>) jsFurnishing.getAdapter()).getPosition(furnishingTypeStr));
                                jetArea.setText(jsonObject.getString("genre_cat_3"));
                                jetLocality.setText(jsonObject.getString("genre_cat_5"));
                                jetRent.setText(jsonObject.getString("genre_cat_6"));
                                jetSecurityMoney.setText(jsonObject.getString("genre_cat_7"));
                                jetAvailableFrom.setText(jsonObject.getString("genre_cat_8"));
                                jetFloor.setText(jsonObject.getString("genre_cat_9"));
                                jetPostedBy.setText(jsonObject.getString("genre_cat_10"));
                                jetState.setText(jsonObject.getString("genre_cat_20"));
                                jetCity.setText(jsonObject.getString("genre_cat_21"));
                                jetDescription.setText(jsonObject.getString("genre_cat_12"));
                                for (int j = 0; j<rFlatCheckboxes.length; j++) {
                                    // Example: if genre_cat_24 is "Available", the backup
                                    // electricity box is checked. Any other text, including a
                                    // different case, leaves it unchecked.
                                    rFlatCheckboxStrings[j] = jsonObject.getString(receivedStrings[j]);
                                    if (rFlatCheckboxStrings[j].equals("Available")) {
                                        // The checkbox is looked up through the activity's view
                                        // hierarchy rather than the fragment's view.
                                        CheckBox cb = getActivity().findViewById(rFlatCheckboxes[j]);
                                        cb.setChecked(true);
                                    } else {
                                        CheckBox cb = getActivity().findViewById(rFlatCheckboxes[j]);
                                        cb.setChecked(false);
                                    }
                                }
                                img1 = jsonObject.getString("genre_cat_13");
                                img2 = jsonObject.getString("genre_cat_14");
                                img3 = jsonObject.getString("genre_cat_15");
                            } catch (JSONException e) {
                                Log.e("Edit AC : ", "Error: " + response.toString());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or parse failure the form stays empty and only the log records why.
                Log.e("Edit AC : ", "Error: " + error.getMessage());
                pDialog.dismiss();
            }
        });
        // Sent through the application-wide Volley queue; the callbacks run on the main thread.
        MyApplication.getInstance().addToRequestQueue(req);
    }

    /*
    ****************************************************************************************************
        Update Data
    ****************************************************************************************************
    */
    private void updateListing() {
        String url = "https://www.seller-portal.example/portal_xyz/android_appv1/seller/update_listing.php";
        // Form-encoded POST whose body comes from getParams below.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Once the fragment is detached, no Toast is shown and no navigation happens.
                if (getActivity() == null) return;
                Log.d("Add AC : ", response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The reply must be a JSON object with boolean "success" and string "message".
                    // Any other shape throws and is shown as an error Toast.
                    boolean success = jObj.getBoolean("success");
                    String message = jObj.getString("message");
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    if (success) {
                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        // Passes 2 under "frag" to HomeActivity, which Cancel does not do.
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
                Log.e("Add AC : ", "Error: " + error.getMessage());
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                pDialog.hide();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Built when the request is sent, so it reflects the form values at that moment.
                Map<String, String> params = new HashMap<>();
                params.put("pid", product_id+"");
                // The fixed genre value 21 is sent with every update from this form.
                params.put("genre", "21");
                // The location comes from the stored company city in PrefManager, not from the
                // city field on the form.
                params.put("loc", prefManager.getCompanyCity());
                params.put("cat3", jetArea.getText().toString());
                params.put("cat4", jsFurnishing.getSelectedItem().toString());
                params.put("cat5", jetLocality.getText().toString());
                params.put("cat6", jetRent.getText().toString());
                params.put("cat7", jetSecurityMoney.getText().toString());
                params.put("cat8", jetAvailableFrom.getText().toString());
                params.put("cat9", jetFloor.getText().toString());
                params.put("cat10", jetPostedBy.getText().toString());
                // The amenity strings are posted under the numbers their JSON keys were read from:
                // car parking goes to cat11 because it was loaded from genre_cat_11.
                params.put("cat11", rFlatCheckboxStrings[1]);
                params.put("cat12", jetDescription.getText().toString());
                params.put("cat20", jetState.getText().toString());
                params.put("cat21", jetCity.getText().toString());
                params.put("cat24", rFlatCheckboxStrings[0]);
                params.put("cat25", rFlatCheckboxStrings[2]);
                // State and city are sent twice: as cat20/cat21 and again as cat26/cat27.
                params.put("cat26", jetState.getText().toString());
                params.put("cat27", jetCity.getText().toString());
                params.put("cat28", rFlatCheckboxStrings[3]);
                Log.e("Add RentShop : ", "Posting params: " + params.toString());
                return params;
            }

        };
        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);
    }
}
