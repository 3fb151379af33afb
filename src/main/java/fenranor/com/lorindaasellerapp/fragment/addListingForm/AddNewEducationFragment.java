/*
 * Builds the form for a new education listing and sends it to the seller server. When the view is
 * created, course names are fetched first. Only after that succeeds are localities fetched for the
 * seller's stored city, and each result fills its own spinner. The tuition-type spinner is filled
 * from a string resource instead. Next checks the fields and POSTs the listing; if the reply
 * reports success and carries a productId, AddProductImages opens with that id and the host
 * activity finishes. Cancel returns to HomeActivity.
 */
package fenranor.com.lorindaasellerapp.fragment.addListingForm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fenranor.com.lorindaasellerapp.R;
import fenranor.com.lorindaasellerapp.activity.AddProductImages;
import fenranor.com.lorindaasellerapp.activity.HomeActivity;
import fenranor.com.lorindaasellerapp.app.MyApplication;
import fenranor.com.lorindaasellerapp.helper.PrefManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment containing Education form fields.
 */
public class AddNewEducationFragment extends Fragment {

    private static final String TAG = AddNewEducationFragment.class.getSimpleName();
    /**
     * One dialog is shared by both fetches: fetchCat1 shows it, and fetchLocality shows it again
     * and dismisses it when its reply or error arrives.
     */
    private ProgressDialog pDialog;
    private PrefManager prefManager;
    /**
     * Responses append to these lists and never clear them, so a repeated fetch would add each
     * entry again.
     */
    private List<String> spinnerCourseList;
    private List<String> spinnerLocalityList;
    /**
     * Filled in step with spinnerLocalityList from the same JSON object, but only the names are
     * shown or posted.
     */
    private List<String> spinnerLocalityId;
    private Spinner jsCourse, jsLocality, jsEducationType;
    private EditText jetDescription, jetCourseDuration, jetTeacher, jetFee, jetHours;
    private Button jbNext, jbCancel;

    private ArrayAdapter<String> courseAdapter, localityAdapter, tuitionTypeAdapter;
    private String img1,img2,img3;

    /**
     * Neither parameter is stored; the fragment always receives an empty argument bundle.
     */
    public static AddNewEducationFragment newInstance(String param1, String param2) {
        AddNewEducationFragment fragment = new AddNewEducationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public AddNewEducationFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_add_new_education, container, false);

        // Must run before any fetch, because it creates the prefManager, pDialog and lists that
        // the fetch callbacks use.
        initializeAndSetListeners(view);

