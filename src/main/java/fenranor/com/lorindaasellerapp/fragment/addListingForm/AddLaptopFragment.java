/*
 * Collects the details of a laptop listing and posts them under category 14. On view creation,
 * fetchCat3 fills the brand spinner. Choosing a brand calls fetchCat4 to reload the model spinner,
 * and choosing a model calls fetchAutoFillData, which prefills the spec fields and the three
 * stored image values for that pair. Next checks the required fields and calls createListing,
 * which posts the choices, texts and image values. On success it opens AddProductImages with the
 * returned productId and finishes the host activity; the lists, adapters, dialog and image strings
 * are fragment fields shared by these callbacks.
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

public class AddLaptopFragment extends Fragment {

    private static final String TAG = "AddLaptopFragment";
    /**
     * jsBrand carries the cat3 value and jsModel the cat4 value, the same keys used in the fetch
     * queries and in the posted params.
     */
    private Spinner jsBrand, jsModel, jsCondition, jsFuel;
    private Button jbNext, jbCancel;
    private EditText jetLaptopRAM, jetLaptopMemory, jetLaptopProcessor,
            jetLaptopGeneration, jetLaptopGraphic, jetLaptopColor, jetLaptopDisplay, jetLaptopWarranty,
            jetDescription, jetLaptopPrice;

    /**
     * These back the two spinners. The model list is cleared and refilled for each brand, while
     * fetchCat3 only appends to the brand list.
     */
    private List<String> spinnerBrandList, spinnerModelList;
    private ArrayAdapter<String> brandsAdapter, modelAdapter;

    /**
     * Supplies the company id and city that are posted as sid and loc.
     */
    private PrefManager prefManager;
    // Progress dialog
    private ProgressDialog pDialog;

    /**
     * These hold the cat13, cat14 and cat15 values from autofill and stay "" until an autofill
     * response sets them. They are posted back unchanged.
     */
    private String img1 = "", img2 = "", img3 = "";

    public AddLaptopFragment() {
        // Required empty public constructor
    }

    // newInstance constructor for creating fragment with arguments
    public static AddLaptopFragment newInstance(String param1, String param2) {
        AddLaptopFragment fragment = new AddLaptopFragment();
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
        View v = inflater.inflate(R.layout.fragment_add_new_laptop, container, false);
        initializeAndSetListeners(v);
        return v;
    }

    /**
     * Binds the views, installs the button and spinner listeners, and calls fetchCat3 last, so the
     * listeners are already in place when brand data arrives.
     */
    private void initializeAndSetListeners(View v) {
        prefManager = new PrefManager(getActivity());
        pDialog = new ProgressDialog(getActivity());

        jsBrand = v.findViewById(R.id.spinner_genre_cat3);
        jsModel = v.findViewById(R.id.spinner_genre_cat4);
        jsCondition = v.findViewById(R.id.spinner_condition);
        jetLaptopPrice = v.findViewById(R.id.et_laptop_price);
        jetDescription = v.findViewById(R.id.et_description);
        jetLaptopDisplay = v.findViewById(R.id.et_laptop_display_size);
        jetLaptopProcessor = v.findViewById(R.id.et_laptop_processor);
        jetLaptopGeneration = v.findViewById(R.id.et_laptop_generation);
        jetLaptopGraphic = v.findViewById(R.id.et_laptop_graphic);
        jetLaptopColor = v.findViewById(R.id.et_laptop_color);
        jetLaptopMemory = v.findViewById(R.id.et_laptop_memory);
        jetLaptopRAM = v.findViewById(R.id.et_laptop_ram);
        jetLaptopWarranty = v.findViewById(R.id.et_laptop_warranty);
        jbNext = v.findViewById(R.id.b_next);
        jbCancel = v.findViewById(R.id.b_cancel);

        spinnerBrandList = new ArrayList<>();
        spinnerModelList = new ArrayList<>();

        jbNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every text field in this check must be non-empty, and a brand and model chosen,
                // before anything is posted; otherwise only a toast is shown.
                if (!TextUtils.isEmpty(jetDescription.getText().toString()) &&
                        !TextUtils.isEmpty(jetLaptopColor.getText().toString()) &&
                        !TextUtils.isEmpty(jetLaptopDisplay.getText().toString()) &&
                        !TextUtils.isEmpty(jetLaptopGeneration.getText().toString()) &&
                        !TextUtils.isEmpty(jetLaptopGraphic.getText().toString()) &&
                        !TextUtils.isEmpty(jetLaptopMemory.getText().toString()) &&
                        !TextUtils.isEmpty(jetLaptopPrice.getText().toString()) &&
                        !TextUtils.isEmpty(jetLaptopRAM.getText().toString()) &&
                        !TextUtils.isEmpty(jetLaptopWarranty.getText().toString()) &&
                        jsBrand.getSelectedItem() != null && jsModel.getSelectedItem() != null) {
                    //if all fields are not empty then add new listing
                    createListing();
                } else
                    Toast.makeText(getActivity(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
            }
        });

        jbCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel posts nothing; it opens HomeActivity and finishes the host activity.
                startActivity(new Intent(getActivity(), HomeActivity.class));
                getActivity().finish();
            }
        });

        // Each brand choice starts a fresh model request. Replies are applied in the order they
        // arrive, so the last reply to arrive sets the model list.
        jsBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the spinner's current item rather than using position i, then reloads the
                // models for that brand.
                String brand = jsBrand.getSelectedItem().toString();
                fetchCat4(brand);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        jsModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The brand is read again from jsBrand rather than remembered, so autofill always
                // queries the pair currently shown in both spinners.
                String model = jsModel.getSelectedItem().toString();
                String brand = jsBrand.getSelectedItem().toString();
                fetchAutoFillData(brand, model);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        fetchCat3();
    }

    /**
     * Requests the models for one brand of category 14 and attaches a new adapter with the result
     * to the model spinner.
     */
    private void fetchCat4(String brand) {
        pDialog.setMessage("Fetching Brands");
        // Uri.encode escapes spaces and characters such as &, so a brand name containing & arrives
        // as one cat3 value instead of splitting the query.
        String web_url = "https://www.sellerhub.example/market_api/android_appv1/seller/fetch_cat4.php?genre=14&cat3=" + Uri.encode(brand);

        JsonArrayRequest request = new JsonArrayRequest(web_url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray array) {
                        // The reply can arrive after the fragment is detached. With no activity
                        // there is no context for the adapter, so the response is dropped.
                        if (getActivity() == null) return;
                        Log.d("Modal List : ", array.toString());
                        // Clearing first keeps the models of a previously chosen brand out of the
                        // list; an entry without modal_name is logged and skipped.
                        spinnerModelList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                JSONObject obj = array.getJSONObject(i);
                                spinnerModelList.add(obj.getString("modal_name"));
                            } catch (JSONException e) {
                                Log.e("Modal List : ", "Json parsing error: " + e.getMessage());
                            }
                        }

                        // creating adapter for spinner
                        modelAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, spinnerModelList);
                        jsModel.setAdapter(modelAdapter);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Modal List : ", "Error: " + error.getMessage());
                    }
                }
        );
        MyApplication.getInstance().addToRequestQueue(request);

    }

    /**
     * Loads the brand names for category 14 and attaches them to the brand spinner; the dialog
     * shown here is hidden on both reply paths.
     */
    private void fetchCat3() {
        //show progress dialog
        pDialog.setMessage("Loading");
        pDialog.show();
        // genre=14 fixes the category of the brand list; fetchCat4, fetchAutoFillData and the
        // posted cid use the same 14.
        String web_url = "https://www.sellerhub.example/market_api/android_appv1/seller/fetch_cat3.php?genre=14";

        JsonArrayRequest request = new JsonArrayRequest(web_url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray array) {
                        Log.d("Brands List : ", array.toString());
                        // The dialog is hidden before the detach check, so it is dismissed even
                        // when the result is thrown away.
                        pDialog.hide();
                        if (getActivity() == null) return;
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                JSONObject obj = array.getJSONObject(i);
                                spinnerBrandList.add(obj.getString("brand_name"));
                            } catch (JSONException e) {
                                Log.e("Fetching Brands : ", "Json parsing error: " + e.getMessage());
                            }
                        }

                        // creating adapter for spinner
                        brandsAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, spinnerBrandList);
                        // attaching data adapter to spinner
                        jsBrand.setAdapter(brandsAdapter);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Fetching Brands : ", "Error: " + error.getMessage());
                        pDialog.hide();
                    }
                }
        );
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Looks up stored specs for a brand and model pair and copies them into the form fields and
     * the three image strings, so the seller only edits what differs.
     */
    private void fetchAutoFillData(String brand, String model) {
        //show progress dialog
        pDialog.setMessage("Loading");
        pDialog.show();
        // Brand and model go into the query as the displayed spinner text, escaped by Uri.encode.
        String web_url = "https://www.sellerhub.example/market_api/android_appv1/seller/fetch_autofill_data.php?genre=14&cat3=" + Uri.encode(brand)
                + "&cat4=" + Uri.encode(model);
        //replacing space with %20 because URL doesn't support space
        web_url = web_url.replaceAll(" ", "%20");

        JsonArrayRequest request = new JsonArrayRequest(web_url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray array) {
                        Log.d("Autofill data : ", array.toString());
                        pDialog.hide();
                        if (getActivity() == null) return;
                        // Each object writes the same fields, so later entries overwrite earlier
                        // ones. Within one object the fields are set in order until a key is
                        // missing. If cat19 is absent, RAM, memory, processor, generation and
                        // graphics are updated, while display, color, warranty, description and
                        // the image strings keep their earlier values.
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                JSONObject obj = array.getJSONObject(i);
                                jetLaptopRAM.setText(obj.getString("cat7"));
                                jetLaptopMemory.setText(obj.getString("cat8"));
                                jetLaptopProcessor.setText(obj.getString("cat9"));
                                jetLaptopGeneration.setText(obj.getString("cat10"));
                                jetLaptopGraphic.setText(obj.getString("cat11"));
                                jetLaptopDisplay.setText(obj.getString("cat19"));
                                jetLaptopColor.setText(obj.getString("cat20"));
                                jetLaptopWarranty.setText(obj.getString("cat21"));
                                jetDescription.setText(obj.getString("cat12"));
                                img1 = obj.getString("cat13");
                                img2 = obj.getString("cat14");
                                img3 = obj.getString("cat15");
                            } catch (JSONException e) {
                                Log.e("Autofill data : ", "Json parsing error: " + e.getMessage());
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Autofill data : ", "Error: " + error.getMessage());
                        pDialog.hide();
                    }
                }
        );

        MyApplication.getInstance().addToRequestQueue(request);
    }

    // Posts the new laptop listing to the server
    private void createListing() {
        // Both listeners re-enable Next, which undoes the disable done before the request is
        // queued. Both also return early once the fragment has no activity.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://www.sellerhub.example/market_api/android_appv1/seller/create_listing_new.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                jbNext.setEnabled(true);
                Log.d("Add AC : ", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The reply must be a JSON object with success and message. A body that is not
                    // JSON or lacks either key falls into the catch and is shown as an error
                    // toast.
                    boolean success = jsonObject.getBoolean("success");
                    String message = jsonObject.getString("message");
                    // The server's message is shown whether success is true or false, so a
                    // rejection reason reaches the seller.
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                    if (success) {
                        //retrieving productId from the response generated because need to go to next page to upload images
                        int productId = Integer.parseInt(jsonObject.getString("productId"));
                        Intent i = new Intent(getActivity(), AddProductImages.class);
                        //sending data using intent extra to the new class using key and value pair
                        i.putExtra("productId", productId);
                        Log.i("Product Id Generated", "" + productId);
                        startActivity(i);
                        //finishing current previous class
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
                jbNext.setEnabled(true);
                Log.e("Add AC : ", "Error: " + error.getMessage());
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                pDialog.hide();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters for the new laptop listing
                Map<String, String> params = new HashMap<String, String>();
                params.put("sid", prefManager.getCompanyId());
                params.put("cid", "14");
                params.put("loc", prefManager.getCompanyCity());
                // Spinner choices are sent as their displayed text, matching the names used in the
                // fetch queries. The Next check requires both spinners to have a selection before
                // this request is queued.
                params.put("cat3", jsBrand.getSelectedItem().toString());
                params.put("cat4", jsModel.getSelectedItem().toString());
                params.put("cat6", jetLaptopPrice.getText().toString());
                params.put("cat7", jetLaptopRAM.getText().toString());
                params.put("cat8", jetLaptopMemory.getText().toString());
                params.put("cat9", jetLaptopProcessor.getText().toString());
                params.put("cat10", jetLaptopGeneration.getText().toString());
                params.put("cat11", jetLaptopGraphic.getText().toString());
                params.put("cat19", jetLaptopDisplay.getText().toString());
                params.put("cat20", jetLaptopColor.getText().toString());
                params.put("cat21", jetLaptopWarranty.getText().toString());
                params.put("cat12", jetDescription.getText().toString());
                // These values are not taken from any field the seller can edit.
                params.put("cat13", img1);
                params.put("cat14", img2);
                params.put("cat15", img3);
                Log.e("Add Bike : ", "Posting params: " + params.toString());
                return params;
            }
        };
        // Disabled until the reply, so a second tap cannot post the listing twice.
        jbNext.setEnabled(false);
        MyApplication.getInstance().addToRequestQueue(strReq);
    }
}
