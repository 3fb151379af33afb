/*
 * Lets a seller edit an existing rent-shop listing. onCreateView inflates the form, binds the
 * views and buttons, reads the "productId" argument, and fetches that product so the form starts
 * pre-filled. The fetch is a Volley GET whose JSON array is copied into the EditTexts, the
 * furnishing spinner and four amenity checkboxes, using server keys named genre_cat_N. Pressing
 * Next checks the required fields, turns the checkbox states into "Available"/"Unavailable"
 * strings and POSTs the form as catN parameters with genre 19. The arrays receivedStrings,
 * rFlatCheckboxStrings and rFlatCheckboxes are parallel: index i of each refers to the same
 * amenity, so they must keep the same order.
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

public class EditRentShopFragment extends Fragment {

    private static final String TAG = AddRentFlatFragment.class.getSimpleName();

    private ProgressDialog pDialog;
    private PrefManager prefManager;

    private EditText jetState, jetCity, jetLocality, jetArea, jetAvailableFrom, jetFloor, jetPostedBy, jetDescription,
    jetRent, jetSecurityMoney, jetFlooring;
    private CheckBox jcbBackupELectricity, jcbCarParking, jcbWaterAvailability, jcbLift, jcbSecurity,
            jcbVastu, jcbGarden, jcbPlayArea, jcbFireSafety, jcbCCTV, jcbIndoorGames, jcbMaintenance,
            jcbClub, jcbGym, jcbPool;
    private Spinner jsFurnishing;

    private Button jbNext, jbCancel;
    private int product_id;
    private String img1, img2, img3;

    private List<String> spinnerStateList, spinnerCityList, spinnerStateId, spinnerCityId;
    private ArrayAdapter<String> stateAdapter, cityAdapter;

    /**
     * Server keys read for the four amenities, in the same index order as rFlatCheckboxes. For
     * example, index 1 is car parking: it is read from genre_cat_11 and posted back as cat11.
     */
    private String[] receivedStrings = new String[]{"genre_cat_24", "genre_cat_11", "genre_cat_25", "genre_cat_28"};


    // Values of the amenity checkboxes, set to "Available" or "Unavailable"
    // backup electricity, car parking, water availability, lift
    private String rFlatCheckboxStrings[] = new String[]{
            "jBackupELectricity",
            "jCarParking",
            "jWaterAvailability",
            "jLift"};

    // Array of checkbox resource id
    // cb_rflat_backup_electricity, cb_rflat_car_parking,
    // cb_rflat_water_availability, cb_rflat_lift
    int[] rFlatCheckboxes = new int[]{
            R.id.cb_rflat_backup_electricity,
            R.id.cb_rflat_car_parking,
            R.id.cb_rflat_water_availability,
            R.id.cb_rflat_lift,
    };

    /**
     * Attaches an empty argument bundle. onCreateView reads "productId" from the arguments and
     * uses 0 when that key is absent, so a caller editing a real product has to put productId into
     * the bundle.
     */
    public static EditRentShopFragment newInstance(String param1, String param2) {
        EditRentShopFragment fragment = new EditRentShopFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    public EditRentShopFragment() {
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
        View view = inflater.inflate(R.layout.fragment_edit_rent_shop, container, false);

        // Initialize and set listeners on edittext, checkboxes, radio, buttons ETC
        initializeAndSetListeners(view);
        // The views must already be bound here, because the fetch callbacks write into them.
        // getArguments() must be non-null; a missing productId key yields 0, and that id is still
        // sent to the server.
        product_id = getArguments().getInt("productId", 0);
        Log.i("ProductId : ", "" + product_id);
        fetchProductDetails(product_id);

        return view;

    }

    /**
     * Binds each form view and creates the PrefManager and ProgressDialog used by the network
     * methods, so it must run before fetchProductDetails or updateListing.
     */
    private void initializeAndSetListeners(View view) {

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

        // Spinner Lists
        spinnerStateList = new ArrayList<String>();
        spinnerCityList = new ArrayList<String>();

        spinnerStateId = new ArrayList<String>();
        spinnerCityId = new ArrayList<String>();


        jbNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only description, posted-by, area, available-from, floor, rent and security
                // money are required. State, city, locality and the furnishing spinner are not
                // checked, so they are posted as they stand.
                if (TextUtils.isEmpty(jetDescription.getText().toString()) ||
                        TextUtils.isEmpty(jetPostedBy.getText().toString()) ||
                        TextUtils.isEmpty(jetArea.getText().toString()) ||
                        TextUtils.isEmpty(jetAvailableFrom.getText().toString()) ||
                        TextUtils.isEmpty(jetFloor.getText().toString()) ||
                        TextUtils.isEmpty(jetRent.getText().toString()) ||
                        TextUtils.isEmpty(jetSecurityMoney.getText().toString())) {

                    Toast.makeText(getActivity(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
                } else {

                    // Rebuilds rFlatCheckboxStrings from the current checkbox states just before
                    // posting, replacing what fetchProductDetails loaded. getParams reads these
                    // strings, so this has to happen before updateListing. Example: with only the
                    // lift ticked, the array becomes Unavailable, Unavailable, Unavailable,
                    // Available.
                    for (int i = 0; i < rFlatCheckboxes.length; i++) {
                        if (((CheckBox) view.findViewById(rFlatCheckboxes[i])).isChecked())
                            rFlatCheckboxStrings[i] = "Available";
                        else
                            rFlatCheckboxStrings[i] = "Unavailable";
                    }

                    updateListing();

                }


            }
        });

        jbCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to HomeActivity without the frag extra and finishes the host activity,
                // dropping any edits.
                startActivity(new Intent(getActivity(), HomeActivity.class));
                getActivity().finish();
            }
        });

    }
    
    /**
     * Shows the progress dialog, then queues an asynchronous GET for this product id. Volley
     * delivers the response on the main thread after onCreateView has returned, so the views are
     * already bound when it fills them.
     */
    private void fetchProductDetails(int id){

        pDialog.setMessage("Loading");
        pDialog.show();

        //JSONArray request with a get method
        String URL = "https://www.seller-portal.example/portal_xyz/android_appv1/seller/fetch_product_details.php?pid=" + id;

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(URL,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Edit AC : ", response.toString());
                        pDialog.dismiss();
                        // The dialog is dismissed first, so it closes even if the fragment has
                        // been detached. The early return then avoids using a null activity for
                        // the findViewById calls below.
                        if (getActivity() == null) return;

                        // Each object in the array overwrites the same fields, so with several
                        // objects the last one wins. An empty array leaves the form blank.
                        for (int i = 0; i < response.length(); i++) {
                            try {

                                JSONObject object = response.getJSONObject(i);

                                String furnishing = object.getString("genre_cat_4");
                                // Selects the spinner entry whose text equals the stored
                                // furnishing value, looked up in the adapter already attached to
                                // the spinner.
                                jsFurnishing.setSelection(((ArrayAdapter) jsFurnishing.getAdapter()).getPosition(furnishing));
                                jetArea.setText(object.getString("genre_cat_3"));
                                jetLocality.setText(object.getString("genre_cat_5"));
                                jetRent.setText(object.getString("genre_cat_6"));
                                jetSecurityMoney.setText(object.getString("genre_cat_7"));
                                jetAvailableFrom.setText(object.getString("genre_cat_8"));
                                jetFloor.setText(object.getString("genre_cat_9"));
                                jetPostedBy.setText(object.getString("genre_cat_10"));
                                jetState.setText(object.getString("genre_cat_20"));
                                jetCity.setText(object.getString("genre_cat_21"));
                                jetDescription.setText(object.getString("genre_cat_12"));


                                // Pairs receivedStrings[i] with rFlatCheckboxes[i]. Any value
                                // other than exactly "Available" (the comparison is
                                // case-sensitive) unticks the box. The loaded strings stay in
                                // rFlatCheckboxStrings, but Next recomputes them before posting.
                                for (int checkbox = 0; checkbox < rFlatCheckboxes.length; checkbox++) {

                                    rFlatCheckboxStrings[checkbox] = object.getString(receivedStrings[checkbox]);

                                    if (rFlatCheckboxStrings[checkbox].equals("Available"))
                                        ((CheckBox) getActivity().findViewById(rFlatCheckboxes[checkbox])).setChecked(true);
                                    else
                                        ((CheckBox) getActivity().findViewById(rFlatCheckboxes[checkbox])).setChecked(false);

                                }

                                img1 = object.getString("genre_cat_13");
                                img2 = object.getString("genre_cat_14");
                                img3 = object.getString("genre_cat_15");

                            } catch (JSONException e) {
                                // A missing key or a wrong type stops filling this object at that
                                // point. Fields set before it keep their new values, fields after
                                // it are left as they were, and the whole response is logged.
                                Log.e("Edit AC : ", "Error: "
                                        + response.toString());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or parse failure, the dialog closes and the form stays unfilled,
                // with no message to the user.
                Log.e("Edit AC : ", "Error: " + error.getMessage());
                pDialog.dismiss();
            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(jsonArrayRequest);

    }
    
    /**
     * POSTs the edited form and handles the server's JSON reply. Volley calls getParams when it
     * builds the request body, so the form values are read then, not when this method runs.
     */
    private void updateListing(){

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST,
                "https://www.seller-portal.example/portal_xyz/android_appv1/seller/update_listing.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null) return;

                        Log.d("Add AC : ", response.toString());
                        try {

                            JSONObject responseObject = new JSONObject(response);

                            // The reply must be a JSON object with a boolean "success" and a
                            // string "message". If either is missing or has the wrong type, the
                            // catch branch shows the parse error instead.
                            boolean success = responseObject.getBoolean("success");
                            String message = responseObject.getString("message");

                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                            // Only on success does it open HomeActivity with frag set to 2 and
                            // finish the host activity. On failure the user stays on the form and
                            // sees the server's message.
                            if (success) {
                                Intent i = new Intent(getActivity(), HomeActivity.class);
                                i.putExtra("frag", 2);
                                startActivity(i);
                                getActivity().finish();
                            }

                        } catch (JSONException e) {
                            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (getActivity() == null) return;

                        Log.e("Add AC : ", "Error: " + volleyError.getMessage());
                        Toast.makeText(getActivity(), volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                        pDialog.hide();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                //Create map for parameter

                Map<String, String> params = new HashMap();

                // pid selects the listing to update, and genre is the fixed value 19 for this
                // form. loc comes from the seller's stored company city, not from the form.
                params.put("pid", "" + product_id);
                params.put("genre", "19");
                params.put("loc", prefManager.getCompanyCity());

                params.put("cat3", jetArea.getText().toString());
                params.put("cat4", jsFurnishing.getSelectedItem().toString());
                params.put("cat5", jetLocality.getText().toString());
                params.put("cat6", jetRent.getText().toString());
                params.put("cat7", jetSecurityMoney.getText().toString());
                params.put("cat8", jetAvailableFrom.getText().toString());
                params.put("cat9", jetFloor.getText().toString());
                params.put("cat10", jetPostedBy.getText().toString());
                // The amenity keys match those read in fetchProductDetails: cat11 is car parking,
                // cat24 backup electricity, cat25 water availability and cat28 lift.
                params.put("cat11", rFlatCheckboxStrings[1]);
                params.put("cat12", jetDescription.getText().toString());
                params.put("cat20", jetState.getText().toString());
                params.put("cat21", jetCity.getText().toString());
                params.put("cat24", rFlatCheckboxStrings[0]);
                params.put("cat25", rFlatCheckboxStrings[2]);
                // State and city are sent twice, under cat20/cat21 and again under cat26/cat27.
                params.put("cat26", jetState.getText().toString());
                params.put("cat27", jetCity.getText().toString());
                params.put("cat28", rFlatCheckboxStrings[3]);

                Log.e("Add RentShop : ", "Posting params: " + params.toString());

                //returning parameters
                return params;
            }
        };

        //Adding the string request to the queue
        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }


}
