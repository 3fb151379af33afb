/*
 * Runs seller sign-up: loads a state list from the server, reloads the city spinner each time a
 * state is picked, and on submit checks the form and posts it. If the server reports success, it
 * fetches the stored company profile, copies it into PrefManager and moves on to
 * OTPVerificationActivity. The id and name lists of each spinner are filled together from the same
 * server rows, so a spinner position indexes both. Calls must go in order: states, then cities,
 * then registration, then the profile fetch, and each step starts from the callback of the one
 * before it.
 */
package fenranor.com.lorindaasellerapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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
import fenranor.com.lorindaasellerapp.app.MyApplication;
import fenranor.com.lorindaasellerapp.helper.PrefManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends AppCompatActivity {

    private EditText jetCompanyName, jetOwnerName, jetCompanyAddressL1, jetContact1,jetCompanyPincode;
    private EditText jetPassword, jetConfirmPassword, jetEmail, jetCompanyGST;
    private Spinner jsState, jsCity, jsBusinessCategory;
    private TextView jtvTerms, jtvSellerEligibility;
    private CheckBox jcbRegistration;
    private Button jbCreateUser;
    private ProgressDialog pDialog;
    /**
     * spinnerStateId and spinnerStateList, and likewise spinnerCityId and spinnerCityList, are
     * appended in step, so index i in the shown names matches index i in the id list.
     */
    private List<String> spinnerCategories, spinnerCityList, spinnerStateList,spinnerStateId,spinnerCategoriesId,spinnerCityId;
    private ArrayAdapter<String> spinnerAdapter, stateAdapter, cityAdapter;
    /**
     * Static business-category names from resources; a row's position in this array is turned into
     * the listing category number in createUser.
     */
    private String genreNames[];
    private PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Registration Page");
        setSupportActionBar(toolbar);

        pDialog = new ProgressDialog(this);
        prefManager = new PrefManager(this);
        // Clears the password-recovery flag in preferences each time this screen is created.
        prefManager.setIsPassRecovery(false);

        initializeAndSetListeners();

    }


    /**
     * Initialize Components and set listeners
     **/
    private void initializeAndSetListeners() {
        // The lists must exist before the adapters and network callbacks below add to them.
        spinnerCategories = new ArrayList<>();
        spinnerCategoriesId = new ArrayList<>();
        spinnerStateList = new ArrayList<>();
        spinnerCityList = new ArrayList<>();
        spinnerStateId = new ArrayList<>();
        spinnerCityId = new ArrayList<>();


        genreNames = getResources().getStringArray(R.array.genre_names);

        jetCompanyName = findViewById(R.id.et_company_name);
        jetCompanyAddressL1 = findViewById(R.id.et_company_address_l1);
        jetCompanyPincode = findViewById(R.id.et_company_pincode);
        jetOwnerName = findViewById(R.id.et_owners_name);
        jetContact1 = findViewById(R.id.et_contact_number1);
        jetEmail = findViewById(R.id.et_email_address);
        jetCompanyGST = findViewById(R.id.et_company_gst);
        jetPassword = findViewById(R.id.et_password);
        jetConfirmPassword = findViewById(R.id.et_confirm_pass);

        jtvTerms = findViewById(R.id.tv_terms);
        jtvSellerEligibility = findViewById(R.id.tv_seller_eligibility);
        jcbRegistration = findViewById(R.id.cb_terms);

        jsState = findViewById(R.id.spinnerState);
        jsCity = findViewById(R.id.spinnerCity);
        jsBusinessCategory = findViewById(R.id.sBusinessCategory);

        // The category spinner needs no network call because its rows come from the resource
        // array.
        spinnerAdapter = new ArrayAdapter<String>(this.getApplicationContext(), R.layout.spinner_item, genreNames);
        jsBusinessCategory.setAdapter(spinnerAdapter);

        // Setting a state adapter normally makes the spinner report a first selection at position
        // 0, so the cities of the first state load without a tap.
        jsState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The state id sent is the one the server listed for the selected row.
                String stateId = spinnerStateId.get(position);
                fetchCityList(stateId);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Both text links open a web page with ACTION_VIEW, which hands control to a browser
        // outside the app.
        jtvTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sellerhub.example/seller/mterms.php"));
                startActivity(browserIntent);

            }
        });

        jtvSellerEligibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sellerhub.example/seller/mseller_eligibility.php"));
                startActivity(browserIntent);

            }
        });


        jbCreateUser = findViewById(R.id.b_create_user);
        jbCreateUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // GST is the only text field not checked here, and it is posted even when empty.
                // A city must be selected too. Checks run in order (all filled, passwords equal,
                // terms accepted), and only the first failure is shown.
                if (jsCity.getSelectedItem() != null && !TextUtils.isEmpty(jetCompanyName.getText().toString()) && !TextUtils.isEmpty(jetOwnerName.getText().toString()) && !TextUtils.isEmpty(jetEmail.getText().toString()) && !TextUtils.isEmpty(jetContact1.getText().toString()) && !TextUtils.isEmpty(jetCompanyAddressL1.getText().toString()) && !TextUtils.isEmpty(jetCompanyPincode.getText().toString()) && !TextUtils.isEmpty(jetPassword.getText().toString()) && !TextUtils.isEmpty(jetConfirmPassword.getText().toString())) {

                    if (jetPassword.getText().toString().equals(jetConfirmPassword.getText().toString())) {

                        if (jcbRegistration.isChecked()) {

                            // Reached only when every check above has passed.
                            createUser();

                        } else {

                            Toast.makeText(RegistrationActivity.this, "Please accept the terms before proceeding", Toast.LENGTH_LONG).show();

                        }
                    } else {

                        Toast.makeText(RegistrationActivity.this, "Passwords Do Not Match!", Toast.LENGTH_LONG).show();

                    }
                } else {

                    Toast.makeText(RegistrationActivity.this, "All Fields Are Mandatory!", Toast.LENGTH_LONG).show();

                }
            }
        });

        // Started last, after the state listener is attached, so the selection raised by the new
        // state adapter reaches that listener.
        fetchStateList();
    }




    /**
     * Sends a GET with the state id added to the query string without encoding, and expects a JSON
     * array of objects with "city_id" and "city_name". A row whose parsing throws is logged, and
     * the loop goes on with the next row.
     */
    private void fetchCityList(String stateId) {
        // The dialog is dismissed in both the success and the error listener, so it never stays
        // open after the reply.
        pDialog.setMessage("Fetching Cities");
        pDialog.show();
        Log.i("Url","https://www.sellerhub.example/sellerhub_xyz/android_appv1/seller/fetch_cities.php?stateId="+ stateId);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://www.sellerhub.example/sellerhub_xyz/android_appv1/seller/fetch_cities.php?stateId="+ stateId,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("City List : ", response.toString());
                        pDialog.dismiss();

                        // Drop the cities of the previously selected state
                        spinnerCityId.clear();
                        spinnerCityList.clear();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject object = response.getJSONObject(i);
                                spinnerCityId.add(object.getString("city_id"));
                                spinnerCityList.add(object.getString("city_name"));
                            } catch (JSONException e) {
                                Log.e("Fetching Cities : ", "Json parsing error: " + e.getMessage());
                            }
                        }
                        // A new adapter resets the city selection to the first row. If the reply
                        // is an empty array there is no selection, getSelectedItem returns null,
                        // and submitting shows "All Fields Are Mandatory!".
                        cityAdapter = new ArrayAdapter<String>(RegistrationActivity.this, R.layout.spinner_item, spinnerCityList);
                        jsCity.setAdapter(cityAdapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Fetching States : ", "Error: " + error.getMessage());
                pDialog.dismiss();
            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * This method will fetch the State list
     **/
    private void fetchStateList() {

        pDialog.setMessage("Fetching States");
        pDialog.show();

        // Creating volley request obj
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://www.sellerhub.example/sellerhub_xyz/android_appv1/seller/fetch_states.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("State List : ", response.toString());
                        pDialog.dismiss();

                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject object = response.getJSONObject(i);
                                spinnerStateId.add(object.getString("stateId"));
                                spinnerStateList.add(object.getString("stateName"));

                            } catch (JSONException e) {
                                Log.e("Fetching States : ", "Json parsing error: " + e.getMessage());
                            }
                        }
                        // Setting the adapter is what leads to fetchCityList through the state
                        // listener.
                        stateAdapter = new ArrayAdapter<String>(RegistrationActivity.this, R.layout.spinner_item, spinnerStateList);
                        jsState.setAdapter(stateAdapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Fetching States : ", "Error: " + error.getMessage());
                pDialog.dismiss();
            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(jsonArrayRequest);

    }

    private void createUser() {

        // Turns the 0-based spinner position into a category number that skips 6. Positions 0 to 4
        // give 1 to 5, position 5 gives 6 and then 7, and position 9 gives 10 and then 11.
        int listingCategoryInt = jsBusinessCategory.getSelectedItemPosition()+1;
        if(listingCategoryInt >=6){
            listingCategoryInt++;
        }
        String listingCategory =listingCategoryInt+"";

        // The position indexes spinnerCityId, the id list filled in step with the shown city
        // names.
        int cityPosition = jsCity.getSelectedItemPosition();
        // The click handler has checked that a city is selected.
        String cityId = ""+spinnerCityId.get(cityPosition);
        // POSTs the form and expects a JSON reply holding a boolean "success" and a string
        // "message".
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://www.sellerhub.example/sellerhub_xyz/android_appv1/seller/registerseller.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("New Registration : ", response.toString());

                try {
                    JSONObject jObject = new JSONObject(response);
                    boolean success = jObject.getBoolean("success");
                    String message = jObject.getString("message");
                    // The server message is shown whether or not success is true.
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    if (success) {


                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                        // Only a successful registration goes on to load the profile and leave
                        // this screen.
                        updateSellerProfilePref();
                    }
                } catch (JSONException e) {

                    // A reply that is not JSON, or lacks either key, ends here and nothing further
                    // happens.
                    Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("New Application", "Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                pDialog.hide();
            }
        }) {
            // Volley asks for the parameters when it builds the request body, so the text fields
            // are read at send time, not when createUser ran.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("company_name", jetCompanyName.getText().toString());
                params.put("company_owner", jetOwnerName.getText().toString());
                params.put("company_addressl1", jetCompanyAddressL1.getText().toString());
                params.put("pass", jetPassword.getText().toString());
                // State is sent as the displayed state name, whereas city is sent as the server's
                // city id.
                params.put("state", jsState.getSelectedItem().toString());
                params.put("city", cityId);
                params.put("pin", jetCompanyPincode.getText().toString());
                params.put("email", jetEmail.getText().toString());
                params.put("mobile", jetContact1.getText().toString());
                // GST goes out as an empty string when the field is left blank, since the submit
                // check skips it.
                params.put("gst", jetCompanyGST.getText().toString());
                params.put("listing_category", listingCategory);

                // Keep the password out of the log
                Map<String, String> loggedParams = new HashMap<>(params);
                loggedParams.remove("pass");
                Log.e("New Application", "Posting params: " + loggedParams.toString());

                return params;
            }

        };

        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Looks up the new profile with a GET that sends the entered email, URI-encoded, as the
     * companyName parameter. Each row of the reply is copied field by field into PrefManager. A
     * missing key makes getString throw, which skips the rest of that row, including the move to
     * the OTP screen.
     */
    private void updateSellerProfilePref() {

        pDialog.setMessage("Setting Up Your App");
        pDialog.show();
        String url ="https://www.sellerhub.example/sellerhub_xyz/android_appv1/seller/fetch_company_profile1.php?companyName=" + Uri.encode(jetEmail.getText().toString());
        Log.i("Url",url);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("PrefManager: ", response.toString());
                        pDialog.dismiss();

                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject object = response.getJSONObject(i);
                                prefManager.setCompanyId(object.getString("c_id"));
                                prefManager.setCompanyName(object.getString("c_name"));
                                prefManager.setOwnersName(object.getString("c_owner"));
                                prefManager.setCompanyAddressL1(object.getString("c_addl1"));
                                prefManager.setCompanyAddressL2(object.getString("c_addl2"));
                                prefManager.setCompanyCity(object.getString("c_city"));
                                prefManager.setCompanyState(object.getString("c_state"));
                                prefManager.setCompanyPincode(object.getString("c_pin"));
                                prefManager.setContactNo1(object.getString("c_contact1"));
                                prefManager.setContactNo2(object.getString("c_contact2"));
                                prefManager.setCompanyGst(object.getString("c_gst"));
                                prefManager.setCompanyImg(object.getString("c_img"));
                                prefManager.setCompanyGst(object.getString("c_gst"));
                                prefManager.setEmail(object.getString("c_email"));
                                // getInt accepts a JSON number or a numeric string; any other
                                // value throws, and the lines after it are not reached.
                                prefManager.setCompanyListingCatId(object.getInt("c_listing_cat_id"));

                                // Navigation happens inside the loop and only after a row is fully
                                // stored, so an empty reply leaves the user on this screen with
                                // the dialog closed.
                                Intent otpIntent = new Intent(RegistrationActivity.this,OTPVerificationActivity.class);
                                startActivity(otpIntent);

                                finish();

                            } catch (JSONException e) {
                                Log.e("PrefManager  ", "Json parsing error: " + e.getMessage());
                            }
                        }
                        // Logs whatever PrefManager holds after the loop, which may still be
                        // earlier values if no row was stored.
                        Log.d("pref values :", prefManager.getCompanyId()+" , "+prefManager.getCompanyName()+" , "+prefManager.getCompanyAddressL1()+" , "+prefManager.getCompanyAddressL2()+" , "+prefManager.getCompanyCity()+" , "+prefManager.getCompanyState()+" , "+prefManager.getCompanyPincode()+" , "+prefManager.getOwnersName()+" , "+prefManager.getContactNo1()+" , "+prefManager.getContactNo2()+" , "+prefManager.getEmail());


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("PrefManager : ", "Error: " + error.getMessage());
                // On a network or server error the dialog closes and the form stays as it is, so
                // it can be submitted again.
                pDialog.dismiss();
            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(jsonArrayRequest);

    }
}
