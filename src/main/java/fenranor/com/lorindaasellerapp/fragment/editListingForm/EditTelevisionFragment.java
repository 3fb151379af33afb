/*
 * Loads an existing television listing by product id into an edit form and posts the edited
 * specification fields back to the seller server. onCreateView binds the views, reads the
 * productId argument and starts the fetch, whose JSON reply fills the editable fields and a
 * read-only label. The Next button, relabelled Done, sends the update without validating anything.
 * A successful reply returns to HomeActivity, while a failed fetch closes the host activity.
 */
package fenranor.com.lorindaasellerapp.fragment.editListingForm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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

public class EditTelevisionFragment extends Fragment {
    private static final String TAG = EditMobileFragment.class.getSimpleName();

    private EditText jetTVPrice, jetTVDisplaySize, jetTVResolution, jetTVSpeaker, jetTVUSB,
        jetTVWifi, jetTVWarranty, jetDescription;
    /**
     * Read-only label made by joining genre_cat_3 and genre_cat_4 with no separator. It is filled
     * on fetch and never posted.
     */
    private TextView jtv_genre_cat_3_4;
    private Button jbNext, jbCancel;
    private ProgressDialog pDialog;
    private PrefManager prefManager;

    /**
     * Set from the arguments in onCreateView and posted as "pid" on update.
     */
    private int product_id;
    private String img1, img2, img3;

    /**
     * Creates the fragment with an empty argument Bundle, so "productId" must be added by the
     * caller or it reads as 0. param1 and param2 are not stored.
     */
    public static EditTelevisionFragment newInstance(String param1, String param2) {
        EditTelevisionFragment fragment = new EditTelevisionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    public EditTelevisionFragment() {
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
        View view =  inflater.inflate(R.layout.fragment_edit_television, container, false);
        // The views and pDialog must be bound before the fetch, whose callback writes into them.
        initializeAndSetListeners(view);
        product_id = getArguments().getInt("productId", 0);
        Log.i("ProductId : ", product_id + "");
        fetchProductDetails(product_id);
        return view;
    }

    private void initializeAndSetListeners(final View view) {
        prefManager = new PrefManager(getActivity());
        pDialog = new ProgressDialog(getActivity());
        jetTVPrice = view.findViewById(R.id.et_tv_price);
        jetDescription = view.findViewById(R.id.et_description);
        jetTVDisplaySize = view.findViewById(R.id.et_tv_display_size);
        jetTVResolution = view.findViewById(R.id.et_tv_resolution);
        jetTVWifi = view.findViewById(R.id.et_tv_wifi);
        jetTVWarranty = view.findViewById(R.id.et_tv_warranty);
        jetTVSpeaker = view.findViewById(R.id.et_tv_speaker);
        jetTVUSB = view.findViewById(R.id.et_tv_usb);

        jbNext = view.findViewById(R.id.b_next);
        jbCancel = view.findViewById(R.id.b_cancel);
        jtv_genre_cat_3_4 = view.findViewById(R.id.tv_genre_cat_3_4);
        // Overrides the layout's button text, since this form finishes in one step.
        jbNext.setText("Done");

        jbNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No field is checked before sending, so empty fields are posted as empty strings.
                update_listing();
            }
        });

        jbCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to HomeActivity without the "frag" extra and closes the current host
                // activity, discarding edits.
                startActivity(new Intent(getActivity(), HomeActivity.class));
                getActivity().finish();
            }
        });
    }

    /**
     * GETs the product record by id and copies its fields into the form; the dialog stays up until
     * either callback dismisses it.
     */
    private void fetchProductDetails(int productId) {
        pDialog.setMessage("Fetching Product Details");
        pDialog.show();
        String url = "https://www.seller-portal.example/portal_xyz/android_appv1/seller/fetch_product_details.php?pid="+productId;
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Edit Television : ", response.toString());
                        pDialog.dismiss();
                        // Every element writes to the same views, so the last record in the array
                        // wins. A missing key stops that element at the failing getString.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                // For example, values "A" and "B" show as "AB".
                                jtv_genre_cat_3_4.setText(jsonObject.getString("genre_cat_3")+jsonObject.getString("genre_cat_4"));
                                jetTVDisplaySize.setText(jsonObject.getString("genre_cat_7"));
                                jetTVPrice.setText(jsonObject.getString("genre_cat_6"));
                                jetTVResolution.setText(jsonObject.getString("genre_cat_8"));
                                jetTVSpeaker.setText(jsonObject.getString("genre_cat_9"));
                                jetTVUSB.setText(jsonObject.getString("genre_cat_10"));
                                jetTVWifi.setText(jsonObject.getString("genre_cat_11"));
                                jetDescription.setText(jsonObject.getString("genre_cat_12"));
                                jetTVWarranty.setText(jsonObject.getString("genre_cat_19"));
                                img1 = jsonObject.getString("genre_cat_13");
                                img2 = jsonObject.getString("genre_cat_14");
                                img3 = jsonObject.getString("genre_cat_15");
                            } catch (JSONException e) {
                                Log.e("Edit Television : ", "Error: " + response.toString());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Edit Television : ", "Error: " + error.getMessage());
                pDialog.dismiss();
                // Dismissing the dialog comes first so it is cleared even when the fragment is
                // already detached.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                // A failed load closes the host activity instead of leaving an empty form open for
                // editing.
                getActivity().finish();
            }
        });

        MyApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * Posts the edited television fields. The reply is handled the same way as the shop form: a
     * JSON success flag with a message shown as a Toast.
     */
    private void update_listing() {
        String url = "https://www.seller-portal.example/portal_xyz/android_appv1/seller/update_listing.php";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                Log.d("Add Television : ", response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A reply that is not a JSON object with "success" and "message" raises
                    // JSONException, which is shown as an error Toast.
                    boolean success = jObj.getBoolean("success");
                    String message = jObj.getString("message");
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    if (success) {
                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        // The extra 2 under "frag" is passed to HomeActivity only after a
                        // successful update.
                        intent.putExtra("frag", 2);
                        startActivity(intent);
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                Log.e("Add Television : ", "Error: " + error.getMessage());
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                pDialog.hide();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Built when Volley sends the request, so it reads the field values at that
                // moment. Only pid, genre and the editable specs are sent; the label values are
                // not.
                Map<String, String> params = new HashMap<>();
                params.put("pid", product_id+"");
                // The fixed genre value 16 is sent with every update from this form.
                params.put("genre", "16");
                params.put("cat6", jetTVPrice.getText().toString());
                params.put("cat7", jetTVDisplaySize.getText().toString());
                params.put("cat8", jetTVResolution.getText().toString());
                params.put("cat9", jetTVSpeaker.getText().toString());
                params.put("cat10", jetTVUSB.getText().toString());
                params.put("cat11", jetTVWifi.getText().toString());
                // The order of puts does not matter, because HashMap keeps no insertion order in
                // the posted body.
                params.put("cat19", jetTVWarranty.getText().toString());
                params.put("cat12", jetDescription.getText().toString());
                Log.e("Edit Television : ", "Posting params: " + params.toString());
                return params;
            }

        };
        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);

    }
}
