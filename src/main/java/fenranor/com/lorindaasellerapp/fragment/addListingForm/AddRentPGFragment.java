/*
 * Builds a form for a rental listing, fills its state, city and locality spinners from the server
 * in a chain, then posts the completed form and hands the new listing on to image upload. The
 * state list is fetched once the view is built, each state selection fetches that state's cities,
 * and each city selection fetches its localities. Names and server ids sit in parallel lists that
 * share indices with the spinner positions. pgCheckboxStrings is overwritten with the amenity
 * values on a valid Next tap, and createListing reads it back when building the POST parameters.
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

public class AddRentPGFragment extends Fragment {
    private static final String TAG = AddRentFlatFragment.class.getSimpleName();

    private Spinner jsAvailableFor, jsState, jsCity, jsLocality, jsFurnishing, jsConfig;
    private EditText jetRent, jetSecurityMoney, jetDescription;
    private CheckBox jcbAC, jcbBathroom, jcbBed, jcbGuestAccomodation, jcbKitchen, jcbParking, jcbStudyTable, jcbTV, jcbWashingMachine, jcbWateSupply, jcbWifi;
    private Button jbNext, jbCancel;
    private String img1, img2, img3;
    /**
     * The state, city and locality adapters are rebuilt after each fetch and wrap the matching
     * name lists below.
     */
    private ArrayAdapter<String> stateAdapter, cityAdapter, localityAdapter;
    /**
     * Each name list runs parallel to its id list: the name shown at spinner position p came from
     * the same JSON object as the id at index p. For example, a state reply of [{stateId:"7",
     * stateName:"A"}] puts "A" at position 0 and "7" at index 0.
     */
    private List<String> spinnerStateList, spinnerCityList, spinnerLocalityList, spinnerStateId, spinnerCityId, spinnerLocalityId;

    private ProgressDialog pDialog;
    private PrefManager prefManager;

    /**
     * Holds the amenity values sent with the listing. A valid Next tap overwrites every entry with
     * "Available" or "Unavailable" before createListing runs, so the initial labels are not the
     * values posted. Index i belongs to pgCheckboxes[i].
     */
    private String[] pgCheckboxStrings = {"jAC", "jBathroom", "jBed", "jGuestAccomodation", "jKitchen", "jParking", "jStudyTable", "jTV", "jWashingMachine", "jWateSupply", "jWifi"};
    /**
     * Same order as pgCheckboxStrings; getParams relies on these indices, so reordering one array
     * means updating the other and the cat keys.
     */
    int[] pgCheckboxes = {R.id.cb_pg_ac, R.id.cb_pg_bathroom, R.id.cb_pg_bed, R.id.cb_pg_guest_accomodation, R.id.cb_pg_kitchen, R.id.cb_pg_parking, R.id.cb_pg_study_table, R.id.cb_pg_tv, R.id.cb_pg_washing_machine, R.id.cb_pg_water_supply, R.id.cb_pg_wifi};
    CheckBox[] pgCheckboxes1 = {jcbAC, jcbBathroom, jcbBed, jcbGuestAccomodation, jcbKitchen, jcbParking, jcbStudyTable, jcbTV, jcbWashingMachine, jcbWateSupply, jcbWifi};


    /**
     * Returns a new fragment with an empty argument bundle; nothing is read from param1 or param2.
     */
    public static AddRentPGFragment newInstance(String param1, String param2) {
        AddRentPGFragment fragment = new AddRentPGFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android needs a public no-argument constructor to recreate the fragment after a
     * configuration change or process restore.
     */
    public AddRentPGFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_rent_out_pg, container, false);
        // Wires all widgets and listeners and starts the state fetch before the view is handed
        // back.
        initializeAndSetListeners(view);
        return view;
    }

    private void initializeAndSetListeners(View view){
        // Supplies the company id and city that getParams sends with every listing.
        prefManager = new PrefManager(getActivity());
        // One dialog is shared by all three fetches; each fetch sets its own message before
        // showing it, and each reply or error dismisses it.
        pDialog = new ProgressDialog(getActivity());
        jsState = view.findViewById(R.id.spinner_state);
        jsCity = view.findViewById(R.id.spinner_city);
        jsLocality = view.findViewById(R.id.spinner_locality);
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

        // Fresh lists on each view creation, so a recreated view never appends to names or ids
        // left from an earlier one.
        spinnerStateList = new ArrayList<String>();
        spinnerCityList = new ArrayList<String>();
        spinnerStateId = new ArrayList<String>();
        spinnerCityId = new ArrayList<String>();
        spinnerLocalityList = new ArrayList<String>();
        spinnerLocalityId = new ArrayList<String>();

        jbNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three text fields must be filled and the state, city and locality chosen.
                // The other spinners are sent as they stand.
                if (TextUtils.isEmpty(jetDescription.getText().toString()) || TextUtils.isEmpty(jetSecurityMoney.getText().toString()) || TextUtils.isEmpty(jetRent.getText().toString())
                        || jsState.getSelectedItem() == null || jsCity.getSelectedItem() == null || jsLocality.getSelectedItem() == null) {
                    Toast.makeText(getActivity(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
                } else {
                    // view here is the fragment's root, captured from the enclosing method, not
                    // the clicked button v. If only AC is ticked, entry 0 becomes "Available" and
                    // the other ten become "Unavailable".
                    for (int i = 0; i < pgCheckboxes.length; i++) {
                        if (((CheckBox) view.findViewById(pgCheckboxes[i])).isChecked())
                            pgCheckboxStrings[i] = "Available";
                        else
                            pgCheckboxStrings[i] = "Unavailable";
                    }
                    // Runs only after every amenity entry has been rewritten, so the POST never
                    // carries the initial labels.
                    createListing();
                }
            }
        });

        jbCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel discards the form; finishing the host activity stops Back from returning
                // to it.
                Intent i = new Intent(getActivity(), HomeActivity.class);
                startActivity(i);
                getActivity().finish();
            }
        });

        // Setting the state adapter selects position 0 and fires this callback, so the first
        // state's cities load without a tap. That city load in turn fires the city callback and
        // loads localities.
        jsState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                // This sends the entry in spinnerStateId at the selected position, the id that
                // arrived with that state's name.
                int stateId = Integer.parseInt(spinnerStateId.get(jsState.getSelectedItemPosition()));
                fetchCityList(stateId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        jsCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                jsCity.getSelectedItemPosition();
                int selectedCityPosition = jsCity.getSelectedItemPosition();
                // The city id is passed on as received, with no numeric parsing.
                String cityId = spinnerCityId.get(selectedCityPosition);
                fetchLocality(cityId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        fetchStateList();
    }

    /**
     * Sends a GET for the full state list; the dialog stays up until the reply or the error
     * arrives.
     */
    private void fetchStateList(){
        pDialog.setMessage("Fetching States");
        pDialog.show();
        JsonArrayRequest stateReq = new JsonArrayRequest("https://www.sellerapp.example/listings_xyz/android_appv1/seller/fetch_states.php",
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("State List : ", response.toString());
                        pDialog.dismiss();
                        // The dialog is dismissed first, so it closes even when the fragment has
                        // already left its activity and the reply is dropped.
                        if (getActivity() == null) return;
                        // Parsing json array response
                        // loop through each json object

                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject stateObject = response
                                        .getJSONObject(i);
                                String state_Id = stateObject.getString("stateId");
                                String state_Name = stateObject.getString("stateName");
                                spinnerStateId.add(state_Id);
                                spinnerStateList.add(state_Name);
                            } catch (JSONException e) {
                                Log.e("Fetching States : ", "Json parsing error: "
                                        + e.getMessage());

                            }

                        }
                        // The new adapter triggers the state selection callback, which starts the
                        // city chain.
                        stateAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, spinnerStateList);
                        jsState.setAdapter(stateAdapter);

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure no adapter is set, so no state gets selected and no city fetch
                // follows.
                Log.e("Fetching States : ", "Error: " + error.getMessage());
                pDialog.dismiss();
            }

        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(stateReq);
    }

    private void fetchCityList(int id){
        final String STATE_ID = String.valueOf(id);
        // The int is turned back into a string for the query, so state id 7 gives a URL ending in
        // ?stateId=7.
        final String Url = "https://www.sellerapp.example/listings_xyz/android_appv1/seller/fetch_cities.php" + "?stateId=" + STATE_ID;
        pDialog.setMessage("Fetching Cities");
        pDialog.show();

        Log.i("Url", Url);

        JsonArrayRequest cityReq = new JsonArrayRequest(Url,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("City List : ", response.toString());
                        pDialog.dismiss();
                        if (getActivity() == null) return;
                        // Parsing json array response
                        // loop through each json object

                        spinnerCityList.clear();
                        spinnerCityId.clear();

                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject cityObject = response
                                        .getJSONObject(i);
                                String city_Id = cityObject.getString("city_id");
                                String city_Name = cityObject.getString("city_name");
                                spinnerCityId.add(city_Id);
                                spinnerCityList.add(city_Name);
                            } catch (JSONException e) {
                                Log.e("Fetching Cities : ", "Json parsing error: "
                                        + e.getMessage());

                            }

                        }
                        // If the reply is empty, the city spinner has no selection and the Next
                        // check blocks submission; otherwise the selection callback loads
                        // localities for the first city.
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
        MyApplication.getInstance().addToRequestQueue(cityReq);
    }

    private void fetchLocality(String cityId){
        final String CITY_ID = String.valueOf(cityId);
        // The city id goes into the query under the key city, so city "12" yields ?city=12.
        final String Url = "https://www.sellerapp.example/listings_xyz/android_appv1/seller/fetch_localities.php" + "?city=" + CITY_ID;
        pDialog.setMessage("Loading");
        pDialog.show();

        Log.i("Url", Url);

        JsonArrayRequest localityReq = new JsonArrayRequest(Url,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("City List : ", response.toString());
                        pDialog.dismiss();
                        if (getActivity() == null) return;
                        // Parsing json array response
                        // loop through each json object
                        spinnerLocalityId.clear();
                        spinnerLocalityList.clear();

                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject localityObject = response
                                        .getJSONObject(i);
                                String locality_id = localityObject.getString("locality_id");
                                String locality_name = localityObject.getString("locality_name");
                                spinnerLocalityId.add(locality_id);
                                spinnerLocalityList.add(locality_name);
                            } catch (JSONException e) {
                                Log.e("Fetching Cities : ", "Json parsing error: "
                                        + e.getMessage());

                            }

                        }
                        // The locality spinner fires no further fetch; its selected name is what
                        // getParams sends as cat5.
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
        MyApplication.getInstance().addToRequestQueue(localityReq);
    }

    /**
     * Posts the form fields as a URL-encoded body. The values are read in getParams, which Volley
     * calls when it builds the request body, so the widgets are read then and not when this method
     * runs.
     */
    private void createListing(){
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://www.sellerapp.example/listings_xyz/android_appv1/seller/create_listing_new.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply can come after the fragment is detached; returning here avoids using a
                // null activity for the toast or the intent.
                if (getActivity() == null) return;
                // Re-enabled on every reply, so after a failure message the seller can correct the
                // form and try again.
                jbNext.setEnabled(true);
                Log.d("Add AC : ", response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing success or message key throws JSONException, which the catch below
                    // reports in a long toast.
                    boolean success = jObj.getBoolean("success");

                    String msg = jObj.getString("message");
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

                    // This branch runs only when the listing was created. It then passes the new
                    // productId on to image upload.
                    if (success) {
                        // The id arrives as a JSON string and is parsed, so the extra travels as
                        // an int under the key productId.
                        int productId = Integer.parseInt(jObj.getString("productId"));
                        // Continue to image upload for the new listing
                        Intent intent = new Intent(getActivity(), AddProductImages.class);
                        intent.putExtra("productId", productId);
                        Log.i("Product Id Generated", "" + productId);
                        startActivity(intent);
                        // Finishing stops Back from returning to the filled form and posting a
                        // duplicate listing.
                        getActivity().finish();
                    }

                } catch (JSONException e) {
                    // JSON error
                    Toast.makeText(getActivity(), "Error: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                // Re-enables Next so the seller can retry after a network or server error.
                jbNext.setEnabled(true);
                Log.e("Add AC : ", "Error: " + error.getMessage());
                Toast.makeText(getActivity(),
                        error.getMessage(), Toast.LENGTH_SHORT).show();
                pDialog.hide();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params for the new listing
                Map<String, String> params = new HashMap<>();
                // sid is the stored company id; cid is fixed at "5" for every listing posted from
                // this form.
                params.put("sid", prefManager.getCompanyId());
                params.put("cid", "5");
                params.put("loc", prefManager.getCompanyCity());
                // Configuration, furnishing and availability are sent as their displayed text;
                // validation never checks these spinners.
                params.put("cat3", jsConfig.getSelectedItem().toString()); //Configuration
                params.put("cat4", jsFurnishing.getSelectedItem().toString()); //Furnishing
                params.put("cat5", jsLocality.getSelectedItem().toString()); //Locality
                params.put("cat6", jetRent.getText().toString()); //Rent Amount
                params.put("cat7", jetSecurityMoney.getText().toString()); //Security Amount
                // The cat keys do not follow array order. For example, cat8 takes index 6 (study
                // table) and cat27 takes index 0 (AC), so each key must stay paired with its index
                // in pgCheckboxes.
                params.put("cat8", pgCheckboxStrings[6]); //Study Table
                params.put("cat9", pgCheckboxStrings[1]); //Bathroom
                params.put("cat10", jsAvailableFor.getSelectedItem().toString());//Available For
                params.put("cat11", pgCheckboxStrings[2]); //Bed
                params.put("cat12", jetDescription.getText().toString()); //Description
                // State, city and locality are sent as their display names, not the ids kept in
                // the parallel lists.
                params.put("cat20", jsState.getSelectedItem().toString()); //State
                params.put("cat21", jsCity.getSelectedItem().toString()); //City
                params.put("cat22", pgCheckboxStrings[5]); //Parking
                params.put("cat23", pgCheckboxStrings[9]); //Water Supply
                params.put("cat24", pgCheckboxStrings[4]); //Kitchen
                params.put("cat25", pgCheckboxStrings[3]); //Guest Accomodation
                params.put("cat26", pgCheckboxStrings[10]); //Wifi
                params.put("cat27", pgCheckboxStrings[0]); //AC
                params.put("cat28", pgCheckboxStrings[8]); //Washing Machine
                params.put("cat29", pgCheckboxStrings[7]); //TV

                Log.e("Add PG : ", "Posting params: " + params.toString());

                return params;
            }

        };

        // Disabled until the reply, so a second tap cannot post the listing twice.
        jbNext.setEnabled(false);
        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

}
