/*
 * Lets a seller edit an existing repair listing. onCreateView inflates the form, binds its views
 * and fetches the product whose id comes from the "productId" argument. It then fills repair item,
 * shop price, home price, description and locality from the server's genre_cat_N keys. Pressing
 * Next checks the required fields and POSTs the edited values as catN parameters with genre 9; a
 * success reply goes back to HomeActivity. product_id, prefManager and the EditTexts must be set
 * before either request is queued, because the Volley callbacks and getParams read them later.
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

public class EditRepairFragment extends Fragment {

    private static final String TAG = AddNewPetFragment.class.getSimpleName();
    private ProgressDialog pDialog;
    private PrefManager prefManager;

    private EditText jetRepairItem, jetLocality, jetHomePrice, jetShopPrice, jetDescription;
    private Spinner jsGender;

    private Button jbNext, jbCancel;

    private int product_id;
    private String img1, img2, img3;

    private List<String> spinnerBreedList, spinnerCategoryList;

    private ArrayAdapter<String> breedAdapter, categoryAdapter;

    /**
     * Attaches an empty argument bundle. onCreateView reads "productId" from the arguments and
     * uses 0 if the caller did not add it.
     */
    public static EditRepairFragment newInstance(String param1, String param2) {
        EditRepairFragment fragment = new EditRepairFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;

    }

    public EditRepairFragment() {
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
        View view = inflater.inflate(R.layout.fragment_edit_repair, container, false);

        // Initialize and set listeners on edittext, checkboxes, radio, buttons ETC
        initializeAndSetListeners(view);
        // The views must be bound before the fetch is queued, since its callback writes into them.
        // getArguments() must be non-null here.
        product_id = getArguments().getInt("productId", 0);
        Log.i("ProductId : ", "" + product_id);
        fetchProductDetails(product_id);

        return view;
    }

    /**
     * Creates the PrefManager and ProgressDialog used later by the network methods and binds the
     * five EditTexts and two buttons, so it must run before fetchProductDetails or updateListing.
     */
    private void initializeAndSetListeners(View view) {

        prefManager = new PrefManager(getActivity());
        pDialog = new ProgressDialog(getActivity());

        jetRepairItem = view.findViewById(R.id.et_repair_item);
        jetLocality = view.findViewById(R.id.et_locality);
        jetHomePrice = view.findViewById(R.id.et_repair_home_price);
        jetShopPrice = view.findViewById(R.id.et_repair_shop_price);
        jetDescription = view.findViewById(R.id.et_description);

        jbNext = view.findViewById(R.id.b_next);
        jbCancel = view.findViewById(R.id.b_cancel);

        // Spinner Lists
        spinnerBreedList = new ArrayList<>();
        spinnerCategoryList = new ArrayList<>();


        jbNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only description, shop price and home price are required. Repair item and
                // locality can be posted empty.
                if (TextUtils.isEmpty(jetDescription.getText().toString()) ||
                        TextUtils.isEmpty(jetShopPrice.getText().toString()) ||
                        TextUtils.isEmpty(jetHomePrice.getText().toString())) {

                    Toast.makeText(getActivity(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
                } else {

                    updateListing();

                }

            }
        });

        jbCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to HomeActivity without the frag extra and finishes the host activity,
                // dropping any edits.
                startActivity(new Intent(getActivity(), HomeActivity.class));
                getActivity().finish();
            }
        });

    }


    /**
     * Shows the progress dialog and queues an asynchronous GET for the product. Both the success
     * callback and the error callback dismiss the dialog.
     */
    private void fetchProductDetails(int id){

        pDialog.setMessage("Fetching Product Details");
        pDialog.show();

        //JSONArray request with a get method
        String URL = "https://www.seller-portal.example/portal_xyz/android_appv1/seller/fetch_product_details.php?pid=" + id;

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(URL,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Edit Pet : ", response.toString());
                        pDialog.dismiss();

                        // Each array element overwrites the same fields, so the last object wins.
                        // An empty array leaves the form blank.
                        for (int i = 0; i < response.length(); i++) {
                            try {

                                JSONObject object = response.getJSONObject(i);

                                // The server keys mirror getParams: genre_cat_3 and cat3 are the
                                // repair item, genre_cat_6 and cat6 the shop price, genre_cat_7
                                // and cat7 the home price, genre_cat_12 and cat12 the description,
                                // genre_cat_23 and cat23 the locality.
                                jetRepairItem.setText(object.getString("genre_cat_3"));
                                jetShopPrice.setText(object.getString("genre_cat_6"));
                                jetHomePrice.setText(object.getString("genre_cat_7"));
                                jetDescription.setText(object.getString("genre_cat_12"));
                                jetLocality.setText(object.getString("genre_cat_23"));

                                img1 = object.getString("genre_cat_13");
                                img2 = object.getString("genre_cat_14");
                                img3 = object.getString("genre_cat_15");

                            } catch (JSONException e) {
                                // A missing key or a wrong type stops filling at that field.
                                // Fields already set keep their values, later ones are left
                                // unchanged, and the whole response is logged.
                                Log.e("Edit Pet : ", "Error: "
                                        + response.toString());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or parse failure, the dialog closes and the form stays unfilled,
                // with no message to the user.
                Log.e("Edit Pet : ", "Error: " + error.getMessage());
                pDialog.dismiss();
            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(jsonArrayRequest);

    }

    /**
     * POSTs the edited form. Volley calls getParams while building the request body, so the
     * EditText values are read then, not when this method is called.
     */
    private void updateListing(){

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST,
                "https://www.seller-portal.example/portal_xyz/android_appv1/seller/update_listing.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null) return;

                        Log.d("Add Repair : ", response.toString());
                        try {

                            JSONObject responseObject = new JSONObject(response);

                            // The reply must be a JSON object with a boolean "success" and a
                            // string "message". Otherwise the catch branch shows the parse error.
                            boolean success = responseObject.getBoolean("success");
                            String message = responseObject.getString("message");

                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                            // Only a successful update opens HomeActivity with frag set to 2 and
                            // finishes the host. Otherwise the user stays on the form and sees the
                            // server's message.
                            if (success) {
                                Intent i = new Intent(getActivity(), HomeActivity.class);
                                i.putExtra("frag", 2);
                                startActivity(i);
                                getActivity().finish();
                            }

                        } catch (JSONException e) {
                            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (getActivity() == null) return;

                        Log.e("Add Repair : ", "Error: " + volleyError.getMessage());
                        Toast.makeText(getActivity(), volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                        pDialog.hide();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                //Create map for parameter

                Map<String, String> params = new HashMap();

                // pid selects the listing, and genre is the fixed value 9 for this form. loc comes
                // from the seller's stored company city rather than from the form.
                params.put("pid", "" + product_id);
                params.put("genre", "9");
                params.put("loc", prefManager.getCompanyCity());
                params.put("cat3", jetRepairItem.getText().toString());
                // cat4 is always sent as an empty string, because this form has no field for it.
                params.put("cat4", "");
                params.put("cat6", jetShopPrice.getText().toString());
                params.put("cat7", jetHomePrice.getText().toString());
                params.put("cat12", jetDescription.getText().toString());
                params.put("cat23", jetLocality.getText().toString());

                Log.e("Add Repair : ", "Posting params: " + params.toString());

                //returning parameters
                return params;
            }
        };

        //Adding the string request to the queue
        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }


}
