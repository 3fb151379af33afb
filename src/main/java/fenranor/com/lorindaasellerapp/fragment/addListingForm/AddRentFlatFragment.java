/*
 * A form for listing a flat for rent: it loads states, cities and localities from the server into
 * three linked spinners, checks the form, then posts the listing. Choosing a state fetches that
 * state's cities, and choosing a city fetches its localities, so each spinner refills the next.
 * Each spinner keeps two parallel lists, names for display and ids for requests, where the same
 * position refers to the same place. The Next handler rewrites the amenity strings from the
 * checkboxes before createListing reads them. On success the server's product id is passed on to
 * the image upload screen.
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
 * Every network callback here checks getActivity() before touching the UI, because a reply can
 * arrive after the fragment has left its activity.
 */
public class AddRentFlatFragment extends Fragment {

    private static final String TAG="AddRentFlatFragment";
    private ProgressDialog pDialog;
    private PrefManager prefManager;

    private Button jbNext,jbCancel;
    private Spinner jsState,jsCity,jsLocality,jsFurnishing,jsFlatConfig;
    private EditText jetPostedBy,jetRent,jetArea,jetFloor,jetFlooring,jetDescription,jetSecurityMoney,jetAvailableFrom;
    private CheckBox jcbBackupELectricity,jcbCarParking,jcbCCTV,jcbFireSafety,jcbIndoorGames,jcbPlayArea,jcbSecurity,jcbClub,jcbGarden,
    jcbPool,jcbVastu,jcbMaintenance,jcbWaterAvailability,jcbLift,jcbGym;
    private String img1,img2,img3;

    private ArrayAdapter<String> cityAdapter;
    private ArrayAdapter<String> stateAdapter;
    private ArrayAdapter<String> localityAdapter;


    private List<String> spinnerStateList,spinnerCityList,spinnerLocalityList,spinnerStateId,spinnerCityId,spinnerLocalityId;


    /**
     * Amenity values sent with the listing. Each valid Next tap overwrites every entry with
     * "Available" or "Unavailable", so these initial texts are never posted.
     */
    private String[] rFlatCheckboxStrings = {
            "jBackupELectricity",
            "jCarParking",
            "jCCTV",
            "jFireSafety",
            "jIndoorGames",
            "jPlayArea",
            "jSecurity",
            "jClub",
            "jGarden",
            "jPool",
            "jvastu",
            "jMaintenance",
            "jWaterAvailability",
            "jLift",
            "jGym"
    };

    /**
     * Checkbox ids in the same order as rFlatCheckboxStrings. Index j here sets entry j there, so
     * both arrays must be reordered together.
     */
    int[] rFlatCheckboxes=new int[]{
           R.id.cb_rflat_backup_electricity,
           R.id.cb_rflat_car_parking,
           R.id.cb_rflat_cctv,
           R.id.cb_rflat_fire_safety,
           R.id.cb_rflat_indoor_games,
           R.id.cb_rflat_play_area,
           R.id.cb_rflat_security,
           R.id.cb_rflat_club,
           R.id.cb_rflat_garden,
           R.id.cb_rflat_pool,
           R.id.cb_rflat_vastu,
           R.id.cb_rflat_maintenance,
           R.id.cb_rflat_water_availability,
           R.id.cb_rflat_lift,
           R.id.cb_rflat_gym
    };



    public AddRentFlatFragment() {
        // Required empty public constructor
    }


    /**
     * Returns a fragment with an empty arguments bundle; neither parameter is stored.
     */
    public static AddRentFlatFragment newInstance(String param1, String param2) {
        AddRentFlatFragment fragment = new AddRentFlatFragment();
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
        View view= inflater.inflate(R.layout.fragment_rent_out_flat, container, false);
        // Binds the views and starts the state fetch, so the spinners begin filling as soon as the
        // view exists.
        initializeAndSetListeners(view);
        return view;
    }