        return view;
    }

    /**
     * Views, lists and adapters are set up first and fetchCat1 runs last, so the lists exist
     * before any response appends to them.
     */
    private void initializeAndSetListeners(View view) {

        prefManager = new PrefManager(getActivity());
        pDialog = new ProgressDialog(getActivity());

        jsCourse = view.findViewById(R.id.spinner_course);
        jsEducationType = view.findViewById(R.id.spinner_education_type);
        jsLocality = view.findViewById(R.id.spinner_locality);

        jetCourseDuration = view.findViewById(R.id.et_education_duration);
        jetFee = view.findViewById(R.id.et_education_fee);
        jetTeacher = view.findViewById(R.id.et_education_teacher);
        jetHours = view.findViewById(R.id.et_education_hours);
        jetDescription = view.findViewById(R.id.et_description);

        jbNext = view.findViewById(R.id.b_next);
        jbCancel = view.findViewById(R.id.b_cancel);

        spinnerCourseList = new ArrayList<String>();
        spinnerLocalityId = new ArrayList<String>();
        spinnerLocalityList = new ArrayList<String>();

        // The tuition type comes from a resource array, so this spinner has a selection even when
        // both fetches fail.
        tuitionTypeAdapter = new ArrayAdapter<String>(
                getActivity(),R.layout.spinner_item,
                getResources().getStringArray(R.array.tuition_type));
        jsEducationType.setAdapter(tuitionTypeAdapter);

        jbNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next proceeds only when all five text fields hold at least one character and a
                // course and locality are chosen; a field holding only spaces passes.
                if(!TextUtils.isEmpty(jetDescription.getText().toString()) &&
                        !TextUtils.isEmpty(jetCourseDuration.getText().toString()) &&
                        !TextUtils.isEmpty(jetFee.getText().toString()) &&
                        !TextUtils.isEmpty(jetHours.getText().toString()) &&
                        !TextUtils.isEmpty(jetTeacher.getText().toString()) &&
                        jsCourse.getSelectedItem() != null && jsLocality.getSelectedItem() != null) {

                    // Create listing
                    createListing();

                }else{
                    Toast.makeText(getActivity(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
                }
            }
        });

        jbCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), HomeActivity.class));
                // Finishing the host discards the unsent form, so Back does not return to it.
                getActivity().finish();
            }
        });

        // Starts the two-step chain: course names first, then localities from inside the course
        // success callback.
        fetchCat1();

    }



    //Fetching Locality
    private void fetchLocality(String city) {

        // Reached only from fetchCat1's success callback; the dialog fetchCat1 hid is shown again
        // here.
        pDialog.setMessage("Loading");
        pDialog.show();
        // The city is URI-encoded so that spaces or symbols in it cannot break the query string.
        Log.i("Url","https://www.seller-hub.example/api/android_appv1/seller/fetch_localities.php?city=" + Uri.encode(city) );

        JsonArrayRequest req = new JsonArrayRequest("https://www.seller-hub.example/api/android_appv1/seller/fetch_localities.php?city=" + Uri.encode(city),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("City List : ", response.toString());
                        pDialog.dismiss();
                        // The dialog is dismissed before this check, so it closes even when the
                        // fragment is already detached and the spinner is not filled.
                        if (getActivity() == null) return;

                        // Each object is parsed on its own; a bad one is logged and skipped. For
                        // example, if object 2 of 3 has locality_id but no locality_name, the id
                        // list gets 3 entries and the name list gets 2.
                        for (int i = 0; i < response.length(); i++) {
                            try {

                                JSONObject localityObj = response.getJSONObject(i);
                                spinnerLocalityId.add(localityObj.getString("locality_id"));
                                spinnerLocalityList.add(localityObj.getString("locality_name"));

                            } catch (JSONException e) {
                                Log.e("Fetching Cities : ", "Json parsing error: " + e.getMessage());
                            }
                        }

                        //Initializing Adapter for locality list
                        localityAdapter = new ArrayAdapter<String>(
                                getActivity(), R.layout.spinner_item, spinnerLocalityList);
                        // If the array is empty, the spinner stays empty, getSelectedItem()
                        // returns null, and Next only shows the mandatory toast.
                        jsLocality.setAdapter(localityAdapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Fetching States : ", "Error: " + error.getMessage());

                // After an error the locality spinner is never filled, so Next cannot pass its
                // check.
                pDialog.dismiss();
            }
        });
        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(req);
    }

    //    fetch cat1
    private void fetchCat1() {

        // genre=11 matches the cid "11" that createListing posts.
        pDialog.setMessage("Loading");
        pDialog.show();

        // Creating volley request obj
        JsonArrayRequest req = new JsonArrayRequest("https://www.seller-hub.example/api/android_appv1/seller/fetch_cat1.php?genre=11",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Brands List : ", response.toString());
                        // The dialog is hidden, not dismissed, because fetchLocality shows the
                        // same dialog again right after.
                        pDialog.hide();
                        if (getActivity() == null) return;
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject catg = response.getJSONObject(i);
                                // Only the genre_cat_1 string is kept; that text is later posted
                                // as the course.
                                spinnerCourseList.add(catg.getString("genre_cat_1"));
                            } catch (JSONException e) {
                                Log.e("Fetching Brands : ", "Json parsing error: " + e.getMessage());
                            }
                        }

                        //Initializing Adapter for course_List
                        courseAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, spinnerCourseList);
                        jsCourse.setAdapter(courseAdapter);

                        // The city comes from stored preferences, not from the form. A failure in
                        // the course request means localities are never fetched.
                        fetchLocality(prefManager.getCompanyCity());

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Fetching Brands : ", "Error: " + error.getMessage());
                pDialog.hide();

            }
        });
        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(req);
    }

    // This method will create the listing with the details
    private void createListing() {

        // Called only after Next's check has passed, so both spinners have a selection when
        // getParams reads them.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://www.seller-hub.example/api/android_appv1/seller/create_listing_new.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The reply may arrive after the fragment has been detached, and the Toast and
                // Intent below need a live activity.
                if (getActivity() == null) return;
                // Re-enabled on every reply, including success: false, so the seller can correct
                // the form and post again.
                jbNext.setEnabled(true);
                Log.d("Add Education : ", response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing success or message key throws a JSONException; the catch below
                    // shows it as an error toast.
                    boolean success = jObj.getBoolean("success");

                    String message = jObj.getString("message");

                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    if (success) {

                        // productId arrives as a string and is parsed to an int; for example "42"
                        // becomes the int extra 42 that AddProductImages receives.
                        int productID = Integer.parseInt(jObj.getString("productId"));

                        Intent intent = new Intent(getActivity(), AddProductImages.class);
                        intent.putExtra("productId", productID);
                        Log.i("Product Id Generated", productID + "");
                        startActivity(intent);
                        // Finishing here means Back cannot return to a form that has already been
                        // posted.
                        getActivity().finish();

                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), "Error: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The same detached check as the success path; jbNext is re-enabled so the post
                // can be retried.
                if (getActivity() == null) return;
                jbNext.setEnabled(true);
                Log.e("Add Education : ", "Error: " + error.getMessage());
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();

                pDialog.hide();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                // Volley calls this when it builds the POST body, so the widget values are read at
                // send time, not when Next was tapped.
                Map<String, String> params = new HashMap<>();
                // sid and loc come from stored preferences; loc is the company city, not the
                // chosen locality.
                params.put("sid",prefManager.getCompanyId());
                // Adding parameters to request
                params.put("cid","11");
                params.put("loc",prefManager.getCompanyCity());
                // cat1 and cat3 both carry the selected course text.
                params.put("cat1",jsCourse.getSelectedItem().toString());
                params.put("cat3",jsCourse.getSelectedItem().toString());
                params.put("cat4",jetCourseDuration.getText().toString());
                // cat5 is the tuition type picked from the resource array.
                params.put("cat5",jsEducationType.getSelectedItem().toString());
                params.put("cat6",jetFee.getText().toString());
                // cat7 and cat23 both carry the locality name; the parallel id list is not posted.
                params.put("cat7",jsLocality.getSelectedItem().toString());
                params.put("cat8",jetHours.getText().toString());
                params.put("cat9",jetTeacher.getText().toString());
                // cat12 holds the description exactly as typed.
                params.put("cat12", jetDescription.getText().toString());
                params.put("cat23", jsLocality.getSelectedItem().toString());

                Log.e("Add Education : ", "Posting params: " + params.toString());

                return params;
            }

        };

        // Disabled until the reply, so a second tap cannot post the listing twice.
        jbNext.setEnabled(false);
        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);

    }
}
