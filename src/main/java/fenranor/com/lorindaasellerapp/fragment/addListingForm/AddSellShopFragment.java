/*
 * Collects a shop-for-sale listing from a form, posts it to a server, and on success moves on to
 * the image upload screen. When the view is built, the states list is fetched. Picking a state
 * fetches its cities, and picking a city fetches its localities. Each reply refills a pair of
 * parallel name and id lists and sets a new adapter on the matching spinner. Next validates the
 * form, turns the four checkboxes into Available or Unavailable strings, and calls createListing.
 * createListing posts the form and, on success, starts AddProductImages with the returned product
 * id.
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

/**
 * A form screen whose spinners cascade state, city, then locality, each step driven by a network
 * reply to the previous selection.
 */
public class AddSellShopFragment extends Fragment {

    private static final String TAG = AddRentFlatFragment.class.getSimpleName();
    /**
     * State, city and locality are filled from the server. Furnishing is given no adapter in this
     * class; its selected item is posted as cat4.
     */
    private Spinner jsState, jsCity, jsLocality, jsFurnishing;
    private EditText jetArea, jetAvailableFrom, jetFloor, jetPostedBy, jetRent, jetSecurityMoney, jetDescription;
    private CheckBox jcbBackupELectricity, jcbCarParking, jcbWaterAvailability, jcbLift;
    /**
     * Index-aligned with rFlatCheckboxes. Each slot is overwritten with Available or Unavailable
     * when Next passes validation. createListing reads the slots by index: 1 as cat11, 0 as cat24,
     * 2 as cat25 and 3 as cat28.
     */
    private String[] rFlatCheckboxStrings = {"jBackupELectricity", "jCarParking", "jWaterAvailability", "jLift"};
    /**
     * Order here fixes the meaning of each rFlatCheckboxStrings slot: backup electricity, car
     * parking, water availability, lift.
     */
    int[] rFlatCheckboxes = {R.id.cb_rflat_backup_electricity, R.id.cb_rflat_car_parking, R.id.cb_rflat_water_availability, R.id.cb_rflat_lift};

    private EditText jetFlooring;

    private Button jbNext, jbCancel;

    private String img1,img2,img3;

    private ArrayAdapter<String> stateAdapter, cityAdapter, localityAdapter;
    /**
     * Each name list is parallel to its id list, so the spinner position of a name also indexes
     * its id.
     */
    private List<String> spinnerStateList, spinnerStateId, spinnerCityList, spinnerCityId, spinnerLocalityList, spinnerLocalityId;

    /**
     * A single dialog is reused by every fetch; each fetch replaces the message before showing it.
     */
    private ProgressDialog pDialog;
    private PrefManager prefManager;