    /**
     * Finds the widgets, creates the lists the callbacks fill, wires the buttons and the state and
     * city listeners, and requests the states last.
     */
    private void initializeAndSetListeners(View view)
    {
        prefManager=new PrefManager(getActivity());
        pDialog=new ProgressDialog(getActivity());
        // Spinner
        jsState=view.findViewById(R.id.spinner_state);
        jsCity=view.findViewById(R.id.spinner_city);
        jsLocality=view.findViewById(R.id.spinner_locality);
        jsFurnishing=view.findViewById(R.id.spinner_furnishing);
        jsFlatConfig=view.findViewById(R.id.spinner_configuration);

        // EditText Fields
        jetArea=view.findViewById(R.id.et_rflat_area);
        jetAvailableFrom=view.findViewById(R.id.et_rflat_available_from);
        jetFloor=view.findViewById(R.id.et_rflat_floor);
        jetFlooring=view.findViewById(R.id.et_rflat_flooring);
        jetPostedBy=view.findViewById(R.id.et_rflat_posted_by);
        jetRent=view.findViewById(R.id.et_rflat_rent);
        jetSecurityMoney=view.findViewById(R.id.et_rflat_security_money);
        jetDescription=view.findViewById(R.id.et_description);

        // Checkboxes
        jcbBackupELectricity=view.findViewById(R.id.cb_rflat_backup_electricity);
        jcbCarParking=view.findViewById(R.id.cb_rflat_car_parking);
        jcbCCTV=view.findViewById(R.id.cb_rflat_cctv);
        jcbFireSafety=view.findViewById(R.id.cb_rflat_fire_safety);
        jcbIndoorGames=view.findViewById(R.id.cb_rflat_indoor_games);
        jcbPlayArea=view.findViewById(R.id.cb_rflat_play_area);
        jcbSecurity=view.findViewById(R.id.cb_rflat_security);
        jcbVastu=view.findViewById(R.id.cb_rflat_vastu);
        jcbClub=view.findViewById(R.id.cb_rflat_club);
        jcbGarden=view.findViewById(R.id.cb_rflat_garden);
        jcbMaintenance=view.findViewById(R.id.cb_rflat_maintenance);
        jcbPool=view.findViewById(R.id.cb_rflat_pool);
        jcbWaterAvailability=view.findViewById(R.id.cb_rflat_water_availability);
        jcbLift=view.findViewById(R.id.cb_rflat_lift);

        // Buttons
        jbNext=view.findViewById(R.id.b_next);
        jbCancel=view.findViewById(R.id.b_cancel);

        // These must exist before fetchStateList runs, because its callback appends to them and
        // the selection listeners index into them.
        spinnerStateList = new ArrayList<String>();
        spinnerCityList = new ArrayList<String>();
        spinnerStateId = new ArrayList<String>();
        spinnerCityId = new ArrayList<String>();
        spinnerLocalityList=new ArrayList<String>();
        spinnerLocalityId=new ArrayList<String>();

        jbNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // The eight text fields must be filled and the state, city and locality chosen.
                if(!TextUtils.isEmpty(jetDescription.getText().toString())&& !TextUtils.isEmpty(jetPostedBy.getText().toString())&&
                        !TextUtils.isEmpty(jetArea.getText().toString()) && !TextUtils.isEmpty(jetAvailableFrom.getText().toString()) &&
                        !TextUtils.isEmpty(jetFloor.getText().toString()) && !TextUtils.isEmpty(jetFlooring.getText().toString()) &&
                        !TextUtils.isEmpty(jetRent.getText().toString()) && !TextUtils.isEmpty(jetSecurityMoney.getText().toString()) &&
                        jsState.getSelectedItem() != null && jsCity.getSelectedItem() != null && jsLocality.getSelectedItem() != null)
                {
                    // Reads each checkbox by its id, so entry 0 follows backup electricity, 1 car
                    // parking and so on up to 14 for gym.
                    for (int j = 0; j < rFlatCheckboxes.length; j++) {
                        //Connect to the xml checkboxes and see if they are checked
                        if(((CheckBox) view.findViewById(rFlatCheckboxes[j])).isChecked()) {
                            rFlatCheckboxStrings[j]="Available";
                        }else {
                            rFlatCheckboxStrings[j]="Unavailable";
                        }
                    }
                    // Called only after the strings above are set, because getParams reads them
                    // when the request body is built.
                    createListing();
                } else {
                    // Also shown when a spinner has no selection, for example when no states were
                    // returned.
                    Toast.makeText(getActivity(),"All Fields Are Mandatory",Toast.LENGTH_SHORT).show();
                }
            }
        });
        jbCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back to the home screen and finishes the host activity, so Back does not
                // return to this form.
                startActivity(new Intent(getActivity(),HomeActivity.class));
                getActivity().finish();
            }
        });
        jsState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Setting a non-empty adapter selects its first item, so this also runs once after the
            // states load and fetches the cities of the first state.
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // On selecting a spinner item, its id from spinnerStateId
                int stateId= Integer.parseInt(spinnerStateId.get(jsState.getSelectedItemPosition()));
                fetchCityList(stateId);
            }
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        jsCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Fires when the city adapter is replaced as well as on user choice, so every new city
            // list also loads the localities of its first city.
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // On selecting a spinner item
                int locPos=jsCity.getSelectedItemPosition();
                int cityPosition=jsCity.getSelectedItemPosition();
                // The id is passed on as a string, unlike the state id.
                String cityId=spinnerCityId.get(cityPosition);

                fetchLocality(cityId);
            }
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Starts the whole chain: states, then cities of the selected state, then localities of
        // the selected city.
        fetchStateList();
    }

    /**
     * Requests a JSON array of objects with stateId and stateName and appends them to the state
     * lists in response order. It runs once per view, and the lists are new at that point, so
     * nothing is cleared first.
     */
    private void fetchStateList(){
        pDialog.setMessage("Fetching States");
        pDialog.show();
        final String state_url="https://www.seller-portal.example/portal_xyz/android_appv1/seller/fetch_states.php";
        JsonArrayRequest stateReq = new JsonArrayRequest(state_url,
                new Response.Listener<JSONArray>() {
                    public void onResponse(JSONArray response) {
                        Log.d("State List : ", response.toString());
                        // The dialog is closed before the activity check, so it closes even when
                        // the rest is skipped.
                        pDialog.dismiss();
                        if (getActivity() == null) return;
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject object = response.getJSONObject(i);
                                spinnerStateId.add(object.getString("stateId"));
                                spinnerStateList.add(object.getString("stateName"));
                            } catch (JSONException e) {
                                Log.e("Fetching States : ", "Json parsing error: " + e.getMessage());
                            }
                        }
                        // Setting the adapter on a non-empty list triggers the state listener and
                        // starts the city fetch.
                        stateAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, spinnerStateList);
                        jsState.setAdapter(stateAdapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the state spinner stays empty and the Next check will refuse the
                // form.
                Log.e("Fetching States : ", "Error: " + error.getMessage());
                pDialog.dismiss();
            }
        });
        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(stateReq);
    }

    /**
     * Fetches the cities of one state as objects with city_id and city_name. The state id goes
     * into the query string.
     */
    private void fetchCityList(int stateId){
        pDialog.setMessage("Fetching Cities");
        pDialog.show();
        Log.i("Url","https://www.seller-portal.example/portal_xyz/android_appv1/seller/fetch_cities.php?stateId=" + stateId);

        String city_url="https://www.seller-portal.example/portal_xyz/android_appv1/seller/fetch_cities.php?stateId=" + stateId;
        JsonArrayRequest cityReq = new JsonArrayRequest(city_url,
                new Response.Listener<JSONArray>() {
                    public void onResponse(JSONArray response) {
                        Log.d("City List : ", response.toString());
                        pDialog.dismiss();
                        if (getActivity() == null) return;
                        // Cleared before filling so that picking another state replaces the cities
                        // rather than appending to them.
                        spinnerCityId.clear();
                        spinnerCityList.clear();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject object = response.getJSONObject(i);
                                spinnerCityId.add(object.getString("city_id"));
                                spinnerCityList.add(object.getString("city_name"));
                            } catch (JSONException e) {
                                Log.e("Fetching Cities : ", "Json parsing error: " + e.getMessage());
                            }
                        }
                        // A new adapter resets the city selection, which fires the city listener
                        // and fetches the localities of the new first city.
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
     * Fetches the localities of one city as objects with locality_id and locality_name and refills
     * the locality spinner. Only the names are sent with the listing; the ids are collected but
     * not posted here.
     */
    private void fetchLocality(String cityId)
    {
        pDialog.setMessage("Loading");
        pDialog.show();
        Log.i("Url","https://www.seller-portal.example/portal_xyz/android_appv1/seller/fetch_localities.php?city=" + cityId);

        String locality_url="https://www.seller-portal.example/portal_xyz/android_appv1/seller/fetch_localities.php?city=" + cityId;
        JsonArrayRequest localityReq = new JsonArrayRequest(locality_url,
                new Response.Listener<JSONArray>() {
                    public void onResponse(JSONArray response) {
                        Log.d("City List : ", response.toString());
                        pDialog.dismiss();
                        if (getActivity() == null) return;
                        // Clearing keeps the locality lists matched to the current city only.
                        spinnerLocalityId.clear();
                        spinnerLocalityList.clear();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject object = response.getJSONObject(i);
                                spinnerLocalityId.add(object.getString("locality_id"));
                                spinnerLocalityList.add(object.getString("locality_name"));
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
        MyApplication.getInstance().addToRequestQueue(localityReq);
    }

    /**
     * Posts the form as key-value parameters. The reply is a JSON object with success and message,
     * and a productId when it succeeds.
     */
    private void createListing(){
        String apiEndPoint="https://www.seller-portal.example/portal_xyz/android_appv1/seller/create_listing_new.php";
        // On the image screen the id travels as an int extra named productId, so the server's
        // productId must be a numeric string or parseInt will throw.
        StringRequest addListingReq=new StringRequest(Request.Method.POST, apiEndPoint, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                // Re-enabled on every reply, including a failed listing, so the user can correct
                // the form and tap Next again.
                jbNext.setEnabled(true);
                Log.d("Add AC : ", response.toString());
                try{
                    JSONObject object = new JSONObject(response);
                    boolean status=object.getBoolean("success");
                    String message=object.getString("message");
                    // The server's message is shown whether or not the listing was created; only
                    // success moves on.
                    Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                    if(status){
                        int productId=Integer.parseInt(object.getString("productId"));
                        Intent intent=new Intent(getActivity(), AddProductImages.class);
                        intent.putExtra("productId",productId);
                        Log.i("Product Id Generated",""+productId);
                        startActivity(intent);
                        // Finishes the host activity, so Back from the image screen does not
                        // reopen this form.
                        getActivity().finish();
                    }

                }catch (JSONException e){
                    // Reached when the reply is not JSON or lacks success or message.
                    Toast.makeText(getActivity(),"Error: " + e.getMessage(),Toast.LENGTH_LONG).show();
                }
            }
        },new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // As with success, the button is re-enabled only while the fragment is still
                // attached.
                if (getActivity() == null) return;
                jbNext.setEnabled(true);
                Log.e("Add AC : ", "Error: " + error.getMessage());
                Toast.makeText(getActivity(),error.getMessage(),Toast.LENGTH_SHORT).show();
                pDialog.hide();
            }
        }){
            @Override
            protected  Map<String,String> getParams(){
                Map<String,String> params=new HashMap<>();
                params.put("sid",prefManager.getCompanyId());
                // The category id is fixed at "18" for every rent-flat listing.
                params.put("cid","18");
                params.put("loc",prefManager.getCompanyCity());
                params.put("cat3",jsFlatConfig.getSelectedItem().toString());
                params.put("cat4",jsFurnishing.getSelectedItem().toString());
                params.put("cat5",jsLocality.getSelectedItem().toString());
                params.put("cat6",jetRent.getText().toString());
                params.put("cat7",jetSecurityMoney.getText().toString());
                params.put("cat8",jetArea.getText().toString());
                params.put("cat9",jetFloor.getText().toString());
                params.put("cat10",jetPostedBy.getText().toString());
                // The amenity keys do not follow the array order, so each key names its index. For
                // example, cat11 takes index 1, the car parking checkbox.
                params.put("cat11",rFlatCheckboxStrings[1]);
                params.put("cat12",jetDescription.getText().toString());
                params.put("cat20",jsState.getSelectedItem().toString());
                params.put("cat21",jsCity.getSelectedItem().toString());
                params.put("cat22",jetAvailableFrom.getText().toString());
                // cat23 to cat26 take security (6), vastu (10), fire safety (3) and CCTV (2).
                params.put("cat23",rFlatCheckboxStrings[6]);
                params.put("cat24",rFlatCheckboxStrings[10]);
                params.put("cat25",rFlatCheckboxStrings[3]);
                params.put("cat26",rFlatCheckboxStrings[2]);

                // cat27 to cat29 take backup electricity (0), water availability (12) and lift
                // (13).
                params.put("cat27",rFlatCheckboxStrings[0]);
                params.put("cat28",rFlatCheckboxStrings[12]);
                params.put("cat29",rFlatCheckboxStrings[13]);
                params.put("cat30",jetFlooring.getText().toString());
                // cat31 to cat39 take play area (5), indoor games (4), gym (14), garden (8), pool
                // (9), club (7) and maintenance (11); no cat32 or cat38 is sent.
                params.put("cat31",rFlatCheckboxStrings[5]);
                params.put("cat33",rFlatCheckboxStrings[4]);
                params.put("cat34",rFlatCheckboxStrings[14]);
                params.put("cat35",rFlatCheckboxStrings[8]);
                params.put("cat36",rFlatCheckboxStrings[9]);
                params.put("cat37",rFlatCheckboxStrings[7]);
                params.put("cat39",rFlatCheckboxStrings[11]);

                // Logs the full parameter map at error level, including the seller id from
                // preferences.
                Log.e("Add RentFlat : ", "Posting params: " + params.toString());
                return params;
            }
        };
        // Disabled until the reply, so a second tap cannot post the listing twice.
        jbNext.setEnabled(false);
        // The request runs in the application-wide Volley queue, so it is not tied to the
        // fragment's lifetime; that is why the callbacks check getActivity().
        MyApplication.getInstance().addToRequestQueue(addListingReq);
    }
}
