/*
 * Builds the form for a new gym listing and posts it to the seller server. When the view is
 * created, localities for the seller's stored city are fetched into a spinner. The gym name is
 * filled from the stored company name and locked. On Next, the nine amenity checkboxes are turned
 * into "Available" or "Unavailable" strings by index. Those strings go into parallel arrays that
 * getParams maps onto fixed cat keys. If the reply reports success and carries a productId,
 * AddProductImages opens with that id and the host activity finishes. Cancel returns to
 * HomeActivity.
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
import android.widget.CheckBox;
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

public class AddNewGymFragment extends Fragment {

    private static final String TAG = AddNewHotelFragment.class.getSimpleName();
    private Button jbNext, jbCancel;
    /**
     * Shown by fetchLocality and dismissed when that fetch's reply or error arrives.
     */
    private ProgressDialog pDialog;
    private PrefManager prefManager;
    private Spinner jsLocality;
    private EditText jetGymName, jetPackage, jetRate, jetDescription;
    private CheckBox jcbAC, jcbAerobic, jcbLocker, jcbTrainers, jcbSauna, jcbSteam, jcbWifi, jcbYoga, jcbZumba;
    private ArrayAdapter<String> localityAdapter;
    /**
     * Pairs with gymCheckboxes by index: slot i holds the state of checkbox gymCheckboxes[i].
     * Every Next click overwrites all nine slots before posting, so the initial values are never
     * sent.
     */
    private String[] gymCheckboxStrings = {"jAC", "jAerobic", "jLocker", "jTrainers", "jSauna", "jSteam",
                                            "jYoga", "jWifi", "jZumba"};
    private String img1,img2,img3;
    private List<String> spinnerLocalityId;
    private List<String> spinnerLocalityList;

    /**
     * This order sets the cat keys each amenity is posted under; reordering either array moves
     * amenities to different keys.
     */
    int[] gymCheckboxes = {R.id.cb_gym_ac,R.id.cb_gym_aerobic,R.id.cb_gym_locker, R.id.cb_gym_personal_trainers,R.id.cb_gym_sauna,
                            R.id.cb_gym_steam, R.id.cb_gym_yoga, R.id.cb_gym_wifi, R.id.cb_gym_zumba};

    /**
     * Neither parameter is stored; the fragment always receives an empty argument bundle.
     */
    public static AddNewGymFragment newInstance(String param1, String param2) {
        AddNewGymFragment fragment = new AddNewGymFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public AddNewGymFragment() {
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
        View view = inflater.inflate(R.layout.fragment_add_new_gym, container, false);
        // Must run before fetchLocality, which needs the prefManager, pDialog and lists this call
        // creates.
        initializeAndSetListeners(view);
        // Localities are fetched as soon as the view exists; no other request comes before this
        // one in this form.
        fetchLocality(prefManager.getCompanyCity());

        return view;
    }

    //Fetching Locality
    private void fetchLocality(String city) {

        pDialog.setMessage("Loading");
        pDialog.show();
        // The city is URI-encoded so that spaces or symbols in it cannot break the query string.
        Log.i("Url", "https://www.seller-hub.example/api/android_appv1/seller/fetch_localities.php?city=" + Uri.encode(city) );

        JsonArrayRequest req = new JsonArrayRequest("https://www.seller-hub.example/api/android_appv1/seller/fetch_localities.php?city=" + Uri.encode(city),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("City List : ", response.toString());
                        pDialog.dismiss();
                        // The dialog is dismissed before the detached check, so it never stays up
                        // when the spinner cannot be filled.
                        if (getActivity() == null) return;

                        // A bad object is logged and skipped. Because the id is added before the
                        // name is read, an object without locality_name leaves the id list one
                        // longer than the name list.
                        for (int i = 0; i < response.length(); i++) {
                            try {

                                JSONObject localityObj = response.getJSONObject(i);
                                spinnerLocalityId.add(localityObj.getString("locality_id"));
                                spinnerLocalityList.add(localityObj.getString("locality_name"));

                            } catch (JSONException e) {
                                Log.e("Fetching Cities : ", "Json parsing error: " + e.getMessage());
                            }
                        }

                        //Initializing Adapter for locality list
                        localityAdapter = new ArrayAdapter<String>(
                                getActivity(), R.layout.spinner_item, spinnerLocalityList);
                        // If the array is empty, the spinner stays empty and Next keeps showing
                        // the mandatory toast.
                        jsLocality.setAdapter(localityAdapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Fetching States : ", "Error: " + error.getMessage());

                // On error the spinner stays empty, so Next cannot pass its check.
                pDialog.dismiss();
            }
        });
        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(req);
    }


    private void initializeAndSetListeners(View view) {

        prefManager = new PrefManager(getActivity());
        pDialog = new ProgressDialog(getActivity());

        spinnerLocalityId = new ArrayList<String>();
        spinnerLocalityList = new ArrayList<String>();

        jsLocality = view.findViewById(R.id.spinner_locality);
        jetGymName = view.findViewById(R.id.et_gym_name);
        jetPackage = view.findViewById(R.id.et_gym_package);
        jetRate = view.findViewById(R.id.et_gym_rate);
        jetDescription = view.findViewById(R.id.et_description);
        jcbAC = view.findViewById(R.id.cb_gym_ac);
        jcbAerobic = view.findViewById(R.id.cb_gym_aerobic);
        jcbLocker = view.findViewById(R.id.cb_gym_locker);
        jcbTrainers = view.findViewById(R.id.cb_gym_personal_trainers);
        jcbSauna = view.findViewById(R.id.cb_gym_sauna);
        jcbSteam = view.findViewById(R.id.cb_gym_steam);
        jcbWifi = view.findViewById(R.id.cb_gym_wifi);
        jcbYoga = view.findViewById(R.id.cb_gym_yoga);
        jcbZumba = view.findViewById(R.id.cb_gym_zumba);

        // Locked after filling, so cat5 always posts the stored company name.
        jetGymName.setText(prefManager.getCompanyName());
        jetGymName.setEnabled(false);

        jbNext = view.findViewById(R.id.b_next);
        jbCancel = view.findViewById(R.id.b_cancel);

        jbNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the description and a locality are required; package and rate may be left
                // empty.
                if(!TextUtils.isEmpty(jetDescription.getText().toString()) &&
                        !TextUtils.isEmpty(jetDescription.getText().toString()) && jsLocality.getSelectedItem() != null) {

                    // Runs on every click, so the strings reflect the checkbox states at the
                    // moment of posting. For example, a checked cb_gym_yoga (index 6) sets slot 6
                    // to "Available".
                    for (int i = 0;i < gymCheckboxes.length; i++) {
                        CheckBox checkbox = view.findViewById(gymCheckboxes[i]);
                        if (checkbox.isChecked()) {
                            gymCheckboxStrings[i]="Available";
                        }else{
                            gymCheckboxStrings[i]="Unavailable";
                        }
                    }

                    // Reached only when a locality is selected, which getParams relies on when it
                    // reads the selected item.
                    createListing();

                }else{
                    Toast.makeText(getActivity(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
                }
            }
        });

        jbCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), HomeActivity.class));
                // Finishing the host discards the unsent form.
                getActivity().finish();
            }
        });

    }

    // This method will create the listing with the details
    private void createListing() {

        Log.i("Step 1 :","Success");

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://www.seller-hub.example/api/android_appv1/seller/create_listing_new.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The reply may arrive after the fragment has been detached, and the Toast and
                // Intent below need a live activity.
                if (getActivity() == null) return;
                // Re-enabled on every reply, including success: false, so the seller can edit the
                // form and post again.
                jbNext.setEnabled(true);
                Log.d("Add Gym : ", response.toString());
                Log.i("Step 2 :","Success");

                try {
                    JSONObject jObj = new JSONObject(response);
                    Log.i("Step 3 :","Success");



                   // A missing success or message key throws a JSONException; the catch below
                   // shows it as an error toast.
                   boolean success = jObj.getBoolean("success");

                    String message = jObj.getString("message");

                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    if (success) {

                       // productId arrives as a string and is parsed to an int; for example "7"
                       // becomes the int extra 7 that AddProductImages receives.
                       int productID = Integer.parseInt(jObj.getString("productId"));

                       Intent intent = new Intent(getActivity(), AddProductImages.class);
                        intent.putExtra("productId", productID);
                        Log.i("Product Id Generated", productID + "");
                        startActivity(intent);
                        // Finishing here means Back cannot return to a form that has already been
                        // posted.
                        getActivity().finish();

                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), "Error: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The same detached check as the success path; jbNext is re-enabled so the post
                // can be retried.
                if (getActivity() == null) return;
                jbNext.setEnabled(true);
                Log.e("Add Gym : ", "Error: " + error.getMessage());
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();

                pDialog.hide();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                // Volley calls this when it builds the POST body, so the fields and the amenity
                // array are read at send time.
                Map<String, String> params = new HashMap<>();
                params.put("sid",prefManager.getCompanyId());
                // Adding parameters to request
                params.put("cid","12");
                params.put("loc",prefManager.getCompanyCity());
                // Prefixing with "" leaves the text unchanged; package and rate may be sent as
                // empty strings.
                params.put("cat3",""+ jetPackage.getText().toString());
                // cat4 is always sent as an empty string in this form.
                params.put("cat4","");
                params.put("cat5",""+ jetGymName.getText().toString());
                params.put("cat6",""+jetRate.getText().toString());
                // Posts the locality name; the parallel id list is not posted.
                params.put("cat23",""+ jsLocality.getSelectedItem().toString());
                // Amenities by index: AC to cat7, aerobic cat22, locker cat9, trainers cat11,
                // sauna cat10, steam cat8, yoga cat21, wifi cat20, zumba cat19.
                params.put("cat7", gymCheckboxStrings[0]);
                params.put("cat22", gymCheckboxStrings[1]);
                params.put("cat9", gymCheckboxStrings[2]);
                params.put("cat11", gymCheckboxStrings[3]);
                params.put("cat10", gymCheckboxStrings[4]);
                params.put("cat8", gymCheckboxStrings[5]);
                params.put("cat21", gymCheckboxStrings[6]);
                params.put("cat20", gymCheckboxStrings[7]);
                params.put("cat19", gymCheckboxStrings[8]);
                // cat12 holds the description exactly as typed, as in the education form.
                params.put("cat12", jetDescription.getText().toString());

                Log.e("Add Gym : ", "Posting params: " + params.toString());

                return params;
            }

        };

        // Disabled until the reply, so a second tap cannot post the listing twice.
        jbNext.setEnabled(false);
        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);

    }
}
