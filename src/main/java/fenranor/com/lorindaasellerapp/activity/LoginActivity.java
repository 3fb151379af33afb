/*
 * Routes the launcher by a stored login flag. When the seller is not logged in, it runs two
 * requests in a fixed order: a POST checks the credentials, and only when that reply reports
 * success does a GET fetch the company profile by e-mail and copy it into PrefManager. The login
 * flag is set last, after at least one complete profile row has been stored. A single progress
 * dialog is reused by both requests, and each request's listeners dismiss it. Registration is
 * handed off to RegistrationActivity.
 */
package fenranor.com.lorindaasellerapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import fenranor.com.lorindaasellerapp.R;
import fenranor.com.lorindaasellerapp.app.MyApplication;
import fenranor.com.lorindaasellerapp.helper.PrefManager;
import fenranor.com.lorindaasellerapp.helper.UrlEndPoints;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. A seller who is already logged in goes straight to HomeActivity. Otherwise the
 * e-mail and password are checked by the server, the company profile is loaded into preferences
 * (as RegistrationActivity does after registering) and HomeActivity is opened.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText jetEmail, jetPassword;
    private Button jbLogin;
    private TextView jtvRegister;
    /**
     * This one dialog is shown and dismissed by both network stages in turn.
     */
    private ProgressDialog pDialog;
    private PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // PrefManager is created before any layout because the login check may finish the activity
        // at once.
        prefManager = new PrefManager(this);
        // Skips the form entirely for a seller who has not logged out.
        if (prefManager.getLoginStatus()) {
            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
            finish();
            // Returning here keeps the layout from being inflated for an activity that is already
            // finishing.
            return;
        }

        setContentView(R.layout.activity_login);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Seller Login");
        setSupportActionBar(toolbar);

        pDialog = new ProgressDialog(this);

        initializeAndSetListeners();
    }

    private void initializeAndSetListeners() {
        jetEmail = findViewById(R.id.et_login_email);
        jetPassword = findViewById(R.id.et_login_password);
        jbLogin = findViewById(R.id.b_login);
        jtvRegister = findViewById(R.id.tv_register);

        jbLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = jetEmail.getText().toString();
                String pass = jetPassword.getText().toString();
                // Only emptiness is checked, and the text is not trimmed, so a single space passes
                // as an e-mail or password.
                if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pass)) {
                    login(email, pass);
                } else {
                    Toast.makeText(LoginActivity.this, "Please Enter All Fields!", Toast.LENGTH_LONG).show();
                }
            }
        });

        jtvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegistrationActivity.class));
            }
        });
    }

    /**
     * POSTs email and pass. The server replies with success and message; only a successful reply
     * goes on to load the profile, stored under the e-mail the seller registered with.
     */
    private void login(final String email, final String pass) {
        pDialog.setMessage("Logging In");
        pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, UrlEndPoints.URL_SELLER_LOGIN,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.i("Login Response : ", response);
                        // The dialog is dismissed before parsing, so it closes even when the reply
                        // is not valid JSON.
                        pDialog.dismiss();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean success = jObj.getBoolean("success");
                            String message = jObj.getString("message");
                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                            if (success) {
                                // The e-mail passed on is the one the seller typed, not a value
                                // taken from the server's reply.
                                loadSellerProfile(email);
                            }
                        } catch (JSONException e) {
                            Toast.makeText(getApplicationContext(), "Login Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Login", "Error: " + error.getMessage());
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                params.put("pass", pass);
                // Only the key names are logged, never the password.
                Log.e("Login ", "Posting params: " + params.keySet());
                return params;
            }

        };

        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Fills the preferences with the same keys RegistrationActivity.updateSellerProfilePref uses.
     * The seller is logged in only once a complete row has been stored; an empty reply leaves the
     * form on screen.
     */
    private void loadSellerProfile(String email) {
        pDialog.setMessage("Setting Up Your App");
        pDialog.show();
        String url = UrlEndPoints.URL_COMPANY_PROFILE1 + "?companyName=" + Uri.encode(email);
        Log.i("Url", url);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("PrefManager: ", response.toString());
                        pDialog.dismiss();

                        // Fields are written one at a time, so a row that fails partway leaves the
                        // earlier fields of that row already stored, and it does not set this
                        // flag. With several rows, each later row overwrites the earlier one,
                        // field by field.
                        boolean profileLoaded = false;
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
                                prefManager.setEmail(object.getString("c_email"));
                                // org.json's getInt also accepts a numeric string, so "3" is
                                // stored as 3. A non-numeric value throws and fails the row.
                                prefManager.setCompanyListingCatId(object.getInt("c_listing_cat_id"));
                                profileLoaded = true;
                            } catch (JSONException e) {
                                Log.e("PrefManager  ", "Json parsing error: " + e.getMessage());
                            }
                        }

                        // An empty array, or rows that all fail, leaves the seller on the form
                        // with the dialog closed and no message shown.
                        if (profileLoaded) {
                            prefManager.setLoginStatus(true);
                            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("PrefManager : ", "Error: " + error.getMessage());
                // On failure the seller stays logged out, even though the credentials were already
                // accepted, and no toast is shown.
                pDialog.dismiss();
            }
        });

        MyApplication.getInstance().addToRequestQueue(jsonArrayRequest);
    }
}
