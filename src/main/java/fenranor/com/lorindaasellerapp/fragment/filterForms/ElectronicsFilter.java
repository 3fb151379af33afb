/*
 * Shows a bottom-sheet filter where the user picks an electronics category, a brand and a model,
 * then passes the chosen strings to the host activity. eleGenreId maps the category spinner's
 * position to a genre id. A category change runs fetchCat3, which replaces the brands for that
 * genre. Each brand selection runs fetchCat4 with that brand and the current genre, which replaces
 * the models. All requests go through the application-wide Volley queue and share one
 * ProgressDialog. Apply calls sendFilterParams on the host, which onAttach requires to implement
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

public class ElectronicsFilter extends BottomSheetDialogFragment {

    private static final String TAG = ElectronicsFilter.class.getSimpleName();
    /**
     * Backing list for the model spinner; fetchCat4 clears and refills it on each brand change.
     */
    private List<String> spinnerModelList;
    /**
     * Backing list for the brand spinner; fetchCat3 clears and refills it on each category change.
     */
    private List<String> spinnerBrandList;
    private ArrayAdapter<String> modelAdapter;
    private ArrayAdapter<String> brandsAdapter;
    private Spinner jsBrand, jsModel, jsEleCat;
    private ProgressDialog pDialog;
    private Button jbApplyFilter;
    FilterInterface mCallback;
    /**
     * Genre id for each category spinner position: position i is sent as eleGenreId[i], so
     * position 2 requests genre 15. The category spinner can hold at most five entries; a sixth
     * position would index past the array.
     */
    private String[] eleGenreId = new String[]{"4", "14", "15", "16", "17"};

    public static ElectronicsFilter newInstance(String s1, String s2) {
        ElectronicsFilter fragment = new ElectronicsFilter();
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
        View view = inflater.inflate(R.layout.frag_filter_electronics, container, false);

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
        jsEleCat = view.findViewById(R.id.spinner_genre_cat1);
        spinnerBrandList = new ArrayList<>();
        spinnerModelList = new ArrayList<>();

        // A category change reloads the brands. The new brand list then selects its first brand,
        // which reloads the models, so one category change leads to both requests.
        jsEleCat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int pos = jsEleCat.getSelectedItemPosition();
                String  genre_id = eleGenreId[pos];
                fetchCat3(genre_id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        jsBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String selected_brand = jsBrand.getSelectedItem().toString();
                // The category is read at the moment of the brand change, so models are requested
                // within the genre of the category currently shown.
                int pos = jsEleCat.getSelectedItemPosition();
                String  genre_id = eleGenreId[pos];
                fetchCat4(selected_brand, genre_id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Loads brands for the first category before the user picks one.
        String genre_id =  eleGenreId[0];
        // The category spinner's own first selection callback can request the same genre again;
        // because fetchCat3 clears the list on success, the second response replaces the first
        // instead of doubling it.
        fetchCat3(genre_id);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement FilterInterface fails here with a RuntimeException.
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
     * Requests the models of one brand within the given genre and fills the model list with each
     * modal_name. For example, brand "Acme Pro" in genre "15" sends genre=15&cat3=Acme%20Pro.
     */
    private void fetchCat4(String brand, String genre_id) {
        String genre = genre_id;
        String jsonURL = "https://api.seller-market.example/market_xyz/android_appv1/seller/fetch_cat4.php?genre="+genre+"&cat3="+Uri.encode(brand);

        // Only the message changes; the dialog is not shown for model loads.
        pDialog.setMessage("Loading");
        JsonArrayRequest jsonArrReq = new JsonArrayRequest(jsonURL,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A late response for a closed sheet is dropped, since the adapter needs
                        // the activity as context.
                        if (getActivity() == null) return;
                        Log.d("Modal List : ", response.toString());

                        // Clearing keeps models of the previous brand from mixing into the new
                        // list.
                        spinnerModelList.clear();
                        JSONObject obj = null;

                        for (int i = 0; i < response.length(); i++) {
                            try {
                                obj = response.getJSONObject(i);
                                spinnerModelList.add(obj.getString("modal_name"));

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
                Log.e("Modal List : ", "Error: " + error.getMessage());
            }
        });

        MyApplication.getInstance().addToRequestQueue(jsonArrReq);
    }
    /**
     * Requests the brands of one genre and replaces the brand list. The dialog shown here stays up
     * until the response or error arrives.
     */
    private void fetchCat3(String genre_id) {
        String genre = genre_id;
        String jsonURL = "https://api.seller-market.example/market_xyz/android_appv1/seller/fetch_cat3.php?genre="+genre;

        pDialog.setMessage("Loading");
        pDialog.show();
        JsonArrayRequest jsonArrReq = new JsonArrayRequest(jsonURL,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Brands List : ", response.toString());

                        // Dismissed before the detach check, so the dialog closes even when the
                        // response is dropped.
                        pDialog.dismiss();
                        if (getActivity() == null) return;
                        JSONObject obj = null;

                        // Required because this runs on every category change; without it, brands
                        // from earlier categories would stay in the list.
                        spinnerBrandList.clear();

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
                        // runs fetchCat4 for the new genre.
                        jsBrand.setAdapter(brandsAdapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The list is cleared only on success, so after a failure the brand spinner still
                // shows the previous category's brands.
                Log.e("Fetching Brands : ", "Error: " + error.getMessage());
                pDialog.dismiss();
            }
        });

        MyApplication.getInstance().addToRequestQueue(jsonArrReq);


    }

    private void getFilterParams(){
        String brand, model, eleCat;

        // getSelectedItem() is null for an empty brand or model list; Apply then toasts and keeps
        // the sheet. The category spinner is filled from resources.
        if (jsBrand.getSelectedItem() == null || jsModel.getSelectedItem() == null) {
            Toast.makeText(getActivity(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
            return;
        }
        brand = jsBrand.getSelectedItem().toString();
        model = jsModel.getSelectedItem().toString();
        // Sends the category text shown in the spinner, not the genre id it maps to.
        eleCat = jsEleCat.getSelectedItem().toString();


        // Sends values in the order brand, model, category. This method does not dismiss the
        // sheet.
        mCallback.sendFilterParams(brand, model, eleCat);
    }

    /**
     * Contract the host activity implements to receive the selected brand, model and category
     * strings.
     */
    public interface FilterInterface {
        void sendFilterParams(String brand, String modal, String eleCat);
    }
}
