/*
 * Shows a bottom sheet for filtering real estate by property type, state and city, and returns the
 * choice to the host activity. Property types come from a string array resource. States are
 * fetched once when the view is created, and cities are fetched again for each selected state.
 * Names and server ids are kept in parallel lists whose indexes match spinner positions, so a
 * selected position can be turned back into an id. The host must implement FilterInterface, and
 * the apply button sends state name, city id and property type through mCallback.
 */
package fenranor.com.lorindaasellerapp.fragment.filterForms;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

import fenranor.com.lorindaasellerapp.R;
import fenranor.com.lorindaasellerapp.app.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealEstateFilter  extends BottomSheetDialogFragment {

    /**
     * Empty public constructor, which the fragment framework needs to recreate the sheet.
     */
    public RealEstateFilter(){

    }

    /**
     * Parallel lists: index i of spinnerStateId holds the id for the name at index i of
     * spinnerStateList, and the city pair works the same way; getFilterParams and the state
     * listener rely on this alignment.
     */
    private List<String> spinnerStateList, spinnerStateId;
    private List<String> spinnerCityList, spinnerCityId;
    private List<String> spinnerJobSectorList;

    private Spinner jsPropertyType;
    private Spinner jsState;
    private Spinner jsCity;

    private ArrayAdapter<String> propertyTypeAdapter;
    private ArrayAdapter<String> stateAdapter;
    private ArrayAdapter<String> cityAdapter;

    private ProgressDialog pDialog;
    private Button jbApplyFilter;

    private static final String TAG = MobileFilter.class.getSimpleName();


    /**
     * Returns a sheet with an empty arguments bundle; neither parameter is put into it.
     */
    public static RealEstateFilter newInstance(String param1, String param2) {
        RealEstateFilter fragment = new RealEstateFilter();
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
        View view =  inflater.inflate(R.layout.frag_filter_re, container, false);

        jbApplyFilter = view.findViewById(R.id.bApplyFilter);

        jbApplyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFilterParams();


            }
        });

        // Must exist before fetchStateList below, which calls show on it.
        pDialog = new ProgressDialog(getActivity());
        jsPropertyType = view.findViewById(R.id.spinner_re_type);
        jsState = view.findViewById(R.id.spinner_state);
        jsCity= view.findViewById(R.id.spinner_city);
        spinnerStateList = new ArrayList<>();
        spinnerCityList = new ArrayList<>();
        spinnerStateId = new ArrayList<>();
        spinnerCityId = new ArrayList<>();
        spinnerJobSectorList = new ArrayList<>();

        // Each state selection loads that state's cities, so the city spinner always belongs to
        // the current state.
        jsState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // The state's id as the server sent it, at the same position in spinnerStateId
                int state_id = Integer.parseInt(spinnerStateId.get(jsState.getSelectedItemPosition()));
                // Example: with spinnerStateId ["4","7","12"], selecting position 2 requests
                // cities for state 12; parseInt throws if the id string is not numeric.
                fetchCityList(state_id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The state request runs in the background while the property type spinner is filled
        // locally below.
        fetchStateList();
        // Property types are fixed resource strings, so this spinner has values even when both
        // requests fail.
        propertyTypeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, getResources().getStringArray(R.array.re_categories));
        jsPropertyType.setAdapter(propertyTypeAdapter);

        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checks the host contract at attach time; any other host makes attach fail with a
        // RuntimeException.
        if (context instanceof FilterInterface) {
            mCallback = (FilterInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnGreenFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached sheet keeps no reference to the activity.
        mCallback = null;
    }

    FilterInterface mCallback;
    /**
     * Implemented by the host activity to receive the applied filter.
     */
    public interface FilterInterface {
        void sendFilterParams(String state, String city, String sector);
    }


    /**
     * Loads the list of states and binds it, which lets the state listener start fetchCityList for
     * the selected state.
     */
    private void fetchStateList() {
        pDialog.setMessage("Loading");
        pDialog.show();

        // Creating volley request obj
        JsonArrayRequest stateReq = new JsonArrayRequest("https://www.sellerapp.example/market_xyz/android_appv1/seller/fetch_states.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("State List : ", response.toString());
                        pDialog.dismiss();
                        // A response after detach is dropped, because the adapter below needs an
                        // activity.
                        if (getActivity() == null) return;
                        for (int i = 0; i < response.length(); i++) {
                            try {

                                JSONObject obj = response.getJSONObject(i);
                                // The id and name of each entry are added in sequence, so they
                                // land at the same index in the two lists.
                                spinnerStateId.add(obj.getString("stateId"));
                                spinnerStateList.add(obj.getString("stateName"));
                            } catch (JSONException e) {
                                Log.e("Fetching States : ", "Json parsing error: " + e.getMessage());
                            }

                        }
                        stateAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,spinnerStateList);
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
        MyApplication.getInstance().addToRequestQueue(stateReq);
    }

    /**
     * Fetches the cities of one state by numeric id and replaces both city lists; it runs on every
     * state selection.
     */
    private void fetchCityList(int stateId) {
        pDialog.setMessage("Loading");
        // Shown again for each city load and closed by either callback.
        pDialog.show();

        // Creating volley request obj
        Log.i("Url", "https://www.sellerapp.example/market_xyz/android_appv1/seller/fetch_cities.php?stateId="+stateId);
        JsonArrayRequest cityReq = new JsonArrayRequest("https://www.sellerapp.example/market_xyz/android_appv1/seller/fetch_cities.php?stateId="+stateId,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("City List : ", response.toString());
                        pDialog.dismiss();
                        if (getActivity() == null) return;
                        // Both city lists are cleared together so ids and names for the new state
                        // start at index 0 in step.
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
                        // A fresh adapter rebinds the city spinner to the refilled names.
                        cityAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,spinnerCityList);
                        jsCity.setAdapter(cityAdapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Fetching States : ", "Error: " + error.getMessage());
                // On failure the previous state's cities stay bound.
                pDialog.dismiss();

            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(cityReq);
    }

    /**
     * The city spinner stays empty until a city response arrives, so applying before then only
     * shows the toast.
     */
    private void getFilterParams(){
        if (jsState.getSelectedItem() == null || jsCity.getSelectedItem() == null) {
            Toast.makeText(getActivity(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
            return;
        }

        // The position indexes spinnerCityId, which is why the city lists must stay aligned: with
        // ids ["31","32"], position 0 sends "31".
        int city_id_position = jsCity.getSelectedItemPosition();
        String selectedCity = spinnerCityId.get(city_id_position);
        String selectedState = jsState.getSelectedItem().toString();
        String selectedCityName = jsCity.getSelectedItem().toString();
        // Read from the resource-backed spinner, which is filled without waiting for any request.
        String selectedRE = jsPropertyType.getSelectedItem().toString();
        // Argument order is state name, city id, then the property type from jsPropertyType in the
        // sector slot.
        mCallback.sendFilterParams(selectedState, selectedCity, selectedRE);
    }
}
