/*
 * Edits an existing pet listing: it fetches the listing by the "productId" argument, fills the
 * text fields and the gender spinner, and posts the edited values back under the same pid. The
 * gender spinner is restored by looking the fetched value up in the spinner's own adapter, and the
 * posted gender is whatever item is selected when the request is sent. Submission needs
 * description, price, colour and age to be non-empty, and also sends the seller's city from
 * PrefManager. On success it opens HomeActivity and finishes the host activity, as the mobile form
 * does.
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
import fenranor.com.lorindaasellerapp.fragment.addListingForm.AddNewPetFragment;
import fenranor.com.lorindaasellerapp.helper.PrefManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditPetFragment extends Fragment {
    private static final String TAG = AddNewPetFragment.class.getSimpleName();
    private EditText jetCategory, jetBreed, jetAge, jetDescription, jetPrice, jetColor;
    private Spinner jsGender;
    private Button jbNext, jbCancel;
    private ProgressDialog pDialog;
    private PrefManager prefManager;
    private ArrayAdapter<String> breedAdapter, categoryAdapter;
    private List<String> spinnerBreedList, spinnerCategoryList;
    /**
     * Read from the "productId" argument (0 if absent) and echoed back as "pid" on update.
     */
    private int product_id;
    private String img1, img2, img3;

    public EditPetFragment() {
    }

    public static EditPetFragment newInstance(String param1, String param2) {
        EditPetFragment fragment = new EditPetFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_edit_pet, container, false);
        initializeAndSetListeners(view);
        // Runs after the views are bound, so the fetch callback can fill them. getArguments() must
        // not be null.
        product_id = getArguments().getInt("productId", 0);
        Log.i("ProductId : ", product_id + "");
        fetchProductDetails(product_id);
        return view;
    }

    private void initializeAndSetListeners(View view) {
        prefManager = new PrefManager(getActivity());
        pDialog = new ProgressDialog(getActivity());
        jetCategory = view.findViewById(R.id.et_pet_category);
        jetBreed = view.findViewById(R.id.et_pet_breed);
        jsGender = view.findViewById(R.id.spinner_pet_gender);
        jetAge = view.findViewById(R.id.et_pet_age);
        jetDescription = view.findViewById(R.id.et_description);
        jetPrice = view.findViewById(R.id.et_pet_price);
        jetColor = view.findViewById(R.id.et_pet_color);
        jbNext = view.findViewById(R.id.b_next);
        jbCancel = view.findViewById(R.id.b_cancel);

        spinnerBreedList = new ArrayList<>();
        spinnerCategoryList = new ArrayList<>();

        jbNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only these four inputs are checked; category and breed can be posted empty.
                // Whitespace-only text counts as non-empty.
                if (!TextUtils.isEmpty(jetDescription.getText().toString())
                        && !TextUtils.isEmpty(jetPrice.getText().toString())
                            && !TextUtils.isEmpty(jetColor.getText().toString())
                                && !TextUtils.isEmpty(jetAge.getText().toString())) {
                    updateListing();
                } else {
                    Toast.makeText(getActivity(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
                }
            }
        });
        jbCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves without posting: HomeActivity is started and the host activity is
                // finished.
                startActivity(new Intent(getActivity(), HomeActivity.class));
                getActivity().finish();
            }
        });
    }

    /**
     * GET by id returning a JSON array; every element refills the same fields, so the last element
     * decides what is shown.
     */
    private void fetchProductDetails(int pid) {
        pDialog.setMessage("Fetching Product Details");
        pDialog.show();
        String url = "https://www.sellerhub.example/app_xyz/android_appv1/seller/fetch_product_details.php?pid=" + pid;
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Edit Pet : ", response.toString());
                        pDialog.dismiss();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                // Keys map to fields as follows: genre_cat_1 is category, 3 is
                                // breed, 4 is gender, 5 is age, 6 is price, 11 is colour and 12 is
                                // description.
                                jetCategory.setText(jsonObject.getString("genre_cat_1"));
                                jetBreed.setText(jsonObject.getString("genre_cat_3"));
                                // The spinner's adapter must be an ArrayAdapter or this cast
                                // throws. getPosition compares the server string with the adapter
                                // items, so the text has to match an item exactly to select it.
                                jsGender.setSelection(((ArrayAdapter) jsGender.getAdapter()).getPosition(jsonObject.getString("genre_cat_4")));
                                jetAge.setText(jsonObject.getString("genre_cat_5"));
                                jetColor.setText(jsonObject.getString("genre_cat_11"));
                                jetPrice.setText(jsonObject.getString("genre_cat_6"));
                                jetDescription.setText(jsonObject.getString("genre_cat_12"));
                                img1 = jsonObject.getString("genre_cat_13");
                                img2 = jsonObject.getString("genre_cat_14");
                                img3 = jsonObject.getString("genre_cat_15");
                            } catch (JSONException e) {
                                Log.e("Edit Pet : ", "Error: " + response.toString());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            // On a failed fetch the form only loses its dialog and stays open, empty or partly
            // filled; nothing is shown to the user.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Edit Pet : ", "Error: " + error.getMessage());
                pDialog.dismiss();
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Posts form fields and expects JSON with "success" and "message". The message is always
     * toasted, and only success leaves the screen.
     */
    private void updateListing() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://www.sellerhub.example/app_xyz/android_appv1/seller/update_listing.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                Log.d("Add Pet : ", response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean success = jObj.getBoolean("success");
                    String message = jObj.getString("message");
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    if (success) {
                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        intent.putExtra("frag", 2);
                        startActivity(intent);
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    // Non-JSON replies, or replies missing either key, end here and the user stays
                    // on the form.
                    Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                Log.e("Add Pet : ", "Error: " + error.getMessage());
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                pDialog.hide();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("pid", product_id + "");
                // Genre "8" marks this as a pet listing, distinct from the mobile form's "1".
                params.put("genre", "8");
                // The city comes from stored preferences rather than the form, so it follows
                // whatever PrefManager holds when the request is sent.
                params.put("loc", prefManager.getCompanyCity());
                params.put("cat1", jetCategory.getText().toString());
                params.put("cat3", jetBreed.getText().toString());
                params.put("cat4", jsGender.getSelectedItem().toString());
                params.put("cat5", jetAge.getText().toString());
                params.put("cat6", jetPrice.getText().toString());
                params.put("cat11", jetColor.getText().toString());
                params.put("cat12", jetDescription.getText().toString());
                Log.e("Add Bike : ", "Posting params: " + params.toString());
                return params;
            }

        };
        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);
    }
}
