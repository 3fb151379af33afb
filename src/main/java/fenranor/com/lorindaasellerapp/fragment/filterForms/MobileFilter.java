/*
 * Shows a bottom sheet for filtering phones by brand, model and condition, and hands the three
 * selected names to the host activity. onCreateView starts a Volley request for the brand list.
 * Binding that list to the brand spinner fires its selection listener, which requests the models
 * of the chosen brand and rebuilds the model spinner each time. The condition spinner is read as
 * it stands and is not filled here. Pressing apply runs getFilterParams, which checks brand and
 * model and calls the host interface stored in onAttach.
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

public class MobileFilter extends BottomSheetDialogFragment {
    private static final String TAG = "MobileFilter";
    private ProgressDialog pDialog;
    FilterInterface mCallback;
    /**
     * Only names are kept; neither brands nor models carry ids, so both the requests and the
     * callback use the text itself.
     */
    private List<String> spinnerBrandList, spinnerModelList;
    private Button jbApplyFilter;
    private ArrayAdapter<String> brandsAdapter, modelAdapter;
    private Spinner jsBrand, jsModel, jsCondition;


    /**
     * Each filter sheet declares its own interface with this same method, so a host serving
     * several sheets must implement each one.
     */
    public interface FilterInterface {
        public void sendFilterParams(String brand, String modal, String condition);
    }

    public MobileFilter() {
        // Required empty public constructor
    }

    public static MobileFilter newInstance(String param1, String param2) {
        MobileFilter fragment = new MobileFilter();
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
        View view = inflater.inflate(R.layout.frag_filter_mobile, container, false);
        jbApplyFilter = view.findViewById(R.id.bApplyFilter);
        jbApplyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFilterParams();
            }
        });

        pDialog = new ProgressDialog(getActivity());
        jsBrand = view.findViewById(R.id.spinner_genre_cat3);
        jsModel = view.findViewById(R.id.spinner_genre_cat4);
        jsCondition = view.findViewById(R.id.spinner_genre_cat5);
        spinnerBrandList =       new ArrayList<String>();
        spinnerModelList = new ArrayList<String>();


        // Fires for the first brand once fetchCat3 sets its adapter, and again on every change by
        // the user, so the model list follows the brand shown.
        jsBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reading the selected item rather than the position passes the brand's text,
                // which fetchCat4 sends to the server.
                String brandSelected =  jsBrand.getSelectedItem().toString();
                fetchCat4(brandSelected);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        fetchCat3();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof  FilterInterface){
            mCallback = ( FilterInterface)context;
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
     * Requests the models of one brand and replaces the model spinner's list; it runs once per
     * brand selection.
     */
    private void fetchCat4(String brand)
    {
        String genre = "1";
        // Uri.encode escapes the brand name, so a brand containing a space or an ampersand cannot
        // break the query string.
        String request_url = "https://www.seller-market.example/market_xyz/android_appv1/seller/fetch_cat4.php?genre=" + genre + "&cat3=" + Uri.encode(brand);
        // Only the dialog's message is set here; this request neither shows nor dismisses it, so
        // model loads run without a progress indicator.
        pDialog.setMessage("Fetching Brands");
        JsonArrayRequest mJsonArrayRequest = new JsonArrayRequest(request_url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (getActivity() == null) return;
                Log.d("Modal List : ", response.toString());
                // Cleared before refilling so the previous brand's models do not remain.
                spinnerModelList.clear();
                for (int i=0;i<response.length();i++)
                {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        spinnerModelList.add(jsonObject.getString("modal_name"));
                    } catch (JSONException e) {
                        Log.e("Modal List : ", "Json parsing error: " + e.getMessage());
                    }
                }
                modelAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, spinnerModelList);
                jsModel.setAdapter(modelAdapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The model list is cleared only on success, so on failure the spinner keeps the
                // previous brand's models, or stays empty on the first load.
                Log.e("Modal List : ", "Error: " + error.getMessage());
            }
        });

        //adding our request to queue
        MyApplication.getInstance().addToRequestQueue(mJsonArrayRequest);
    }

    /**
     * Loads brand names for the fixed genre value, once per view creation.
     */
    private void fetchCat3()
    {
        String genre = "1";
        String request_url = "https://www.seller-market.example/market_xyz/android_appv1/seller/fetch_cat3.php?genre=" + genre;
        //Code to get brand details
        pDialog.setMessage("Fetching Brands");
        pDialog.show();
        JsonArrayRequest mJsonArrayRequest = new JsonArrayRequest(request_url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("Brands List : ", response.toString());
                pDialog.dismiss();
                // Once the sheet has no activity there is no context for the adapter, so the
                // response is dropped.
                if (getActivity() == null) return;
                for (int i=0;i<response.length();i++)
                {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        spinnerBrandList.add(jsonObject.getString("brand_name"));
                    } catch (JSONException e) {
                        Log.e("Fetching Brands : ", "Json parsing error: " + e.getMessage());
                    }
                }
                // Setting this adapter starts the first model request, through the brand listener.
                brandsAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, spinnerBrandList);
                jsBrand.setAdapter(brandsAdapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Fetching Brands : ", "Error: " + error.getMessage());
                pDialog.dismiss();
            }
        });

        //adding our request to queue
        MyApplication.getInstance().addToRequestQueue(mJsonArrayRequest);
    }

    private void getFilterParams()
    {
        String brand, model, condition;
        // Brand and model must both be chosen; an empty model list, such as after a brand with no
        // models, shows the toast instead.
        if (jsBrand.getSelectedItem() == null || jsModel.getSelectedItem() == null) {
            Toast.makeText(getActivity(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
            return;
        }
        brand = jsBrand.getSelectedItem().toString();
        model = jsModel.getSelectedItem().toString();
        condition = jsCondition.getSelectedItem().toString();
        // The three slots carry the brand, model and condition names in the order the interface
        // declares them.
        mCallback.sendFilterParams(brand, model, condition);
    }



}