    /**
     * Returns a fragment with an empty arguments bundle.
     */
    public static AddSellShopFragment newInstance(String param1, String param2) {
        AddSellShopFragment fragment = new AddSellShopFragment();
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
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sell_shop, container, false);
        // All views and listeners are wired, and the state fetch is started, before the view is
        // handed back.
        initializeAndSetListeners(view);
        return view;
    }


    private void initializeAndSetListeners(final View view){

        // Supplies the seller id and company city that createListing posts as sid and loc.
        prefManager = new PrefManager(getActivity());
        pDialog = new ProgressDialog(getActivity());

        jsState = view.findViewById(R.id.spinner_state);
        jsCity = view.findViewById(R.id.spinner_city);
        jsLocality = view.findViewById(R.id.spinner_locality);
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
        jbCancel= view.findViewById(R.id.b_cancel);

        // The lists exist before any request goes out, so every response handler can clear and
        // fill them.
        spinnerStateList = new ArrayList<>();
        spinnerCityList = new ArrayList<>();
        spinnerStateId = new ArrayList<>();
        spinnerCityId = new ArrayList<>();
        spinnerLocalityId = new ArrayList<>();
        spinnerLocalityList = new ArrayList<>();

        jbNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All seven text fields and the state, city and locality are required.
                // TextUtils.isEmpty only checks length, so a field holding only spaces passes.
                if (TextUtils.isEmpty(jetDescription.getText().toString())
                        || TextUtils.isEmpty(jetPostedBy.getText().toString())
                        || TextUtils.isEmpty(jetArea.getText().toString())
                        || TextUtils.isEmpty(jetAvailableFrom.getText().toString())
                        || TextUtils.isEmpty(jetFloor.getText().toString())
                        || TextUtils.isEmpty(jetRent.getText().toString())
                        || TextUtils.isEmpty(jetSecurityMoney.getText().toString())
                        || jsState.getSelectedItem() == null || jsCity.getSelectedItem() == null || jsLocality.getSelectedItem() == null){
                    Toast.makeText(getActivity(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
                }else {
                    // Each checkbox is looked up by id in the inflated view. For example, with
                    // only car parking checked the slots become Unavailable, Available,
                    // Unavailable, Unavailable, so cat11 is sent as Available.
                    for (int i = 0; i < rFlatCheckboxes.length; i++) {
                        if (((CheckBox) view.findViewById(rFlatCheckboxes[i])).isChecked()) {
                            rFlatCheckboxStrings[i] = "Available";
                        } else {
                            rFlatCheckboxStrings[i] = "Unavailable";
                        }
                    }
                    // Runs only after the strings above are set, because the request's getParams
                    // reads them when the body is built.
                    createListing();
                }

            }
        });

        jbCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Go back to the home screen
                startActivity(new Intent(getActivity(), HomeActivity.class));
                // Finishing the host activity removes the form, so Back from the home screen does
                // not return to it.
                getActivity().finish();
            }
        });

        // A spinner reports an initial selection after an adapter is set, so the first state's
        // cities load without a tap.
        jsState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The city request is keyed by the value stored in spinnerStateId for the chosen
                // state.
                int stateId = Integer.parseInt(spinnerStateId.get(jsState.getSelectedItemPosition()));
                // State ids must be integer strings, or parseInt throws a NumberFormatException.
                fetchCityList(stateId);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        jsCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int counter = jsCity.getSelectedItemPosition() ;
                int cityPosition = jsCity.getSelectedItemPosition() ;
                // The city id is passed on as a string, not parsed as the state id is.
                String cityId = spinnerCityId.get(cityPosition);
                // Setting the locality adapter in the reply completes the cascade; nothing further
                // is chained from locality.
                fetchLocality(cityId);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        fetchStateList();
    }

    /**
     * Expects a JSON array of objects with stateId and stateName, both read as strings.
     */
    private void fetchStateList() {
        pDialog.setMessage("Fetching States");
        pDialog.show();
        JsonArrayRequest req = new JsonArrayRequest("https://www.shopmarket.example/market_api/android_appv1/seller/fetch_states.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("State List : ", response.toString());
                        pDialog.dismiss();
                        // If the fragment has left its activity before the reply, it returns
                        // without touching views. The dialog is dismissed before this check, so it
                        // never stays up.
                        if (getActivity() == null) return;
                        for (int i = 0; i < response.length(); i++) {
                            try {

                                JSONObject stateObj = response.getJSONObject(i);
                                spinnerStateId.add(stateObj.getString("stateId"));
                                spinnerStateList.add(stateObj.getString("stateName"));

                            } catch (JSONException e) {
                                // A malformed element is logged and skipped, and the loop goes on
                                // to the next one.
                                Log.e("Fetching States : ", "Json parsing error: "
                                        + e.getMessage());

                            }
                        }
                        // A new adapter is built from the filled list and replaces any earlier
                        // one; this also triggers the first state selection.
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
        // Adding request to volley request queue
        MyApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * The state id is appended to the query string as stateId; the reply holds objects with
     * city_id and city_name.
     */
    private void fetchCityList(int stateId) {
        pDialog.setMessage("Fetching Cities");
        pDialog.show();

        Log.i("Url","https://www.shopmarket.example/market_api/android_appv1/seller/fetch_cities.php?stateId=" + stateId);

        JsonArrayRequest req = new JsonArrayRequest("https://www.shopmarket.example/market_api/android_appv1/seller/fetch_cities.php?stateId=" + stateId,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("City List : ", response.toString());
                        pDialog.dismiss();
                        if (getActivity() == null) return;
                        // Clears the old entries first, so cities of a previously chosen state do
                        // not stay behind the new ones.
                        spinnerCityId.clear();
                        spinnerCityList.clear();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject cityObj = response.getJSONObject(i);
                                spinnerCityId.add(cityObj.getString("city_id"));
                                spinnerCityList.add(cityObj.getString("city_name"));
                            } catch (JSONException e) {
                                Log.e("Fetching Cities : ", "Json parsing error: "
                                        + e.getMessage());
                            }
                        }
                        cityAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, spinnerCityList);
                        // The new adapter makes the city spinner report its first item, which
                        // starts fetchLocality for it.
                        jsCity.setAdapter(cityAdapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Fetching States : ", "Error: " + error.getMessage());
                pDialog.dismiss();

            }
        });
        // Adding request to volley request queue
        MyApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * The city id is appended unencoded to the query string as city; the reply holds objects with
     * locality_id and locality_name.
     */
    private void fetchLocality(String cityId) {
        pDialog.setMessage("Loading");
        pDialog.show();

        Log.i("Url","https://www.shopmarket.example/market_api/android_appv1/seller/fetch_localities.php?city=" + cityId);


        JsonArrayRequest req = new JsonArrayRequest("https://www.shopmarket.example/market_api/android_appv1/seller/fetch_localities.php?city=" + cityId,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("City List : ", response.toString());
                        pDialog.dismiss();
                        if (getActivity() == null) return;
                        // Clears the previous city's localities before adding the new ones.
                        spinnerLocalityId.clear();
                        spinnerLocalityList.clear();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject localityObj = response.getJSONObject(i);
                                spinnerLocalityId.add(localityObj.getString("locality_id"));
                                spinnerLocalityList.add(localityObj.getString("locality_name"));
                            } catch (JSONException e) {
                                Log.e("Fetching Cities : ", "Json parsing error: "
                                        + e.getMessage());
                            }
                        }
                        localityAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, spinnerLocalityList);
                        // A locality is required by Next, so an empty reply leaves the form unable
                        // to submit.
                        jsLocality.setAdapter(localityAdapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Fetching States : ", "Error: " + error.getMessage());
                pDialog.dismiss();

            }
        });
        // Adding request to volley request queue
        MyApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * Sends a form-encoded POST. The reply must be JSON with success and message; productId is
     * read only when success is true.
     */
    private void createListing() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://www.shopmarket.example/market_api/android_appv1/seller/create_listing_new.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // If the reply arrives after the fragment has left its activity, it returns early,
                // leaving Next disabled.
                if (getActivity() == null) return;
                jbNext.setEnabled(true);
                Log.d("Add AC : ", response.toString());

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");
                    String message = jsonObject.getString("message");

                    // The server's message is shown whether or not the listing succeeded.
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                    if (success) {

                        // The server sends productId as a string; it is parsed to int and passed
                        // as an int extra named productId.
                        int productId = Integer.parseInt(jsonObject.getString("productId"));
                        Intent intent = new Intent(getActivity(), AddProductImages.class);
                        intent.putExtra("productId", productId);

                        Log.i("Product Id Generated", productId + "");
                        startActivity(intent);
                        // Finishing the host removes the form, so Back from image upload does not
                        // return to a listing that already exists.
                        getActivity().finish();
                    }


                } catch (JSONException e) {
                    // Covers a non-JSON body or a missing key. Next is already re-enabled above,
                    // so the user can try again.
                    Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                // Re-enables Next so a failed post can be retried.
                jbNext.setEnabled(true);
                Log.e("Add AC : ", "Error: " + error.getMessage());
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                pDialog.hide();


            }
        }) {

            // Volley calls this when it builds the body, so the values are those in the fields at
            // send time.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("sid", prefManager.getCompanyId());
                // The category id is fixed for this form rather than taken from any input.
                params.put("cid", "21");
                params.put("loc", prefManager.getCompanyCity());
                params.put("cat3", jetArea.getText().toString());
                // getSelectedItem() is dereferenced directly; Next has checked that every spinner
                // has a selection.
                params.put("cat4", jsFurnishing.getSelectedItem().toString());
                // The locality name is sent, not its id.
                params.put("cat5", jsLocality.getSelectedItem().toString());
                params.put("cat6", jetRent.getText().toString());
                params.put("cat7", jetSecurityMoney.getText().toString());
                params.put("cat8", jetAvailableFrom.getText().toString());
                params.put("cat9", jetFloor.getText().toString());
                params.put("cat10", jetPostedBy.getText().toString());

                params.put("cat11", rFlatCheckboxStrings[1]);
                params.put("cat12", jetDescription.getText().toString());

                // The state and city names, not their ids, are sent here and again as cat26 and
                // cat27.
                params.put("cat20", jsState.getSelectedItem().toString());
                params.put("cat21", jsCity.getSelectedItem().toString());

                params.put("cat24", rFlatCheckboxStrings[0]);
                params.put("cat25", rFlatCheckboxStrings[2]);

                params.put("cat26", jsState.getSelectedItem().toString());
                params.put("cat27", jsCity.getSelectedItem().toString());
                // Ends the checkbox mapping; every slot was written in the Next handler before
                // this request was queued.
                params.put("cat28", rFlatCheckboxStrings[3]);

                Log.e("Add RentFlat : ", "Posting params: " + params.toString());

                return params;
            }

        };
        // Disabled until the reply, so a second tap cannot post the listing twice.
        jbNext.setEnabled(false);
        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

}
