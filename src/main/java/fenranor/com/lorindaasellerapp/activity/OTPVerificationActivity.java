/*
 * Asks the server to send a code to the contact number stored in PrefManager as soon as the
 * activity is created. It then sends the typed code together with that number for checking when
 * the button is tapped. Both requests read the number from preferences when their bodies are
 * built, so RegistrationActivity must have stored it before this screen opens. A successful check
 * sets both the OTP flag and the login flag before opening HomeActivity as a fresh task. Every
 * failure only shows a message and leaves the seller on this screen.
 */
package fenranor.com.lorindaasellerapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import fenranor.com.lorindaasellerapp.R;
import fenranor.com.lorindaasellerapp.app.MyApplication;
import fenranor.com.lorindaasellerapp.helper.PrefManager;
import fenranor.com.lorindaasellerapp.helper.UrlEndPoints;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened after registration. Asks the server to text a code to the registered contact number, then
 * checks the code the seller types. A verified seller is logged in and taken to HomeActivity.
 */
public class OTPVerificationActivity extends AppCompatActivity {
    private EditText jetOtp;
    private Button jbVerifyOtp;
    private PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verification);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Verify Mobile Number");
        setSupportActionBar(toolbar);

        // This must exist before requestSms below, because that request's getParams reads the
        // number from it.
        prefManager = new PrefManager(this);

        jetOtp = findViewById(R.id.et_otp);
        jbVerifyOtp = findViewById(R.id.b_verify_otp);
        jbVerifyOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otp = jetOtp.getText().toString();
                // Only an empty entry is refused. Any other text, including non-digits or spaces,
                // is sent exactly as typed.
                if (!TextUtils.isEmpty(otp)) {
                    verifyOtp(otp);
                } else {
                    Toast.makeText(OTPVerificationActivity.this, "Please Enter The OTP!", Toast.LENGTH_LONG).show();
                }
            }
        });

        // This runs on every onCreate, so a recreation such as a rotation asks the server for
        // another code.
        requestSms();
    }

    /**
     * POSTs mobile (contact number 1 stored at registration). Only the server's message is used:
     * the seller can type a code whatever it says.
     */
    private void requestSms() {
        StringRequest strReq = new StringRequest(Request.Method.POST, UrlEndPoints.URL_REQUEST_SMS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Request SMS : ", response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            Toast.makeText(OTPVerificationActivity.this, jObj.getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Request SMS", "Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The number is read from preferences when Volley builds the request body, not
                // when the request is queued.
                params.put("mobile", prefManager.getContactNo1());
                return params;
            }
        };

        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * POSTs mobile and otp. On success the otp and login flags are set and HomeActivity replaces
     * the whole task, so Back does not return to the login or OTP screens.
     */
    private void verifyOtp(final String otp) {
        StringRequest strReq = new StringRequest(Request.Method.POST, UrlEndPoints.URL_VERIFY_OTP,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Verify OTP : ", response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean success = jObj.getBoolean("success");
                            String message = jObj.getString("message");
                            Toast.makeText(OTPVerificationActivity.this, message, Toast.LENGTH_SHORT).show();
                            if (success) {
                                // LoginActivity checks only the login flag when deciding whether
                                // to skip its form. The OTP flag is stored alongside it.
                                prefManager.setIsOtpVerified(true);
                                prefManager.setLoginStatus(true);
                                Intent intent = new Intent(OTPVerificationActivity.this, HomeActivity.class);
                                // FLAG_ACTIVITY_CLEAR_TASK takes effect only together with
                                // FLAG_ACTIVITY_NEW_TASK, which is why both are added.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Verify OTP", "Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", prefManager.getContactNo1());
                // The code comes from the click that started this request. A later edit to the
                // field does not change a request that is already queued.
                params.put("otp", otp);
                return params;
            }
        };

        MyApplication.getInstance().addToRequestQueue(strReq);
    }
}
