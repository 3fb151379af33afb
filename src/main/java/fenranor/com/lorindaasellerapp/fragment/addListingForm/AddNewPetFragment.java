/*
 * Collects a pet listing, posts it to the seller backend, then opens AddProductImages with the new
 * product id. When the view is built, the fragment fetches the category list. Choosing a category
 * fetches that category's breeds. Next checks the fields before createListing queues a form POST
 * built from the current widget values. All three requests go through the app-wide queue from
 * MyApplication, and each reply handler exits early once the fragment has no activity. The
 * ProgressDialog and the two string lists are fields shared by these callbacks.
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
import android.widget.AdapterView;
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

public class AddNewPetFragment extends Fragment{

    /**
     * The category and breed spinners are filled from server replies; the gender spinner gets no
     * adapter in this class.
     */
    private Spinner jsCategory, jsBreed, jsGender;
    private EditText jetAge, jetDescription, jetPrice, jetColor;
    private Button jbNext, jbCancel;
    private ArrayAdapter<String> categoryAdapter, breedAdapter;
    /**
     * Backing lists for the two adapters. The breed list is cleared and refilled on each breed
     * reply, so it holds only the breeds from the latest reply.
     */
    private List<String> spinnerCategoryList, spinnerBreedList;

    // Image Address
    private String img1, img2, img3;

    private PrefManager prefManager;
    /**
     * One dialog shared by all requests: fetchCategories shows it and both of its handlers hide
     * it.
     */
    private ProgressDialog pDialog;

    private static final String TAG = "AddNewPetFragment";


    public AddNewPetFragment() {
    }

    /**
     * Returns a new fragment with an empty argument Bundle attached.
     */
    public static AddNewPetFragment newInstance(String param1, String param2) {
        AddNewPetFragment fragment = new AddNewPetFragment();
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
        View view = inflater.inflate(R.layout.fragment_add_new_pet, container, false);
        initializeAndSetListeners(view);
        return view;
    }

    /**
     * Binds the views, creates the helpers and lists, and wires the three listeners before
     * starting the category fetch, so every spinner and list a reply touches already exists.
     */
    private void initializeAndSetListeners(View view){
        // Shared Preference manager
        prefManager = new PrefManager(getActivity());
        // Progress dialog
        pDialog = new ProgressDialog(getActivity());

        jsCategory = view.findViewById(R.id.spinner_pet_category);
        jsBreed = view.findViewById(R.id.spinner_pet_breed);
        jsGender = view.findViewById(R.id.spinner_pet_gender);
        jetAge = view.findViewById(R.id.et_pet_age);
        jetDescription = view.findViewById(R.id.et_description);
        jetPrice = view.findViewById(R.id.et_pet_price);
        jetColor = view.findViewById(R.id.et_pet_color);

        jbNext = view.findViewById(R.id.b_next);
        jbCancel = view.findViewById(R.id.b_cancel);

        // Lists
        spinnerBreedList = new ArrayList<String>();
        spinnerCategoryList = new ArrayList<String>();

        // The four text fields are checked here, and the category and breed spinners for a
        // selection. The spinners are read as they stand when the request is built.
        jbNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getSelectedItem returns null while a spinner has no adapter or an empty list,
                // for example before the category reply arrives or when a category has no breeds.
                if(TextUtils.isEmpty(jetDescription.getText().toString()) ||
                        TextUtils.isEmpty(jetPrice.getText().toString()) ||
                        TextUtils.isEmpty(jetColor.getText().toString()) ||
                        TextUtils.isEmpty(jetAge.getText().toString()) ||
                        jsCategory.getSelectedItem() == null || jsBreed.getSelectedItem() == null){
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

        jsCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the chosen category's label and issues a new breed request for it each
                // time the selection changes.
                String cat = jsCategory.getSelectedItem().toString();
                fetchBreed(cat);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        fetchCategories();
    }

    private void fetchBreed(String cat1){
        // Only the message is set here; the dialog is not shown for breed loads.
        pDialog.setMessage("Loading");
        // Uri.encode escapes the category for the query string, e.g. "Sea Fish" becomes
        // "Sea%20Fish", so spaces or an ampersand in a name cannot split the parameters.
        String url = "https://www.sellerhub.example/shop_xyz/android_appv1/seller/fetch_cat3.php?genre=8&cat1=" + Uri.encode(cat1);
        JsonArrayRequest breedReq = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Drops the reply if the fragment has left its activity, since the adapter below
                // needs the activity as its Context.
                if (getActivity() == null) return;
                Log.d("Breed List : ", response.toString());
                // Cleared first so a new category replaces the previous breeds instead of
                // appending to them.
                spinnerBreedList.clear();

                for (int i = 0; i < response.length(); i++) {
                    // A malformed entry is logged and skipped, and the rest of the array still
                    // loads.
                    try {
                        JSONObject obj = response.getJSONObject(i);
                        spinnerBreedList.add(obj.getString("genre_cat_3"));
                    } catch (JSONException e) {
                        Log.e("Breed List : ", "Json parsing error: " + e.getMessage());
                    }
                }

                // A fresh adapter over the refilled list is set on the spinner, so it shows the
                // new breeds.
                breedAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, spinnerBreedList);
                jsBreed.setAdapter(breedAdapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Breed List : ", "Error: " + error.getMessage());
            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(breedReq);
    }

    private void fetchCategories(){
        pDialog.setMessage("Loading");
        // Shown before the request is queued; the success and error handlers both hide it.
        pDialog.show();
        String url = "https://www.sellerhub.example/shop_xyz/android_appv1/seller/fetch_cat1.php?genre=8";
        JsonArrayRequest categoryReq = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("Category List : ", response.toString());
                // Hidden before the activity check, so the dialog closes even when the reply is
                // then dropped.
                pDialog.hide();
                if (getActivity() == null) return;

                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject obj = response.getJSONObject(i);
                        // Each label is read from the genre_cat_1 key; an entry without it goes to
                        // the catch below.
                        spinnerCategoryList.add(obj.getString("genre_cat_1"));
                    } catch (JSONException e) {
                        Log.e("Category List : ", "Json parsing error: " + e.getMessage());
                    }
                }

                // Setting the adapter gives the spinner its first selection, which fires the
                // category listener and so starts the first breed fetch.
                categoryAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, spinnerCategoryList);
                jsCategory.setAdapter(categoryAdapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Category List : ", "Error: " + error.getMessage());
                pDialog.hide();
            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(categoryReq);
    }

    private void createListing(){
        String url = "https://www.sellerhub.example/shop_xyz/android_appv1/seller/create_listing_new.php";
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                // Re-enabled first, so a failed save can be retried from the same form.
                jbNext.setEnabled(true);
                Log.d("Add Pet : ", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The reply must be a JSON object holding success and message; a non-JSON body
                    // or a missing key lands in the catch and shows as a toast.
                    boolean success = jsonObject.getBoolean("success");
                    String message = jsonObject.getString("message");

                    // When success is false nothing else happens: the form stays open with Next
                    // enabled again.
                    if (success) {
                        // productId arrives as a string and is parsed, e.g. "57" becomes the int
                        // 57. It is then passed to AddProductImages as an int extra named
                        // productId.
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
                // is shown to the user.
                if (getActivity() == null) return;
                jbNext.setEnabled(true);
                Log.e("Add Pet : ", "Error: " + error.getMessage());
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                pDialog.hide();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("sid", prefManager.getCompanyId());
                params.put("cid", "8");
                params.put("loc", prefManager.getCompanyCity());
                params.put("cat1", jsCategory.getSelectedItem().toString());
                params.put("cat3", jsBreed.getSelectedItem().toString());
                params.put("cat4", jsGender.getSelectedItem().toString());
                params.put("cat5", jetAge.getText().toString());
                params.put("cat6", jetPrice.getText().toString());
                params.put("cat11", jetColor.getText().toString());
                params.put("cat12", jetDescription.getText().toString());
                Log.e("Add Bike : ", "Posting params: " + params.toString());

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
