/*
 * Shows a bottom-sheet filter where the user picks a course, a locality and an education type for
 * genre 11 listings, then passes the chosen strings to the host activity. onCreateView wires the
 * views and starts fetchCat1, which fills the course spinner. fetchCat1 then chains fetchLocality
 * with the city stored by PrefManager, so localities load only after courses succeed. Both
 * requests run through the application-wide Volley queue and share one ProgressDialog. Apply
 * validates the spinners and calls sendFilterParams on the host, which onAttach requires to
 * implement FilterInterface.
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

public class EducationFilter extends BottomSheetDialogFragment {
    private static final String TAG = MobileFilter.class.getSimpleName();
    private List<String> spinnerCourseList;
    private List<String> spinnerLocalityList;
    /**
     * Locality ids appended in the same order as spinnerLocalityList, so index i in both lists
     * refers to the same returned object.
     */
    private List<String> spinnerLocalityId;
    private ArrayAdapter<String> courseAdapter;
    private ArrayAdapter<String> localityAdapter;
    private Spinner jsCourse, jsLocality, jsEducationType;
    /**
     * One dialog serves both requests: fetchCat1 shows and hides it, then fetchLocality shows it
     * again and dismisses it.
     */
    private ProgressDialog pDialog;
    private Button jbApplyFilter;
    FilterInterface mCallback;
    /**
     * Supplies the company city that scopes the locality request.
     */
    private PrefManager prefManager;

    public static EducationFilter newInstance(String s1, String s2) {
        EducationFilter fragment = new EducationFilter();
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
        View view = inflater.inflate(R.layout.frag_filter_education, container, false);

        jbApplyFilter = view.findViewById(R.id.bApplyFilter);
        jbApplyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFilterParams();
            }
        });

        pDialog = new ProgressDialog(getActivity());
        // Uses the fragment's context, which exists here because onAttach has already run.
        prefManager = new PrefManager(getContext());

        jsCourse = view.findViewById(R.id.spinner_course);
        jsEducationType = view.findViewById(R.id.spinner_education_type);
        jsLocality = view.findViewById(R.id.spinner_locality);

        spinnerCourseList = new ArrayList<>();
        spinnerLocalityList = new ArrayList<>();
        spinnerLocalityId = new ArrayList<>();

        // Starts the course-then-locality chain; the spinners fill in as the responses arrive.
        fetchCat1();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement FilterInterface fails with a RuntimeException at attach
        // time.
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
     * Requests the genre 11 courses, fills the course spinner from each genre_cat_1 value, then
     * triggers the locality request.
     */
    private void fetchCat1() {
        String genre = "11";
        String jsonURL = "https://api.seller-market.example/market_xyz/android_appv1/seller/fetch_cat1.php?genre="+genre;

        pDialog.setMessage("Loading");
        pDialog.show();
        JsonArrayRequest jsonArrReq = new JsonArrayRequest(jsonURL,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Brands List : ", response.toString());

                        // Hidden rather than dismissed, because fetchLocality shows the same
                        // dialog again right after.
                        pDialog.hide();
                        // If the sheet is gone, the response is dropped and the locality request
                        // is never made.
                        if (getActivity() == null) return;
                        JSONObject obj = null;

                        for (int i = 0; i < response.length(); i++) {
                            try {
                                obj = response.getJSONObject(i);
                                spinnerCourseList.add(obj.getString("genre_cat_1"));

                            } catch (JSONException e) {
                                // An entry that fails to parse is logged and skipped; the rest
                                // still reach the spinner.
                                Log.e("Fetching Brands : ", "Json parsing error: " + e.getMessage());
                            }
                        }

                        courseAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, spinnerCourseList);
                        jsCourse.setAdapter(courseAdapter);

                        // Localities are requested only here, after a successful course response,
                        // so a failed course request also leaves the locality spinner empty.
                        String city_value = prefManager.getCompanyCity();
                        fetchLocality(city_value);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Fetching Brands : ", "Error: " + error.getMessage());
                // On failure both the course and locality spinners stay empty, and Apply shows the
                // mandatory-fields toast.
                pDialog.hide();
            }
        });

        MyApplication.getInstance().addToRequestQueue(jsonArrReq);
    }
    /**
     * Requests the localities of one city, URL-encoding the city value, and appends each id and
     * name to the two parallel lists before binding the names to the locality spinner.
     */
    private void fetchLocality(String city_id){
        String locality_url = "https://api.seller-market.example/market_xyz/android_appv1/seller/fetch_localities.php?city="+Uri.encode(city_id);

        pDialog.setMessage("Loading");
        pDialog.show();
        Log.i("Url", locality_url);

        JsonArrayRequest jsonArrReq = new JsonArrayRequest(locality_url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("City List : ", response.toString());

                        // Dismissed before the detach check, so the dialog closes even when the
                        // response is dropped.
                        pDialog.dismiss();
                        if (getActivity() == null) return;
                        JSONObject obj = null;


                        for (int i = 0; i < response.length(); i++) {
                            try {
                                obj = response.getJSONObject(i);
                                // The id is appended before the name is read, so the two lists
                                // keep the same length only when each object carries both keys.
                                spinnerLocalityId.add(obj.getString("locality_id"));
                                spinnerLocalityList.add(obj.getString("locality_name"));

                            } catch (JSONException e) {
                                Log.e("Fetching Cities : ", "Json parsing error: " + e.getMessage());
                            }
                        }

                        // Only names are bound to the spinner; the ids stay in spinnerLocalityId.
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

        MyApplication.getInstance().addToRequestQueue(jsonArrReq);
    }
    private void getFilterParams(){
        String course, location, education_type;

        // getSelectedItem() is null for an empty course or locality list, while requests are
        // pending or after one fails; Apply then toasts and keeps the sheet.
        if (jsCourse.getSelectedItem() == null || jsLocality.getSelectedItem() == null) {
            Toast.makeText(getActivity(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
            return;
        }
        course = jsCourse.getSelectedItem().toString();
        // Sends the locality name shown in the spinner, not its id.
        location = jsLocality.getSelectedItem().toString();
        education_type = jsEducationType.getSelectedItem().toString();

        // Sends values in the order course, location, education_type. The education type spinner
        // is not null-checked, so the layout must give it a selection.
        mCallback.sendFilterParams(course, location, education_type);
    }

    /**
     * Contract the host activity implements to receive the selected course, locality name and
     * education type.
     */
    public interface FilterInterface {
        void sendFilterParams(String course, String location, String education_type);
    }
}
