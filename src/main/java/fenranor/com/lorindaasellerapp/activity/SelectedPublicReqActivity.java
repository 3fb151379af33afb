/*
 * Shows one public buyer requirement to a seller and lets the seller bookmark it or send its buyer
 * a first chat message. On creation the activity reads a requirement id and a genre id from its
 * intent, binds 64 text views, then chains two Volley GETs: the genre request fills the 32 label
 * views, and only on its success the details request fills the 32 category views, stores the buyer
 * id and hides rows whose category is empty. The two buttons send POSTs through the application's
 * shared request queue. The chat button does nothing but show a toast until the details have set
 * the buyer id.
 */
package fenranor.com.lorindaasellerapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import fenranor.com.lorindaasellerapp.R;
import fenranor.com.lorindaasellerapp.app.MyApplication;
import fenranor.com.lorindaasellerapp.helper.PrefManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for both buttons; the reqId, genreId and buyerId fields carry
 * state from onCreate through the network callbacks to onClick.
 */
public class SelectedPublicReqActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Value views for the 32 category slots, bound to tv_genre_cat1..32 and filled from keys
     * genre_cat_1..genre_cat_32 of the details response; slot 5 is later split into label and
     * value.
     */
    private TextView jtvGenreCat1, jtvGenreCat2, jtvGenreCat3, jtvGenreCat4, jtvGenreCat5, jtvGenreCat6, jtvGenreCat7, jtvGenreCat8, jtvGenreCat9, jtvGenreCat10, jtvGenreCat11, jtvGenreCat12, jtvGenreCat13, jtvGenreCat14, jtvGenreCat15, jtvGenreCat16, jtvGenreCat17, jtvGenreCat18, jtvGenreCat19, jtvGenreCat20, jtvGenreCat21, jtvGenreCat22, jtvGenreCat23, jtvGenreCat24, jtvGenreCat25, jtvGenreCat26, jtvGenreCat27, jtvGenreCat28, jtvGenreCat29, jtvGenreCat30, jtvGenreCat31, jtvGenreCat32;
    /**
     * Label views for the same 32 slots, bound to tv_genre1..32 and filled from keys
     * genre_1..genre_32 of the genre response; label N pairs with category N.
     */
    private TextView jtvGenre1, jtvGenre2, jtvGenre3, jtvGenre4, jtvGenre5, jtvGenre6, jtvGenre7, jtvGenre8, jtvGenre9, jtvGenre10, jtvGenre11, jtvGenre12, jtvGenre13, jtvGenre14, jtvGenre15, jtvGenre16, jtvGenre17, jtvGenre18, jtvGenre19, jtvGenre20, jtvGenre21, jtvGenre22, jtvGenre23, jtvGenre24, jtvGenre25, jtvGenre26, jtvGenre27, jtvGenre28, jtvGenre29, jtvGenre30, jtvGenre31, jtvGenre32;

    /**
     * Its text is read when the chat request builds its params, not at the moment the button is
     * pressed.
     */
    private EditText jetChatMessage;

    private Button jbAddToBookmark;
    private Button jbInitiateChat;
    /**
     * One dialog shared by both fetches: each fetch shows it with its own message, and both its
     * success and error paths dismiss it.
     */
    private ProgressDialog pDialog;

    /**
     * Identify the requirement and its genre set; reqId feeds the details query and both POSTs,
     * genreId feeds the genre query.
     */
    private int reqId;
    private int genreId;
    /**
     * Null until a details response sets it; onClick checks it before allowing the chat request,
     * which sends it as the recipient.
     */
    private String buyerId;

    /**
     * Supplies the company id sent with the bookmark and chat POSTs.
     */
    private PrefManager prefManager;

    /**
     * Sets up the toolbar, reads the ids, binds views and starts the fetch chain; later loading
     * happens in the Volley callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_selected_public_requirement);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Public Requirements");

        setSupportActionBar(toolbar);
        // The toolbar was installed as the action bar just above, so getSupportActionBar returns
        // it here and the Up arrow can be shown.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefManager = new PrefManager(this);

        pDialog = new ProgressDialog(this);

        Intent intent = getIntent();
        // Both extras fall back to 1 when the launching intent does not carry them, so the screen
        // then loads requirement 1 and genre set 1.
        reqId = intent.getIntExtra("reqId", 1 );
        genreId = intent.getIntExtra("genreId", 1 );

        // Views must be bound before the fetch starts, because its callbacks write straight into
        // these fields.
        initializeAndSetListeners();

        fetchRequirementGenres(genreId);
    }

    /*
   Fetching Requirement Genres Categories and Details
    */
    private void fetchRequirementGenres(int genreId) {

        pDialog.setMessage("Loading");
        pDialog.show();

        // The response is read as a JSON array of objects holding keys genre_1..genre_32; genreId
        // is an int, so appending it needs no encoding.
        String url = "https://api.marketplace.example/app_xyz/android_appv1/seller/fetch_genre_names.php?genreId="+genreId;

        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Selected Req Act : ", response.toString());

                        pDialog.dismiss();

                        // Parsing json
                        for (int i = 0; i < response.length(); i++) {
                            // Each object overwrites all 32 labels, so with several objects the
                            // last one's values win. A missing key throws at that getString:
                            // labels set earlier from the object stay, later ones keep their old
                            // text, and the loop goes on to the next object.
                            try {
                                JSONObject obj = response.getJSONObject(i);

                                jtvGenre1.setText(obj.getString("genre_1"));
                                jtvGenre2.setText(obj.getString("genre_2"));
                                jtvGenre3.setText(obj.getString("genre_3"));
                                jtvGenre4.setText(obj.getString("genre_4"));
                                jtvGenre5.setText(obj.getString("genre_5"));
                                jtvGenre6.setText(obj.getString("genre_6"));
                                jtvGenre7.setText(obj.getString("genre_7"));
                                jtvGenre8.setText(obj.getString("genre_8"));
                                jtvGenre9.setText(obj.getString("genre_9"));
                                jtvGenre10.setText(obj.getString("genre_10"));
                                jtvGenre11.setText(obj.getString("genre_11"));
                                jtvGenre12.setText(obj.getString("genre_12"));
                                jtvGenre13.setText(obj.getString("genre_13"));
                                jtvGenre14.setText(obj.getString("genre_14"));
                                jtvGenre15.setText(obj.getString("genre_15"));
                                jtvGenre16.setText(obj.getString("genre_16"));
                                jtvGenre17.setText(obj.getString("genre_17"));
                                jtvGenre18.setText(obj.getString("genre_18"));
                                jtvGenre19.setText(obj.getString("genre_19"));
                                jtvGenre20.setText(obj.getString("genre_20"));
                                jtvGenre21.setText(obj.getString("genre_21"));
                                jtvGenre22.setText(obj.getString("genre_22"));
                                jtvGenre23.setText(obj.getString("genre_23"));
                                jtvGenre24.setText(obj.getString("genre_24"));
                                jtvGenre25.setText(obj.getString("genre_25"));
                                jtvGenre26.setText(obj.getString("genre_26"));
                                jtvGenre27.setText(obj.getString("genre_27"));
                                jtvGenre28.setText(obj.getString("genre_28"));
                                jtvGenre29.setText(obj.getString("genre_29"));
                                jtvGenre30.setText(obj.getString("genre_30"));
                                jtvGenre31.setText(obj.getString("genre_31"));
                                jtvGenre32.setText(obj.getString("genre_32"));

                            } catch (JSONException e) {
                                Log.e("Selected Req Act : ", "Error: " + response.toString());
                            }
                        }

                        // Starting the details fetch here, after the labels are set, lets the
                        // slot-5 split in its callback override label 5 from this response. If
                        // this request fails, the details never load and buyerId stays null.
                        fetchrequirementDetails(reqId);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Selected Req Act : ", "Error: " + error.getMessage());
                // Failure only logs and closes the dialog; nothing is retried, so the views keep
                // their layout text.
                pDialog.dismiss();
            }
        });

        // Queued through the application's shared queue; the callbacks above run when the response
        // arrives, after onCreate has returned.
        MyApplication.getInstance().addToRequestQueue(req);
    }


    /**
     * Loads the requirement by rid, fills the category views and buyerId, then reworks slot 5 and
     * hides empty rows. It is started from the genre callback, not from onCreate.
     */
    private void fetchrequirementDetails(int id) {

        pDialog.setMessage("Setting Up Your App");
        pDialog.show();

        String url = "https://api.marketplace.example/app_xyz/android_appv1/seller/fetch_req_details.php?rid="+id;

        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Selected Req Act : ", response.toString());

                        pDialog.dismiss();

                        // Parsing json
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);

                                // Read before any category key, so a missing category key cannot
                                // stop buyerId from being set; a missing buyer_id skips that whole
                                // object.
                                buyerId = obj.getString("buyer_id");
                                jtvGenreCat1.setText(obj.getString("genre_cat_1"));
                                jtvGenreCat2.setText(obj.getString("genre_cat_2"));
                                jtvGenreCat3.setText(obj.getString("genre_cat_3"));
                                jtvGenreCat4.setText(obj.getString("genre_cat_4"));
                                jtvGenreCat5.setText(obj.getString("genre_cat_5"));
                                jtvGenreCat6.setText(obj.getString("genre_cat_6"));
                                jtvGenreCat7.setText(obj.getString("genre_cat_7"));
                                jtvGenreCat8.setText(obj.getString("genre_cat_8"));
                                jtvGenreCat9.setText(obj.getString("genre_cat_9"));
                                jtvGenreCat10.setText(obj.getString("genre_cat_10"));
                                jtvGenreCat11.setText(obj.getString("genre_cat_11"));
                                jtvGenreCat12.setText(obj.getString("genre_cat_12"));
                                jtvGenreCat13.setText(obj.getString("genre_cat_13"));
                                jtvGenreCat14.setText(obj.getString("genre_cat_14"));
                                jtvGenreCat15.setText(obj.getString("genre_cat_15"));
                                jtvGenreCat16.setText(obj.getString("genre_cat_16"));
                                jtvGenreCat17.setText(obj.getString("genre_cat_17"));
                                jtvGenreCat18.setText(obj.getString("genre_cat_18"));
                                jtvGenreCat19.setText(obj.getString("genre_cat_19"));
                                jtvGenreCat20.setText(obj.getString("genre_cat_20"));
                                jtvGenreCat21.setText(obj.getString("genre_cat_21"));
                                jtvGenreCat22.setText(obj.getString("genre_cat_22"));
                                jtvGenreCat23.setText(obj.getString("genre_cat_23"));
                                jtvGenreCat24.setText(obj.getString("genre_cat_24"));
                                jtvGenreCat25.setText(obj.getString("genre_cat_25"));
                                jtvGenreCat26.setText(obj.getString("genre_cat_26"));
                                jtvGenreCat27.setText(obj.getString("genre_cat_27"));
                                jtvGenreCat28.setText(obj.getString("genre_cat_28"));
                                jtvGenreCat29.setText(obj.getString("genre_cat_29"));
                                jtvGenreCat30.setText(obj.getString("genre_cat_30"));
                                jtvGenreCat31.setText(obj.getString("genre_cat_31"));
                                jtvGenreCat32.setText(obj.getString("genre_cat_32"));

                            } catch (JSONException e) {
                                Log.e("Selected Req Act : ", "Error: " + response.toString());
                            }
                        }

                        // Splits slot 5 at its first colon, the limit of 2 keeping later colons in
                        // the value. Example: "Size:10:12" gives ["Size", "10:12"], so label 5
                        // shows "Size" and category 5 shows "10:12". Text with no colon gives one
                        // part, which replaces label 5 and leaves the category unchanged. Empty
                        // text gives [""] and changes nothing. "x:" sets label 5 to "x" but leaves
                        // the category as "x:", since the second part is empty.
                        String[] parts = jtvGenreCat5.getText().toString().split(":", 2);
                        if(!parts[0].isEmpty()) {
                            jtvGenre5.setText(parts[0]);
                        }
                        if(parts.length > 1 && !parts[1].isEmpty()) {
                            jtvGenreCat5.setText(parts[1]);
                        }

                        // Hide if category is not used
                        int[] genreTextView = {R.id.tv_genre1, R.id.tv_genre2, R.id.tv_genre3, R.id.tv_genre4, R.id.tv_genre5, R.id.tv_genre6, R.id.tv_genre7, R.id.tv_genre8, R.id.tv_genre9, R.id.tv_genre10, R.id.tv_genre11, R.id.tv_genre12, R.id.tv_genre13, R.id.tv_genre14, R.id.tv_genre15, R.id.tv_genre16, R.id.tv_genre17, R.id.tv_genre18, R.id.tv_genre19, R.id.tv_genre20, R.id.tv_genre21, R.id.tv_genre22, R.id.tv_genre23, R.id.tv_genre24, R.id.tv_genre25, R.id.tv_genre26, R.id.tv_genre27, R.id.tv_genre28, R.id.tv_genre29, R.id.tv_genre30, R.id.tv_genre31, R.id.tv_genre32};
                        // The hide loop runs after the split, so slot 5 is judged by its updated
                        // category text.
                        int[] genreCat = {R.id.tv_genre_cat1, R.id.tv_genre_cat2, R.id.tv_genre_cat3, R.id.tv_genre_cat4, R.id.tv_genre_cat5, R.id.tv_genre_cat6, R.id.tv_genre_cat7, R.id.tv_genre_cat8, R.id.tv_genre_cat9, R.id.tv_genre_cat10, R.id.tv_genre_cat11, R.id.tv_genre_cat12, R.id.tv_genre_cat13, R.id.tv_genre_cat14, R.id.tv_genre_cat15, R.id.tv_genre_cat16, R.id.tv_genre_cat17, R.id.tv_genre_cat18, R.id.tv_genre_cat19, R.id.tv_genre_cat20, R.id.tv_genre_cat21, R.id.tv_genre_cat22, R.id.tv_genre_cat23, R.id.tv_genre_cat24, R.id.tv_genre_cat25, R.id.tv_genre_cat26, R.id.tv_genre_cat27, R.id.tv_genre_cat28, R.id.tv_genre_cat29, R.id.tv_genre_cat30, R.id.tv_genre_cat31, R.id.tv_genre_cat32 };
                        int[] genreLinearLayout = {R.id.llayout1, R.id.llayout2, R.id.llayout3, R.id.llayout4, R.id.llayout5, R.id.llayout6, R.id.llayout7, R.id.llayout8, R.id.llayout9, R.id.llayout10, R.id.llayout11, R.id.llayout12, R.id.llayout13, R.id.llayout14, R.id.llayout15, R.id.llayout16, R.id.llayout17, R.id.llayout18, R.id.llayout19, R.id.llayout20, R.id.llayout21, R.id.llayout22, R.id.llayout23, R.id.llayout24, R.id.llayout25, R.id.llayout26, R.id.llayout27, R.id.llayout28, R.id.llayout29, R.id.llayout30, R.id.llayout31, R.id.llayout32};
                        // The three id arrays are matched by index, so each row is hidden by its
                        // own category view. Keep them the same length (32) and in the same order.
                        // A row is hidden when its category text is empty. Rows are only ever
                        // hidden here, never shown again.
                        for (int lv = 0; lv < 32; lv++) {
                            LinearLayout genreLayout = findViewById(genreLinearLayout[lv]);
                            TextView dynamicTextView = findViewById(genreCat[lv]);
                            if(dynamicTextView.getText().toString().isEmpty()){
                                genreLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Selected Req Act : ", "Error: " + error.getMessage());
                pDialog.dismiss();
            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * Binds every view field by id and registers this activity for both button clicks; it must run
     * after setContentView, since findViewById searches the inflated layout.
     */
    private void initializeAndSetListeners(){
        jtvGenreCat1 = findViewById(R.id.tv_genre_cat1);
        jtvGenreCat2 = findViewById(R.id.tv_genre_cat2);
        jtvGenreCat3 = findViewById(R.id.tv_genre_cat3);
        jtvGenreCat4 = findViewById(R.id.tv_genre_cat4);
        jtvGenreCat5 = findViewById(R.id.tv_genre_cat5);
        jtvGenreCat6 = findViewById(R.id.tv_genre_cat6);
        jtvGenreCat7 = findViewById(R.id.tv_genre_cat7);
        jtvGenreCat8 = findViewById(R.id.tv_genre_cat8);
        jtvGenreCat9 = findViewById(R.id.tv_genre_cat9);
        jtvGenreCat10 = findViewById(R.id.tv_genre_cat10);
        jtvGenreCat11 = findViewById(R.id.tv_genre_cat11);
        jtvGenreCat12 = findViewById(R.id.tv_genre_cat12);
        jtvGenreCat13 = findViewById(R.id.tv_genre_cat13);
        jtvGenreCat14 = findViewById(R.id.tv_genre_cat14);
        jtvGenreCat15 = findViewById(R.id.tv_genre_cat15);
        jtvGenreCat16 = findViewById(R.id.tv_genre_cat16);
        jtvGenreCat17 = findViewById(R.id.tv_genre_cat17);
        jtvGenreCat18 = findViewById(R.id.tv_genre_cat18);
        jtvGenreCat19 = findViewById(R.id.tv_genre_cat19);
        jtvGenreCat20 = findViewById(R.id.tv_genre_cat20);
        jtvGenreCat21 = findViewById(R.id.tv_genre_cat21);
        jtvGenreCat22 = findViewById(R.id.tv_genre_cat22);
        jtvGenreCat23 = findViewById(R.id.tv_genre_cat23);
        jtvGenreCat24 = findViewById(R.id.tv_genre_cat24);
        jtvGenreCat25 = findViewById(R.id.tv_genre_cat25);
        jtvGenreCat26 = findViewById(R.id.tv_genre_cat26);
        jtvGenreCat27 = findViewById(R.id.tv_genre_cat27);
        jtvGenreCat28 = findViewById(R.id.tv_genre_cat28);
        jtvGenreCat29 = findViewById(R.id.tv_genre_cat29);
        jtvGenreCat30 = findViewById(R.id.tv_genre_cat30);
        jtvGenreCat31 = findViewById(R.id.tv_genre_cat31);
        jtvGenreCat32 = findViewById(R.id.tv_genre_cat32);

        jtvGenre1 = findViewById(R.id.tv_genre1);
        jtvGenre2 = findViewById(R.id.tv_genre2);
        jtvGenre3 = findViewById(R.id.tv_genre3);
        jtvGenre4 = findViewById(R.id.tv_genre4);
        jtvGenre5 = findViewById(R.id.tv_genre5);
        jtvGenre6 = findViewById(R.id.tv_genre6);
        jtvGenre7 = findViewById(R.id.tv_genre7);
        jtvGenre8 = findViewById(R.id.tv_genre8);
        jtvGenre9 = findViewById(R.id.tv_genre9);
        jtvGenre10 = findViewById(R.id.tv_genre10);
        jtvGenre11 = findViewById(R.id.tv_genre11);
        jtvGenre12 = findViewById(R.id.tv_genre12);
        jtvGenre13 = findViewById(R.id.tv_genre13);
        jtvGenre14 = findViewById(R.id.tv_genre14);
        jtvGenre15 = findViewById(R.id.tv_genre15);
        jtvGenre16 = findViewById(R.id.tv_genre16);
        jtvGenre17 = findViewById(R.id.tv_genre17);
        jtvGenre18 = findViewById(R.id.tv_genre18);
        jtvGenre19 = findViewById(R.id.tv_genre19);
        jtvGenre20 = findViewById(R.id.tv_genre20);
        jtvGenre21 = findViewById(R.id.tv_genre21);
        jtvGenre22 = findViewById(R.id.tv_genre22);
        jtvGenre23 = findViewById(R.id.tv_genre23);
        jtvGenre24 = findViewById(R.id.tv_genre24);
        jtvGenre25 = findViewById(R.id.tv_genre25);
        jtvGenre26 = findViewById(R.id.tv_genre26);
        jtvGenre27 = findViewById(R.id.tv_genre27);
        jtvGenre28 = findViewById(R.id.tv_genre28);
        jtvGenre29 = findViewById(R.id.tv_genre29);
        jtvGenre30 = findViewById(R.id.tv_genre30);
        jtvGenre31 = findViewById(R.id.tv_genre31);
        jtvGenre32 = findViewById(R.id.tv_genre32);

        jetChatMessage = findViewById(R.id.et_initiate_chat);
        jbInitiateChat = findViewById(R.id.b_initiate_chat);

        jbAddToBookmark = findViewById(R.id.b_add_bookmark);

        jbInitiateChat.setOnClickListener(this);
        jbAddToBookmark.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the two buttons registered in initializeAndSetListeners are
        // handled, anything else falls to default and is ignored.
        switch (v.getId()){
            case R.id.b_initiate_chat:
                String input = jetChatMessage.getText().toString();
                // The buyer id comes with the details; until they have loaded there is no one to
                // send to.
                if (buyerId == null) {
                    Toast.makeText(this, "Please Wait For The Requirement To Load!", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The chat request is only queued here, and HomeActivity is started right away
                // without waiting; when the reply arrives, its callback starts HomeActivity again
                // with the frag extra.
                sendMessageToBuyer();
                startActivity(new Intent(this, HomeActivity.class));
                break;

            case R.id.b_add_bookmark:
                // Bookmarking needs only reqId and the company id, so unlike the chat it does not
                // wait for the details.
                addBookmark();
                break;

            default:
                return;
        }
    }

    /**
     * Posts the requirement id and company id. Any reply body that parses as a JSON object counts
     * as success, whatever its fields say.
     */
    private void addBookmark() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.marketplace.example/app_xyz/android_appv1/seller/add_bookmark.php"
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Add Bookmark : ", response.toString());

                try {
                    // The parsed object is not inspected; parsing only separates a JSON reply from
                    // other text, which goes to the catch and shows the error toast.
                    JSONObject jObj = new JSONObject(response);

                    // show toast
                    Toast.makeText(getApplicationContext(), "Added to Bookmark!", Toast.LENGTH_SHORT).show();

                    startActivity(new Intent(SelectedPublicReqActivity.this, BookmarksActivity.class));
                    // finish() removes this screen from the back stack, so Back from the bookmarks
                    // list does not return here.
                    finish();
                } catch (JSONException e) {
                    // JSON error
                    Toast.makeText(getApplicationContext(), "Bookmark Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Bookmark ", "Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                pDialog.hide();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params
                Map<String, String> params = new HashMap();
                // Appending "" turns reqId and the company id into the strings the params map
                // holds.
                params.put("id", reqId+"");
                params.put("sid", prefManager.getCompanyId()+"");
                Log.e("Bookmark ", "Posting params: " + params.toString());

                return params;
            }
        };
        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Posts the typed message to the buyer set by the details request; a reply that parses as a
     * JSON object counts as sent.
     */
    private void sendMessageToBuyer() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.marketplace.example/app_xyz/android_appv1/seller/initiate_chat.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        Log.d("Initiate Chat : ", response.toString());

                        try {
                            // As in addBookmark, the parse only chooses between the success toast
                            // and the error toast.
                            JSONObject jObj = new JSONObject(response);

                            // Toast
                            Toast.makeText(getApplicationContext(), "Message Submitted", Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent(SelectedPublicReqActivity.this, HomeActivity.class);
                            // Passes extra frag = 3 to HomeActivity, unlike the plain start made
                            // from onClick.
                            intent.putExtra("frag", 3);
                            startActivity(intent);
                        } catch (JSONException e) {
                            // JSON error
                            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Initiate Chat ", "Error: " + error.getMessage());
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        pDialog.hide();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The letter prefixes are part of the values the server receives: "b" with
                // buyerId, "s" with the company id, "r" with reqId. onClick sends only once the
                // details have set buyerId.
                params.put("sent_to", "b"+buyerId+"");
                params.put("sent_from", "s"+prefManager.getCompanyId()+"");
                params.put("pid", "r"+reqId);
                // getParams runs when Volley builds the request body, so the message is read from
                // the field at that moment; an empty field sends an empty string.
                params.put("msg", jetChatMessage.getText().toString()+"");

                Log.e("Initiate Chat ", "Posting params: " + params.toString());

                return params;
            }
        };

        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }
}
