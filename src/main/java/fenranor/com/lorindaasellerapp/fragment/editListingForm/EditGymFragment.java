/*
 * Lets a seller edit a gym listing. It loads the package, rate, description and nine facility
 * flags from the server, shows them in text fields and checkboxes, and posts the edited values
 * back. The gym name comes from PrefManager and is shown read-only. Three parallel arrays link
 * each facility by index: gymCheckboxes holds the view ids, receivedStrings holds the JSON keys to
 * read, and gymCheckboxStrings holds the value that getParams sends. The fetch fills
 * gymCheckboxStrings, and Next rewrites it from the checkboxes, so an update sends the box states
 * as they were at click time.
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
import android.widget.CheckBox;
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
import fenranor.com.lorindaasellerapp.fragment.addListingForm.AddNewHotelFragment;
import fenranor.com.lorindaasellerapp.helper.PrefManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link EditGymFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EditGymFragment extends Fragment {
    private static final String TAG = AddNewHotelFragment.class.getSimpleName();

    private Button jbNext;
    private Button jbCancel;
    private ProgressDialog pDialog;
    private PrefManager prefManager;
    private EditText jetGymName;
    private EditText jetPackage;
    private EditText jetRate;
    private EditText jetDescription;
    private CheckBox jcbAC;
    private CheckBox jcbAerobic;
    private CheckBox jcbLocker;
    private CheckBox jcbTrainers;
    private CheckBox jcbSauna;
    private CheckBox jcbSteam;
    private CheckBox jcbYoga;
    private CheckBox jcbWifi;
    private CheckBox jcbZumba;
    /**
     * Before any update is sent, the fetch replaces these entries with server values and Next
     * replaces them with "Available" or "Unavailable".
     */
    private String[] gymCheckboxStrings =
            {"jAC", "jAerobic", "jLocker", "jTrainers", "jSauna", "jSteam", "jYoga", "jWifi", "jZumba"};
    /**
     * The order must match gymCheckboxStrings, receivedStrings and the cat keys in getParams: AC,
     * aerobic, locker, trainers, sauna, steam, yoga, wifi, zumba.
     */
    int[] gymCheckboxes = {R.id.cb_gym_ac, R.id.cb_gym_aerobic, R.id.cb_gym_locker,
            R.id.cb_gym_personal_trainers, R.id.cb_gym_sauna, R.id.cb_gym_steam, R.id.cb_gym_yoga,
            R.id.cb_gym_wifi, R.id.cb_gym_zumba};
    private String img1;
    private String img2;
    private String img3;
    private int product_id;
    /**
     * Each key is read into the slot at the same index. For example, index 1 is cb_gym_aerobic, so
     * its state is read from genre_cat_22 and sent back as cat22.
     */
    private String receivedStrings[] = {
            "genre_cat_7",
            "genre_cat_22",
            "genre_cat_9",
            "genre_cat_11",
            "genre_cat_10",
            "genre_cat_8",
            "genre_cat_21",
            "genre_cat_20",
            "genre_cat_19"
    };

    public EditGymFragment() {

    }

    /**
     * Attaches an empty arguments Bundle. onCreateView reads "productId" from it, so the caller
     * must add that int first, or product_id becomes 0.
     */
    public static EditGymFragment newInstance(String param1, String param2) {
        EditGymFragment fragment = new EditGymFragment();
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
        View v = inflater.inflate(R.layout.fragment_edit_gym, container, false);
        // Must come before fetchProductDetails, which needs pDialog and the bound text fields.
        initializeAndSetListeners(v);

        product_id = getArguments().getInt("productId", 0);
        Log.i("ProductId : ", ""+ product_id);
        fetchProductDetails(product_id);

        return v;
    }

    /**
     * Creates the PrefManager and dialog, binds the three editable fields, the nine checkboxes and
     * the buttons, fills the fixed gym name, and wires the listeners.
     */
    private void initializeAndSetListeners(View v) {
        prefManager = new PrefManager(getActivity());
        pDialog = new ProgressDialog(getActivity());

        //Gym Name & Package
        jetGymName = v.findViewById(R.id.et_gym_name);
        jetPackage = v.findViewById(R.id.et_gym_package);
        jetRate = v.findViewById(R.id.et_gym_rate);
        jetDescription = v.findViewById(R.id.et_description);

        jcbAC = v.findViewById(R.id.cb_gym_ac);
        jcbAerobic = v.findViewById(R.id.cb_gym_aerobic);
        jcbLocker = v.findViewById(R.id.cb_gym_locker);
        jcbTrainers = v.findViewById(R.id.cb_gym_personal_trainers);
        jcbSauna = v.findViewById(R.id.cb_gym_sauna);
        jcbSteam = v.findViewById(R.id.cb_gym_steam);
        jcbWifi = v.findViewById(R.id.cb_gym_wifi);
        jcbYoga = v.findViewById(R.id.cb_gym_yoga);
        jcbZumba = v.findViewById(R.id.cb_gym_zumba);

        // The company name from preferences is shown disabled, so the user cannot change it, and
        // getParams sends it unchanged as cat5.
        jetGymName.setText(prefManager.getCompanyName());
        jetGymName.setEnabled(false);

        jbNext = v.findViewById(R.id.b_next);
        jbCancel = v.findViewById(R.id.b_cancel);

        jbNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // Only the description is required here. Package and rate may be left empty and
                // are sent as empty strings.
                if (TextUtils.isEmpty(jetDescription.getText().toString())
                        || TextUtils.isEmpty(jetDescription.getText().toString())) {
                    Toast.makeText(getActivity(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
                } else {
                    // Checkboxes are looked up in the fragment's root view
                    for(int i = 0; i < gymCheckboxes.length; i++){
                        // For example, if only the wifi box is ticked, index 7 becomes "Available"
                        // and the other eight become "Unavailable". getParams then sends
                        // "Available" as cat20.
                        if(((CheckBox) v.findViewById(gymCheckboxes[i])).isChecked()){
                            gymCheckboxStrings[i] = "Available";
                        } else {
                            gymCheckboxStrings[i] = "Unavailable";
                        }
                    }

                    updateListing();
                }
            }
        });

        jbCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves for HomeActivity without the frag extra and finishes the activity, so no
                // update is posted.
                startActivity(new Intent(getActivity(), HomeActivity.class));
                getActivity().finish();
            }
        });
    }

    /**
     * Requests the product by id as a JSON array. Each element supplies genre_cat_3, 6 and 12 for
     * package, rate and description, the nine facility keys in receivedStrings, and genre_cat_13
     * to 15, which are kept in img1 to img3.
     */
    private void fetchProductDetails(int productId){
        pDialog.setMessage("Fetching Product Details");
        pDialog.show();
        String url = null;
        String TAG = "Edit Gym : ";
        url = "https://www.seller-market.example/api/android_appv1/seller/fetch_product_details.php?pid=" + productId ;

        //Creating a json request
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                Log.d(TAG, response.toString());
                pDialog.dismiss();
                // The dialog is closed first. This return then keeps the
                // getActivity().findViewById calls below from running once the fragment has no
                // activity.
                if (getActivity() == null) return;
                //Iterating the response
                for (int i = 0; i < response.length(); i++) {
                    try {
                        //Getting json
                        JSONObject obj = response.getJSONObject(i);

                        jetPackage.setText(obj.getString("genre_cat_3"));
                        jetRate.setText(obj.getString("genre_cat_6"));
                        jetDescription.setText(obj.getString("genre_cat_12"));

                        // Checkboxes are found through the activity's view tree, which must
                        // contain this fragment's layout. Only the exact, case-sensitive string
                        // "Available" ticks a box; any other value clears it.
                        for(int j = 0; j < gymCheckboxStrings.length; j++){
                            gymCheckboxStrings[j] = obj.getString(receivedStrings[j]);
                            if(gymCheckboxStrings[j].equals("Available")){
                                ((CheckBox)getActivity().findViewById(gymCheckboxes[j])).setChecked(true);
                            } else {
                                ((CheckBox)getActivity().findViewById(gymCheckboxes[j])).setChecked(false);
                            }
                        }

                       img1 = obj.getString("genre_cat_13");
                       img2 = obj.getString("genre_cat_14");
                       img3 = obj.getString("genre_cat_15");

                    } catch (JSONException e) {
                        // A missing key ends the work on that element where it throws. Checkboxes
                        // and image fields that come after that key keep their old state, and the
                        // loop moves on to the next element.
                        Log.e("Edit AC : ", "Error: " + response.toString());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Logging the error
                Log.e(TAG, "Error: " + error.getMessage());
                pDialog.dismiss();
            }
        });

        //Adding request to the queue
        MyApplication.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Posts the gym form to update_listing.php. The reply must be a JSON object with a boolean
     * success and a string message.
     */
    private void updateListing() {
        Log.i("Step 1 :","Success");
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    "https://www.seller-market.example/api/android_appv1/seller/update_listing.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The callback can fire after the fragment is detached. Returning
                            // early avoids a Toast or Intent with a null context.
                            if (getActivity() == null) return;
                            //If we are getting success from server
                            Log.d("Edit Gym : ", response.toString());
                            Log.i("Step 2 :","Success");
                            try {
                                //converting response to json object
                                JSONObject jsonResponse = new JSONObject(response);
                                Log.i("Step 3 :","Success");
                                // Non-JSON text or a missing key goes to the catch below and is
                                // shown as a long toast.
                                boolean success = jsonResponse.getBoolean("success");
                                String message = jsonResponse.getString("message");

                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                if (success) {
                                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                                    // Only a success reply leaves this form. Otherwise the
                                    // server's message is shown and the user can edit and retry.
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
                            Log.e("Edit Gym : ", "Error: " + error.getMessage());
                            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                            pDialog.hide();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    //Adding parameters to request
                    Map<String, String> params = new HashMap<>();

                    // Volley calls getParams when the body is built, so the field values are read
                    // at send time. The fixed genre value 12 goes with every update from this
                    // form.
                    params.put("pid", String.valueOf(product_id));

                    //genre
                    params.put("genre", "12");

                    //Package
                    params.put("cat3", "" + jetPackage.getText().toString());
                    // cat4 is always sent as an empty string from this form.
                    params.put("cat4", "");
                    //gym name
                    params.put("cat5", "" + jetGymName.getText().toString());
                    //rate
                    params.put("cat6", "" + jetRate.getText().toString());

                    //facilities
                    params.put("cat7", gymCheckboxStrings[0]);
                    // The cat numbers follow receivedStrings rather than array order. For example,
                    // slot 4 (sauna) goes to cat10 and slot 5 (steam) goes to cat8.
                    params.put("cat22", gymCheckboxStrings[1]);
                    params.put("cat9", gymCheckboxStrings[2]);
                    params.put("cat11", gymCheckboxStrings[3]);
                    params.put("cat10", gymCheckboxStrings[4]);
                    params.put("cat8", gymCheckboxStrings[5]);
                    params.put("cat21", gymCheckboxStrings[6]);
                    params.put("cat20", gymCheckboxStrings[7]);
                    params.put("cat19", gymCheckboxStrings[8]);

                    //descri
                    params.put("cat12", jetDescription.getText().toString());

                    //returning parameter
                    Log.e("Edit Gym : ", "Posting params: " + params.toString());
                    return params;
                }
            };

            //Adding the string request to the queue
            MyApplication.getInstance().addToRequestQueue(stringRequest);

    }
}
