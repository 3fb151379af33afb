/*
 * Builds the form for posting a job listing and sends it to the seller backend. When the view is
 * created, the fields are bound and two JSON array requests fill the state and job sector
 * spinners. Picking a state starts a third request that refills the city spinner for that state's
 * id. Tapping Next checks the required inputs and posts the fields as form parameters through the
 * app's shared Volley queue. A successful reply carries the new product id, which is handed to
 * AddProductImages while the host activity finishes; one progress dialog is shared by all the
 * fetches.
 */
package fenranor.com.lorindaasellerapp.fragment.addListingForm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class AddNewJobFragment extends Fragment {
    private static final String TAG = AddNewAcFragment.class.getSimpleName();

    private PrefManager prefManager;
    /**
     * The state and city lists are parallel: the id at a position belongs to the name at the same
     * position in the matching name list. The sector list holds names only, since only the name is
     * posted.
     */
    private List<String> spinnerStateList, spinnerCityList, spinnerStateId, spinnerCityId, spinnerJobSectorList;
    private ArrayAdapter<String> stateAdapter, cityAdapter, jobSectorAdapter;
    private ProgressDialog pDialog;

    private EditText jetJobCompany, jetJobExperience, jetVacancies, jetMinEdu, jetSkillReq, jetMinSalary, jetMaxSalary, jetPostedBy, jetDescription, jetLastDate, jetjobRole;
    private Spinner jsSector, jsState, jsCity, jsGender;
    private Button jbNext, jbCancel;

    private String img1, img2, img3;

    public static AddNewJobFragment newInstance(String param1, String param2) {
        AddNewJobFragment fragment = new AddNewJobFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public no-argument constructor, which the framework needs to re-create the fragment after a
     * configuration change or process death.
     */
    public AddNewJobFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_add_new_job, container, false);

        initializeAndSetListeners(view);
        return view;
    }

    /**
     * Binds the views, wires the Next, Cancel and state listeners, and only then starts the state
     * and sector fetches. The state listener is therefore in place when the states arrive, so the
     * first state's cities load as soon as the spinner shows it.
     */
    private void initializeAndSetListeners(View view) {
        prefManager = new PrefManager(getActivity());
        pDialog = new ProgressDialog(getActivity());

        jsSector = view.findViewById(R.id.spinner_genre_cat3);
        jsState = view.findViewById(R.id.spinner_state);
        jsCity = view.findViewById(R.id.spinner_city);
        jetjobRole = view.findViewById(R.id.et_job_role);
        jetJobCompany = view.findViewById(R.id.et_job_company);
        jetJobExperience = view.findViewById(R.id.et_job_experience);
        jetVacancies = view.findViewById(R.id.et_job_vacancies);
        jetMinEdu = view.findViewById(R.id.et_job_min_edu);
        jetSkillReq = view.findViewById(R.id.et_jobs_skill_req);
        jetMinSalary = view.findViewById(R.id.et_job_min_salary);
        jetMaxSalary = view.findViewById(R.id.et_jobs_max_salary);
        jsGender = view.findViewById(R.id.spinner_job_gender);
        jetLastDate = view.findViewById(R.id.et_jobs_last_date);
        jetPostedBy = view.findViewById(R.id.et_job_posted_by);
        jetDescription = view.findViewById(R.id.et_description);

        jbNext = view.findViewById(R.id.b_next);
        jbCancel = view.findViewById(R.id.b_cancel);

        // The lists start empty and are filled only by the response handlers. Until a reply
        // arrives, the spinners have no adapter and getSelectedItem() returns null, which Next
        // treats as a missing field.
        spinnerStateList = new ArrayList<>();
        spinnerCityList = new ArrayList<>();
        spinnerStateId = new ArrayList<>();
        spinnerCityId = new ArrayList<>();
        spinnerJobSectorList = new ArrayList<>();

        jbNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These ten text fields and the three spinners filled from the server are required;
                // the description is not checked here.
                if(!TextUtils.isEmpty(jetJobCompany.getText().toString()) && !TextUtils.isEmpty(jetJobExperience.getText().toString())
                        && !TextUtils.isEmpty(jetjobRole.getText().toString()) && !TextUtils.isEmpty(jetLastDate.getText().toString())
                        && !TextUtils.isEmpty(jetMaxSalary.getText().toString()) && !TextUtils.isEmpty(jetMinEdu.getText().toString())
                        && !TextUtils.isEmpty(jetMinSalary.getText().toString()) && !TextUtils.isEmpty(jetPostedBy.getText().toString())
                        && !TextUtils.isEmpty(jetSkillReq.getText().toString()) && !TextUtils.isEmpty(jetVacancies.getText().toString())
                        && jsSector.getSelectedItem() != null && jsState.getSelectedItem() != null && jsCity.getSelectedItem() != null)
                    createListing();
                else
                    Toast.makeText(getActivity(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
            }
        });

        jbCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to HomeActivity and finishes the host activity, so pressing Back from
                // home does not reopen the half-filled form.
                startActivity(new Intent(getActivity(), HomeActivity.class));
                getActivity().finish();
            }
        });

        jsState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The state id is read from spinnerStateId at the selected position, the id the
                // server sent with that state's name.
                int id = Integer.parseInt(spinnerStateId.get(jsState.getSelectedItemPosition()));

                fetchCityList(id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The state and sector requests run at the same time. Each reply closes the shared dialog,
        // so the dialog can vanish while the other request is still pending.
        fetchStateList();

        fetchCat3();
    }

    /**
     * Requests the states once and reads each object's stateId and stateName. An object that fails
     * to parse is logged, and the loop moves on to the next one.
     */
    private void fetchStateList() {
        pDialog.setMessage("Fetching States");
        pDialog.show();

        JsonArrayRequest request = new JsonArrayRequest("https://www.marketplace.example/app_backend/android_appv1/seller/fetch_states.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("State List : ", response.toString());
                        pDialog.dismiss();
                        // The fragment may have been detached while the request was in flight.
                        // Without an activity there is no context for the adapter, so the reply is
                        // dropped after the dialog is closed.
                        if (getActivity() == null) return;

                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                spinnerStateId.add(jsonObject.getString("stateId"));
                                spinnerStateList.add(jsonObject.getString("stateName"));
                            } catch (JSONException e) {
                                Log.e("Fetching States : ",
                                        "Json parsing error: " + e.getMessage());
                            }
                        }
                        // Setting a non-empty adapter makes the spinner select position 0, which
                        // fires the state listener and loads that state's cities. An empty array
                        // leaves no selection and starts no city fetch.
                        stateAdapter = new ArrayAdapter<>(getActivity(),
                                R.layout.spinner_item, spinnerStateList);
                        jsState.setAdapter(stateAdapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Fetching States : ", "Error: " + error.getMessage());
                pDialog.dismiss();
            }
        });
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Loads the cities for one state id, which is passed as the stateId query parameter; for id 12
     * the request ends in ?stateId=12. It runs each time the state selection changes.
     */
    private void fetchCityList(int id) {
        pDialog.setMessage("Fetching Cities");
        pDialog.show();

        Log.i("Url", "https://www.marketplace.example/app_backend/android_appv1/seller/fetch_cities.php?stateId=" + id);

        JsonArrayRequest request = new JsonArrayRequest("https://www.marketplace.example/app_backend/android_appv1/seller/fetch_cities.php?stateId=" + id,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("City List : ", response.toString());
                        pDialog.dismiss();
                        if (getActivity() == null) return;

                        // Drop the cities of the previously selected state
                        spinnerCityId.clear();
                        spinnerCityList.clear();

                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                spinnerCityId.add(jsonObject.getString("city_id"));
                                spinnerCityList.add(jsonObject.getString("city_name"));
                            } catch (JSONException e) {
                                Log.e("Fetching Cities : ",
                                        "Json parsing error: " + e.getMessage());
                            }
                        }
                        // A fresh adapter replaces the old one. Its first city becomes the
                        // selection that is posted unless the user picks another.
                        cityAdapter = new ArrayAdapter<>(getActivity(),
                                R.layout.spinner_item, spinnerCityList);
                        jsCity.setAdapter(cityAdapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Fetching States : ", "Error: " + error.getMessage());
                pDialog.dismiss();
            }
        });
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Loads the job sector names with the genre query fixed at 7, the same value posted as cid.
     * Only the job_sector field of each object is kept.
     */
    private void fetchCat3() {
        pDialog.setMessage("Loading");
        pDialog.show();

        JsonArrayRequest request = new JsonArrayRequest("https://www.marketplace.example/app_backend/android_appv1/seller/fetch_cat3.php?genre=7",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Job Sector : ", response.toString());
                        pDialog.hide();
                        if (getActivity() == null) return;

                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                spinnerJobSectorList.add(jsonObject.getString("job_sector"));
                            } catch (JSONException e) {
                                Log.e("Job Sector : ",
                                        "Json parsing error: " + e.getMessage());
                            }
                        }
                        jobSectorAdapter = new ArrayAdapter<>(getActivity(),
                                R.layout.spinner_item, spinnerJobSectorList);
                        jsSector.setAdapter(jobSectorAdapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Job Sector : ", "Error: " + error.getMessage());
                pDialog.hide();
            }
        });
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Posts the form as URL-encoded parameters and expects a JSON reply with success and message
     * keys, plus productId on success. A reply that is not valid JSON, or that lacks one of those
     * keys, is reported through the exception toast.
     */
    private void createListing() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://www.marketplace.example/app_backend/android_appv1/seller/create_listing_new.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                // Next is re-enabled on every reply that reaches a live fragment, so a failed post
                // can be retried.
                jbNext.setEnabled(true);
                Log.d("Add job : ", response.toString());

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");
                    String message = jsonObject.getString("message");

                    // The server's message is shown whether or not the post succeeded.
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    if (success) {
                        // productId arrives as a string, for example "358", and is parsed so it
                        // can be sent to AddProductImages as an int extra under the productId key.
                        int productID = Integer.parseInt(jsonObject.getString("productId"));

                        Intent intent = new Intent(getActivity(), AddProductImages.class);
                        intent.putExtra("productId", productID);
                        Log.i("Product Id Generated", "" + productID);
                        startActivity(intent);
                        // Finishing the host activity removes the form from the back stack, so
                        // leaving the image screen does not show the form again.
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
                // Uses the same detach guard as the success path before touching the button or
                // showing a toast.
                if (getActivity() == null) return;
                jbNext.setEnabled(true);
                Log.e("Add Job : ", "Error: " + error.getMessage());
                Toast.makeText(getActivity(), error.getMessage(),
                        Toast.LENGTH_SHORT).show();
                pDialog.hide();
            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The seller id and location come from the stored company profile in PrefManager
                // rather than from this form.
                params.put("sid", prefManager.getCompanyId());
                params.put("cid", "7");
                params.put("loc", prefManager.getCompanyCity());
                // Next has checked that each spinner holds a selection, so toString() has an item.
                params.put("cat3", jsSector.getSelectedItem().toString());
                params.put("cat4", jetjobRole.getText().toString());
                params.put("cat5", jetJobCompany.getText().toString());
                // cat6 joins both salary bounds with a hyphen; for example, min 15000 and max
                // 25000 give "15000-25000". cat24 and cat25 also send each bound on its own.
                params.put("cat6", jetMinSalary.getText().toString()+
                        "-"+jetMaxSalary.getText().toString());
                params.put("cat7", jetJobExperience.getText().toString());
                params.put("cat10", jetVacancies.getText().toString());
                params.put("cat11", jsGender.getSelectedItem().toString());
                params.put("cat12", jetDescription.getText().toString());
                params.put("cat20", jetMinEdu.getText().toString());
                params.put("cat21", jetSkillReq.getText().toString());
                params.put("cat22", jetLastDate.getText().toString());
                params.put("cat23", jetPostedBy.getText().toString());
                params.put("cat24", jetMinSalary.getText().toString());
                params.put("cat25", jetMaxSalary.getText().toString());
                // State and city are posted by their displayed names, not by the ids held in the
                // parallel id lists.
                params.put("cat26", jsState.getSelectedItem().toString());
                params.put("cat27", jsCity.getSelectedItem().toString());

                Log.e("Add Job : ", "Posting params: " + params.toString());

                return params;
            }
        };
        // Disabled until the reply, so a second tap cannot post the listing twice.
        jbNext.setEnabled(false);
        MyApplication.getInstance().addToRequestQueue(strReq);
    }
}
