/*
 * Shows an edit form for an existing job listing, pre-filled from the server, and posts the edited
 * values back. onCreateView binds the views and listeners, then reads "productId" from the
 * fragment arguments and starts an asynchronous GET whose JSON array fills the form. Pressing Next
 * checks ten of the text fields for emptiness before updateListing sends a form POST carrying the
 * same product id. A successful update, or Cancel, opens HomeActivity and finishes the current
 * activity. The product id and the progress dialog are shared by the load and update paths.
 */
package fenranor.com.lorindaasellerapp.fragment.editListingForm;

import android.app.ProgressDialog;
import android.content.Intent;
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
import fenranor.com.lorindaasellerapp.activity.HomeActivity;
import fenranor.com.lorindaasellerapp.app.MyApplication;
import fenranor.com.lorindaasellerapp.fragment.addListingForm.AddNewAcFragment;
import fenranor.com.lorindaasellerapp.helper.PrefManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditJobFragment extends Fragment {

    private static final String TAG = AddNewAcFragment.class.getSimpleName();

    private PrefManager prefManager;

    private Button jbNext, jbCancel;
    /**
     * Text fields filled from the genre_cat_* keys of the fetch response; most are also sent back
     * as the matching catN form parameters.
     */
    private EditText jetSector, jetState, jetCity, jetjobRole, jetJobCompany, jetJobExperience;
    private EditText jetVacancies, jetMinEdu, jetSkillReq, jetMinSalary, jetMaxSalary, jetLastDate, jetPostedBy;
    /**
     * Gender selector; its adapter is looked up when loading and its selected item is posted as
     * cat11.
     */
    private Spinner jsGender;
    private EditText jetDescription;

    /**
     * One dialog shared by the load and update paths; it is shown only while the details load.
     */
    private ProgressDialog pDialog;

    /**
     * Image values read from genre_cat_13, genre_cat_14 and genre_cat_15 of the loaded listing.
     */
    private String img1, img2, img3;
    private ArrayAdapter<String> stateAdapter, cityAdapter, jobSectorAdapter;
    private List<String> spinnerStateList, spinnerCityList, spinnerJobSectorList;
    private List<String> spinnerStateId, spinnerCityId;

    // To get product id, to fetch details
    private int product_id;

    // Creates the fragment with an empty arguments bundle; the parameters are not used
    public static EditJobFragment newInstance(String param1, String param2) {
        EditJobFragment fragment = new EditJobFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public EditJobFragment() {
        // Required empty public constructor
    }

    //onCreate() is called when the fragment is created
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //onCreateView() inflates the layout and starts loading the product details
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_job, container, false);
        // Must run before fetchProductDetails, which uses pDialog and the bound EditTexts; calling
        // it later would leave those fields null when the load starts.
        initializeAndSetListeners(view);
        // Product id passed in the fragment arguments
        product_id = getArguments().getInt("productId",0);
        Log.i("ProductId : ", product_id+"");
        // Returns at once; the form is filled later on the Volley callback. If the arguments lack
        // "productId", getInt yields 0 and the request is sent with pid=0.
        fetchProductDetails(product_id);
        return view;
    }

    // Initialize and Set on Click Listeners
    private void initializeAndSetListeners(View rootView) {

        prefManager = new PrefManager(getActivity());
        pDialog = new ProgressDialog(getActivity());

        jetSector = rootView.findViewById(R.id.et_job_sector);
        jetState = rootView.findViewById(R.id.et_job_state);
        jetCity = rootView.findViewById(R.id.et_job_city);
        jetjobRole = rootView.findViewById(R.id.et_job_role);
        jetJobCompany = rootView.findViewById(R.id.et_job_company);
        jetJobExperience = rootView.findViewById(R.id.et_job_experience);
        jetVacancies = rootView.findViewById(R.id.et_job_vacancies);
        jetMinEdu = rootView.findViewById(R.id.et_job_min_edu);
        jetSkillReq = rootView.findViewById(R.id.et_jobs_skill_req);
        jetMinSalary = rootView.findViewById(R.id.et_job_min_salary);
        jetMaxSalary = rootView.findViewById(R.id.et_jobs_max_salary);
        jsGender = rootView.findViewById(R.id.spinner_job_gender);
        jetLastDate = rootView.findViewById(R.id.et_jobs_last_date);
        jetPostedBy = rootView.findViewById(R.id.et_job_posted_by);
        jetDescription = rootView.findViewById(R.id.et_description);

        jbNext = rootView.findViewById(R.id.b_next);
        jbCancel = rootView.findViewById(R.id.b_cancel);

        spinnerStateList = new ArrayList<String>();
        spinnerCityList = new ArrayList<String>();
        spinnerStateId = new ArrayList<String>();
        spinnerCityId = new ArrayList<String>();

        //On Click Listeners
        jbNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only these ten fields are required; sector, state, city and description may be
                // left empty. TextUtils.isEmpty is true only for zero length, so a field holding
                // just spaces passes.
                if (!TextUtils.isEmpty(jetJobCompany.getText().toString())
                        && !TextUtils.isEmpty(jetJobExperience.getText().toString())
                        && !TextUtils.isEmpty(jetjobRole.getText().toString())
                        && !TextUtils.isEmpty(jetLastDate.getText().toString())
                        && !TextUtils.isEmpty(jetMaxSalary.getText().toString())
                        && !TextUtils.isEmpty(jetMinEdu.getText().toString())
                        && !TextUtils.isEmpty(jetMinSalary.getText().toString())
                        && !TextUtils.isEmpty(jetPostedBy.getText().toString())
                        && !TextUtils.isEmpty(jetSkillReq.getText().toString())
                        && !TextUtils.isEmpty(jetVacancies.getText().toString())) {

                    // The request body is built from the field contents at send time, so edits
                    // made after pressing Next but before sending are included.
                    updateListing();

                } else {
                    Toast.makeText(getActivity(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Cancel Data Input
        jbCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening Home Activity
                startActivity(new Intent(getActivity(), HomeActivity.class));
                // Finishing the activity keeps Back from returning to the abandoned form.
                getActivity().finish();
            }
        });
    }

    private void fetchProductDetails(final int product_id) {
        pDialog.setMessage("Loading");
        pDialog.show();
        // The product id is appended as the pid query value, e.g. id 42 gives
        // "...fetch_product_details.php?pid=42".
        String url = "https://www.marketplace-api.example/seller_backend/android_appv1/seller/fetch_product_details.php?pid=" + product_id;
        JsonArrayRequest productDetailsReq = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("Edit AC : ", response.toString());
                // Dismissed before parsing so the dialog closes even when the loop below throws.
                pDialog.dismiss();
                // Each object overwrites the same fields, so with several objects the last one
                // wins; an empty array leaves the form blank with no message.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject obj = response.getJSONObject(i);
                        // getString throws when a key is missing. Fields set earlier in the same
                        // object keep their new text, and the rest stay as they were.
                        jetSector.setText(obj.getString("genre_cat_3"));
                        jetjobRole.setText(obj.getString("genre_cat_4"));
                        jetJobCompany.setText(obj.getString("genre_cat_5"));
                        jetJobExperience.setText(obj.getString("genre_cat_7"));
                        jetVacancies.setText(obj.getString("genre_cat_10"));
                        // The server value is matched against the spinner's adapter by equality;
                        // ArrayAdapter.getPosition returns -1 when the value is not one of its
                        // entries.
                        jsGender.setSelection(((ArrayAdapter) jsGender.getAdapter()).getPosition(obj.getString("genre_cat_11")));
                        jetMinEdu.setText(obj.getString("genre_cat_20"));
                        jetSkillReq.setText(obj.getString("genre_cat_21"));
                        jetLastDate.setText(obj.getString("genre_cat_22"));
                        jetPostedBy.setText(obj.getString("genre_cat_23"));
                        jetMinSalary.setText(obj.getString("genre_cat_24"));
                        jetMaxSalary.setText(obj.getString("genre_cat_25"));
                        jetState.setText(obj.getString("genre_cat_26"));
                        jetCity.setText(obj.getString("genre_cat_27"));
                        jetDescription.setText(obj.getString("genre_cat_12"));
                        img1 = obj.getString("genre_cat_13");
                        img2 = obj.getString("genre_cat_14");
                        img3 = obj.getString("genre_cat_15");
                    } catch (JSONException e) {
                        // Logs the whole response rather than the exception, and moves on to the
                        // next object.
                        Log.e("Edit Job : ", "Error: " + response.toString());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Edit AC : ", "Error: " + error.getMessage());
                pDialog.dismiss();
            }
        });
        // Queued on the application-wide Volley queue; Volley runs these listeners on the main
        // thread, so the views can be touched directly.
        MyApplication.getInstance().addToRequestQueue(productDetailsReq);
    }

    private void updateListing() {
        // The server must answer with a JSON object holding a boolean "success" and a string
        // "message".
        StringRequest updateListingReq = new StringRequest(Request.Method.POST, "https://www.marketplace-api.example/seller_backend/android_appv1/seller/update_listing.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The fragment may be detached by the time the reply arrives; without this
                        // check the Toast and Intent below would get a null context.
                        if (getActivity() == null) return;
                        Log.d("Edit job : ", response.toString());

                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean success = jObj.getBoolean("success");
                            String message = jObj.getString("message");

                            // The server's message is shown whether the update succeeded or not;
                            // only success leaves the form.
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            if (success) {
                                Intent myIntent = new Intent(getActivity(), HomeActivity.class);
                                // HomeActivity receives "frag" = 2 on a successful update.
                                myIntent.putExtra("frag", 2);
                                startActivity(myIntent);
                                getActivity().finish();
                            }
                        } catch (JSONException e) {
                            // Reached when the body is not JSON or lacks either key; the form
                            // stays open so the user can retry.
                            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) return;
                        Log.e("Edit Job : ", "Error: " + error.getMessage());
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        pDialog.hide();
                    }
                }) {

            /**
             * Form parameters of the update request
             * */
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the POST body, so values are read from the
                // views at send time, not when updateListing was called.
                Map<String, String> params = new HashMap<String, String>();
                params.put("pid", product_id+"") ;
                params.put("genre", "7");
                // The location comes from the seller's stored company city, not from the state and
                // city fields of the form.
                params.put("loc", prefManager.getCompanyCity());
                params.put("cat3", jetSector.getText().toString());
                params.put("cat4", jetjobRole.getText().toString());
                params.put("cat5", jetJobCompany.getText().toString());
                // Joins the two salary fields with a dash, e.g. "10000" and "20000" give
                // "10000-20000"; both values are also sent on their own as cat24 and cat25.
                params.put("cat6", jetMinSalary.getText().toString() + "-" + jetMaxSalary.getText().toString());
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
                params.put("cat26", jetState.getText().toString());
                params.put("cat27", jetCity.getText().toString());
                Log.e("Edit Job : ", "Posting params: " + params.toString());
                return params;
            }
        };
        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(updateListingReq);
    }
}
