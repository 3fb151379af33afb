/*
 * Collects a repair-service listing, posts it to the seller backend, then opens AddProductImages
 * with the new product id. When the view is built, the fragment loads the repair items. Only after
 * the items arrive does it load the localities of the seller's city, so the two lookups run one
 * after the other under the same ProgressDialog. Next checks the text fields and both spinners
 * before createListing queues a form POST read from the widgets. Reply handlers return early once
 * the fragment has lost its activity. The submit button stays disabled from sending until either
 * reply.
 */
package fenranor.com.lorindaasellerapp.fragment.addListingForm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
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
import fenranor.com.lorindaasellerapp.activity.AddProductImages;
import fenranor.com.lorindaasellerapp.activity.HomeActivity;
import fenranor.com.lorindaasellerapp.app.MyApplication;
import fenranor.com.lorindaasellerapp.helper.PrefManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNewRepairFragment extends Fragment{

    /**
     * Both spinners are filled from server replies; the three text fields hold the shop price, the
     * home price and the description.
     */
    private Spinner jsRepairItem, jsLocality;
    private EditText jetHomePrice, jetShopPrice, jetDescription;
    /**
     * spinnerLocalityId and spinnerLocalityList are filled together from the same locality
     * objects, one id beside each name.
     */
    private List<String> spinnerLocalityList, spinnerItemList, spinnerLocalityId;
    private ArrayAdapter<String> localityAdapter, itemsAdapter;

    private Button jbNext, jbCancel;

    // Image Address
    private String img1, img2, img3;

    private PrefManager prefManager;
    /**
     * Shared by both lookups: the item reply hides it, fetchLocality shows it again, and the
     * locality handlers dismiss it.
     */
    private ProgressDialog pDialog;

    private static final String TAG = "AddNewRepairFragment";


    public AddNewRepairFragment() {
    }

    public static AddNewRepairFragment newInstance(String param1, String param2) {
        AddNewRepairFragment fragment = new AddNewRepairFragment();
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
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_add_new_repair, container, false);
        initializeAndSetListeners(view);
        return view;
    }

    /**
     * Creates the helpers, views and lists and wires both buttons before fetchCat3 starts, which
     * in turn starts the locality fetch.
     */
    private void initializeAndSetListeners(View view) {
        // Shared Preference manager
        prefManager = new PrefManager(getActivity());
        // Progress dialog
        pDialog = new ProgressDialog(getActivity());

        jsRepairItem = view.findViewById(R.id.spinner_repair_item);
        jsLocality = view.findViewById(R.id.spinner_locality);
        jetHomePrice = view.findViewById(R.id.et_repair_home_price);
        jetShopPrice = view.findViewById(R.id.et_repair_shop_price);
        jetDescription = view.findViewById(R.id.et_description);

        jbNext = view.findViewById(R.id.b_next);
        jbCancel = view.findViewById(R.id.b_cancel);

        // Lists
        spinnerItemList = new ArrayList<String>();
        spinnerLocalityList = new ArrayList<String>();
        spinnerLocalityId = new ArrayList<String>();

        // The description and the two prices must be filled and an item and locality chosen.
        jbNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getSelectedItem returns null while a spinner has no adapter or an empty list,
                // for example before the lookups reply or when the city returns no localities.
                if(TextUtils.isEmpty(jetDescription.getText().toString()) ||
                        TextUtils.isEmpty(jetHomePrice.getText().toString()) ||
                        TextUtils.isEmpty(jetShopPrice.getText().toString()) ||
                        jsRepairItem.getSelectedItem() == null || jsLocality.getSelectedItem() == null ){
                    Toast.makeText(getActivity(), "All Fields Are Mandatory" , Toast.LENGTH_SHORT).show();
                }
                else{
                    createListing();
                }
            }
        });

        jbCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes to HomeActivity and finishes the host activity, so the form does not stay
                // on the back stack.
                startActivity(new Intent(getActivity(), HomeActivity.class));
                getActivity().finish();
            }
        });

        fetchCat3();
    }

    /**
     * Loads the repair items, then chains fetchLocality from the success handler. A failed item
     * load therefore never requests localities, and the locality spinner stays empty.
     */
    private void fetchCat3(){
        pDialog.setMessage("Loading");
        pDialog.show();
        String url = "https://www.sellerhub.example/shop_xyz/android_appv1/seller/fetch_cat3.php?genre=9";
        JsonArrayRequest brandsReq = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("Brands List : ", response.toString());
                // Hidden before the activity check, so the dialog closes even when the reply is
                // then dropped.
                pDialog.hide();
                if (getActivity() == null) return;

                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject obj = response.getJSONObject(i);
                        // Each label is read from the genre_cat3 key; an entry without it is
                        // logged and skipped while the rest still load.
                        spinnerItemList.add(obj.getString("genre_cat3"));
                    } catch (JSONException e) {
                        Log.e("Fetching Brands : ", "Json parsing error: " + e.getMessage());
                    }
                }

                // Setting the adapter gives the item spinner its list and first selection.
                itemsAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, spinnerItemList);
                jsRepairItem.setAdapter(itemsAdapter);

                // Started only here, once the items are in place, with the seller's city from
                // preferences as the filter.
                fetchLocality(prefManager.getCompanyCity());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Fetching Brands : ", "Error: " + error.getMessage());
                pDialog.hide();
            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(brandsReq);
    }

    private void fetchLocality(final String cityId){
        pDialog.setMessage("Loading");
        pDialog.show();
        Log.i("Url", "https://www.sellerhub.example/shop_xyz/android_appv1/seller/fetch_localities.php?city=" + Uri.encode(cityId));
        // The city is escaped with Uri.encode, e.g. "New Town" becomes "New%20Town", so it stays a
        // single query value. The same URL is logged just above.
        JsonArrayRequest localityReq = new JsonArrayRequest("https://www.sellerhub.example/shop_xyz/android_appv1/seller/fetch_localities.php?city=" + Uri.encode(cityId), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("City List : ", response.toString());
                // Dismissed before the activity check, so the dialog closes even when the reply is
                // then dropped.
                pDialog.dismiss();
                if (getActivity() == null) return;

                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject obj = response.getJSONObject(i);
                        // Each object supplies both a locality_id and a locality_name; a missing
                        // key goes to the catch and the loop moves on.
                        spinnerLocalityId.add(obj.getString("locality_id"));
                        spinnerLocalityList.add(obj.getString("locality_name"));
                    } catch (JSONException e) {
                        Log.e("Fetching Cities : ", "Json parsing error: " + e.getMessage());
                    }
                }

                // The spinner shows the names; the matching ids are held in spinnerLocalityId.
                localityAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, spinnerLocalityList);
                jsLocality.setAdapter(localityAdapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Fetching States : ", "Error: " + error.getMessage());
                pDialog.dismiss();
            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(localityReq);
    }

    private void createListing(){
        String url = "https://www.sellerhub.example/shop_xyz/android_appv1/seller/create_listing_new.php";
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                // Re-enabled first, so a failed save can be retried from the same form.
                jbNext.setEnabled(true);
                Log.d("Add Repair : ", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The reply must be a JSON object with success and message; a non-JSON body or
                    // a missing key lands in the catch and shows as a toast.
                    boolean success = jsonObject.getBoolean("success");
                    String message = jsonObject.getString("message");

                    // The server's message is shown whatever the outcome, before success is
                    // checked.
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                    if (success) {
                        // productId arrives as a string and is parsed, e.g. "57" becomes 57. It is
                        // then passed to AddProductImages as an int extra named productId.
                        int id = Integer.parseInt(jsonObject.getString("productId"));
                        Intent intent = new Intent(getActivity(), AddProductImages.class);
                        intent.putExtra("productId", id);
                        Log.i("Product Id Generated", "" + id);
                        startActivity(intent);
                        // Finishing the host activity keeps the back button from reopening this
                        // form after the listing exists.
                        getActivity().finish();
                    }

                } catch (JSONException e) {
                    Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error, the button is re-enabled and Volley's error message
                // is shown.
                if (getActivity() == null) return;
                jbNext.setEnabled(true);
                Log.e("Add Repair : ", "Error: " + error.getMessage());
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                pDialog.hide();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("sid", prefManager.getCompanyId());
                params.put("cid", "9");
                params.put("loc", prefManager.getCompanyCity());
                params.put("cat3", jsRepairItem.getSelectedItem().toString());
                params.put("cat4", "");
                params.put("cat6", jetShopPrice.getText().toString());
                params.put("cat7", jetHomePrice.getText().toString());
                params.put("cat12", jetDescription.getText().toString());
                params.put("cat23", jsLocality.getSelectedItem().toString());

                Log.e("Add Repair : ", "Posting params: " + params.toString());

                return params;
            }

        };

        // Disabled until the reply, so a second tap cannot post the listing twice.
        jbNext.setEnabled(false);
        // Volley delivers both replies on the main thread, where the handlers can touch the
        // button, dialog and toasts.
        MyApplication.getInstance().addToRequestQueue(strReq);

    }

}
