/*
 * Loads one rent-flat listing from the seller server, fills an edit form with it, and posts the
 * edited form back. onCreateView binds the views, reads the "productId" argument and calls
 * fetchProductDetails, whose response fills the text fields, two spinners and the amenity
 * checkboxes. The Next button checks the form, turns each checkbox into "Available" or
 * "Unavailable" and calls updateListing, which posts every field and returns to HomeActivity on
 * success. Three parallel arrays link amenities by index: checkbox ids, response keys, and the
 * status strings that both the fetch and the post use. Both requests go through the
 * application-wide Volley queue, and most of their callbacks return early once the fragment has no
 * activity.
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
 * Edit form for an existing flat listing; the product to edit comes from the fragment arguments,
 * not from saved state.
 */
public class EditRentFlatFragment extends Fragment {

    // Log tag
    private static final String TAG = AddRentFlatFragment.class.getSimpleName();

    /**
     * Supplies the company city sent as the "loc" parameter.
     */
    private PrefManager prefManager;
    /**
     * Shown while the product details load and dismissed on both success and error of that
     * request.
     */
    private ProgressDialog pDialog;

    private EditText jetState;
    private EditText jetCity;
    private EditText jetLocality;
    private EditText jetRent;
    private EditText jetSecurityMoney;
    private EditText jetArea;
    private EditText jetFloor;
    private EditText jetPostedBy;
    private EditText jetAvailableFrom;
    private EditText jetFlooring;
    private EditText jetDescription;

    private CheckBox jcbBackupELectricity;
    private CheckBox jcbCarParking;
    private CheckBox jcbCCTV;
    private CheckBox jcbFireSafety;
    private CheckBox jcbIndoorGames;
    private CheckBox jcbPlayArea;
    private CheckBox jcbSecurity;
    private CheckBox jcbVastu;
    private CheckBox jcbClub;
    private CheckBox jcbGarden;
    private CheckBox jcbMaintenance;
    private CheckBox jcbPool;
    private CheckBox jcbWaterAvailability ;
    private CheckBox jcbLift;
    private CheckBox jcbGym;

    private Spinner jsFlatConfig;
    private Spinner jsFurnishing;

    private ArrayAdapter<String> stateAdapter;
    private ArrayAdapter<String> cityAdapter;
    private List<String> spinnerStateList;
    private List<String> spinnerCityList;

    private List<String> spinnerStateId;
    private List<String> spinnerCityId;

    private Button jbNext;
    private Button jbCancel;

    //Amenity status strings ("Available" / "Unavailable")
    private String rFlatCheckboxStrings[] = {"jBackupELectricity", "jCarParking", "jCCTV", "jFireSafety", "jIndoorGames", "jPlayArea", "jSecurity", "jClub", "jGarden", "jPool", "jvastu", "jMaintenance", "jWaterAvailability", "jLift", "jGym"};

    //Checkbox Array
    int rFlatCheckboxes[] = {R.id.cb_rflat_backup_electricity, R.id.cb_rflat_car_parking, R.id.cb_rflat_cctv, R.id.cb_rflat_fire_safety, R.id.cb_rflat_indoor_games,
                R.id.cb_rflat_play_area, R.id.cb_rflat_security, R.id.cb_rflat_club, R.id.cb_rflat_garden, R.id.cb_rflat_pool, R.id.cb_rflat_vastu, R.id.cb_rflat_maintenance,
                R.id.cb_rflat_water_availability, R.id.cb_rflat_lift, R.id.cb_rflat_gym};

    /**
     * Image values read from "genre_cat_13" to "genre_cat_15" of the fetched product.
     */
    private String img1, img2, img3;

    /**
     * Set in onCreateView; used both as the "pid" query value of the fetch and as the "pid"
     * parameter of the update.
     */
    private int product_id;

