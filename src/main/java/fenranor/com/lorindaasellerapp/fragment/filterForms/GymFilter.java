/*
 * Shows a bottom sheet that loads the localities of the seller's company city into a spinner and
 * returns the chosen locality to the host activity. onAttach requires the host to implement the
 * nested FilterInterface and keeps it as the callback. onCreateView wires the apply button, builds
 * the progress dialog and starts one Volley request. The response fills the locality name and id
 * lists and binds the names to the spinner. Pressing apply then runs getFilterParams, which checks
 * that a locality is selected and calls the host; onDetach clears the callback again.
 */
package fenranor.com.lorindaasellerapp.fragment.filterForms;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import fenranor.com.lorindaasellerapp.helper.PrefManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GymFilter extends BottomSheetDialogFragment {
    private static final String TAG = MobileFilter.class.getSimpleName();
    private ProgressDialog pDialog;
    /**
     * Host activity, set in onAttach; getFilterParams calls it, so the sheet must be attached when
     * apply is pressed.
     */
    FilterInterface mCallback;
    /**
     * Parallel lists filled in server order, so index n of the id list belongs to the name at
     * index n; only the names reach the spinner.
     */
    private List<String> spinnerLocalityId, spinnerLocalityList;
    private Button jbApplyFilter;
    private ArrayAdapter<String> localityAdapter;
    private Spinner jsLocality;
    private PrefManager prefManager;


    /**
     * Host contract; this sheet sends an empty string, the locality name and an empty string
     * through the three parameters.
     */
    public interface FilterInterface {
        public void sendFilterParams(String brand, String modal, String condition);
    }

    public GymFilter() {
        // Required empty public constructor
    }

    /**
     * Returns a new sheet with an empty arguments bundle attached.
     */
    public static GymFilter newInstance(String param1, String param2) {
        GymFilter fragment = new GymFilter();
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
        View view = inflater.inflate(R.layout.frag_filter_gym, container, false);
        jbApplyFilter = view.findViewById(R.id.bApplyFilter);
        jbApplyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFilterParams();
            }
        });

        // The company city read from stored preferences here decides which localities are
        // requested below.
        prefManager = new PrefManager(getActivity());
        pDialog = new ProgressDialog(getActivity());
        jsLocality = view.findViewById(R.id.spinner_locality);
        // The lists are created before fetchLocality so the response callback has somewhere to add
        // entries.
        spinnerLocalityList =       new ArrayList<String>();
        spinnerLocalityId   =      new ArrayList<String>();

        fetchLocality(prefManager.getCompanyCity());

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casting the context is how the sheet reaches its host; an activity that does not
        // implement this nested interface makes attachment fail with a RuntimeException.
        if(context instanceof GymFilter.FilterInterface){
            mCallback = (GymFilter.FilterInterface)context;
        }else{
            throw new RuntimeException(context.toString()
                    + " must implement OnGreenFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops the sheet from holding an activity it is no longer attached
        // to.
        mCallback = null;
    }

    /**
     * Requests the localities of one city as a JSON array and fills the spinner from it; nothing
     * is added to the lists until the response arrives.
     */
    private void fetchLocality(String city)
    {
        //Code to get locality list
        pDialog.setMessage("Loading");
        pDialog.show();
        // Uri.encode escapes the city for the query, so a city written as two words is sent with
        // %20 in place of the space.
        Log.i("Url","https://www.seller-market.example/market_xyz/android_appv1/seller/fetch_localities.php?city="+Uri.encode(city));
        JsonArrayRequest mJsonArrayRequest = new JsonArrayRequest("https://www.seller-market.example/market_xyz/android_appv1/seller/fetch_localities.php?city="+Uri.encode(city), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("City List : ", response.toString());
                // The dialog is dismissed before the activity check, so it does not stay up when
                // the response outlives the sheet's activity.
                pDialog.dismiss();
                // Without an activity there is no context for the adapter below, so the response
                // is dropped.
                if (getActivity() == null) return;
                for (int i=0;i<response.length();i++)
                {
                    // A malformed element is logged and skipped, and the loop moves on to the next
                    // one.
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        spinnerLocalityId.add(jsonObject.getString("locality_id"));
                        spinnerLocalityList.add(jsonObject.getString("locality_name"));
                    } catch (JSONException e) {
                        Log.e("Fetching Cities : ", "Json parsing error: " + e.getMessage());
                    }
                }
                // The adapter wraps the name list itself, so the spinner shows localities in the
                // order the server returned them.
                localityAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, spinnerLocalityList);
                jsLocality.setAdapter(localityAdapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the spinner keeps no items, so pressing apply ends in the
                // mandatory-fields toast.
                Log.e("Fetching States : ", "Error: " + error.getMessage());
                pDialog.dismiss();
            }
        });

        //adding our request to queue
        MyApplication.getInstance().addToRequestQueue(mJsonArrayRequest);
    }

    private void getFilterParams()
    {
        String state_id, locality;
        state_id="";
        // An empty or never-filled spinner has no selected item, and this is the only check made
        // before calling the host.
        if (jsLocality.getSelectedItem() == null) {
            Toast.makeText(getActivity(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
            return;
        }
        locality = jsLocality.getSelectedItem().toString();
        // Only the locality's display name is sent, in the middle slot; its id from
        // spinnerLocalityId is not passed.
        mCallback.sendFilterParams(state_id, locality, "");
    }

}
