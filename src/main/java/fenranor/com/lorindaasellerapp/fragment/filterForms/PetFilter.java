/*
 * Shows a bottom sheet where the user picks a pet category and then a breed, and hands both
 * choices to the host activity. When the view is created, the category list is requested from the
 * server, and the response fills jsCategory. Each category selection then calls fetchBreed, which
 * replaces the breed list for that category. Both response callbacks write into the shared list
 * fields and rebind new adapters. The host must implement FilterInterface, which onAttach checks,
 * and the apply button sends both selections through mCallback.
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

public class PetFilter extends BottomSheetDialogFragment {


    private static final String TAG = "PetFilter";
    /**
     * Created in onCreateView before fetchCat3 runs; fetchCat3 shows it and both of its callbacks
     * dismiss it.
     */
    private ProgressDialog pDialog;
    /**
     * Category names in server order; backs categoryAdapter and is filled by the fetchCat3
     * response.
     */
    private List<String> spinnerCategoryList;
    /**
     * Breed names for the currently selected category; cleared and refilled on every breed
     * response, and backs breedAdapter.
     */
    private List<String> spinnerBreedList;
    private Spinner jsCategory;
    private Spinner jsBreed;

    private ArrayAdapter<String> categoryAdapter;
    private ArrayAdapter<String> breedAdapter;
    private Button jbApplyFilter;


    /**
     * Empty public constructor, which the fragment framework needs to recreate the sheet.
     */
    public PetFilter(){

    }

    /**
     * Returns a sheet with an empty arguments bundle; neither parameter is put into it.
     */
    public static PetFilter newInstance(String param1, String param2) {
        PetFilter fragment = new PetFilter();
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
        View view =  inflater.inflate(R.layout.frag_filter_pet, container, false);
        jbApplyFilter = view.findViewById(R.id.bApplyFilter);

        jbApplyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFilterParams();


            }
        });

        // Must exist before fetchCat3 at the end of this method, which calls show on it.
        pDialog = new ProgressDialog(getActivity());
        jsCategory = view.findViewById(R.id.spinner_category);
        jsBreed = view.findViewById(R.id.spinner_breed);

        // Created before fetchCat3 so its response callback has lists to append to.
        spinnerCategoryList = new ArrayList<>();
        spinnerBreedList = new ArrayList<>();

        // Runs on each category pick, so the breed spinner follows whichever category is current.
        jsCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Reads the category name rather than the position, because the breed request is
                // keyed by that name.
                String cat_name = jsCategory.getSelectedItem().toString();
                fetchBreed(cat_name);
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
        // Checks the host contract at attach time so getFilterParams can call mCallback without a
        // type check; any other host makes attach fail with a RuntimeException.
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
     * Implemented by the host activity; receives the chosen values in the order category, breed,
     * condition.
     */
    public interface FilterInterface {
        void sendFilterParams(String category, String breed, String condition);
    }

    /**
     * Requests the breeds of one category. The name is URL-encoded so spaces or symbols in it stay
     * inside the query value, and the result replaces spinnerBreedList.
     */
    private void fetchBreed(String category_name) {

        pDialog.setMessage("Loading");
        String catUrl = "https://www.sellerapp.example/market_xyz/android_appv1/seller/fetch_cat3.php?genre=8&cat1="+Uri.encode(category_name);

        // Volley's json array request object
        JsonArrayRequest req = new JsonArrayRequest(catUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A response can arrive after the fragment is detached; without an
                        // activity the adapter below cannot be built, so the response is dropped.
                        if (getActivity() == null) return;
                        Log.d("Breed List : ", response.toString());
                        // Cleared first so that switching categories does not pile one category's
                        // breeds onto another's.
                        spinnerBreedList.clear();

                        for (int i = 0; i < response.length(); i++) {
                            // A malformed entry is logged and skipped while the rest still load,
                            // so the list can be shorter than the response.
                            try {

                                JSONObject obj = response.getJSONObject(i);

                                spinnerBreedList.add(obj.getString("breed_name"));

                            } catch (JSONException e) {
                                Log.e("Breed List : ", "Json parsing error: " + e.getMessage());
                            }

                        }
                        // A fresh adapter rebinds the spinner to the refilled list.
                        breedAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,spinnerBreedList);
                        jsBreed.setAdapter(breedAdapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the previously bound breed list stays in place.
                Log.e("Modal List : ", "Error: " + error.getMessage());
            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * Loads the category list and binds it, which gives the selection listener a category to load
     * breeds for.
     */
    private void fetchCat3() {
        pDialog.setMessage("Loading");
        pDialog.show();

        // Creating volley request obj
        JsonArrayRequest categoryReq = new JsonArrayRequest("https://www.sellerapp.example/market_xyz/android_appv1/seller/fetch_cat1.php?genre=8",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Pets Category : ", response.toString());
                        // Dismissed before the activity check so a late response still closes the
                        // dialog.
                        pDialog.dismiss();
                        if (getActivity() == null) return;
                        for (int i = 0; i < response.length(); i++) {
                            try {

                                JSONObject obj = response.getJSONObject(i);
                                spinnerCategoryList.add(obj.getString("genre_cat_1"));
                            } catch (JSONException e) {
                                Log.e("Pets Category : ", "Json parsing error: " + e.getMessage());
                            }

                        }

                        categoryAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,spinnerCategoryList);
                        jsCategory.setAdapter(categoryAdapter);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Pets Category : ", "Error: " + error.getMessage());
                // Dismissed on failure too; otherwise the loading dialog would stay on screen.
                pDialog.dismiss();

            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(categoryReq);
    }

    /**
     * A spinner returns null while its list is empty or not yet loaded, so this stops the callback
     * until both have values.
     */
    private void getFilterParams(){
        if (jsCategory.getSelectedItem() == null || jsBreed.getSelectedItem() == null) {
            Toast.makeText(getActivity(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
            return;
        }

        String selectedCate = jsCategory.getSelectedItem().toString();
        String selectedBreed = jsBreed.getSelectedItem().toString();
        // The pet filter has no condition field; an empty string fills that slot.
        String condition = "";
        mCallback.sendFilterParams(selectedCate, selectedBreed, condition);
    }


}
