/*
 * Collects the current, new and confirmation passwords, checks them locally, and posts a change
 * request to the server. The button handler needs all three fields non-empty and the new and
 * confirmation values equal before it calls changePass; otherwise a toast says which check failed.
 * changePass sends the company id from preferences with the old and new passwords as POST form
 * parameters and expects a JSON reply with success and message fields. On success it shows the
 * message, opens HomeActivity and finishes this screen; any other outcome leaves the user here
 * with a toast.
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

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {
    private Button jbChangePass;
    private EditText jetOldPass, jetNewPass, jetCnfPass;
    private Toolbar toolbar;
    private PrefManager prefManager;

    /**
     * Set from the fields on each button click and used only within that click.
     */
    private String jOldPass, jNewPass, jCnfPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        toolbar =  findViewById(R.id.toolbar);
        toolbar.setTitle("Change Password");
        setSupportActionBar(toolbar);

        prefManager = new PrefManager(this);

        initializeAndSetListeners();

    }
    private void initializeAndSetListeners(){
        jetOldPass = findViewById(R.id.et_current_password);
        jetNewPass = findViewById(R.id.et_new_password);
        jetCnfPass = findViewById(R.id.et_cnf_password);
        jbChangePass = findViewById(R.id.b_change_pass);

        jbChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jNewPass = jetNewPass.getText().toString();
                jCnfPass = jetCnfPass.getText().toString();
                jOldPass = jetOldPass.getText().toString();


                // TextUtils.isEmpty tests only for zero length, so a field holding just spaces
                // passes this check.
                if(!TextUtils.isEmpty(jetOldPass.getText().toString())&&
                        !TextUtils.isEmpty(jetNewPass.getText().toString())&&
                        !TextUtils.isEmpty(jetCnfPass.getText().toString())){

                    // The comparison is exact and case-sensitive: "Abc" against "abc" shows the
                    // mismatch toast. The old password is not compared with the new one here.
                    if (jNewPass.equals(jCnfPass)){
                        changePass(jOldPass, jNewPass);
                    } else {
                        Toast.makeText(ChangePasswordActivity.this, "Passwords Do Not Match!", Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(ChangePasswordActivity.this, "Please Enter All Fields!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Parameters are final so the anonymous request's getParams can capture them when the body is
     * built.
     */
    private void changePass(final String oldpass, final String newpass) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://www.sellerhub.example/portal_xyz/android_appv1/seller/change_password.php",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.i("Login Response : ", response.toString());
                        try {
                            // The body must be a JSON object holding a boolean "success" and a
                            // string "message"; a non-JSON body or a missing key ends in the catch
                            // below with an error toast.
                            JSONObject jObj = new JSONObject(response);
                            final boolean success = jObj.getBoolean("success");
                            String message = jObj.getString("message");

                            if (success){
                                Toast.makeText(ChangePasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                                // HomeActivity is started and this activity finished, so Back does
                                // not return to the password form.
                                Intent intent = new Intent(ChangePasswordActivity.this, HomeActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                // On a rejected change the fields keep their text, so the user can
                                // correct them and tap again.
                                Toast.makeText(ChangePasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // JSON error
                            Toast.makeText(getApplicationContext(), "Login Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Login", "Error: " + error.getMessage());
                // Network and HTTP failures arrive here instead of onResponse, and the Volley
                // error text is shown as a short toast.
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {

            // Volley calls getParams when it builds the POST body, form-encoding these three
            // entries.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to change password url
                Map<String, String> params = new HashMap<String, String>();
                params.put("sid", prefManager.getCompanyId());
                params.put("oldPass", oldpass);
                params.put("newPass", newpass);
                // Only the key names are logged, not the password values.
                Log.e("Login ", "Posting params: " + params.keySet());
                return params;
            }

        };

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

}
