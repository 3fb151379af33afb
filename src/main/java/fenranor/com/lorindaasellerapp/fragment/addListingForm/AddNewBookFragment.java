/*
 * Collects the details of a new book listing, loads the book categories from the server into a
 * spinner, and posts the listing so the seller can go on to add its images. onCreateView wires the
 * widgets through initializeAndSetListeners and then calls fetchCat1, which fills
 * spinnerCategoryList and attaches it to the category spinner. The Next button checks the required
 * fields and calls createListing. createListing posts the form and, on success, opens
 * AddProductImages with the returned product id. pDialog is shown while categories load, and
 * jbNext stays disabled from the moment a post is queued until its reply or error arrives.
 */
package fenranor.com.lorindaasellerapp.fragment.addListingForm;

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
import fenranor.com.lorindaasellerapp.activity.AddProductImages;
import fenranor.com.lorindaasellerapp.activity.HomeActivity;
import fenranor.com.lorindaasellerapp.app.MyApplication;
import fenranor.com.lorindaasellerapp.helper.PrefManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNewBookFragment extends Fragment {
    private static final String TAG = "AddNewBookFragment";

    //UI WIDGETS
    private Spinner jsCategory,jsCondition;
    private EditText jetAuthor,jetBinding,jetLanguage,jetEdition,jetBookName,jetPrice,jetPublication,jetPublisher,jetDescription;
    private Button jbNext,jbCancel;

    private String img1;
    private String img2;
    private String img3;

    //UTILS
    private PrefManager prefManager;
    private ProgressDialog pDialog;

    //DATA STRUCTURES
    private ArrayAdapter<String> categoryAdapter;
    /**
     * Backing list for the category spinner; it is created in initializeAndSetListeners and filled
     * only by fetchCat1's response listener.
     */
    private List<String> spinnerCategoryList;

    public static AddNewBookFragment newInstance(String param1, String param2) {
        AddNewBookFragment fragment = new AddNewBookFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public AddNewBookFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Widgets and utilities are set up before fetchCat1 runs, because fetchCat1 shows pDialog at
     * once and its listener adds to spinnerCategoryList and sets the adapter on jsCategory.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_add_new_book, container, false);

        //WIDGETS
        initializeAndSetListeners(view);

        //DATA
        fetchCat1();
        return view;
    }

    /**
     * Binds every widget and creates the PrefManager, the progress dialog and an empty category
     * list, then attaches the Next and Cancel handlers.
     */
    private void initializeAndSetListeners(View view){
        //UTILS
        prefManager=new PrefManager(getActivity());
        pDialog=new ProgressDialog(getActivity());

        //WIDGETS
        jsCategory=view.findViewById(R.id.spinner_book_category);
        jsCondition=view.findViewById(R.id.spinner_condition);
        jetAuthor=view.findViewById(R.id.et_book_author);
        jetBinding=view.findViewById(R.id.et_book_binding);
        jetLanguage=view.findViewById(R.id.et_book_languauge);
        jetEdition=view.findViewById(R.id.et_book_edition);
        jetBookName=view.findViewById(R.id.et_book_name);
        jetPrice=view.findViewById(R.id.et_book_price);
        jetPublication=view.findViewById(R.id.et_book_publication);
        jetPublisher=view.findViewById(R.id.et_book_publisher);
        jetDescription=view.findViewById(R.id.et_description);
        jbNext=view.findViewById(R.id.b_next);
        jbCancel=view.findViewById(R.id.b_cancel);

        //DATA STRUCTURES
        spinnerCategoryList = new ArrayList<>();

        //SET LISTENERS
        jbNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only description, price, name, author and a category are checked. Language,
                // edition, binding, publication and publisher may be blank and are still posted as
                // empty strings.
                if(!TextUtils.isEmpty(jetDescription.getText().toString()) && !TextUtils.isEmpty(jetPrice.getText().toString())
                        && !TextUtils.isEmpty(jetBookName.getText().toString()) && !TextUtils.isEmpty(jetAuthor.getText().toString())
                        && jsCategory.getSelectedItem() != null){
                    // A non-null category selection is required here because getParams calls
                    // toString on jsCategory's selected item. When no categories were loaded the
                    // spinner has nothing selected, so the toast is shown instead.
                    createListing();
                }else{
                    Toast.makeText(getActivity(),"All Fields Are Mandatory",Toast.LENGTH_SHORT).show();
                }
            }
        });
        jbCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(),HomeActivity.class));
                // The hosting activity is finished so Back from HomeActivity does not return to
                // the half-filled form.
                getActivity().finish();
            }
        });
    }

    /**
     * Issues a GET for genre 10 and turns each array element's genre_cat_1 into one spinner entry.
     * For example, [{"genre_cat_1":"A"},{"x":1}] logs a parsing error for the second element and
     * yields the list ["A"]. An empty array leaves the spinner with no items.
     */
    private void fetchCat1() {
        pDialog.setMessage("Loading");
        pDialog.show();

        JsonArrayRequest categoriesReq = new JsonArrayRequest("https://www.seller-shop.example/shop_api/android_appv1/seller/fetch_cat1.php?genre=10",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Category List : ", response.toString());
                        // The dialog is dismissed before the detach check so it is closed even
                        // when the fragment is no longer attached. Building the adapter needs an
                        // activity context, which is why the listener then returns early without
                        // one.
                        pDialog.dismiss();
                        if (getActivity() == null) return;

                        // Parsing json
                        for (int i = 0; i < response.length(); i++) {
                            // The try sits inside the loop, so one malformed element is skipped
                            // and the remaining categories are still added.
                            try {

                                JSONObject obj = response.getJSONObject(i);
                                String genre_cat1=obj.getString("genre_cat_1");
                                spinnerCategoryList.add(genre_cat1);

                            } catch (JSONException e) {
                                Log.e("Book Category : ", "Json parsing error: " + e.getMessage());
                            }
                        }
                        // Show the fetched categories in the spinner
                        categoryAdapter=new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, spinnerCategoryList);
                        jsCategory.setAdapter(categoryAdapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Fetching Categories : ", "Error: " + error.getMessage());
                // On failure the spinner keeps no adapter and no selection, so Next keeps
                // rejecting the form.
                pDialog.dismiss();
            }
        });
        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(categoriesReq);
    }

    /**
     * Queues a form-encoded POST of the listing. Both the success and the error callback re-enable
     * jbNext, but only after checking that the fragment is still attached.
     */
    private void createListing(){
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://www.seller-shop.example/shop_api/android_appv1/seller/create_listing_new.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                jbNext.setEnabled(true);
                Log.d("Add Book : ", response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The reply must carry success and message. If either key is missing, a
                    // JSONException is thrown and reported in the long toast below, and the button
                    // stays enabled for another try.
                    boolean success = jObj.getBoolean("success");
                    String msg = jObj.getString("message");
                    Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
                    if (success) {
                        // Continue with the images of the new product
                        int pid = Integer.parseInt(jObj.getString("productId"));
                        Intent intent = new Intent(getActivity(), AddProductImages.class);
                        intent.putExtra("productId", pid);
                        Log.i("Product Id Generated",""+pid);
                        startActivity(intent);
                        // Finishing the activity keeps Back from returning to a listing that has
                        // already been created.
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    // JSON error
                    Toast.makeText(getActivity(),"Error: " + e.getMessage(),Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                jbNext.setEnabled(true);
                Log.e("Add Book : ", "Error: " + error.getMessage());
                Toast.makeText(getActivity(),error.getMessage(),Toast.LENGTH_SHORT).show();
                // The error path hides the progress dialog instead of dismissing it.
                pDialog.hide();
            }
        }) {

            // Volley calls this when it builds the request body, so the field values are read at
            // send time rather than when Next was tapped. cid is fixed at 10, the same genre used
            // when fetching categories. cat4 is sent as an empty string, and cat2 and cat13 to
            // cat18 are not sent.
            @Override
            protected Map<String, String> getParams() {
                // Posting the listing fields
                Map<String, String> params = new HashMap<String, String>();
                params.put("sid", prefManager.getCompanyId());
                params.put("cid", "10");
                params.put("loc", prefManager.getCompanyCity());
                params.put("cat1", jsCategory.getSelectedItem().toString());
                params.put("cat3", jetBookName.getText().toString());
                params.put("cat4",""); //BLANK
                params.put("cat5", jsCondition.getSelectedItem().toString());
                params.put("cat6", jetPrice.getText().toString());
                params.put("cat7", jetAuthor.getText().toString());
                params.put("cat8", jetLanguage.getText().toString());
                params.put("cat9", jetPublication.getText().toString());
                params.put("cat10", jetBinding.getText().toString());
                params.put("cat11", jetEdition.getText().toString());
                params.put("cat12", jetDescription.getText().toString());
                params.put("cat19", jetPublisher.getText().toString());
                Log.e("Add Book : ", "Posting params: " + params.toString());
                return params;
            }

        };
        // Adding request to request queue
        // Disabled until the reply, so a second tap cannot post the listing twice.
        jbNext.setEnabled(false);
        // The button is disabled on the line above, before the request is queued, so a tap can
        // never land between queuing and disabling.
        MyApplication.getInstance().addToRequestQueue(strReq);
    }
}
