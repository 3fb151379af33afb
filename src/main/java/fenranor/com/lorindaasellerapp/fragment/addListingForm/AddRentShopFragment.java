/*
 * Collects the details of a shop for rent and posts them to the server as a new listing, then
 * hands the returned product id to the image-upload screen. When the view is built, it binds the
 * widgets and fetches the state list. Choosing a state fetches that state's cities, and choosing a
 * city fetches that city's localities. Each reply refills a pair of id and name lists that back
 * one spinner. Next validates the form, turns the four amenity checkboxes into "Available" or
 * "Unavailable" strings and calls createListing. Each fetch shares one progress dialog, which it
 * shows and then dismisses in both of its callbacks.
 */
package fenranor.com.lorindaasellerapp.fragment.addListingForm;

import android.app.ProgressDialog;
import android.content.Intent;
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

public class AddRentShopFragment extends Fragment  {

    private static final String TAG = AddRentFlatFragment.class.getSimpleName();

    /**
     * Posted value for each amenity, in the same index order as rFlatCheckboxes. Next's loop
     * overwrites all four entries before it calls createListing, so the starting strings are never
     * posted.
     */
    private String[] rFlatCheckboxStrings = {"jBackupELectricity",
            "jCarParking",
            "jWaterAvailability",
            "jLift"};
    private PrefManager prefManager;
    private ProgressDialog pDialog;

    private Button jbNext, jbCancel;
    private EditText jetArea, jetAvailableFrom, jetFloor, jetPostedBy, jetRent, jetSecurityMoney, jetDescription, jetFlooring;
    private Spinner jsState, jsCity, jsFurnishing,jsLocality;

    private ArrayAdapter<String> stateAdapter,cityAdapter,localityAdapter;
    /**
     * Each level has an Id list and a name list, filled in the same loop pass. Position i in a
     * spinner therefore maps to the id at index i of the matching Id list.
     */
    private List<String> spinnerStateId, spinnerStateList, spinnerCityId, spinnerCityList,spinnerLocalityId,spinnerLocalityList;

    private CheckBox jcbBackupELectricity, jcbCarParking, jcbWaterAvailability, jcbLift;

    private String img1, img2, img3;


    /**
     * View ids in the order backup electricity, car parking, water availability, lift. The index
     * of each id is the index that its result takes in rFlatCheckboxStrings.
     */
    int[] rFlatCheckboxes = {R.id.cb_rflat_backup_electricity,
            R.id.cb_rflat_car_parking,
            R.id.cb_rflat_water_availability,
            R.id.cb_rflat_lift};

    /**
     * The arguments bundle is empty, and neither parameter is put into it.
     */
    public static AddRentShopFragment newInstance(String param1, String param2) {
        AddRentShopFragment fragment = new AddRentShopFragment();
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
        View view = inflater.inflate(R.layout.fragment_rent_out_shop, container, false);
        // The view must be inflated first, because every widget lookup in
        // initializeAndSetListeners goes through this view.
        initializeAndSetListeners(view);
        return view;
    }

    /**
     * Binds the widgets, creates the empty backing lists, registers the button and spinner
     * listeners and finally starts the state fetch. The fetch comes last so that its callback
     * always finds the lists and spinners ready.
     */
    private void initializeAndSetListeners(View v) {

        prefManager = new PrefManager(getActivity());
        pDialog = new ProgressDialog(getActivity());

        jsState = v.findViewById(R.id.spinner_state);
        jsCity = v.findViewById(R.id.spinner_city);
        jsLocality = v.findViewById(R.id.spinner_locality);
        jsFurnishing = v.findViewById(R.id.spinner_furnishing);

        jetArea = v.findViewById(R.id.et_rflat_area);
        jetAvailableFrom = v.findViewById(R.id.et_rflat_available_from);
        jetFloor = v.findViewById(R.id.et_rflat_floor);
        jetPostedBy = v.findViewById(R.id.et_rflat_posted_by);
        jetRent = v.findViewById(R.id.et_rflat_rent);
        jetSecurityMoney = v.findViewById(R.id.et_rflat_security_money);
        jetDescription = v.findViewById(R.id.et_description);

        jcbBackupELectricity = v.findViewById(R.id.cb_rflat_backup_electricity);
        jcbCarParking = v.findViewById(R.id.cb_rflat_car_parking);
        jcbWaterAvailability = v.findViewById(R.id.cb_rflat_water_availability);
        jcbLift = v.findViewById(R.id.cb_rflat_lift);

        jbNext = v.findViewById(R.id.b_next);
        jbCancel = v.findViewById(R.id.b_cancel);

        // The lists are created fresh each time the view is built, so the state callback can
        // append to spinnerStateList without clearing it first.
        spinnerStateList = new ArrayList<>();
        spinnerCityList = new ArrayList<>();
        spinnerStateId = new ArrayList<>();
        spinnerCityId = new ArrayList<>();
        spinnerLocalityId = new ArrayList<>();
        spinnerLocalityList = new ArrayList<>();

        jbNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // All seven text fields and the state, city and locality are required.
                // TextUtils.isEmpty checks only for null or zero length, so whitespace-only input
                // passes. Checkboxes are not checked here.
                if (TextUtils.isEmpty(jetDescription.getText().toString())
                        || TextUtils.isEmpty(jetPostedBy.getText().toString())
                        || TextUtils.isEmpty(jetArea.getText().toString())
                        || TextUtils.isEmpty(jetAvailableFrom.getText().toString())
                        || TextUtils.isEmpty(jetFloor.getText().toString())
                        || TextUtils.isEmpty(jetRent.getText().toString())
                        || TextUtils.isEmpty(jetSecurityMoney.getText().toString())
                        || jsState.getSelectedItem() == null || jsCity.getSelectedItem() == null
                        || jsLocality.getSelectedItem() == null) {
                    Toast.makeText(getActivity(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
                } else {
                    // Copies each checkbox's state into the string at the same index. For example,
                    // with only car parking ticked the array becomes Unavailable, Available,
                    // Unavailable, Unavailable.
                    for (int i = 0; i < rFlatCheckboxes.length; i++) {
                        if (((CheckBox) v.findViewById(rFlatCheckboxes[i])).isChecked()) {
                            rFlatCheckboxStrings[i] = "Available";
                        } else {
                            rFlatCheckboxStrings[i] = "Unavailable";
                        }
                    }
                    // Called only after the loop, so getParams always reads the updated amenity
                    // strings.
                    createListing();
                }
            }
        });

        jbCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing the host activity means Back does not return to the half-filled form.
                startActivity(new Intent(getActivity(), HomeActivity.class));
                getActivity().finish();
            }
        });

        // The spinner reports its first selection once fetchStateList sets an adapter. That report
        // loads the cities of the first state without any tap, which in turn loads that city's
        // localities.
        jsState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                int selectedPosition = jsState.getSelectedItemPosition();
                // The server state id is taken from spinnerStateId at that position.
                selectedPosition = Integer.parseInt(spinnerStateId.get(selectedPosition));
                // The id has already been parsed to an int. An id that is not numeric would throw
                // NumberFormatException here. For example, if the second state's id is "12",
                // picking that state calls fetchCityList(12).
                fetchCityList(selectedPosition);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        jsCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                jsCity.getSelectedItemPosition();
                int selectedPosition = jsCity.getSelectedItemPosition();
                // Unlike the state id, the city id is passed on as a String without parsing.
                String cityId = spinnerCityId.get(selectedPosition);
                fetchLocality(cityId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        fetchStateList();
    }

    /**
     * Requests every state as a JSON array of objects that carry stateId and stateName.
     */
    private void fetchStateList() {
        pDialog.setMessage("Fetching States");
        pDialog.show();

        JsonArrayRequest req = new JsonArrayRequest("https://www.marketplace.example/app/android_appv1/seller/fetch_states.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("State List : ", response.toString());
                        pDialog.dismiss();
                        // The dialog is dismissed before this check so it never stays open. Once
                        // the fragment is detached there is no context to build the adapter with,
                        // so the reply is dropped.
                        if (getActivity() == null) return;

                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);

                                spinnerStateId.add(obj.getString("stateId"));
                                spinnerStateList.add(obj.getString("stateName"));
                            } catch (JSONException e) {
                                Log.e("Fetching States : ", "Json parsing error: " + e.getMessage());
                            }
                        }

                        // The adapter wraps spinnerStateList itself, so the spinner order is the
                        // order of the lists.
                        stateAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, spinnerStateList);
                        jsState.setAdapter(stateAdapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Fetching States : ", "Error: " + error.getMessage());
                pDialog.dismiss();
            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * Loads the cities of one state into spinnerCityId and spinnerCityList and rebinds the city
     * spinner.
     */
    private void fetchCityList(int stateId) {
        pDialog.setMessage("Fetching Cities");
        pDialog.show();

        Log.i("Url", "https://www.marketplace.example/app/android_appv1/seller/fetch_cities.php?stateId=" + stateId);

        // The state id is appended as the stateId query parameter.
        JsonArrayRequest req = new JsonArrayRequest("https://www.marketplace.example/app/android_appv1/seller/fetch_cities.php?stateId=" + stateId,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("City List : ", response.toString());
                        pDialog.dismiss();
                        if (getActivity() == null) return;
                        // Both lists are cleared before refilling, so the cities of a previously
                        // chosen state do not remain.
                        spinnerCityId.clear();
                        spinnerCityList.clear();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);

                                spinnerCityId.add(obj.getString("city_id"));
                                spinnerCityList.add(obj.getString("city_name"));
                            } catch (JSONException e) {
                                Log.e("Fetching Cities : ", "Json parsing error: " + e.getMessage());
                            }
                        }

                        // Setting the adapter makes the city spinner report its first item, which
                        // starts fetchLocality. An empty reply leaves no selection, so Next's
                        // validation then rejects the form.
                        cityAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, spinnerCityList);
                        jsCity.setAdapter(cityAdapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Fetching States : ", "Error: " + error.getMessage());
                pDialog.dismiss();
            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(req);

    }

    /**
     * Sends the city id as the "city" query parameter and fills the locality lists from the
     * locality_id and locality_name fields.
     */
    private void fetchLocality(String cityId) {
        pDialog.setMessage("Loading");
        pDialog.show();

        Log.i("Url", "https://www.marketplace.example/app/android_appv1/seller/fetch_localities.php?city=" + cityId);

        JsonArrayRequest req = new JsonArrayRequest("https://www.marketplace.example/app/android_appv1/seller/fetch_localities.php?city=" + cityId,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("City List : ", response.toString());
                        pDialog.dismiss();
                        if (getActivity() == null) return;
                        // Clearing here drops the localities of the previous city.
                        spinnerLocalityId.clear();
                        spinnerLocalityList.clear();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);

                                spinnerLocalityId.add(obj.getString("locality_id"));
                                spinnerLocalityList.add(obj.getString("locality_name"));
                            } catch (JSONException e) {
                                Log.e("Fetching Cities : ", "Json parsing error: " + e.getMessage());
                            }
                        }

                        // createListing posts the selected locality name, not its id.
                        localityAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, spinnerLocalityList);
                        jsLocality.setAdapter(localityAdapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Fetching States : ", "Error: " + error.getMessage());
                pDialog.dismiss();
            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(req);

    }

    /**
     * Posts the form as POST parameters built in getParams, which Volley calls when it builds the
     * request body. The values are therefore read from the widgets at that point. On success, the
     * reply's productId is opened in AddProductImages.
     */
    private void createListing() {

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.marketplace.example/app/android_appv1/seller/create_listing_new.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // If the fragment is detached, the reply is ignored and the button stays
                        // disabled.
                        if (getActivity() == null) return;
                        jbNext.setEnabled(true);
                        Log.d("Add AC : ", response.toString());

                        try {
                            // The reply must be a JSON object with success and message. A missing
                            // key lands in the catch block, which shows the parse error as a
                            // toast.
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            String message = jsonObject.getString("message");

                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                            if(success)
                            {
                                // productId arrives as a string and is parsed to an int before it
                                // is put into the Intent extra. A non-numeric value throws
                                // NumberFormatException, which this catch block does not handle.
                                int productId = Integer.parseInt(jsonObject.getString("productId"));
                                Intent addProductImagesIntent = new Intent(getActivity(), AddProductImages.class);
                                addProductImagesIntent.putExtra("productId", productId);
                                Log.i("Product Id Generated", "" + productId );
                                startActivity(addProductImagesIntent);
                                // Finishing the activity keeps Back from returning to a form that
                                // has already been submitted.
                                getActivity().finish();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) return;
                        jbNext.setEnabled(true);
                        Log.e("Add AC : ", "Error: " + error.getMessage());
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        // Hides the shared progress dialog on failure. The success path does not
                        // touch the dialog.
                        pDialog.hide();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Seller id and city come from PrefManager, and cid is the fixed string "19".
                params.put("sid", prefManager.getCompanyId());
                params.put("cid", "19");
                params.put("loc", prefManager.getCompanyCity());
                params.put("cat3", jetArea.getText().toString());
                // State, city and locality were checked for a selection before createListing ran,
                // but the furnishing spinner is not part of that check.
                params.put("cat4", jsFurnishing.getSelectedItem().toString());
                params.put("cat5", jsLocality.getSelectedItem().toString());
                params.put("cat6", jetRent.getText().toString());
                params.put("cat7", jetSecurityMoney.getText().toString());
                params.put("cat8", jetAvailableFrom.getText().toString());
                params.put("cat9", jetFloor.getText().toString());
                params.put("cat10", jetPostedBy.getText().toString());
                // The amenities go out of order: cat11 is car parking (index 1), cat24 is backup
                // electricity (0), cat25 is water availability (2) and cat28 is lift (3).
                params.put("cat11", rFlatCheckboxStrings[1]);
                params.put("cat12", jetDescription.getText().toString());

                // The state and city names are each posted twice, under cat20 and cat26 and under
                // cat21 and cat27.
                params.put("cat20", jsState.getSelectedItem().toString());
                params.put("cat21", jsCity.getSelectedItem().toString());
                params.put("cat24", rFlatCheckboxStrings[0]);
                params.put("cat25", rFlatCheckboxStrings[2]);
                params.put("cat26", jsState.getSelectedItem().toString());
                params.put("cat27", jsCity.getSelectedItem().toString());
                params.put("cat28", rFlatCheckboxStrings[3]);

                // Logs the full parameter map, including the seller id, at error level.
                Log.e("Add RentFlat : ", "Posting params: " + params.toString());

                return params;
            }
        };

        // Disabled until the reply, so a second tap cannot post the listing twice.
        jbNext.setEnabled(false);
        MyApplication.getInstance().addToRequestQueue(postRequest);
    }
}
