/*
 * An edit form for an existing flat listing: it downloads the listing by product id, fills the
 * text fields, two spinners and fifteen amenity checkboxes from the server's JSON, then on Next
 * checks the required fields and posts every value back to the update endpoint. The three parallel
 * arrays rFlatCheckboxes, receivedStrings and rFlatCheckboxStrings are matched by index. The last
 * of these is shared state: the fetch fills it, the Next handler overwrites it, and getParams
 * reads it. Views must be bound before fetchProductDetails runs, because its callback writes
 * straight into them.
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
 * A simple {@link Fragment} subclass.
 * Use the {@link EditSellFlatFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EditSellFlatFragment extends Fragment {

    private static final String TAG = AddRentFlatFragment.class.getSimpleName();
    private ProgressDialog pDialog;
    private PrefManager prefManager;
    private EditText jetState, jetCity, jetLocality, jetArea, jetAvailableFrom, jetFloor, jetFlooring, jetPostedBy, jetRent, jetSecurityMoney, jetDescription;
    private CheckBox jcbBackupELectricity, jcbCarParking, jcbCCTV, jcbFireSafety, jcbIndoorGames, jcbPlayArea, jcbSecurity, jcbVastu, jcbClub, jcbGarden, jcbMaintenance, jcbPool, jcbWaterAvailability, jcbLift, jcbGym;
    private Spinner jsFurnishing, jsFlatConfig;
    private Button jbNext, jbCancel;

    /**
     * Holds the current Available/Unavailable value of each amenity, indexed like rFlatCheckboxes.
     * The starting strings are placeholders that the fetch response and the Next handler both
     * overwrite before getParams reads them.
     */
    private String[] rFlatCheckboxStrings = new String[]{"jBackupELectricity", "jCarParking", "jCCTV", "jFireSafety", "jIndoorGames", "jPlayArea", "jSecurity", "jClub", "jGarden", "jPool", "jvastu", "jMaintenance", "jWaterAvailability", "jLift", "jGym"};
    /**
     * Index order here fixes the meaning of every slot in rFlatCheckboxStrings and
     * receivedStrings. For example, index 0 is the backup electricity checkbox, and index 14 is
     * the gym checkbox.
     */
    int[] rFlatCheckboxes = {R.id.cb_rflat_backup_electricity, R.id.cb_rflat_car_parking, R.id.cb_rflat_cctv, R.id.cb_rflat_fire_safety, R.id.cb_rflat_indoor_games, R.id.cb_rflat_play_area, R.id.cb_rflat_security, R.id.cb_rflat_club, R.id.cb_rflat_garden, R.id.cb_rflat_pool, R.id.cb_rflat_vastu, R.id.cb_rflat_maintenance, R.id.cb_rflat_water_availability, R.id.cb_rflat_lift, R.id.cb_rflat_gym};
    private ArrayAdapter<String> stateAdapter, cityAdapter;
    private List<String> spinnerCityList, spinnerCityId, spinnerStateList, spinnerStateId;

    private String img1, img2, img3;
    /**
     * JSON keys read for each checkbox, in the same index order as rFlatCheckboxes. For example,
     * slot 0 reads genre_cat_27 into the backup electricity box, and getParams later posts that
     * slot as cat27, so the value makes a round trip under the same number.
     */
    private String[] receivedStrings = new String[]{"genre_cat_27", "genre_cat_11", "genre_cat_26", "genre_cat_25", "genre_cat_33", "genre_cat_31", "genre_cat_23", "genre_cat_37", "genre_cat_35", "genre_cat_36", "genre_cat_24", "genre_cat_39", "genre_cat_28", "genre_cat_29", "genre_cat_34"};

    /**
     * Set from the fragment arguments in onCreateView. It is sent as the pid query parameter on
     * fetch and as the pid field on update.
     */
    private int product_id;

    /**
     * The returned fragment carries an empty argument Bundle and ignores both parameters, so the
     * productId read in onCreateView falls back to 0 unless a caller adds it.
     */
    public static EditSellFlatFragment newInstance(String param1, String param2) {
        EditSellFlatFragment fragment = new EditSellFlatFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public EditSellFlatFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_edit_sell_flat, container, false);
        // Views and the progress dialog must exist before the fetch starts, since
        // fetchProductDetails shows pDialog and its response fills these views.
        initializeAndSetListeners(view);
        // When the key is absent the default is 0, and that 0 is what gets requested and later
        // posted as pid.
        product_id = getArguments().getInt("productId", 0);
        Log.i("ProductId : ", "" + product_id);
        fetchProductDetails(product_id);
        return view;
    }

    /**
     * Binds every form view, creates the PrefManager and dialog used by both network calls, and
     * wires the Next and Cancel buttons. Next validates, snapshots the checkboxes, then calls
     * updateListing.
     */
    private void initializeAndSetListeners(View view) {
        prefManager = new PrefManager(getActivity());
        pDialog = new ProgressDialog(getActivity());
        jetState = view.findViewById(R.id.et_state);
        jetCity = view.findViewById(R.id.et_city);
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

        // Fresh lists are created on every view creation, so nothing carries over from an earlier
        // view.
        spinnerStateList = new ArrayList<>();
        spinnerCityList = new ArrayList<>();
        spinnerStateId = new ArrayList<>();
        spinnerCityId = new ArrayList<>();

        jbNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any one of these eight fields being empty stops the update and only shows a
                // toast. State, city and locality are not part of this check.
                if (TextUtils.isEmpty(jetDescription.getText().toString()) || TextUtils.isEmpty(jetPostedBy.getText().toString()) ||
                        TextUtils.isEmpty(jetArea.getText().toString()) ||
                        TextUtils.isEmpty(jetAvailableFrom.getText().toString()) ||
                        TextUtils.isEmpty(jetFloor.getText().toString()) ||
                        TextUtils.isEmpty(jetFlooring.getText().toString()) ||
                        TextUtils.isEmpty(jetRent.getText().toString()) ||
                        TextUtils.isEmpty(jetSecurityMoney.getText().toString())) {
                    Toast.makeText(getActivity(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
                }
                else {
                    // Each checkbox is looked up by the id at index i, and its state is written as
                    // the word Available or Unavailable into the same slot. This text is exactly
                    // what getParams posts.
                    for (int i = 0; i < rFlatCheckboxes.length; i++) {
                        CheckBox checkBox = view.findViewById(rFlatCheckboxes[i]);
                        if (checkBox.isChecked()) {
                            rFlatCheckboxStrings[i] = "Available";
                        } else {
                            rFlatCheckboxStrings[i] = "Unavailable";
                        }
                    }
                        // Runs only after the loop, so the POST sees the checkbox states from this
                        // click rather than the values loaded by the fetch.
                        updateListing();
                }
            }
        });

        // Leaves the form without saving: it opens HomeActivity with no extras and finishes the
        // host activity.
        jbCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), HomeActivity.class));
                getActivity().finish();
            }
        });
    }

    /**
     * Issues a GET for one product and copies the first-level fields of each returned object into
     * the form. The dialog is shown here and dismissed in either callback.
     */
    private void fetchProductDetails(int product_id) {
        pDialog.setMessage("Fetching Product Details");
        pDialog.show();

        String url = "https://www.listings.example/seller_xyz/android_appv1/seller/fetch_product_details.php?pid=" + product_id;

        // making fresh volley request and getting json
        JsonArrayRequest jsonReq = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("Edit AC : ", response.toString());
                pDialog.dismiss();
                // The response can arrive after the fragment has been detached. Returning here
                // keeps the callback from touching a missing activity, and the dialog is dismissed
                // before this point so it never stays up.
                if (getActivity() == null) return;

                // Every object in the array writes to the same views, so when several are returned
                // the last one wins. An empty array leaves the form untouched.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        String flat_configuration_type = jsonObject.getString("genre_cat_3");
                        String furnishing_type = jsonObject.getString("genre_cat_4");

                        // ArrayAdapter.getPosition matches the server text against the spinner's
                        // existing items by equals, and returns -1 when no item matches.
                        ArrayAdapter configuration = (ArrayAdapter) jsFlatConfig.getAdapter();
                        int configuration_spinner_position = configuration.getPosition(flat_configuration_type);
                        jsFlatConfig.setSelection(configuration_spinner_position);

                        ArrayAdapter furnishing = (ArrayAdapter) jsFurnishing.getAdapter();
                        int furnishing_spinner_position = furnishing.getPosition(furnishing_type);
                        jsFurnishing.setSelection(furnishing_spinner_position);


                        // Each genre_cat number maps to one form field, and getParams posts it
                        // back under the matching catN name. For example, genre_cat_6 fills rent
                        // and returns as cat6.
                        jetLocality.setText(jsonObject.getString("genre_cat_5"));
                        jetRent.setText(jsonObject.getString("genre_cat_6"));
                        jetSecurityMoney.setText(jsonObject.getString("genre_cat_7"));

                        jetArea.setText(jsonObject.getString("genre_cat_8"));
                        jetFloor.setText(jsonObject.getString("genre_cat_9"));
                        jetPostedBy.setText(jsonObject.getString("genre_cat_10"));
                        jetState.setText(jsonObject.getString("genre_cat_20"));
                        jetCity.setText(jsonObject.getString("genre_cat_21"));
                        jetAvailableFrom.setText(jsonObject.getString("genre_cat_22"));
                        jetFlooring.setText(jsonObject.getString("genre_cat_30"));
                        jetDescription.setText(jsonObject.getString("genre_cat_12"));

                        // Stores each server value in rFlatCheckboxStrings and ticks the box only
                        // on an exact, case-sensitive match with Available. Any other text,
                        // including an empty string, leaves the box unchecked.
                        for (int j = 0; j < rFlatCheckboxes.length; j++) {
                            rFlatCheckboxStrings[j] = jsonObject.getString(receivedStrings[j]);
                            if (rFlatCheckboxStrings[j].equals("Available")) {
                                // The lookup goes through the activity's view tree, which works
                                // because the fragment's view is attached to it by the time the
                                // response arrives.
                                CheckBox checkBox = getActivity().findViewById(rFlatCheckboxes[j]);
                                checkBox.setChecked(true);
                            } else {
                                CheckBox checkBox = getActivity().findViewById(rFlatCheckboxes[j]);
                                checkBox.setChecked(false);
                            }
                        }

                        img1 = jsonObject.getString("genre_cat_13");
                        img2 = jsonObject.getString("genre_cat_14");
                        img3 = jsonObject.getString("genre_cat_15");


                    } catch (JSONException e) {
                        // A missing key or a non-string value aborts the rest of this object only.
                        // Fields already set keep their new values, and the loop continues with
                        // the next object.
                        Log.e("Edit AC : ", "Error: " + response.toString());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or parse failure the dialog is dismissed and the form stays as
                // inflated, with no message shown to the user.
                Log.e("Edit AC : ", "Error: " + error.getMessage());
                pDialog.dismiss();
            }
        });
        // The application-wide queue runs the request asynchronously, so this method returns
        // before any field is filled.
        MyApplication.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Posts the whole form as URL-encoded fields to the update endpoint. The response must be a
     * JSON object with success and message.
     */
    private void updateListing() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.listings.example/seller_xyz/android_appv1/seller/update_listing.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Guards against a response that arrives after detachment, before any toast or
                // navigation uses the activity.
                if (getActivity() == null) return;
                Log.d("Add AC : ", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a true "success" navigates away, to HomeActivity with frag 2. Otherwise
                    // the form stays open with the server message shown.
                    boolean success = jsonObject.getBoolean("success");
                    String message = jsonObject.getString("message");
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    if (success) {
                        startActivity(new Intent(getActivity(), HomeActivity.class).putExtra("frag",2));
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    // Reached when the body is not a JSON object or lacks success or message. The
                    // user sees the parser's message and stays on the form.
                    Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley errors are shown as a toast with the error message, and the user stays on
                // the form to retry.
                if (getActivity() == null) return;
                Log.e("Add AC : ", "Error: " + error.getMessage());
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                pDialog.hide();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("pid", "" + product_id);
                // A fixed value sent with every update from this form.
                params.put("genre", "20");
                // The location comes from the stored company city in preferences, not from the
                // city field on the form.
                params.put("loc", prefManager.getCompanyCity());
                params.put("cat3", jsFlatConfig.getSelectedItem().toString());
                params.put("cat4", jsFurnishing.getSelectedItem().toString());
                params.put("cat5", jetLocality.getText().toString());
                params.put("cat6", jetRent.getText().toString());
                params.put("cat7", jetSecurityMoney.getText().toString());
                params.put("cat8", jetArea.getText().toString());
                params.put("cat9", jetFloor.getText().toString());
                params.put("cat10", jetPostedBy.getText().toString());
                // Checkbox slots are posted out of index order so each one lands under its own
                // category number. Slot 1, car parking, goes to cat11, matching genre_cat_11 in
                // receivedStrings.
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
                Log.e("Add SellFlat : ", "Posting params: " + params.toString());
                return params;
            }
        };
        // Sending is asynchronous, and the result is handled only in the listeners above.
        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }

}
