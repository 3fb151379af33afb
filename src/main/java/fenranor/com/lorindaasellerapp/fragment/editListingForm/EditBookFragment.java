/*
 * Lets a seller edit an existing book listing: it loads the listing by product id from the server,
 * fills the form, and posts the edited values back. onCreateView wires the views first, then reads
 * the productId argument and starts the fetch, whose response callback writes server fields into
 * the form. The Next button checks four required fields before calling updateListing, which sends
 * every form value plus the stored company city and, on a success reply, returns to HomeActivity.
 * Each field read as genre_cat_N on fetch is posted back under the key catN.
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
import fenranor.com.lorindaasellerapp.fragment.addListingForm.AddNewBookFragment;
import fenranor.com.lorindaasellerapp.helper.PrefManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditBookFragment extends Fragment {
    private static final String TAG = AddNewBookFragment.class.getSimpleName();
    private PrefManager prefManager;
    //Initialising Layout components
    private Button jbNext, jbCancel;
    private EditText jetCategory, jetAuthor, jetBinding, jetLanguage, jetEdition,
            jetBookName, jetPrice, jetPublication, jetPublisher, jetDescription;

    private Spinner jsCondition;
    private ProgressDialog pDialog;
    private int product_id;
    private ArrayAdapter<String> categoryAdapter;
    private List<String> spinnerCategoryList;

    private String img1, img2, img3;

    /**
     * Returns a fragment with an empty argument bundle; onCreateView reads productId from these
     * arguments, so the caller has to put that int key in before the view is created, or pid 0 is
     * fetched and posted.
     */
    public static EditBookFragment newInstance(String image1, String image2) {

        EditBookFragment fragment = new EditBookFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    public EditBookFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_edit_book, container, false);
        // The views and pDialog must exist before fetchProductDetails runs, because it shows the
        // dialog at once and its callback writes into the fields; calling it first would reach
        // null fields.
        initializeAndSetListeners(v);
        // getArguments() must not be null here; when the bundle has no productId key, the default
        // 0 is used as the product id for both the fetch and the update.
        product_id = getArguments().getInt("productId", 0);
        Log.i("ProductId : ", "" + product_id);
        fetchProductDetails(product_id);
        return v;
    }

    private void initializeAndSetListeners(View v) {
        // The PrefManager is kept for getParams, which posts its company city as the loc
        // parameter.
        prefManager = new PrefManager(getActivity());
        pDialog = new ProgressDialog(getActivity());

        // initialising Layout components
        jetCategory = v.findViewById(R.id.et_book_category);
        jsCondition = v.findViewById(R.id.spinner_condition);
        jetAuthor = v.findViewById(R.id.et_book_author);
        jetBinding = v.findViewById(R.id.et_book_binding);
        jetLanguage = v.findViewById(R.id.et_book_languauge);
        jetEdition = v.findViewById(R.id.et_book_edition);
        jetBookName = v.findViewById(R.id.et_book_name);
        jetPrice = v.findViewById(R.id.et_book_price);
        jetPublication = v.findViewById(R.id.et_book_publication);
        jetPublisher = v.findViewById(R.id.et_book_publisher);
        jetDescription = v.findViewById(R.id.et_description);
        jbNext = v.findViewById(R.id.b_next);
        jbCancel = v.findViewById(R.id.b_cancel);

        spinnerCategoryList = new ArrayList<>();

        // setting Click events for next and cancel button
        jbNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only description, price, name and author are required; category, binding,
                // language, edition, publication and publisher may be submitted empty.
                // TextUtils.isEmpty checks length only, so a field holding just spaces passes.
                if (TextUtils.isEmpty(jetDescription.getText().toString())
                        || TextUtils.isEmpty(jetPrice.getText().toString())
                        || TextUtils.isEmpty(jetBookName.getText().toString())
                        || TextUtils.isEmpty(jetAuthor.getText().toString())) {
                    Toast.makeText(getActivity(),
                            "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
                } else {
                    updateListing();
                }
            }
        });

        jbCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel opens HomeActivity without the frag extra that a successful update adds,
                // and finishes the hosting activity so it is not left behind the home screen.
                Intent i = new Intent(getActivity(), HomeActivity.class);
                startActivity(i);
                getActivity().finish();
            }
        });
    }

    private void fetchProductDetails(int product_id) {
        pDialog.setMessage("Fetching Product Details");
        // Both the success and the error listener dismiss this dialog, so it stays up only while
        // the request is pending.
        pDialog.show();
        String url = "https://www.shopfront.example/shop_xyz/android_appv1/seller/fetch_product_details.php?pid=" + product_id;
        JsonArrayRequest productDetailsReq = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Edit AC : ", response.toString());
                        pDialog.dismiss();
                        // Every object in the array writes the same fields, so when several rows
                        // come back the last readable one wins; an empty array leaves the form
                        // blank.
                        for (int i = 0; i < response.length(); i++) {
                            try {

                                JSONObject obj = response.getJSONObject(i);

                                // getString throws JSONException on a missing key, so fields set
                                // before that key keep their new values, the rest of this object
                                // is skipped, and the loop goes on to the next object.
                                jetCategory.setText(obj.getString("genre_cat_1"));
                                jetBookName.setText(obj.getString("genre_cat_3"));
                                // The cast needs the spinner to already hold an ArrayAdapter;
                                // getPosition looks up the stored condition text, so a value
                                // matching the second entry selects position 1.
                                jsCondition.setSelection(((ArrayAdapter) jsCondition.getAdapter()).getPosition(obj.getString("genre_cat_5")));
                                jetPrice.setText(obj.getString("genre_cat_6"));
                                jetAuthor.setText(obj.getString("genre_cat_7"));
                                jetLanguage.setText(obj.getString("genre_cat_8"));
                                jetPublication.setText(obj.getString("genre_cat_9"));
                                jetBinding.setText(obj.getString("genre_cat_10"));
                                jetEdition.setText(obj.getString("genre_cat_11"));
                                jetDescription.setText(obj.getString("genre_cat_12"));
                                jetPublisher.setText(obj.getString("genre_cat_19"));

                            } catch (JSONException e) {
                                Log.e("Edit AC : ", "Error: " + response.toString());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed fetch only the dialog is closed; the form stays empty and the user
                // sees no message.
                Log.e("Edit AC : ", "Error: " + error.getMessage());
                pDialog.dismiss();
            }
        });
        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(productDetailsReq);
    }

    /**
     * Posts the form to the update endpoint; unlike the fetch, it shows no progress dialog while
     * the request runs.
     */
    private void updateListing() {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://www.shopfront.example/shop_xyz/android_appv1/seller/update_listing.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply can arrive after the fragment is detached, when getActivity() returns
                // null; returning early avoids toasting or starting an activity without a context.
                if (getActivity() == null) return;
                Log.d("Add Book : ", response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The reply must be a JSON object with a boolean success and a string message;
                    // the message is shown in both cases, but only success leaves the form.
                    boolean success = jObj.getBoolean("success");
                    String message = jObj.getString("message");
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    if (success) {
                        Intent i = new Intent(getActivity(), HomeActivity.class);
                        // HomeActivity gets frag = 2 on success, an extra the cancel path never
                        // sets.
                        i.putExtra("frag", 2);
                        startActivity(i);
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON, or lacks either key, shows the parse error
                    // and keeps the user on the form with the entered values.
                    Toast.makeText(getActivity(), "Error: "
                            + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (getActivity() == null) return;
                Log.e("Add Book : ", "Error: " + volleyError.getMessage());
                Toast.makeText(getActivity(), volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                pDialog.hide();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to update listing url
                Map<String, String> params = new HashMap<String, String>();
                // Each genre_cat_N read in fetchProductDetails returns here as catN, so
                // genre_cat_3 becomes cat3; genre is fixed at 10 for this form and cat4 is always
                // sent empty.
                params.put("pid", "" + product_id);
                params.put("genre", "10");
                // loc is taken from the seller's stored company city, not from any form field.
                params.put("loc", prefManager.getCompanyCity());
                params.put("cat1", jetCategory.getText().toString());
                params.put("cat3", jetBookName.getText().toString());
                params.put("cat4", "");
                // Sends the condition spinner's current item text, the same text that
                // fetchProductDetails matched to choose the selection.
                params.put("cat5", jsCondition.getSelectedItem().toString());
                params.put("cat6", jetPrice.getText().toString());
                params.put("cat7", jetAuthor.getText().toString());
                params.put("cat8", jetLanguage.getText().toString());
                params.put("cat9", jetPublication.getText().toString());
                params.put("cat10", jetBinding.getText().toString());
                params.put("cat11", jetEdition.getText().toString());
                params.put("cat12", jetDescription.getText().toString());
                params.put("cat19", jetPublisher.getText().toString());

                Log.e("Edit Book : ", "Posting params: " + params.toString());

                return params;
            }
        };
        MyApplication.getInstance().addToRequestQueue(strReq);
    }
}
