/*
 * Loads one hotel listing from the seller API into an edit form, lets the seller change it, and
 * posts the changes back. onCreateView builds the form, then fetchProductDetails requests the
 * listing by product id and fills the text fields, the star spinner and the amenity checkboxes.
 * Pressing Next validates the form, turns the checkboxes into "Available" or "Unavailable" strings
 * and calls updateListing, whose getParams posts them. The amenity state lives in
 * hotelCheckboxStrings, which the fetch writes, the Next click rewrites and getParams reads, so
 * the amenity arrays and the posted keys must stay index-aligned. Both network calls go through
 * the shared Volley queue of MyApplication, and their listeners return early when the fragment is
 * no longer attached.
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

public class EditHotelFragment extends Fragment {
    private static final String TAG = AddNewHotelFragment.class.getSimpleName();


    private EditText jetDescription,jetHotelName;
    private CheckBox jcbHotel24Hrs,jcbHotelAc,jcbBanquetHall,jcbBathtub,jcbCardPayment,jcbCCTV,jcbComplementoryBreakfast,jcbConferenceRoom,
            jcbDinigArea,jcbGym,jcbHealthSpa,jcbIroningService,jcbLaundryService,jcbNewspaper,jcbParkingFacility,jcbPorter,jcbProjector,
            jcbRestaurant,jcbRoomService,jcbSafety,jcbSmokingRoom,jcbSwimmingPool,jcbTelephone,jcbTV,jcbWifi;

    private Spinner jStar;
    private EditText jetRoomType,jetHotelRate,jetCheckInTime,jetCheckOutTime;
    private Button jbNext, jbCancel;

    private PrefManager prefManager;
    private ProgressDialog pDialog;

    /**
     * Listing id read from the "productId" argument; it selects the record in the fetch URL and is
     * posted back as "pid", so the update targets the same listing that was loaded.
     */
    private int product_id;
    /**
     * Image values taken from genre_cat_13 to genre_cat_15 of the fetched record and kept here
     * after the fetch.
     */
    private String img1,img2,img3;

    /**
     * Amenity values by checkbox index; the initial strings are only placeholders, replaced by
     * server values after the fetch and by "Available" or "Unavailable" on Next, e.g. index 2 is
     * read from genre_cat_35 and posted as cat35.
     */
    private String[] hotelCheckboxStrings = {"jHotel24Hrs","jHotelAc","jBanquetHall","jBathtub","jCardPayment","jCCTV","jComplementoryBreakfast","jConferenceRoom","jDinigArea",
            "jGym","jHealthSpa","jIroningService","jLaundryService","jNewspaper","jParkingFacility","jPorter","jProjector","jRestaurant","jRoomService","jSafety","jSmokingRoom",
            "jSwimmingPool","jTelephone","jTV","jWifi"};


    /**
     * Response keys for the amenities; the fetch loop indexes this array by
     * hotelCheckboxStrings.length, so entry j here must name the key for the checkbox at
     * hotelCheckboxes[j].
     */
    private String[] receivedStrings = {"genre_cat_19","genre_cat_25","genre_cat_35","genre_cat_38","genre_cat_31","genre_cat_36","genre_cat_21","genre_cat_34",
            "genre_cat_33","genre_cat_23","genre_cat_27","genre_cat_11","genre_cat_10","genre_cat_40","genre_cat_28","genre_cat_9","genre_cat_37","genre_cat_20",
            "genre_cat_24","genre_cat_41","genre_cat_39","genre_cat_22","genre_cat_30","genre_cat_29","genre_cat_26","genre_cat_16"};

    /**
     * Checkbox view ids in amenity order; position i here is the box whose state is stored at
     * hotelCheckboxStrings[i], so reordering one array without the others would swap amenities on
     * load and on save.
     */
    int[] hotelCheckboxes = {R.id.cb_hotel_24_hours,R.id.cb_hotel_ac,R.id.cb_hotel_banquet_hall,R.id.cb_hotel_bathtub,R.id.cb_hotel_card_payment,R.id.cb_hotel_cctv,
            R.id.cb_hotel_complementory_breakfast,R.id.cb_hotel_conference_room,R.id.cb_hotel_dining_area,R.id.cb_hotel_gym,R.id.cb_hotel_health_spa,
            R.id.cb_hotel_ironing_service,R.id.cb_hotel_laundry_service,R.id.cb_hotel_newspaper,R.id.cb_hotel_parking_facility,R.id.cb_hotel_porter,R.id.cb_hotel_projector,
            R.id.cb_hotel_restaurant_coffee,R.id.cb_hotel_room_service,R.id.cb_hotel_safety,R.id.cb_hotel_smoking_room,
            R.id.cb_hotel_swimming_pool,R.id.cb_hotel_telephone,R.id.cb_hotel_tv,R.id.cb_hotel_wifi};


    public EditHotelFragment() {
        // Required empty public constructor
    }


    /**
     * Returns a fragment with an empty argument bundle, and neither parameter is stored; a caller
     * that needs a specific listing has to put "productId" into the arguments itself, otherwise
     * onCreateView reads the default 0.
     */
    public static EditHotelFragment newInstance(String param1, String param2) {
        EditHotelFragment fragment = new EditHotelFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_edit_hotel, container, false);

        // Views are bound before the fetch starts, because the fetch callbacks write into these
        // fields.
        initializeAndSetListeners(view);

        // getInt falls back to 0 when the key is absent; the id is used for the fetch here and
        // later for the update's "pid".
        product_id = getArguments().getInt("productId",0);
        Log.i("ProductId : ",""+product_id);


        fetchProductDetails(product_id);

        return view;
    }


    /**
     * Binds every form view, prefills the name and wires the two buttons; the named checkbox
     * fields point to the same views that the loops reach through hotelCheckboxes.
     */
    private void initializeAndSetListeners(final View view) {

        prefManager = new PrefManager(getActivity());
        pDialog = new ProgressDialog(getActivity());

        jStar = view.findViewById(R.id.spinner_star);
        jetHotelName = view.findViewById(R.id.et_hotel_name);
        jetDescription = view.findViewById(R.id.et_description);
        jetHotelRate = view.findViewById(R.id.et_hotel_rate);
        jetRoomType = view.findViewById(R.id.et_hotel_room_type);
        jetCheckInTime = view.findViewById(R.id.et_checkin_time);
        jetCheckOutTime = view.findViewById(R.id.et_checkout_time);

        jcbHotel24Hrs = view.findViewById(R.id.cb_hotel_24_hours);
        jcbHotelAc = view.findViewById(R.id.cb_hotel_ac);
        jcbBanquetHall = view.findViewById(R.id.cb_hotel_banquet_hall);
        jcbBathtub = view.findViewById(R.id.cb_hotel_bathtub);
        jcbCardPayment = view.findViewById(R.id.cb_hotel_card_payment);
        jcbCCTV = view.findViewById(R.id.cb_hotel_cctv);
        jcbComplementoryBreakfast = view.findViewById(R.id.cb_hotel_complementory_breakfast);
        jcbConferenceRoom = view.findViewById(R.id.cb_hotel_conference_room);
        jcbDinigArea = view.findViewById(R.id.cb_hotel_dining_area);
        jcbGym = view.findViewById(R.id.cb_hotel_gym);
        jcbHealthSpa = view.findViewById(R.id.cb_hotel_health_spa);
        jcbIroningService = view.findViewById(R.id.cb_hotel_ironing_service);
        jcbLaundryService = view.findViewById(R.id.cb_hotel_laundry_service);
        jcbNewspaper = view.findViewById(R.id.cb_hotel_newspaper);
        jcbParkingFacility = view.findViewById(R.id.cb_hotel_parking_facility);
        jcbPorter = view.findViewById(R.id.cb_hotel_porter);
        jcbProjector = view.findViewById(R.id.cb_hotel_projector);
        jcbRestaurant = view.findViewById(R.id.cb_hotel_restaurant_coffee);
        jcbRoomService = view.findViewById(R.id.cb_hotel_room_service);
        jcbSafety = view.findViewById(R.id.cb_hotel_safety);
        jcbSmokingRoom = view.findViewById(R.id.cb_hotel_smoking_room);
        jcbSwimmingPool = view.findViewById(R.id.cb_hotel_swimming_pool);
        jcbTelephone = view.findViewById(R.id.cb_hotel_telephone);
        jcbTV = view.findViewById(R.id.cb_hotel_tv);
        jcbWifi = view.findViewById(R.id.cb_hotel_wifi);

        // The hotel name comes from the stored company name and the field is disabled, so the
        // seller cannot change it; because the Next check requires it, an empty stored name keeps
        // the form from being submitted.
        jetHotelName.setText(prefManager.getCompanyName());
        jetHotelName.setEnabled(false);

        jbNext = view.findViewById(R.id.b_next);
        jbCancel = view.findViewById(R.id.b_cancel);

        jbNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All six text fields must be non-empty before anything is sent; the star spinner
                // and the checkboxes are not part of this check.
                if(TextUtils.isEmpty(jetDescription.getText().toString()) || TextUtils.isEmpty(jetCheckInTime.getText().toString()) || TextUtils.isEmpty(jetCheckOutTime.getText().toString()) ||
                        TextUtils.isEmpty(jetHotelName.getText().toString()) || TextUtils.isEmpty(jetHotelRate.getText().toString()) || TextUtils.isEmpty(jetRoomType.getText().toString()) ) {
                    Toast.makeText(getActivity(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
                }
                else{

                    // Rewrites every amenity entry from the current checkbox state, so the posted
                    // values reflect edits made after loading rather than the strings the fetch
                    // stored; e.g. unticking the box at index 15 makes cat9 post "Unavailable".
                    for (int i=0; i<hotelCheckboxes.length; i++) {
                        if (((CheckBox) view.findViewById(hotelCheckboxes[i])).isChecked())
                            hotelCheckboxStrings[i] = "Available";
                        else
                            hotelCheckboxStrings[i] = "Unavailable";
                    }

                    // updateListing runs only after this loop, because getParams reads
                    // hotelCheckboxStrings when Volley builds the request body.
                    updateListing();
                }
            }
        });
        // Leaves without saving: opens HomeActivity and finishes the host activity, discarding any
        // edits.
        jbCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), HomeActivity.class));
                getActivity().finish();
            }
        });

    }

    /**
     * Shows the progress dialog, requests the listing as a JSON array and fills the form from it;
     * the dialog is dismissed in both the success and the error listener.
     */
    private void fetchProductDetails(int productId){

        pDialog.setMessage("Fetching Product Details");
        pDialog.show();

        String url = "https://www.seller-portal.example/api_root/android_appv1/seller/fetch_product_details.php?pid="+productId;

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                Log.d("Edit AC : ", jsonArray.toString());
                pDialog.dismiss();
                // The dialog is dismissed first so it closes even when the fragment has detached;
                // the return then stops writes to views whose activity is gone.
                if (getActivity() == null) return;
                // Each object in the array is applied in turn, so if several come back the last
                // one's values remain in the form; a JSONException in one object is only logged,
                // leaving whatever fields it had already set, and the loop moves on to the next
                // object.
                for(int i=0; i<jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        jetCheckInTime.setText(jsonObject.getString("genre_cat_7"));
                        jetCheckOutTime.setText(jsonObject.getString("genre_cat_8"));
                        jetHotelRate.setText(jsonObject.getString("genre_cat_6"));
                        // Selects the spinner item whose text equals the stored star value, using
                        // the adapter's position lookup.
                        jStar.setSelection(((ArrayAdapter) jStar.getAdapter()).getPosition(jsonObject.getString("genre_cat_4")));
                        jetRoomType.setText(jsonObject.getString("genre_cat_5"));
                        jetDescription.setText(jsonObject.getString("genre_cat_12"));



                        // For each index the server string is stored and the matching checkbox is
                        // ticked only on an exact "Available"; any other value, including a
                        // different letter case, leaves it unticked.
                        for (int j=0; j<hotelCheckboxStrings.length; j++) {
                            hotelCheckboxStrings[j] = jsonObject.getString(receivedStrings[j]);
                            if(hotelCheckboxStrings[j].equals("Available"))
                                ((CheckBox) getActivity().findViewById(hotelCheckboxes[j])).setChecked(true);

                            else
                                ((CheckBox) getActivity().findViewById(hotelCheckboxes[j])).setChecked(false);
                        }

                        img1 = jsonObject.getString("genre_cat_13");
                        img2 = jsonObject.getString("genre_cat_14");
                        img3 = jsonObject.getString("genre_cat_15");

                    } catch (JSONException e) {
                        Log.e("Edit AC : ", "Error: " + jsonArray.toString());
                    }}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("Edit AC : ", "Error: " + volleyError.getMessage());
                pDialog.dismiss();
            }
        });

        // Queued on the application-wide Volley queue; the listeners run later, after onCreateView
        // has already returned the view.
        MyApplication.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Posts the edited listing as form parameters and, when the server reports success, returns to
     * HomeActivity.
     */
    private void updateListing(){
        Log.i("Step 1 :","Success");

        StringRequest strReq = new StringRequest(Request.Method.POST, "https://www.seller-portal.example/api_root/android_appv1/seller/update_listing.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Returns before touching Toast or startActivity if the fragment was detached
                // while the request was in flight.
                if (getActivity() == null) return;
                Log.d("Add Hotel : ", response.toString());

                Log.i("Step 2 :","Success");

                try {
                    JSONObject jObj = new JSONObject(response);
                    Log.i("Step 3 :","Success");
                    // getBoolean throws when "success" is missing or not a boolean, which lands in
                    // the JSONException branch and shows the parser message instead of the
                    // server's.
                    boolean success = jObj.getBoolean("success");

                    if(success){
                        String message = jObj.getString("message");
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        // The extra "frag" with value 2 travels to HomeActivity, and the current
                        // activity is finished so Back does not return to the edit form.
                        intent.putExtra("frag",2);
                        startActivity(intent);
                        getActivity().finish();
                    }
                    else {

                         // A false flag keeps the seller on the form with the server's message, so
                         // they can correct it and press Next again.
                         String errorMsg = jObj.getString("message");
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Same detach guard as the success path; Volley's error message is shown as it is.
                if (getActivity() == null) return;
                Log.e("Add Hotel : ", "Error: " + error.getMessage());
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                pDialog.hide();
            }
        }) {


            // Volley calls this when it builds the POST body, so it reads the form and
            // hotelCheckboxStrings at send time, not at the moment updateListing was called.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to update url
                Map<String, String> params = new HashMap<String, String>();

                params.put("pid",""+product_id);
                // "genre" is the fixed value "13" for this form and goes out with every update.
                params.put("genre","13");
                // Apart from cat3, which carries the disabled name field, each key catN here pairs
                // with genre_cat_N in the fetch: cat4 is the spinner's selected text, cat5 the
                // room type, cat6 the rate, cat7 and cat8 the check-in and check-out times.
                params.put("cat3",""+jetHotelName.getText().toString());
                params.put("cat4",""+jStar.getSelectedItem().toString());
                params.put("cat5",""+jetRoomType.getText().toString());

                params.put("cat6",""+jetHotelRate.getText().toString());
                params.put("cat7",""+jetCheckInTime.getText().toString());
                params.put("cat8",""+jetCheckOutTime.getText().toString());

                // Amenity keys follow receivedStrings order: entry i is posted under the key whose
                // number matches receivedStrings[i], e.g. index 0 read from genre_cat_19 goes out
                // as cat19 and index 24 read from genre_cat_26 as cat26.
                params.put("cat19",hotelCheckboxStrings[0]);
                params.put("cat25",hotelCheckboxStrings[1]);
                params.put("cat35",hotelCheckboxStrings[2]);
                params.put("cat38",hotelCheckboxStrings[3]);
                params.put("cat31",hotelCheckboxStrings[4]);
                params.put("cat36",hotelCheckboxStrings[5]);
                params.put("cat21",hotelCheckboxStrings[6]);
                params.put("cat34",hotelCheckboxStrings[7]);
                params.put("cat33",hotelCheckboxStrings[8]);
                params.put("cat23",hotelCheckboxStrings[9]);
                params.put("cat27",hotelCheckboxStrings[10]);
                params.put("cat11",hotelCheckboxStrings[11]);
                params.put("cat10",hotelCheckboxStrings[12]);
                params.put("cat40",hotelCheckboxStrings[13]);
                params.put("cat28",hotelCheckboxStrings[14]);
                params.put("cat9",hotelCheckboxStrings[15]);
                params.put("cat37",hotelCheckboxStrings[16]);
                params.put("cat20",hotelCheckboxStrings[17]);
                params.put("cat24",hotelCheckboxStrings[18]);
                params.put("cat41",hotelCheckboxStrings[19]);
                params.put("cat39",hotelCheckboxStrings[20]);
                params.put("cat22",hotelCheckboxStrings[21]);
                params.put("cat30",hotelCheckboxStrings[22]);
                params.put("cat29",hotelCheckboxStrings[23]);
                params.put("cat26",hotelCheckboxStrings[24]);

                // The description is sent as cat12, matching the genre_cat_12 key it was loaded
                // from.
                params.put("cat12",""+jetDescription.getText().toString());

                Log.e("Add Hotel : ", "Posting params: " + params.toString());

                return params;
            }

        };
        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

}