    // Response keys holding the amenity status, in checkbox order
    private String receivedStrings[] = {"genre_cat_27", "genre_cat_11", "genre_cat_26", "genre_cat_25", "genre_cat_33", "genre_cat_31", "genre_cat_23", "genre_cat_37",
                "genre_cat_35", "genre_cat_36", "genre_cat_24", "genre_cat_39", "genre_cat_28", "genre_cat_29", "genre_cat_34"};

    /**
     * Creates the fragment with an empty arguments Bundle; onCreateView later reads "productId"
     * from the fragment's arguments.
     */
    public static EditRentFlatFragment newInstance(String param1, String param2) {
        EditRentFlatFragment fragment = new EditRentFlatFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    // Required empty public constructor
    public EditRentFlatFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Views must be bound before fetchProductDetails runs, because its response callback writes
     * straight into them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_edit_rent_flat, container, false);

        initializeAndSetListeners(view);

        // Falls back to 0 when the arguments hold no "productId" key, and that 0 is then fetched
        // like any other id.
        product_id = getArguments().getInt("productId", 0);
        Log.i("ProductId : ", "" + product_id);

        fetchProductDetails(product_id);

        return view;
    }

    /**
     * The view is final because the Next listener looks up the amenity checkboxes inside it by id
     * when clicked.
     */
    private void initializeAndSetListeners(final View view) {

        prefManager = new PrefManager(getActivity());
        pDialog = new ProgressDialog(getActivity());

        // initialize views
        jetState = view.findViewById(R.id.et_state);
        jetCity =  view.findViewById(R.id.et_city);
        jetLocality = view.findViewById(R.id.et_locality);

        jsFurnishing = view.findViewById(R.id.spinner_furnishing);
        jsFlatConfig = view.findViewById(R.id.spinner_configuration);
        jetArea = view.findViewById(R.id.et_rflat_area);
        jetAvailableFrom = view.findViewById(R.id.et_rflat_available_from);
        jetFloor = view.findViewById(R.id.et_rflat_floor);
        jetFlooring = view.findViewById(R.id.et_rflat_flooring);
        jetPostedBy = view.findViewById(R.id.et_rflat_posted_by);
        jetRent = view.findViewById(R.id.et_rflat_rent);
        jetSecurityMoney = view.findViewById(R.id.et_rflat_security_money);
        jetDescription = view.findViewById(R.id.et_description);

        jcbBackupELectricity = view.findViewById(R.id.cb_rflat_backup_electricity);
        jcbCarParking = view.findViewById(R.id.cb_rflat_car_parking);
        jcbCCTV = view.findViewById(R.id.cb_rflat_cctv);
        jcbFireSafety = view.findViewById(R.id.cb_rflat_fire_safety);
        jcbIndoorGames = view.findViewById(R.id.cb_rflat_indoor_games);
        jcbPlayArea = view.findViewById(R.id.cb_rflat_play_area);
        jcbSecurity = view.findViewById(R.id.cb_rflat_security);
        jcbVastu = view.findViewById(R.id.cb_rflat_vastu);
        jcbClub = view.findViewById(R.id.cb_rflat_club);
        jcbGarden = view.findViewById(R.id.cb_rflat_garden);
        jcbMaintenance = view.findViewById(R.id.cb_rflat_maintenance);
        jcbPool = view.findViewById(R.id.cb_rflat_pool);
        jcbWaterAvailability = view.findViewById(R.id.cb_rflat_water_availability);
        jcbLift = view.findViewById(R.id.cb_rflat_lift);

        jbNext = view.findViewById(R.id.b_next);
        jbCancel = view.findViewById(R.id.b_cancel);

        spinnerStateList = new ArrayList<>();
        spinnerCityList = new ArrayList<>();

        spinnerStateId = new ArrayList<>();
        spinnerCityId = new ArrayList<>();

        // Next validates, records the checkbox states and only then starts the update request.
        jbNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only these eight text fields are checked; state, city, locality and the spinners
                // are not, so they can be posted empty.
                if (TextUtils.isEmpty(jetDescription.getText().toString()) || TextUtils.isEmpty(jetPostedBy.getText().toString()) ||
                        TextUtils.isEmpty(jetArea.getText().toString()) || TextUtils.isEmpty(jetAvailableFrom.getText().toString()) ||
                        TextUtils.isEmpty(jetFloor.getText().toString()) || TextUtils.isEmpty(jetFlooring.getText().toString()) ||
                        TextUtils.isEmpty(jetRent.getText().toString()) || TextUtils.isEmpty(jetSecurityMoney.getText().toString())

                        ) {
                    Toast.makeText(getActivity(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
                }
                else {

                    // Index i of the checkbox ids matches index i of the status array, so every
                    // one of the fifteen entries is overwritten here. As a result updateListing
                    // only ever posts "Available" or "Unavailable" for amenities.
                    for(int i =0; i<rFlatCheckboxes.length; i++) {
                        CheckBox checkBox = view.findViewById(rFlatCheckboxes[i]);
                        if(checkBox.isChecked()) {
                            rFlatCheckboxStrings[i] = "Available";
                        } else {
                            rFlatCheckboxStrings[i] = "Unavailable";
                        }
                    }

                    // The request body is not built here; Volley calls getParams later, so it
                    // reads the field values as they are at that time.
                    updateListing();
                }
            }
        });

        // Leaves without posting anything: opens HomeActivity with no extras and finishes the host
        // activity.
        jbCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), HomeActivity.class));
                getActivity().finish();
            }
        });

    }

    /**
     * Fetches the product as a JSON array with a GET request and copies its values into the form.
     */
    private void fetchProductDetails(final int pid) {
        pDialog.setMessage("Fetching Product Details");
        pDialog.show();

        // The id goes into the query string, for example pid 42 gives
        // "...fetch_product_details.php?pid=42".
        String url = "https://www.listings-seller.example/app_xyz/android_appv1/seller/fetch_product_details.php?pid=" + pid;

        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Edit AC : ", response.toString());
                        pDialog.dismiss();
                        // The dialog is dismissed before this check, so it closes even when the
                        // fragment has already been detached.
                        if (getActivity() == null) return;

                        // Parsing json
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);

                                String flatconfig = obj.getString("genre_cat_3");
                                String furnishing = obj.getString("genre_cat_4");
                                // getPosition returns -1 when the server value is not one of the
                                // adapter's items.
                                jsFlatConfig.setSelection(((ArrayAdapter<String>) jsFlatConfig.getAdapter()).getPosition(flatconfig));
                                jsFurnishing.setSelection(((ArrayAdapter<String>) jsFurnishing.getAdapter()).getPosition(furnishing));

                                jetLocality.setText(obj.getString("genre_cat_5"));
                                jetRent.setText(obj.getString("genre_cat_6"));
                                jetSecurityMoney.setText(obj.getString("genre_cat_7"));
                                jetArea.setText(obj.getString("genre_cat_8"));
                                jetFloor.setText(obj.getString("genre_cat_9"));
                                jetPostedBy.setText(obj.getString("genre_cat_10"));
                                jetState.setText(obj.getString("genre_cat_20"));
                                jetCity.setText(obj.getString("genre_cat_21"));
                                jetAvailableFrom.setText(obj.getString("genre_cat_22"));
                                jetFlooring.setText(obj.getString("genre_cat_30"));
                                jetDescription.setText(obj.getString("genre_cat_12"));

                                // receivedStrings[j] is the response key for checkbox j. For
                                // example, index 1 is car parking, read from "genre_cat_11".
                                for(int j=0; j< rFlatCheckboxes.length; j++) {

                                    // The raw server value is also kept in the status array; the
                                    // Next handler overwrites it before any update is posted.
                                    rFlatCheckboxStrings[j] = obj.getString(receivedStrings[j]);

                                    // The comparison is exact and case-sensitive: any value other
                                    // than "Available" unchecks the box.
                                    if(rFlatCheckboxStrings[j].equals("Available")) {
                                        ((CheckBox) getActivity().findViewById(rFlatCheckboxes[j])).setChecked(true);
                                    } else {
                                        ((CheckBox) getActivity().findViewById(rFlatCheckboxes[j])).setChecked(false);
                                    }

                                }

                                img1 = obj.getString("genre_cat_13");
                                img2 = obj.getString("genre_cat_14");
                                img3 = obj.getString("genre_cat_15");

                            } catch (JSONException e) {
                                // A missing key throws partway through the object, so fields set
                                // before it keep their new values and later ones are left as they
                                // were.
                                Log.e("Edit AC : ", "Error: " + response.toString());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only logs and closes the dialog; the form stays empty and the user gets no
                // message.
                Log.e("Edit AC : ", "Error: " + error.getMessage());
                pDialog.dismiss();
            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * Posts the whole form to the update endpoint as form parameters and reacts to a JSON reply of
     * the form {success, message}.
     */
    private void updateListing() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.listings-seller.example/app_xyz/android_appv1/seller/update_listing.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Stops when the fragment is detached, because the toast and the navigation below
                // both need an activity.
                if (getActivity() == null) return;
                Log.d("Add AC : ", response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A reply without "success" or "message", or one that is not JSON, ends in the
                    // catch block and shows the parse error instead.
                    boolean success = jObj.getBoolean("success");
                    String message = jObj.getString("message");
                    // The server's message is shown whether or not the update succeeded.
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    if (success) {
                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        // On success HomeActivity is opened with the extra "frag" set to 2, and
                        // this activity is finished. On failure the user stays on the form.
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

            // Volley calls this when it builds the POST body; every parameter is read from the
            // current views and status array.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to update listing url
                Map<String, String> params = new HashMap<>();

                // The empty-string concatenation turns the int id into text, so product 42 is sent
                // as "42".
                params.put("pid", "" + product_id);
                params.put("genre", "18");
                params.put("loc", prefManager.getCompanyCity());
                params.put("cat3", jsFlatConfig.getSelectedItem().toString());
                params.put("cat4", jsFurnishing.getSelectedItem().toString());
                params.put("cat5", jetLocality.getText().toString());
                params.put("cat6", jetRent.getText().toString());
                params.put("cat7", jetSecurityMoney.getText().toString());
                params.put("cat8", jetArea.getText().toString());
                params.put("cat9", jetFloor.getText().toString());
                params.put("cat10", jetPostedBy.getText().toString());
                // Each "catN" amenity parameter takes the status whose response key is
                // "genre_cat_N". For example, index 1 (car parking) came from "genre_cat_11" and
                // goes back as "cat11".
                params.put("cat11", rFlatCheckboxStrings[1]);
                params.put("cat12", jetDescription.getText().toString());
                params.put("cat20", jetState.getText().toString());
                params.put("cat21", jetCity.getText().toString());
                params.put("cat22", jetAvailableFrom.getText().toString());
                params.put("cat23", rFlatCheckboxStrings[6]);
                params.put("cat24", rFlatCheckboxStrings[10]);
                params.put("cat25", rFlatCheckboxStrings[3]);
                params.put("cat26", rFlatCheckboxStrings[2]);
                params.put("cat27", rFlatCheckboxStrings[0]);
                params.put("cat28", rFlatCheckboxStrings[12]);
                params.put("cat29", rFlatCheckboxStrings[13]);
                params.put("cat30", jetFlooring.getText().toString());
                params.put("cat31", rFlatCheckboxStrings[5]);
                params.put("cat33", rFlatCheckboxStrings[4]);
                params.put("cat34", rFlatCheckboxStrings[14]);
                params.put("cat35", rFlatCheckboxStrings[8]);
                params.put("cat36", rFlatCheckboxStrings[9]);
                params.put("cat37", rFlatCheckboxStrings[7]);
                params.put("cat39", rFlatCheckboxStrings[11]);

                // Logs the full parameter map, including all form values, at error level.
                Log.e("Add SellFlat : ", "Posting params: " + params.toString());

                return params;
            }

        };

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }

}
