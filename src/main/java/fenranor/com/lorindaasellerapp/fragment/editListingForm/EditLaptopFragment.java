/*
 * Shows an edit form for an existing laptop listing, pre-filled from the server, and posts the
 * edited values back. onCreateView binds the views, relabels the Next button "Done", then reads
 * "productId" from the fragment arguments and starts an asynchronous GET whose JSON array fills
 * the form. If that load fails, the host activity is closed. Pressing Done sends the form fields
 * in a POST with no emptiness checks. A successful update, or Cancel, opens HomeActivity and
 * finishes the activity.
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
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fenranor.com.lorindaasellerapp.R;
import fenranor.com.lorindaasellerapp.activity.HomeActivity;
import fenranor.com.lorindaasellerapp.adapter.SellerListingAdapter;
import fenranor.com.lorindaasellerapp.app.MyApplication;
import fenranor.com.lorindaasellerapp.helper.PrefManager;
import fenranor.com.lorindaasellerapp.model.SellerListingModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditLaptopFragment extends Fragment {

    private static final String TAG = EditMobileFragment.class.getSimpleName();

    private PrefManager prefManager;

    private Button jbNext, jbCancel;
    /**
     * Editable laptop fields, each loaded from a genre_cat_* key and posted back as the matching
     * catN parameter.
     */
    private EditText jetLaptopPrice, jetLaptopRAM, jetLaptopMemory, jetLaptopProcessor, jetLaptopGeneration, jetLaptopGraphic;
    private EditText jetLaptopDisplay, jetLaptopColor, jetLaptopWarranty;
    private EditText jetDescription;
    /**
     * Read-only heading built from genre_cat_3 and genre_cat_4; its text is never posted, so those
     * two values cannot be changed here.
     */
    private TextView jtv_genre_cat_3_4;

    /**
     * Shown only while the details load; the update path hides it on error but never shows it.
     */
    private ProgressDialog pDialog;

    private SellerListingAdapter mAdapter;
    private RecyclerView recyclerView;
    private List<SellerListingModel> sellerListingModelList;

    private String earphones = "Unavailable";
    private String charger = "Unavailable";
    /**
     * Image values read from genre_cat_13, genre_cat_14 and genre_cat_15 of the loaded listing.
     */
    private String img1, img2, img3;



    // To get product id, to fetch details
    private int product_id;

    // Creates the fragment with an empty arguments bundle; the parameters are not used
    public static EditLaptopFragment newInstance(String param1, String param2) {
        EditLaptopFragment fragment = new EditLaptopFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public EditLaptopFragment() {
        // Required empty public constructor
    }

    //onCreate() is called when the fragment is created
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //              Override the onCreateView() method to inflate the layout of a fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_edit_laptop, container, false);
        // Must run before fetchProductDetails, which uses pDialog and the bound views.
        initializeAndSetListeners(view);
        // Product id passed in the fragment arguments
        product_id = getArguments().getInt("productId",0);
        Log.i("ProductId : ", product_id+"");
        // If the arguments lack "productId", getInt yields 0 and the request asks for pid=0.
        fetchProductDetails(product_id);
        return view;
    }


    // Initialize and Set on Click Listeners
    private void initializeAndSetListeners(View rootView) {

        prefManager = new PrefManager(getActivity());
        pDialog = new ProgressDialog(getActivity());

        jetLaptopPrice = rootView.findViewById(R.id.et_laptop_price);
        jetDescription = rootView.findViewById(R.id.et_description);
        jetLaptopDisplay = rootView.findViewById(R.id.et_laptop_display_size);
        jetLaptopProcessor = rootView.findViewById(R.id.et_laptop_processor);
        jetLaptopGeneration = rootView.findViewById(R.id.et_laptop_generation);
        jetLaptopGraphic = rootView.findViewById(R.id.et_laptop_graphic);
        jetLaptopColor = rootView.findViewById(R.id.et_laptop_color);
        jetLaptopMemory = rootView.findViewById(R.id.et_laptop_memory);
        jetLaptopRAM = rootView.findViewById(R.id.et_laptop_ram);
        jetLaptopWarranty = rootView.findViewById(R.id.et_laptop_warranty) ;


        jbNext = rootView.findViewById(R.id.b_next);
        jbCancel = rootView.findViewById(R.id.b_cancel);
        jtv_genre_cat_3_4 = rootView.findViewById(R.id.tv_genre_cat_3_4);
        // Overrides whatever label the layout gives this button, since here it submits the edit
        // rather than moving on to another step.
        jbNext.setText("Done");

        jbNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No field is checked first, so empty fields are posted as empty strings.
                update_listing();
            }
        });


        //Cancel Data Input
        jbCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the Home Activity
                startActivity(new Intent(getActivity(), HomeActivity.class));
                getActivity().finish();
            }
        });
    }

    private void fetchProductDetails(final int product_id) {
        pDialog.setMessage("Fetching Product Details");
        pDialog.show();
        String url = "https://www.marketplace-api.example/seller_backend/android_appv1/seller/fetch_product_details.php?pid=" + product_id;
        JsonArrayRequest productDetailsReq = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("Edit Laptop : ", response.toString());
                // Dismissed before parsing so the dialog closes even when parsing fails.
                pDialog.dismiss();
                // Later objects overwrite earlier ones, so the last valid object fills the form;
                // an empty array leaves it blank.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject obj = response.getJSONObject(i);
                        // The two values are joined with no separator, e.g. "A" and "B" show as
                        // "AB". If either key is missing, this throws before any field in that
                        // object is set.
                        jtv_genre_cat_3_4.setText(obj.getString("genre_cat_3") + obj.getString("genre_cat_4"));
                        jetLaptopPrice.setText(obj.getString("genre_cat_6"));
                        jetLaptopRAM.setText(obj.getString("genre_cat_7"));
                        jetLaptopMemory.setText(obj.getString("genre_cat_8"));
                        jetLaptopProcessor.setText(obj.getString("genre_cat_9"));
                        jetLaptopGeneration.setText(obj.getString("genre_cat_10"));
                        jetLaptopGraphic.setText(obj.getString("genre_cat_11"));
                        jetLaptopDisplay.setText(obj.getString("genre_cat_19"));
                        jetLaptopColor.setText(obj.getString("genre_cat_20"));
                        jetLaptopWarranty.setText(obj.getString("genre_cat_21"));
                        jetDescription.setText(obj.getString("genre_cat_12"));
                        img1 = obj.getString("genre_cat_13");
                        img2 = obj.getString("genre_cat_14");
                        img3 = obj.getString("genre_cat_15");
                    } catch (JSONException e) {
                        // Logs the whole response, and the fields set before the failing key keep
                        // their new text.
                        Log.e("Edit Laptop : ", "Error: " + response.toString());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Edit Laptop : ", "Error: " + error.getMessage());
                // The dialog is closed before the detached check so it never stays on screen after
                // a failure.
                pDialog.dismiss();
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                // Closes the host activity, so the user is not left editing an empty form after a
                // failed load.
                getActivity().finish();
            }
        });
        MyApplication.getInstance().addToRequestQueue(productDetailsReq);
    }

    private void update_listing() {
        StringRequest updateListingReq = new StringRequest(Request.Method.POST, "https://www.marketplace-api.example/seller_backend/android_appv1/seller/update_listing.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Skips all handling if the fragment has been detached by the time the
                        // reply arrives, since the Toast and Intent need a context.
                        if (getActivity() == null) return;
                        Log.d("Add Laptop : ", response.toString());

                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean success = jObj.getBoolean("success");
                            String message = jObj.getString("message");

                            // The server's message is shown on both outcomes; only "success" true
                            // leaves the form.
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            if (success) {
                                Intent myIntent = new Intent(getActivity(), HomeActivity.class);
                                // HomeActivity receives "frag" = 2 on a successful update.
                                myIntent.putExtra("frag", 2);
                                startActivity(myIntent);
                                getActivity().finish();
                            }
                        } catch (JSONException e) {
                            // Reached when the body is not a JSON object with "success" and
                            // "message"; the form stays open for another try.
                            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) return;
                        Log.e("Add Laptop : ", "Error: " + error.getMessage());
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        pDialog.hide();
                    }
                }) {

            /**
             * Form parameters of the update request
             * */
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this while building the POST body, so the view contents are read at
                // send time.
                Map<String, String> params = new HashMap<String, String>();
                params.put("pid",""+product_id);
                // Unlike the job form, no "loc" and no cat3 or cat4 are sent; only the editable
                // fields go back.
                params.put("genre","14");
                params.put("cat6", jetLaptopPrice.getText().toString());
                params.put("cat7",jetLaptopRAM.getText().toString());
                params.put("cat8",jetLaptopMemory.getText().toString());
                params.put("cat9",jetLaptopProcessor.getText().toString());
                params.put("cat10",jetLaptopGeneration.getText().toString());
                params.put("cat11",jetLaptopGraphic.getText().toString());
                params.put("cat12",jetDescription.getText().toString());
                params.put("cat19",jetLaptopDisplay.getText().toString());
                params.put("cat20",jetLaptopColor.getText().toString());
                params.put("cat21",jetLaptopWarranty.getText().toString() );
                Log.e("Edit Laptop : ", "Posting params: " + params.toString());
                return params;
            }
        };
        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(updateListingReq);
    }
}
