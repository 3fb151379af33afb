/*
 * Collects the details of a flat for sale and posts them to the server as a new listing. The state
 * spinner is filled first. Choosing a state fetches its cities, and choosing a city fetches its
 * localities. Each reply refills a name list and a parallel id list whose indexes match the
 * spinner positions. Next checks that the text fields and location spinners are filled, turns each
 * checkbox into "Available" or "Unavailable" in rFlatCheckboxStrings, and posts the form; a
 * successful reply opens AddProductImages with the new product id. All requests go through the
 * application's request queue and share one progress dialog.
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

public class AddSellFlatFragment extends Fragment {
    private static final String TAG = AddRentFlatFragment.class.getSimpleName();
    private PrefManager prefManager;
    private Spinner jsState,jsCity,jsLocality,jsFurnishing,jsFlatConfig;
    private EditText jetArea,jetAvailableFrom,jetFloor,jetFlooring,jetPostedBy,jetRent,jetSecurityMoney,jetDescription;
    private CheckBox jcbBackupELectricity,jcbCarParking,jcbCCTV,jcbFireSafety,jcbIndoorGames,jcbPlayArea,jcbSecurity
            ,jcbClub,jcbGarden,jcbPool,jcbVastu,jcbMaintenance,jcbWaterAvailability,jcbLift,jcbGym;
    private Button jbNext,jbCancel;

    /**
     * These hold the names shown in the three location spinners. Each is paired with the id list
     * of the same place, so position i of a spinner maps to id i.
     */
    private List<String> spinnerStateList;
    private List<String> spinnerCityList;
    private List<String> spinnerLocalityList;
    private List<String> spinnerStateId;
    private List<String> spinnerCityId;
    private List<String> spinnerLocalityId;

    private ArrayAdapter<String> stateAdapter;
    private ArrayAdapter<String> cityAdapter;
    private ArrayAdapter<String> localityAdapter;

    /**
     * One dialog is shared by the state, city and locality requests. Each request sets its own
     * message, and its reply or error dismisses the dialog.
     */
    private ProgressDialog pDialog;

    private String img1,img2,img3;

    /**
     * Starts as placeholder names and is overwritten on each valid Next tap with "Available" or
     * "Unavailable". Index i holds the state of the checkbox whose id is rFlatCheckboxes[i], and
     * getParams sends the entries by index.
     */
    private String[] rFlatCheckboxStrings = {"jBackupELectricity","jCarParking","jCCTV","jFireSafety","jIndoorGames","jPlayArea","jSecurity"
            ,"jClub","jGarden","jPool","jvastu","jMaintenance","jWaterAvailability","jLift","jGym"};
    /**
     * Checkbox ids in the same order as rFlatCheckboxStrings. The Next handler walks both arrays
     * with one index, so the two must keep the same length and order.
     */
    int[] rFlatCheckboxes = {R.id.cb_rflat_backup_electricity,R.id.cb_rflat_car_parking,R.id.cb_rflat_cctv,R.id.cb_rflat_fire_safety
            ,R.id.cb_rflat_indoor_games,R.id.cb_rflat_play_area,R.id.cb_rflat_security,R.id.cb_rflat_club,R.id.cb_rflat_garden,R.id.cb_rflat_pool
            ,R.id.cb_rflat_vastu,R.id.cb_rflat_maintenance,R.id.cb_rflat_water_availability,R.id.cb_rflat_lift,R.id.cb_rflat_gym};

    public static AddSellFlatFragment newInstance(String param1,String param2){
        AddSellFlatFragment fragment = new AddSellFlatFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return  fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the sell-flat layout, wires the widgets and listeners, and starts the state
     * request, so the chain of location requests begins each time the view is created.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sell_flat, container, false);
        initializeAndSetListeners(view);
        return view;
    }

    private void initializeAndSetListeners(final View view) {
        // prefManager supplies the company id and city that createListing sends alongside the
        // form.
        prefManager = new PrefManager(getActivity());
        pDialog = new ProgressDialog(getActivity());
        //SPINNERS
        jsState = view.findViewById(R.id.spinner_state);
        jsCity = view.findViewById(R.id.spinner_city);
        jsLocality = view.findViewById(R.id.spinner_locality);
        jsFurnishing = view.findViewById(R.id.spinner_furnishing);
        jsFlatConfig = view.findViewById(R.id.spinner_configuration);
        //EDITTEXTS
        jetArea = view.findViewById(R.id.et_rflat_area);
        jetAvailableFrom = view.findViewById(R.id.et_rflat_available_from);
        jetFloor = view.findViewById(R.id.et_rflat_floor);
        jetFlooring = view.findViewById(R.id.et_rflat_flooring);
        jetPostedBy = view.findViewById(R.id.et_rflat_posted_by);
        jetRent = view.findViewById(R.id.et_rflat_rent);
        jetSecurityMoney = view.findViewById(R.id.et_rflat_security_money);
        jetDescription = view.findViewById(R.id.et_description);
        //CHECKBOXES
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
        //BUTTONS
        jbNext = view.findViewById(R.id.b_next);
        jbCancel = view.findViewById(R.id.b_cancel);

        // The lists must exist before fetchStateList runs at the end of this method, because its
        // reply appends to them.
        spinnerStateList = new ArrayList<String>();
        spinnerCityList = new ArrayList<String>();
        spinnerStateId = new ArrayList<String>();
        spinnerCityId = new ArrayList<String>();
        spinnerLocalityList = new ArrayList<String>();
        spinnerLocalityId = new ArrayList<String>();

        jbNext.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // All eight text fields must be non-empty and the state, city and locality chosen;
                // checkboxes are not checked here. TextUtils.isEmpty only tests for length zero, so
                // a field holding only spaces counts as filled.
                if(TextUtils.isEmpty(jetDescription.getText().toString()) || TextUtils.isEmpty(jetPostedBy.getText().toString())
                        ||TextUtils.isEmpty(jetArea.getText().toString())|| TextUtils.isEmpty(jetAvailableFrom.getText().toString())
                        || TextUtils.isEmpty(jetFloor.getText().toString()) || TextUtils.isEmpty(jetFlooring.getText().toString())
                        || TextUtils.isEmpty(jetRent.getText().toString()) || TextUtils.isEmpty(jetSecurityMoney.getText().toString())
                        || jsState.getSelectedItem() == null || jsCity.getSelectedItem() == null || jsLocality.getSelectedItem() == null )
                {
                    Toast.makeText(getActivity(),"All Fields Are Mandatory",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Example: if only the car parking box (index 1) is checked, entry 1 becomes
                    // "Available" and the other fourteen become "Unavailable".
                    for (int i = 0; i < rFlatCheckboxes.length; i++) {
                        // view is the fragment's root view captured by this method, not the tapped
                        // button v, so each checkbox is found by id in the whole form.
                        CheckBox checkBox = view.findViewById(rFlatCheckboxes[i]);
                        if (checkBox.isChecked()) {
                            rFlatCheckboxStrings[i] = "Available";
                        } else {
                            rFlatCheckboxStrings[i] = "Unavailable";
                        }
                    }
                    // createListing only queues the request; the field values are read later, when
                    // the request body is built.
                    createListing();
                }
            }
        });

        jbCancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Opens the home screen and finishes the host activity, dropping the form without
                // sending anything.
                startActivity(new Intent(getActivity(),HomeActivity.class));
                getActivity().finish();

            }
        });

        // Setting an adapter with items on a spinner normally selects its first item and fires
        // this listener. Loading the states therefore goes on to load the first state's cities,
        // and loading cities goes on to load the first city's localities.
        jsState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The city request sends the id held in spinnerStateId for the chosen state.
                int stateId = Integer.parseInt(spinnerStateId.get(jsState.getSelectedItemPosition()));
                // spinnerStateId entries must be numeric text, because parseInt above throws
                // otherwise. Each new selection sends a new request, and its reply replaces the
                // city list.
                fetchCityList(stateId);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        jsCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int selectedCityPosition = jsCity.getSelectedItemPosition();
                // Unlike the state id, the city id is passed on as text without parsing.
                String cityId = spinnerCityId.get(selectedCityPosition);
                fetchLocality(cityId);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
        // Called last, after the listeners are set, so the state listener is already in place when
        // the state adapter arrives.
        fetchStateList();
    }

    /**
     * Shows the shared dialog, requests the state array, and on reply appends each stateId and
     * stateName pair before building the adapter. An entry that fails to parse is logged and the
     * loop moves on. On a network error the dialog is dismissed and the spinner keeps whatever it
     * held.
     */
    private void fetchStateList() {
        pDialog.setMessage("Fetching States");
        pDialog.show();
        JsonArrayRequest req = new JsonArrayRequest("https://www.sellerhub.example/app_xyz/android_appv1/seller/fetch_states.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("State List : ", response.toString());
                        pDialog.dismiss();
                        // The reply can arrive after the fragment has left its activity. Returning
                        // here avoids building an adapter with a null context. The dialog is
                        // dismissed first so it does not stay up.
                        if (getActivity() == null) return;
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject stateObj = response.getJSONObject(i);
                                spinnerStateId.add(stateObj.getString("stateId"));
                                spinnerStateList.add(stateObj.getString("stateName"));
                            } catch (JSONException e) {
                                Log.e("Fetching States : ", "Json parsing error: " + e.getMessage());
                            }
                        }
                        // The adapter wraps spinnerStateList itself, so spinner positions line up
                        // with indexes in spinnerStateId.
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
     * The state id goes into the stateId query parameter, and the city_id and city_name fields of
     * the reply fill the city lists. For example, choosing a state whose id is 7 appends stateId=7
     * to the query.
     */
    private void fetchCityList(int stateId){
        pDialog.setMessage("Fetching Cities");
        pDialog.show();
        Log.i("Url","https://www.sellerhub.example/app_xyz/android_appv1/seller/fetch_cities.php?stateId="+stateId);
        JsonArrayRequest cityReq = new JsonArrayRequest("https://www.sellerhub.example/app_xyz/android_appv1/seller/fetch_cities.php?stateId="+stateId,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("City List : ", response.toString());
                        pDialog.dismiss();
                        if (getActivity() == null) return;
                        // Cleared before refilling, so cities of an earlier state do not stay in
                        // the lists and shift the ids away from their spinner positions.
                        spinnerCityId.clear();
                        spinnerCityList.clear();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject cityObj = response.getJSONObject(i);
                                spinnerCityId.add(cityObj.getString("city_id"));
                                spinnerCityList.add(cityObj.getString("city_name"));
                            } catch (JSONException e) {
                                Log.e("Fetching Cities : ", "Json parsing error: " + e.getMessage());
                            }
                        }
                        // A new adapter is set on each reply, which again selects the first city
                        // and triggers the locality request.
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

    /**
     * Follows the same pattern as fetchCityList. It sends the city id in the city query parameter
     * and fills the lists from locality_id and locality_name. The locality spinner has no
     * selection listener, so the chain of requests ends here.
     */
    private void fetchLocality(String cityId){
        pDialog.setMessage("Loading");
        pDialog.show();
        Log.i("Url","https://www.sellerhub.example/app_xyz/android_appv1/seller/fetch_localities.php?city="+cityId);
        JsonArrayRequest locReq = new JsonArrayRequest("https://www.sellerhub.example/app_xyz/android_appv1/seller/fetch_localities.php?city="+cityId,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("City List : ", response.toString());
                        pDialog.dismiss();
                        if (getActivity() == null) return;
                        // Cleared for the same reason as the city lists: a new city's localities
                        // must replace the old ones position for position.
                        spinnerLocalityId.clear();
                        spinnerLocalityList.clear();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject localityObj = response.getJSONObject(i);
                                spinnerLocalityId.add(localityObj.getString("locality_id"));
                                spinnerLocalityList.add(localityObj.getString("locality_name"));
                            } catch (JSONException e) {
                                Log.e("Fetching Cities : ", "Json parsing error: " + e.getMessage());
                            }
                        }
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
        MyApplication.getInstance().addToRequestQueue(locReq);
    }

    /**
     * Posts the form as form parameters and expects a JSON reply holding success and message, plus
     * productId when success is true.
     */
    private void  createListing(){
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://www.sellerhub.example/app_xyz/android_appv1/seller/create_listing_new.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Checked first, so a reply that arrives after the fragment is detached touches no
                // views and no context.
                if (getActivity() == null) return;
                jbNext.setEnabled(true);
                Log.d("Add AC : ", response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    // success and message are both required. A reply that lacks either, or is not
                    // JSON, lands in the catch and shows the parse error, and the user stays on
                    // the form with Next enabled again.
                    boolean success = jObj.getBoolean("success");
                    String message = jObj.getString("message");
                    Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                    // Example: a reply with success true and productId "42" opens AddProductImages
                    // with the int extra productId set to 42 and finishes this activity, so Back
                    // does not return to the filled form. With success false, only the server's
                    // message is shown.
                    if(success){
                        int productId = Integer.parseInt(jObj.getString("productId"));
                        Intent i = new Intent(getActivity(),AddProductImages.class);
                        i.putExtra("productId",productId);
                        Log.i("Product Id Generated",""+productId);
                        startActivity(i);
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Re-enables Next so the user can send the form again after a network or server
                // error.
                if (getActivity() == null) return;
                jbNext.setEnabled(true);
                Log.e("Add AC : ", "Error: " + error.getMessage());
                Toast.makeText(getActivity(),error.getMessage(),Toast.LENGTH_SHORT).show();
                pDialog.hide();
            }
        }){
            // Volley calls this when it builds the request body, so the widget values are read at
            // sending time. Each amenity key takes one rFlatCheckboxStrings index: cat11 is car
            // parking (1), cat23 security (6), cat24 vastu (10), cat25 fire safety (3), cat26 CCTV
            // (2), cat27 backup electricity (0), cat28 water availability (12), cat29 lift (13),
            // cat31 play area (5), cat33 indoor games (4), cat34 gym (14), cat35 garden (8), cat36
            // pool (9), cat37 club (7) and cat39 maintenance (11).
            protected Map<String, String> getParams() {
                // Next has checked that every spinner holds a selection, so toString() has an
                // item. "cid" is always sent as "20".
                Map<String, String> params = new HashMap<String, String>();
                // sid and loc come from values held by PrefManager, not from the form.
                params.put("sid", prefManager.getCompanyId());
                params.put("cid","20");
                params.put("loc",prefManager.getCompanyCity());
                // Spinner selections are sent as their displayed text, not as the ids kept in the
                // parallel lists.
                params.put("cat3",jsFlatConfig.getSelectedItem().toString());
                params.put("cat4",jsFurnishing.getSelectedItem().toString());
                params.put("cat5",jsLocality.getSelectedItem().toString());
                // Text fields are sent as typed and are not parsed or trimmed here.
                params.put("cat6",jetRent.getText().toString());
                params.put("cat7",jetSecurityMoney.getText().toString());
                params.put("cat8",jetArea.getText().toString());
                params.put("cat9",jetFloor.getText().toString());
                params.put("cat10",jetPostedBy.getText().toString());
                params.put("cat11",rFlatCheckboxStrings[1]);
                params.put("cat12",jetDescription.getText().toString());
                params.put("cat20",jsState.getSelectedItem().toString());
                params.put("cat21",jsCity.getSelectedItem().toString());
                params.put("cat22",jetAvailableFrom.getText().toString());
                params.put("cat23",rFlatCheckboxStrings[6]);
                params.put("cat24",rFlatCheckboxStrings[10]);
                params.put("cat25",rFlatCheckboxStrings[3]);
                params.put("cat26",rFlatCheckboxStrings[2]);
                params.put("cat27",rFlatCheckboxStrings[0]);
                params.put("cat28",rFlatCheckboxStrings[12]);
                params.put("cat29",rFlatCheckboxStrings[13]);
                params.put("cat30",jetFlooring.getText().toString());
                params.put("cat31",rFlatCheckboxStrings[5]);
                params.put("cat33",rFlatCheckboxStrings[4]);
                params.put("cat34",rFlatCheckboxStrings[14]);
                params.put("cat35",rFlatCheckboxStrings[8]);
                params.put("cat36",rFlatCheckboxStrings[9]);
                params.put("cat37",rFlatCheckboxStrings[7]);
                params.put("cat39",rFlatCheckboxStrings[11]);
                Log.e("Add RentFlat : ", "Posting params: " + params.toString());
                return params;
            }
        };
        // Disabled until the reply, so a second tap cannot post the listing twice.
        jbNext.setEnabled(false);
        // The request goes into the shared queue held by the MyApplication singleton, which sends
        // it and delivers the reply to the listeners above.
        MyApplication.getInstance().addToRequestQueue(strReq);
    }
}
