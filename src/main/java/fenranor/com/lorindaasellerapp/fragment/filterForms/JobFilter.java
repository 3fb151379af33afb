/*
 * Shows a bottom sheet where the user picks a job sector, a state and a city, and returns those
 * choices to the host activity. onCreateView starts two independent Volley requests, one for
 * states and one for job sectors. It also registers a listener so that each state selection
 * requests that state's cities. State and city names are kept in lists aligned with their id
 * lists, and the city id is looked up by spinner position when apply is pressed. All three
 * requests share one progress dialog, and onAttach must find the nested FilterInterface on the
 * host before apply can call it.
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

public class JobFilter extends BottomSheetDialogFragment {
    private static final String TAG = MobileFilter.class.getSimpleName();
    private ProgressDialog pDialog;
    FilterInterface mCallback;
    /**
     * Name lists backing the three spinners; the state and city lists are index-aligned with
     * spinnerStateId and spinnerCityId.
     */
    private List<String> spinnerJobSectorList, spinnerStateList, spinnerCityList;
    private List<String> spinnerStateId, spinnerCityId;
    private Button jbApplyFilter;
    private ArrayAdapter<String> jobSectorAdapter;
    private Spinner jsSector, jsState, jsCity;
    private ArrayAdapter<String> stateAdapter, cityAdapter;


    public interface FilterInterface {
        public void sendFilterParams(String brand, String modal, String condition);
    }

    public JobFilter() {
        // Required empty public constructor
    }

    public static JobFilter newInstance(String param1, String param2) {
        JobFilter fragment = new JobFilter();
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
        View view = inflater.inflate(R.layout.frag_filter_job, container, false);
        jbApplyFilter = view.findViewById(R.id.bApplyFilter);
        jbApplyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFilterParams();
            }
        });

        // One dialog serves all three loads, so whichever response arrives first dismisses it for
        // all of them.
        pDialog = new ProgressDialog(getActivity());
        jsSector = view.findViewById(R.id.spinner_genre_cat_3);
        jsState  = view.findViewById(R.id.spinner_state);
        jsCity   = view.findViewById(R.id.spinner_city);

        // The lists must exist before the listener and the requests below, since both write into
        // them.
        spinnerStateList =       new ArrayList<String>();
        spinnerCityList  =       new ArrayList<String>();
        spinnerStateId   =       new ArrayList<String>();
        spinnerCityId    =       new ArrayList<String>();
        spinnerJobSectorList = new ArrayList<String>();


        // Once fetchStateList sets a non-empty adapter, the spinner selects position 0 and this
        // fires, so the first city load follows the state load without user action.
        jsState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int stateId =  jsState.getSelectedItemPosition();
                // The position picks the state's id as the server sent it from spinnerStateId,
                // which is filled alongside the names, so gaps in the ids do not matter.
                stateId = Integer.parseInt(spinnerStateId.get(stateId));
                // Each new state choice replaces the contents of the city spinner.
                fetchCityList(stateId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // States and sectors load in parallel, and neither waits for the other.
        fetchStateList();
        fetchCat3();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof JobFilter.FilterInterface){
            mCallback = (JobFilter.FilterInterface)context;
        }else{
            throw new RuntimeException(context.toString()
                    + " must implement OnGreenFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    /**
     * Loads every state once per view creation; the lists are not cleared here because this runs
     * only from onCreateView.
     */
    private void fetchStateList()
    {
        //Code to get state list
        pDialog.setMessage("Loading");
        pDialog.show();
        JsonArrayRequest mJsonArrayRequest = new JsonArrayRequest("https://www.seller-market.example/market_xyz/android_appv1/seller/fetch_states.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("State List : ", response.toString());
                pDialog.dismiss();
                // With no activity there is no context for the adapter, so a late response is
                // ignored.
                if (getActivity() == null) return;
                for (int i=0;i<response.length();i++)
                {
                    // An element missing a field is logged and skipped, and the rest stay in
                    // place.
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        spinnerStateId.add(jsonObject.getString("stateId"));
                        spinnerStateList.add(jsonObject.getString("stateName"));
                    } catch (JSONException e) {
                        Log.e("Fetching States : ", "Json parsing error: " + e.getMessage());
                    }
                }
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

        //adding our request to queue
        MyApplication.getInstance().addToRequestQueue(mJsonArrayRequest);
    }

    /**
     * Loads the cities of the given numeric state id and rebuilds the city spinner from them.
     */
    private void fetchCityList(int stateId)
    {
        //Code to get city list
        pDialog.setMessage("Loading");
        pDialog.show();
        // The id is an int, so it goes into the query without escaping; state id 12 becomes
        // stateId=12.
        Log.i("Url","https://www.seller-market.example/market_xyz/android_appv1/seller/fetch_cities.php?stateId="+stateId);
        JsonArrayRequest mJsonArrayRequest = new JsonArrayRequest("https://www.seller-market.example/market_xyz/android_appv1/seller/fetch_cities.php?stateId="+stateId, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("City List : ", response.toString());
                pDialog.dismiss();
                if (getActivity() == null) return;
                // Clearing both lists first stops the previous state's cities from piling up with
                // the new ones when the user changes state.
                spinnerCityId.clear();
                spinnerCityList.clear();
                for (int i=0;i<response.length();i++)
                {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        spinnerCityId.add(jsonObject.getString("city_id"));
                        spinnerCityList.add(jsonObject.getString("city_name"));
                    } catch (JSONException e) {
                        Log.e("Fetching Cities : ", "Json parsing error: " + e.getMessage());
                    }
                }
                // A fresh adapter is set each time, so the city spinner goes back to its first
                // entry after every state change.
                cityAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, spinnerCityList);
                jsCity.setAdapter(cityAdapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the city spinner keeps whatever it held before, if anything.
                Log.e("Fetching States : ", "Error: " + error.getMessage());
                pDialog.dismiss();
            }
        });

        //adding our request to queue
        MyApplication.getInstance().addToRequestQueue(mJsonArrayRequest);
    }

    /**
     * Loads job sector names for the fixed genre value below; only names are kept, because no
     * sector id is read from the response.
     */
    private void fetchCat3()
    {
        String genre = "7";
        String request_url = "https://www.seller-market.example/market_xyz/android_appv1/seller/fetch_cat3.php?genre=" + genre;
        //Code to get job sector details
        pDialog.setMessage("Loading");
        pDialog.show();
        JsonArrayRequest mJsonArrayRequest = new JsonArrayRequest(request_url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("Job Sectors : ", response.toString());
                pDialog.dismiss();
                // The same late-response guard as in the other loaders.
                if (getActivity() == null) return;
                for (int i=0;i<response.length();i++)
                {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        spinnerJobSectorList.add(jsonObject.getString("job_sector"));
                    } catch (JSONException e) {
                        Log.e("Job Sectors : ", "Json parsing error: " + e.getMessage());
                    }
                }
                jobSectorAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, spinnerJobSectorList);
                jsSector.setAdapter(jobSectorAdapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Job Sectors : ", "Error: " + error.getMessage());
                pDialog.dismiss();
            }
        });

        //adding our request to queue
        MyApplication.getInstance().addToRequestQueue(mJsonArrayRequest);
    }

    private void getFilterParams()
    {
        String state_name, city_id, city, job_sector;
        int position;
        // If any of the three spinners is still empty, because a load failed or has not returned,
        // a toast is shown and the host is not called.
        if (jsSector.getSelectedItem() == null || jsState.getSelectedItem() == null || jsCity.getSelectedItem() == null) {
            Toast.makeText(getActivity(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
            return;
        }
        // The selected position indexes the aligned id list: the third city in the spinner,
        // position 2, yields spinnerCityId.get(2).
        position = jsCity.getSelectedItemPosition();
        city_id = spinnerCityId.get(position);
        // This holds the selected state's display name, not its id. The
        // call sends state name, city id and sector name, in that order.
        state_name = jsState.getSelectedItem().toString();
        city = jsCity.getSelectedItem().toString();
        // The sector is sent as its display text, taken straight from the spinner.
        job_sector = jsSector.getSelectedItem().toString();
        mCallback.sendFilterParams(state_name, city_id, job_sector);
    }



}
