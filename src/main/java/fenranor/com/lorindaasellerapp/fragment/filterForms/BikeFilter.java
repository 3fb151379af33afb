/*
 * Bottom-sheet filter for bikes with brand, model and condition spinners, whose chosen values go
 * to the host activity through FilterInterface. onCreateView starts fetchCat3, which fills the
 * brand spinner. Setting that adapter selects the first brand, which fires the brand listener and
 * so runs fetchCat4 for that brand, and every later brand change fetches the models again. The
 * condition spinner is not filled by this code. The host is checked in onAttach and dropped in
 * onDetach, so the sheet can only report while attached.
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

public class BikeFilter extends BottomSheetDialogFragment {

    private static final String TAG = CarFilter.class.getSimpleName();

    private Button jbApplyFilter;
    private Spinner jsBrand, jsModel, jsCondition;

    private ProgressDialog pDialog;
    /**
     * Each fetch builds a new adapter over its shared list and sets it on the spinner, instead of
     * updating the old adapter.
     */
    private ArrayAdapter<String> brandsAdapter, modelAdapter;
    /**
     * Backing lists for the brand and model spinners; the model list is cleared and refilled for
     * each brand, while the brand list is filled once.
     */
    private List<String> spinnerBrandList, spinnerModelList;

    /**
     * Host activity set in onAttach; null after onDetach.
     */
    FilterInterface mCallback;

    public BikeFilter() {
        // Required empty public constructor
    }

    /**
     * Neither parameter is used, and the arguments bundle stays empty.
     */
    public static BikeFilter newInstance(String param1, String param2) {
        BikeFilter fragment = new BikeFilter();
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
        View myView = inflater.inflate(R.layout.frag_filter_mobile, container, false);

        jbApplyFilter = myView.findViewById(R.id.bApplyFilter);
        jbApplyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFilterParams();
            }
        });

        pDialog = new ProgressDialog(getActivity());

        // The ids spinner_genre_cat3 to spinner_genre_cat5 line up with param3 to param5 in
        // getFilterParams.
        jsBrand = myView.findViewById(R.id.spinner_genre_cat3);
        jsModel = myView.findViewById(R.id.spinner_genre_cat4);
        jsCondition = myView.findViewById(R.id.spinner_genre_cat5);

        // Both lists must exist before fetchCat3 is queued, because its callback appends to
        // spinnerBrandList.
        spinnerBrandList = new ArrayList<>();
        spinnerModelList = new ArrayList<>();

        jsBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Fires on a user pick and also on the spinner's own first selection after
                // fetchCat3 sets the adapter, so models for the first brand load without a tap.
                String brand = jsBrand.getSelectedItem().toString();
                fetchCat4(brand);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        fetchCat3();

        return myView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement this class's FilterInterface gets a RuntimeException at
        // attach time, before any view exists.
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
        mCallback = null;
    }

    /**
     * Loads the models of one brand for category 3; the brand is URL-encoded, so "Two Word" is
     * sent as cat3=Two%20Word.
     */
    private void fetchCat4(String brand){
        pDialog.setMessage("Loading");

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://www.seller-market.example/market_xyz/android_appv1/seller/fetch_cat4.php?genre=3&cat3="+Uri.encode(brand),
            new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    // Stops before clearing the list or building an adapter, which needs the
                    // activity as its context.
                    if (getActivity() == null) return;
                    Log.d("Modal List : ", response.toString());
                    // Clearing first keeps the previous brand's models out; a parse error on one
                    // element skips only that element.
                    spinnerModelList.clear();
                    for (int i = 0; i<response.length(); i++){
                        try {
                            JSONObject obj = response.getJSONObject(i);
                            spinnerModelList.add(obj.getString("modal_name"));
                        } catch (JSONException e) {
                            Log.e("Modal List : ", "Json parsing error: " + e.getMessage());
                        }
                    }
                    modelAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, spinnerModelList);
                    jsModel.setAdapter(modelAdapter);
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the model spinner keeps the list it had before, which may belong to the
                // previous brand.
                Log.e("Modal List : ", "Error: " + error.getMessage());
            }
        });

        MyApplication.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Requests the brand list once per created view and shows the shared dialog until a callback
     * dismisses it.
     */
    private void fetchCat3(){
        pDialog.setMessage("Loading");
        pDialog.show();

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://www.seller-market.example/market_xyz/android_appv1/seller/fetch_cat3.php?genre=3",
            new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    Log.d("Brands List : ", response.toString());
                    // Dismissed before the attach check, so the dialog closes even when the result
                    // is discarded.
                    pDialog.dismiss();
                    if (getActivity() == null) return;
                    for (int i = 0; i<response.length(); i++){
                        try {
                            JSONObject obj = response.getJSONObject(i);
                            // Appended without clearing; the list was created empty in
                            // onCreateView just before this fetch.
                            spinnerBrandList.add(obj.getString("brand_name"));
                        } catch (JSONException e) {
                            Log.e("Fetching Brands : ", "Json parsing error: " + e.getMessage());
                        }
                    }

                    brandsAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, spinnerBrandList);
                    // A non-empty adapter makes the spinner select its first brand, which starts
                    // fetchCat4.
                    jsBrand.setAdapter(brandsAdapter);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Fetching Brands : ", "Error: " + error.getMessage());
                    pDialog.dismiss();
                }
            });

        MyApplication.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    private void getFilterParams(){
        // An empty brand or model list (not loaded, failed, or a brand with no models) keeps the
        // sheet open with a toast. Values go out in the order brand, model, condition as param3,
        // param4 and param5.
        if (jsBrand.getSelectedItem() == null || jsModel.getSelectedItem() == null) {
            Toast.makeText(getActivity(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
            return;
        }
        String param3 = jsBrand.getSelectedItem().toString();
        String param4 = jsModel.getSelectedItem().toString();
        String param5 = jsCondition.getSelectedItem().toString();
        // mCallback is the host bound in onAttach, and values arrive there in brand, model,
        // condition order.
        mCallback.sendFilterParams(param3, param4, param5);
    }

    // Container Activity must implement this interface
    public interface FilterInterface {
        /**
         * Each filter declares its own nested FilterInterface, so a host that opens both the bike
         * and the book sheet must implement both types.
         */
        void sendFilterParams(String param3, String param4, String param5);
    }
}
