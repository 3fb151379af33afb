/*
 * A fragment form that collects a hotel listing and posts it to a listing endpoint. The form has
 * text fields, a star-rating spinner and 25 amenity checkboxes. When Next passes validation, each
 * checkbox state becomes "Available" or "Unavailable" in a parallel string array, and
 * createListing sends a Volley POST through the application's request queue. On success, the
 * returned product id is passed to AddProductImages and the host activity finishes; Cancel goes
 * back to HomeActivity. The two arrays, the loop in the Next handler and getParams all depend on
 * the same index order.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import fenranor.com.lorindaasellerapp.R;
import fenranor.com.lorindaasellerapp.activity.AddProductImages;
import fenranor.com.lorindaasellerapp.activity.HomeActivity;
import fenranor.com.lorindaasellerapp.app.MyApplication;
import fenranor.com.lorindaasellerapp.helper.PrefManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNewHotelFragment extends Fragment {

    private static final String TAG = "AddNewHotelFragment";

    private PrefManager prefManager;
    private ProgressDialog pDialog;

    private String img1, img2, img3;

    private Spinner jStar;
    private EditText jetHotelName, jetDescription, jetHotelRate, jetRoomType, jetCheckInTime, jetCheckOutTime;
    private CheckBox jcbHotel24Hrs, jcbHotelAc, jcbBathtub, jcbIroningService, jcbComplementoryBreakfast, jcbNewspaper, jcbCardPayment;

    private CheckBox jcbBanquetHall, jcbParkingFacility, jcbLaundryService, jcbGym, jcbRestaurant, jcbTelephone, jcbHealthSpa,
            jcbRoomService, jcbWifi, jcbTV, jcbConferenceRoom, jcbSwimmingPool, jcbSmokingRoom, jcbPorter, jcbSafety, jcbDinigArea, jcbProjector, jcbCCTV;

    private Button jbNext, jbCancel;

    /**
     * Starts out holding labels, but the Next handler overwrites every slot with "Available" or
     * "Unavailable" before createListing runs, so the labels are never posted. Index i must
     * describe the same amenity as hotelCheckboxes[i], because getParams reads the slots by fixed
     * index.
     */
    private String hotelCheckboxStrings[] = new String[]{
            "jHotel24Hrs", "jHotelAc", "jBanquetHall", "jBathtub", "jCardPayment", "jCCTV", "jComplementoryBreakfast", "jConferenceRoom",
            "jDinigArea", "jGym", "jHealthSpa", "jIroningService", "jLaundryService", "jNewspaper", "jParkingFacility", "jPorter",
            "jProjector", "jRestaurant", "jRoomService", "jSafety", "jSmokingRoom", "jSwimmingPool", "jTelephone", "jTV", "jWifi"};

    /**
     * Both arrays hold 25 entries in the same order. The Next loop is bounded by this array's
     * length, so adding an id here without adding a slot to hotelCheckboxStrings would overrun
     * that array.
     */
    int hotelCheckboxes[] = {R.id.cb_hotel_24_hours, R.id.cb_hotel_ac, R.id.cb_hotel_banquet_hall,
            R.id.cb_hotel_bathtub, R.id.cb_hotel_card_payment, R.id.cb_hotel_cctv,
            R.id.cb_hotel_complementory_breakfast, R.id.cb_hotel_conference_room,
            R.id.cb_hotel_dining_area, R.id.cb_hotel_gym, R.id.cb_hotel_health_spa,
            R.id.cb_hotel_ironing_service, R.id.cb_hotel_laundry_service,
            R.id.cb_hotel_newspaper, R.id.cb_hotel_parking_facility, R.id.cb_hotel_porter,
            R.id.cb_hotel_projector, R.id.cb_hotel_restaurant_coffee,
            R.id.cb_hotel_room_service, R.id.cb_hotel_safety, R.id.cb_hotel_smoking_room,
            R.id.cb_hotel_swimming_pool, R.id.cb_hotel_telephone, R.id.cb_hotel_tv, R.id.cb_hotel_wifi};


    /**
     * Both parameters are ignored, and the fragment gets an empty arguments bundle.
     */
    public static AddNewHotelFragment newInstance(String param1, String param2) {
        AddNewHotelFragment fragment = new AddNewHotelFragment();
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
        View view = inflater.inflate(R.layout.fragment_add_new_hotel, container, false);
        // The layout must be inflated before wiring, because every field lookup and both click
        // listeners work from this view.
        initializeAndSetListeners(view);
        return view;
    }

    private void initializeAndSetListeners(final View view) {

        // The preference store supplies the company name shown in the form and the company id and
        // city sent with the request.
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

        // The hotel name comes from the stored company name and cannot be edited, so the name
        // check on Next passes only when that stored value is non-empty.
        jetHotelName.setText(prefManager.getCompanyName());
        jetHotelName.setEnabled(false);

        jbNext = view.findViewById(R.id.b_next);
        jbCancel = view.findViewById(R.id.b_cancel);


        jbNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A field counts as missing only when its text is empty; whitespace passes, and
                // the rate is not checked to be a number before it is posted as cat6.
                if (TextUtils.isEmpty(jetDescription.getText().toString()) || TextUtils.isEmpty(jetCheckInTime.getText().toString())
                        || TextUtils.isEmpty(jetCheckOutTime.getText().toString()) || TextUtils.isEmpty(jetHotelName.getText().toString())
                        || TextUtils.isEmpty(jetHotelRate.getText().toString()) || TextUtils.isEmpty(jetRoomType.getText().toString())) {
                    Toast.makeText(getActivity(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
                } else {

                    // Each checkbox is looked up again by id and written to the slot with the same
                    // index. For example, a checked gym box (index 9) stores "Available" in slot
                    // 9, which getParams sends as cat23.
                    for (int i = 0; i < hotelCheckboxes.length; i++) {
                        CheckBox ch = view.findViewById(hotelCheckboxes[i]);
                        if (ch.isChecked()) {
                            hotelCheckboxStrings[i] = "Available";
                        } else {
                            hotelCheckboxStrings[i] = "Unavailable";
                        }
                    }

                    // The request is built only after every slot has been overwritten, so no stale
                    // label or earlier state reaches the server.
                    createListing();

                }

            }
        });

        jbCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing the host after starting HomeActivity removes the form from the back
                // stack, so Back does not return to the half-filled form.
                startActivity(new Intent(getActivity(), HomeActivity.class));
                getActivity().finish();
            }
        });


    }

    /**
     * Builds a POST request whose body comes from getParams, which Volley calls when it encodes
     * the request, and then queues it through the application singleton. The Next button stays
     * disabled until either listener runs and enables it again.
     */
    private void createListing() {

        Log.i("Step 1 :", "Success");

        StringRequest strReq = new StringRequest(
                Request.Method.POST,
                // Server url
                "https://www.marketplace.example/app_xyz/android_appv1/seller/create_listing_new.php",

                // Success Listener
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The reply can arrive after the fragment has detached. Without this
                        // guard, the Toast and Intent below would get a null context.
                        if (getActivity() == null) return;
                        jbNext.setEnabled(true);

                        Log.d("Add Hotel : ", response.toString());
                        Log.i("Step 2 :", "Success");

                        try {
                            // The reply must be a JSON object with a boolean "success" and a
                            // string "message". A missing key or text that is not JSON throws
                            // JSONException, which the catch below shows as a long toast.
                            JSONObject jObj = new JSONObject(response);

                            Log.i("Step 3 :", "Success");

                            boolean success = jObj.getBoolean("success");
                            String message = jObj.getString("message");

                            // The server message is shown whether or not the listing succeeded.
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                            if (success) {
                                // On success the id arrives as a string and is converted to an int
                                // extra; for example, "57" becomes 57 under the key "productId".
                                String product_Id = jObj.getString("productId");
                                int productId = Integer.parseInt(product_Id);

                                Intent intent = new Intent(getActivity(), AddProductImages.class);
                                intent.putExtra("productId", productId);
                                Log.i("Product Id Generated", ""+productId);
                                startActivity(intent);
                                // The host activity is finished so that Back from the image screen
                                // skips this form.
                                getActivity().finish();

                            }

                        } catch (JSONException e) {
                            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },

                // Error Listener
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Uses the same detachment guard as the success path; when the fragment is
                        // still attached, Next is enabled again so the user can retry.
                        if (getActivity() == null) return;
                        jbNext.setEnabled(true);
                        Log.e("Add Hotel : ", "Error: " + error.getMessage());
                        Toast.makeText(getActivity(),
                                error.getMessage(), Toast.LENGTH_SHORT).show();
                        pDialog.hide();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("sid", prefManager.getCompanyId());
                params.put("cid", "13");
                params.put("loc", prefManager.getCompanyCity());
                params.put("cat3", "" + jetHotelName.getText().toString());
                // The spinner must have a selected item; toString of its selection is sent as the
                // star value.
                params.put("cat4", "" + jStar.getSelectedItem().toString());
                params.put("cat5", "" + jetRoomType.getText().toString());
                params.put("cat6", "" + jetHotelRate.getText().toString());
                params.put("cat7", ""+jetCheckInTime.getText().toString());
                params.put("cat8", ""+jetCheckOutTime.getText().toString());
                // Keys are not in index order: slot 0 (24 hours) goes as cat19 and slot 15
                // (porter) as cat9. Reordering either array without changing these lines would
                // send states under the wrong keys.
                params.put("cat19", hotelCheckboxStrings[0]);
                params.put("cat25", hotelCheckboxStrings[1]);
                params.put("cat35", hotelCheckboxStrings[2]);
                params.put("cat38", hotelCheckboxStrings[3]);
                params.put("cat31", hotelCheckboxStrings[4]);
                params.put("cat36", hotelCheckboxStrings[5]);
                params.put("cat21", hotelCheckboxStrings[6]);
                params.put("cat34", hotelCheckboxStrings[7]);
                params.put("cat33", hotelCheckboxStrings[8]);
                params.put("cat23", hotelCheckboxStrings[9]);
                params.put("cat27", hotelCheckboxStrings[10]);
                params.put("cat11", hotelCheckboxStrings[11]);
                params.put("cat10", hotelCheckboxStrings[12]);
                params.put("cat40", hotelCheckboxStrings[13]);
                params.put("cat28", hotelCheckboxStrings[14]);
                params.put("cat9", hotelCheckboxStrings[15]);
                params.put("cat37", hotelCheckboxStrings[16]);
                params.put("cat20", hotelCheckboxStrings[17]);
                params.put("cat24", hotelCheckboxStrings[18]);
                params.put("cat41", hotelCheckboxStrings[19]);
                params.put("cat39", hotelCheckboxStrings[20]);
                params.put("cat22", hotelCheckboxStrings[21]);
                params.put("cat30", hotelCheckboxStrings[22]);
                params.put("cat29", hotelCheckboxStrings[23]);
                params.put("cat26", hotelCheckboxStrings[24]);
                // The description is sent last, as cat12, separately from the amenity keys.
                params.put("cat12", ""+ jetDescription.getText().toString());

                // The full parameter map, including the seller id and city, is written to the
                // error log on every request.
                Log.e("Add Hotel : ", "Posting params: " + params.toString());

                return params;
            }

        };
        // Disabled until the reply, so a second tap cannot post the listing twice.
        jbNext.setEnabled(false);
        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

}
