/*
 * Bottom-sheet book filter with a single category spinner, whose entries are fetched from the
 * server for category 10 when the view is created. Apply passes the chosen category to the host
 * activity through FilterInterface, as the middle of three arguments with the other two empty. The
 * host is bound in onAttach, which throws if it does not implement the interface, and cleared in
 * onDetach.
 */
package fenranor.com.lorindaasellerapp.fragment.filterForms;

import android.app.ProgressDialog;
import android.content.Context;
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

public class BookFilter extends BottomSheetDialogFragment {

    private static final String TAG = MobileFilter.class.getSimpleName();

    private Button jbApplyFilter;
    private Spinner jsBookCategory;


    private ProgressDialog pDialog;
    private ArrayAdapter<String> categoryAdapter;
    private PrefManager prefManager;
    private List<String> spinnerCategoryList;

    /**
     * Host set in onAttach and set to null in onDetach.
     */
    FilterInterface mCallback;

    public BookFilter() {
        // Required empty public constructor
    }

    /**
     * Parameters are ignored, and the bundle stays empty.
     */
    public static BookFilter newInstance(String param1, String param2) {
        BookFilter fragment = new BookFilter();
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
        View myView = inflater.inflate(R.layout.frag_filter_book, container, false);

        jbApplyFilter = myView.findViewById(R.id.bApplyFilter);
        jbApplyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFilterParams();
            }
        });

        prefManager = new PrefManager(getActivity());
        // The dialog must exist before fetchBookCategories, which shows it at once.
        pDialog = new ProgressDialog(getActivity());

        jsBookCategory = myView.findViewById(R.id.spinner_book_category);

        // Created empty just before the fetch, whose callback appends to it; nothing clears it, so
        // it holds one fetch's results per view.
        spinnerCategoryList = new ArrayList<>();

        fetchBookCategories();

        return myView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without this class's FilterInterface fails here with a RuntimeException.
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
     * Each returned object's genre_cat_1 string becomes one spinner entry; on error the callback
     * only logs and dismisses, leaving the spinner empty so Apply shows the toast.
     */
    private void fetchBookCategories(){
        pDialog.setMessage("Loading");
        pDialog.show();

        Log.i("Url", "https://www.seller-market.example/market_xyz/android_appv1/seller/fetch_cat1.php?genre=10");
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://www.seller-market.example/market_xyz/android_appv1/seller/fetch_cat1.php?genre=10",
            new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    Log.d("Book Categories : ", response.toString());
                    // Dismissed before the attach check, so a late reply still closes the dialog.
                    pDialog.dismiss();
                    if (getActivity() == null) return;
                    // A malformed element is logged and skipped while the rest still load; an
                    // empty array leaves the spinner empty.
                    for (int i = 0; i<response.length(); i++){
                        try {
                            JSONObject obj = response.getJSONObject(i);
                            spinnerCategoryList.add(obj.getString("genre_cat_1"));
                        } catch (JSONException e) {
                            Log.e("Book Categories : ", "Json parsing error: " + e.getMessage());
                        }
                    }

                    // A non-empty list makes the spinner select its first category, so Apply works
                    // without a pick.
                    categoryAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, spinnerCategoryList);
                    jsBookCategory.setAdapter(categoryAdapter);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Book Categories : ", "Error: " + error.getMessage());
                    pDialog.dismiss();
                }
            });

        MyApplication.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    private void getFilterParams(){
        // getSelectedItem() is null while the category list is empty (not loaded or failed);
        // Apply then toasts and keeps the sheet.
        if (jsBookCategory.getSelectedItem() == null) {
            Toast.makeText(getActivity(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
            return;
        }
        String category = jsBookCategory.getSelectedItem().toString();
        // Only the middle slot carries data: choosing "Fiction" calls sendFilterParams("",
        // "Fiction", ""), the same position that BikeFilter uses for the model.
        mCallback.sendFilterParams("", category, "");
    }
    // Container Activity must implement this interface
    public interface FilterInterface {
        /**
         * A separate type from BikeFilter.FilterInterface despite the identical signature;
         * onAttach checks for this one.
         */
        void sendFilterParams(String param3, String param4, String param5);
    }
}
