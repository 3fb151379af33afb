/*
 * Lets a seller edit an education listing. When the view is created, it loads the product's
 * current values from the server into five text fields. When Next is pressed, it checks that all
 * five are filled and posts them back. The product id comes from the fragment arguments and is
 * kept in product_id, which is used both in the fetch URL and as the pid field of the update. Both
 * requests go through the app-wide Volley queue, so their callbacks run later. A successful update
 * reopens HomeActivity with a frag extra of 2 and finishes the current activity.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import fenranor.com.lorindaasellerapp.R;
import fenranor.com.lorindaasellerapp.activity.HomeActivity;
import fenranor.com.lorindaasellerapp.app.MyApplication;
import fenranor.com.lorindaasellerapp.helper.PrefManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link EditEducationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EditEducationFragment extends Fragment {
    private static final String TAG = EditEducationFragment.class.getSimpleName();

    private Button jbNext;
    private Button jbCancel;
    private ProgressDialog pDialog;
    private PrefManager prefManager;
    private EditText jetCourseDuration;
    private EditText jetFee;
    private EditText jetTeacher;
    private EditText jetHours;
    private EditText jetDescription;
    private String img1;
    private String img2;
    private String img3;
    /**
     * Set in onCreateView from the "productId" argument, or 0 when that key is absent. getParams
     * reads it when the update is built, so it holds whatever id the view was created with.
     */
    private int product_id;

    public EditEducationFragment() {

    }

    /**
     * Attaches an empty arguments Bundle. onCreateView reads "productId" from these arguments, so
     * a caller must put that int in before the view is created, or the id falls back to 0.
     */
    public static EditEducationFragment newInstance(String param1, String param2) {
        EditEducationFragment fragment = new EditEducationFragment();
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
        View v = inflater.inflate(R.layout.fragment_edit_education, container, false);
        // Must run before fetchProductDetails, because the fetch shows pDialog and writes into the
        // EditText fields that this call looks up.
        initializeAndSetListeners(v);
        product_id = getArguments().getInt("productId", 0);
        Log.i("ProductId : ", ""+ product_id);
        fetchProductDetails(product_id);
        return v;
    }

    /**
     * Creates the PrefManager and the progress dialog, binds the five inputs and two buttons, and
     * wires the button listeners.
     */
    private void initializeAndSetListeners(View v) {
        prefManager = new PrefManager(getActivity());
        pDialog = new ProgressDialog(getActivity());

        jetCourseDuration = v.findViewById(R.id.et_education_duration);
        jetFee = v.findViewById(R.id.et_education_fee);
        jetTeacher = v.findViewById(R.id.et_education_teacher);
        jetHours = v.findViewById(R.id.et_education_hours);
        jetDescription = v.findViewById(R.id.et_description);

        jbNext = v.findViewById(R.id.b_next);
        jbCancel = v.findViewById(R.id.b_cancel);

        jbNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the five fields must be non-empty. A field holding only spaces still
                // passes this check and is sent as typed.
                if (TextUtils.isEmpty(jetDescription.getText().toString()) ||
                        TextUtils.isEmpty(jetCourseDuration.getText().toString()) ||
                        TextUtils.isEmpty(jetFee.getText().toString()) ||
                        TextUtils.isEmpty(jetHours.getText().toString()) ||
                        TextUtils.isEmpty(jetTeacher.getText().toString())) {
                    Toast.makeText(getActivity(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
                } else {
                    updateListing();
                }
            }
        });

        jbCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to HomeActivity without the frag extra and finishes the hosting
                // activity, so nothing typed on the form is sent.
                startActivity(new Intent(getActivity(), HomeActivity.class));
                getActivity().finish();
            }
        });
    }

    /**
     * Requests the product by id and expects a JSON array. In each element, genre_cat_4, 6, 8, 9
     * and 12 fill duration, fee, hours, teacher and description.
     */
    private void fetchProductDetails(int productId){
        pDialog.setMessage("Fetching Product Details");
        pDialog.show();
        String url = null;
        // This local TAG hides the class constant, so the success and parse-error logs in these
        // callbacks use "Edit AC : ".
        String TAG = "Edit AC : ";
        url = "https://www.seller-market.example/api/android_appv1/seller/fetch_product_details.php?pid=" + productId ;

        //Creating a json request
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                Log.d(TAG, response.toString());
                pDialog.dismiss();
                //Iterating the response
                for (int i = 0; i < response.length(); i++) {
                    try {
                        //Getting json
                        JSONObject obj = response.getJSONObject(i);

                        jetCourseDuration.setText(obj.getString("genre_cat_4"));
                        jetFee.setText(obj.getString("genre_cat_6"));
                        jetHours.setText(obj.getString("genre_cat_8"));
                        jetTeacher.setText(obj.getString("genre_cat_9"));
                        jetDescription.setText(obj.getString("genre_cat_12"));

                    } catch (JSONException e) {
                        Log.e(TAG, "Error: " + response.toString());
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Logging the error
                Log.e("Edit AC : ", "Error: " + error.getMessage());
                // The dialog is dismissed on this path as well as on success, so it closes
                // whichever way the fetch ends.
                pDialog.dismiss();
            }
        });

        //Adding request to the queue
        MyApplication.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Posts form fields to update_listing.php. The reply must be a JSON object holding a boolean
     * success and a string message.
     */
    private void updateListing() {

            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    "https://www.seller-market.example/api/android_appv1/seller/update_listing.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The reply can arrive after the fragment has left its activity.
                            // Returning early keeps the Toast and Intent below from running
                            // without a context.
                            if (getActivity() == null) return;
                            //If we are getting success from server
                            Log.d("Edit Education : ", response.toString());
                            try {
                                //converting response to json object
                                JSONObject jsonResponse = new JSONObject(response);

                                // A missing key, or a reply that is not JSON, lands in the catch
                                // below and is shown as a long toast.
                                boolean success = jsonResponse.getBoolean("success");
                                String message = jsonResponse.getString("message");

                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                if (success) {
                                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                                    // Only a successful reply leaves the form. On failure the user
                                    // stays here and sees the server's message.
                                    intent.putExtra("frag", 2);
                                    startActivity(intent);
                                    getActivity().finish();
                                }


                            } catch (JSONException e) {
                                Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (getActivity() == null) return;
                            Log.e("Edit Education : ", "Error: " + error.getMessage());
                            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                            pDialog.hide();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    //Adding parameters to request
                    Map<String, String> params = new HashMap<>();

                    // Volley calls getParams when it builds the request body, so the text values
                    // are read at send time. The keys cat4, cat6, cat8, cat9 and cat12 match the
                    // genre_cat_ keys read in fetchProductDetails, and the fixed genre value 11
                    // goes with every update from this form.
                    params.put("pid", String.valueOf(product_id));

                    //genre
                    params.put("genre", "11");

                    //loc
                    params.put("loc", prefManager.getCompanyCity());

                    //duration
                    params.put("cat4", jetCourseDuration.getText().toString());
                    //fees
                    params.put("cat6", jetFee.getText().toString());
                    //hours
                    params.put("cat8", jetHours.getText().toString());
                    //Teacher
                    params.put("cat9", jetTeacher.getText().toString());
                    //descri
                    params.put("cat12", jetDescription.getText().toString());

                    //returning parameter
                    Log.e("Edit Education : ", "Posting params: " + params.toString());
                    return params;
                }
            };

            //Adding the string request to the queue
            MyApplication.getInstance().addToRequestQueue(stringRequest);
    }
}
