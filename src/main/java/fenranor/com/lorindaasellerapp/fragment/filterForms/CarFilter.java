/*
 * Shows a bottom-sheet filter where the user picks a brand, a model and a condition for genre 2
 * listings, then hands the chosen strings to the host activity. onCreateView wires the views and
 * starts fetchCat3, which loads the brand list. Once the brand adapter is set, the brand spinner's
 * selection callback runs fetchCat4, which replaces the model list for that brand. Both requests
 * go through the application-wide Volley queue and share one ProgressDialog. Apply reads the three
 * spinners and calls sendFilterParams on the host, which onAttach requires to implement
 * FilterInterface.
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

public class CarFilter extends BottomSheetDialogFragment {

    private static final String TAG = CarFilter.class.getSimpleName();
    /**
     * Backing list for the model spinner; fetchCat4 clears and refills it on each brand change,
     * then wraps it in a new adapter.
     */
    private List<String> spinnerModelList;
    /**
     * Backing list for the brand spinner, created fresh in each onCreateView and filled by
     * fetchCat3.
     */
    private List<String> spinnerBrandList;
    private ArrayAdapter<String> modelAdapter;
    private ArrayAdapter<String> brandsAdapter;
    private Spinner jsBrand, jsModel, jsCondition;
    /**
     * Shared progress dialog: fetchCat3 shows it and closes it on success or error, while
     * fetchCat4 only changes its message.
     */
    private ProgressDialog pDialog;
    private Button jbApplyFilter;
    /**
     * Host activity as set in onAttach; it is null after onDetach.
     */
    FilterInterface mCallback;

    public static CarFilter newInstance(String s1, String s2) {
        CarFilter fragment = new CarFilter();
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
        View view = inflater.inflate(R.layout.frag_filter_mobile, container, false);

        jbApplyFilter = view.findViewById(R.id.bApplyFilter);
        jbApplyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFilterParams();
            }
        });

        pDialog = new ProgressDialog(getActivity());
        jsBrand = view.findViewById(R.id.spinner_genre_cat3);
        jsModel = view.findViewById(R.id.spinner_genre_cat4);
        jsCondition = view.findViewById(R.id.spinner_genre_cat5);
        spinnerBrandList = new ArrayList<>();
        spinnerModelList = new ArrayList<>();

        // Each brand selection reloads the models for that brand, including the first selection
        // the spinner reports after fetchCat3 binds a non-empty list. An empty brand list leaves
        // the model spinner empty.
        jsBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String selected_brand = jsBrand.getSelectedItem().toString();
                fetchCat4(selected_brand);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Brands load asynchronously, so the view is returned at once with empty spinners.
        fetchCat3();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The sheet must be attached to an activity implementing FilterInterface; any other host
        // fails here with a RuntimeException before the view is built.
        if (context instanceof FilterInterface) mCallback = (FilterInterface) context;
        else {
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
     * Requests the models of one brand within genre 2 and fills the model spinner with the
     * modal_name of each returned object. The brand is URL-encoded, so a brand such as "Acme Pro"
     * is sent as cat3=Acme%20Pro.
     */
    private void fetchCat4(String brand) {
        String genre = "2";
        String jsonURL = "https://api.seller-market.example/market_xyz/android_appv1/seller/fetch_cat4.php?genre="+genre+"&cat3="+Uri.encode(brand);

        pDialog.setMessage("Loading");
        JsonArrayRequest jsonArrReq = new JsonArrayRequest(jsonURL,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A response can arrive after the sheet is gone; with no activity there is
                        // no context for the adapter, so the response is dropped.
                        if (getActivity() == null) return;
                        Log.d("Modal List : ", response.toString());

                        // Clearing first keeps the previous brand's models from piling up when the
                        // brand changes.
                        spinnerModelList.clear();
                        JSONObject obj = null;

                        for (int i = 0; i < response.length(); i++) {
                            try {
                                obj = response.getJSONObject(i);
                                spinnerModelList.add(obj.getString("modal_name"));

                            } catch (JSONException e) {
                                // A malformed entry is logged and skipped, so the spinner lists
                                // only the entries that parsed.
                                Log.e("Modal List : ", "Json parsing error: " + e.getMessage());
                            }
                        }

                        // An empty response leaves no selectable model, which Apply then rejects.
                        modelAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, spinnerModelList);
                        jsModel.setAdapter(modelAdapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Modal List : ", "Error: " + error.getMessage());
            }
        });

        MyApplication.getInstance().addToRequestQueue(jsonArrReq);
    }
    /**
     * Requests the genre 2 brands and appends each brand_name to the brand list. The dialog shown
     * here stays up until the response or the error arrives.
     */
    private void fetchCat3() {
        String genre = "2";
        String jsonURL = "https://api.seller-market.example/market_xyz/android_appv1/seller/fetch_cat3.php?genre="+genre;

        pDialog.setMessage("Loading");
        pDialog.show();
        JsonArrayRequest jsonArrReq = new JsonArrayRequest(jsonURL,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Brands List : ", response.toString());

                        // The dialog closes before the detach check, so it does not stay on screen
                        // for a sheet that has gone.
                        pDialog.dismiss();
                        if (getActivity() == null) return;
                        JSONObject obj = null;

                        for (int i = 0; i < response.length(); i++) {
                            try {
                                obj = response.getJSONObject(i);
                                spinnerBrandList.add(obj.getString("brand_name"));

                            } catch (JSONException e) {
                                Log.e("Fetching Brands : ", "Json parsing error: " + e.getMessage());
                            }
                        }

                        brandsAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, spinnerBrandList);
                        // Binding a non-empty list makes the spinner select its first brand, which
                        // runs fetchCat4 through the listener set in onCreateView.
                        jsBrand.setAdapter(brandsAdapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the brand spinner stays empty and Apply only shows the
                // mandatory-fields toast.
                Log.e("Fetching Brands : ", "Error: " + error.getMessage());
                pDialog.dismiss();
            }
        });

        MyApplication.getInstance().addToRequestQueue(jsonArrReq);


    }

    private void getFilterParams(){
        String brand, model, condition;

        // getSelectedItem() is null for an empty spinner (before the first response arrives, after
        // a failed request, or for a brand with no models); Apply then toasts and keeps the sheet.
        if (jsBrand.getSelectedItem() == null || jsModel.getSelectedItem() == null) {
            Toast.makeText(getActivity(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
            return;
        }
        brand = jsBrand.getSelectedItem().toString();
        model = jsModel.getSelectedItem().toString();
        // The condition spinner is not null-checked above, so the layout must give it a selection.
        condition = jsCondition.getSelectedItem().toString();


        // Sends the displayed texts in the order brand, model, condition. This method does not
        // dismiss the sheet.
        mCallback.sendFilterParams(brand, model, condition);
    }

    /**
     * Contract the host activity implements to receive the selected brand, model and condition
     * strings.
     */
    public interface FilterInterface {
        void sendFilterParams(String brand, String modal, String condition);
    }
}
