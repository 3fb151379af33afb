/*
 * Shows one bookmarked requirement to the seller and lets them delete the bookmark or message its
 * buyer. onCreate reads the requirement and genre ids from the starting intent and binds the 64
 * text views and the two buttons. It then starts a chain of two GET requests: the genre-name fetch
 * fills the 32 label views, and on success it starts the detail fetch, which fills the 32 value
 * views, stores the buyer id and hides rows left empty. One ProgressDialog is shown by each fetch
 * and dismissed by its callbacks. Both buttons post through the request queue MyApplication
 * provides, and the chat button only shows a warning until the detail response has set buyerId.
 */
package fenranor.com.lorindaasellerapp.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
 * Implements View.OnClickListener itself, so a single onClick serves both buttons, told apart by
 * view id.
 */
public class SelectedBookmarksActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * One dialog serves both fetches: each fetch sets a new message and shows it, and each fetch
     * callback dismisses it.
     */
    private ProgressDialog pDialog;

    /**
     * reqId picks the requirement for the detail fetch and is posted with both POST requests,
     * while genreId only picks the genre-name set. Both fall back to 1 when the intent lacks the
     * extra.
     */
    private int reqId,genreId;

    /**
     * Taken from buyer_id of the last element of the detail response, and posted with a "b" prefix
     * as the chat recipient.
     */
    private String buyerId;

    private PrefManager prefManager;

    /**
     * Label views: number n shows genre_n from the name fetch, and the category 5 split may
     * overwrite the fifth one.
     */
    private TextView jtvGenre1, jtvGenre2, jtvGenre3, jtvGenre4, jtvGenre5, jtvGenre8, jtvGenre9, jtvGenre10, jtvGenre11, jtvGenre12,
            jtvGenre13, jtvGenre14, jtvGenre15, jtvGenre16, jtvGenre17, jtvGenre18, jtvGenre19, jtvGenre20, jtvGenre21,jtvGenre23,
            jtvGenre25, jtvGenre26, jtvGenre27, jtvGenre28, jtvGenre29, jtvGenre30, jtvGenre31, jtvGenre32,jtvGenre22,jtvGenre7,jtvGenre24,jtvGenre6;

    /**
     * Value views: number n shows genre_cat_n from the detail fetch, and an empty one causes row
     * llayout n to be hidden.
     */
    private TextView jtvGenreCat1, jtvGenreCat2, jtvGenreCat3, jtvGenreCat4, jtvGenreCat5, jtvGenreCat8, jtvGenreCat9, jtvGenreCat10, jtvGenreCat11, jtvGenreCat12,
            jtvGenreCat13, jtvGenreCat14, jtvGenreCat15, jtvGenreCat16, jtvGenreCat17, jtvGenreCat18, jtvGenreCat19, jtvGenreCat20, jtvGenreCat21,jtvGenreCat23,
            jtvGenreCat25, jtvGenreCat26, jtvGenreCat27, jtvGenreCat28, jtvGenreCat29, jtvGenreCat30, jtvGenreCat31, jtvGenreCat32,jtvGenreCat22,jtvGenreCat7,jtvGenreCat24,jtvGenreCat6;

    /**
     * jbDeleteBookmark is the layout's b_add_bookmark button, given a new label at start-up.
     */
    private Button jbDeleteBookmark, jbInitiateChat;

    private EditText jetChatMessage;

    private ImageButton jibBookmark;

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every id looked up below must exist in this layout, or findViewById returns null and the
        // later setText or setOnClickListener calls throw.
        setContentView(R.layout.activity_selected_public_requirement);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Selected Bookmark");
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was just installed as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        prefManager = new PrefManager(this);

        pDialog = new ProgressDialog(this);

        Intent i = this.getIntent();

        // If the intent lacks these extras, requirement 1 and genre set 1 are loaded.
        reqId = i.getIntExtra("reqId", 1);
        genreId = i.getIntExtra("genreId", 1);

        // Views must be bound before the fetch starts, because its callbacks write into the fields
        // set there.
        initializeAndSetListeners();
        // Only this fetch is started directly. The detail fetch runs from its success callback, so
        // labels are set before values and before the empty-row check.
        fetchRequirementGenres(genreId);
    }

    private void fetchRequirementGenres(int genreId) {
        pDialog.setMessage("Loading");
        pDialog.show();
        String url = "https://www.bookseller.example/api/android_appv1/seller/fetch_genre_names.php?genreId=" + genreId;

        // A JsonArrayRequest built without a method argument issues a GET. Volley delivers both
        // listeners on the main thread, so writing to views here is allowed.
        JsonArrayRequest reqNames = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("Selected Req Act : ", response.toString());
                pDialog.dismiss();
                // Each array element overwrites all 32 labels, so with several elements the last
                // one wins. An empty array leaves the layout's default texts.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject obj = response.getJSONObject(i);

                        // getString throws JSONException when a key is missing, which skips the
                        // remaining labels of this element. The catch logs the error and the loop
                        // continues.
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

                // Runs even if every element failed to parse. It does not run on a network error,
                // in which case buyerId stays null and no rows are hidden.
                fetchrequirementDetails(reqId);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Selected Req Act : ", "Error: " + error.getMessage());
                // The detail fetch is not started on this path, so the value views and buyerId are
                // never filled.
                pDialog.dismiss();
            }
        });

        // Only queues the request; this method returns before the response arrives.
        MyApplication.getInstance().addToRequestQueue(reqNames);
    }

    private void fetchrequirementDetails(int reqId) {
        // The dialog the name callback just dismissed is shown again with a new message.
        pDialog.setMessage("Setting Up Your App");
        pDialog.show();
        String url = "https://www.bookseller.example/api/android_appv1/seller/fetch_req_details.php?rid=" + reqId;

        JsonArrayRequest reqDetails = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("Selected Req Act : ", response.toString());
                pDialog.dismiss();
                // As with the names, the last element sets buyerId and all the values.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject obj = response.getJSONObject(i);
                        // buyerId stays null until this response arrives, and the chat button
                        // sends nothing until then.
                        buyerId = obj.getString("buyer_id");
                        // These lines run only if buyer_id was present. A missing genre_cat key
                        // stops the rest of this element's values.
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

                // Category 5 may carry its own label before the first ':'
                String[] parts = jtvGenreCat5.getText().toString().split(":", 2);

                // With "Fiction:Mystery:Noir", the limit of 2 gives ["Fiction", "Mystery:Noir"],
                // so the label becomes Fiction and the value Mystery:Noir. Text without a colon,
                // such as "Poetry", gives one part and is copied into the label while the value
                // keeps it. An empty value gives [""] and changes nothing.
                if (!parts[0].isEmpty()) jtvGenre5.setText(parts[0]);
                // The length check is needed because a value with no colon yields a single-element
                // array. For ":Mystery", parts[0] is empty, so the label stays and the value
                // becomes Mystery.
                if (parts.length > 1 && !parts[1].isEmpty()) jtvGenreCat5.setText(parts[1]);

                int[] resId = {R.id.tv_genre1, R.id.tv_genre2, R.id.tv_genre3, R.id.tv_genre4, R.id.tv_genre5, R.id.tv_genre6, R.id.tv_genre7, R.id.tv_genre8, R.id.tv_genre9, R.id.tv_genre10,
                        R.id.tv_genre11, R.id.tv_genre12, R.id.tv_genre13, R.id.tv_genre14, R.id.tv_genre15, R.id.tv_genre16, R.id.tv_genre17, R.id.tv_genre18, R.id.tv_genre19, R.id.tv_genre20,
                        R.id.tv_genre21, R.id.tv_genre22, R.id.tv_genre23, R.id.tv_genre24, R.id.tv_genre25, R.id.tv_genre26, R.id.tv_genre27, R.id.tv_genre28, R.id.tv_genre29, R.id.tv_genre30,
                        R.id.tv_genre31, R.id.tv_genre32,};
                // catResId and lLayoutResId are index-aligned: entry i holds the value view and
                // the row container of item i+1, and each has 32 entries to match the loop bound
                // below.
                int[] catResId = {R.id.tv_genre_cat1, R.id.tv_genre_cat2, R.id.tv_genre_cat3, R.id.tv_genre_cat4, R.id.tv_genre_cat5, R.id.tv_genre_cat6, R.id.tv_genre_cat7, R.id.tv_genre_cat8, R.id.tv_genre_cat9, R.id.tv_genre_cat10,
                        R.id.tv_genre_cat11, R.id.tv_genre_cat12, R.id.tv_genre_cat13, R.id.tv_genre_cat14, R.id.tv_genre_cat15, R.id.tv_genre_cat16, R.id.tv_genre_cat17, R.id.tv_genre_cat18, R.id.tv_genre_cat19, R.id.tv_genre_cat20,
                        R.id.tv_genre_cat21, R.id.tv_genre_cat22, R.id.tv_genre_cat23, R.id.tv_genre_cat24, R.id.tv_genre_cat25, R.id.tv_genre_cat26, R.id.tv_genre_cat27, R.id.tv_genre_cat28, R.id.tv_genre_cat29, R.id.tv_genre_cat30,
                        R.id.tv_genre_cat31, R.id.tv_genre_cat32,};
                int[] lLayoutResId = {R.id.llayout1, R.id.llayout2, R.id.llayout3, R.id.llayout4, R.id.llayout5, R.id.llayout6, R.id.llayout7, R.id.llayout8, R.id.llayout9, R.id.llayout10,
                        R.id.llayout11, R.id.llayout12, R.id.llayout13, R.id.llayout14, R.id.llayout15, R.id.llayout16, R.id.llayout17, R.id.llayout18, R.id.llayout19, R.id.llayout20,
                        R.id.llayout21, R.id.llayout22, R.id.llayout23, R.id.llayout24, R.id.llayout25, R.id.llayout26, R.id.llayout27, R.id.llayout28, R.id.llayout29, R.id.llayout30,
                        R.id.llayout31, R.id.llayout32};

                // Runs after the category 5 split, so that row is judged by its value after the
                // split. Rows are hidden but never shown again. The check reads the views rather
                // than the JSON, so a row whose key was missing keeps the layout's default text
                // and stays visible if that text is non-empty.
                for (int i = 0; i < 32; i++) {
                    LinearLayout lLayout = findViewById(lLayoutResId[i]);
                    TextView tv = findViewById(catResId[i]);
                    String value = tv.getText().toString();
                    if (value.isEmpty())
                        lLayout.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Selected Req Act : ", "Error: " + error.getMessage());
                // On error no value is set, no row is hidden and buyerId stays null, so the chat
                // button keeps showing its wait message.
                pDialog.dismiss();
            }
        });

        MyApplication.getInstance().addToRequestQueue(reqDetails);
    }

    private void initializeAndSetListeners() {
        // Must run after setContentView, since the lookups search the inflated layout.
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
        // The layout's b_add_bookmark button is used for deletion here, which is why onClick's
        // b_add_bookmark case deletes.
        jbDeleteBookmark = findViewById(R.id.b_add_bookmark);
        jbDeleteBookmark.setText("Delete Bookmark");
        jbDeleteBookmark.setOnClickListener(this);
        jbInitiateChat.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A switch on R.id values needs them to be compile-time constants. That holds in an app
        // module but not in a library module.
        switch (v.getId()) {
            case R.id.b_add_bookmark:
                deleteBookmark();
                break;
            case R.id.b_initiate_chat:
                String input = jetChatMessage.getText().toString();
                // The buyer id comes with the details; until they have loaded there is no one to
                // send to.
                if (buyerId == null) {
                    Toast.makeText(this, "Please Wait For The Requirement To Load!", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Only queues the post. The message text, buyerId and reqId are read later, when
                // Volley builds the request body.
                sendMessageToBuyer();
                // The home screen opens right after queuing, without waiting for the reply, and
                // this activity is not finished. The success listener later opens HomeActivity
                // again with frag set to 3.
                Intent i = new Intent(this, HomeActivity.class);
                startActivity(i);
                break;
        }
    }

    private void deleteBookmark() {
        String url = "https://www.bookseller.example/api/android_appv1/seller/delete_bookmark.php";
        // Volley calls the getParams override below to form-encode the POST body.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Delete Bookmark : ", response.toString());
                try {
                    // The reply only has to parse as a JSON object and its fields are not read, so
                    // any well-formed object leads to the success path.
                    JSONObject jObj = new JSONObject(response);
                    Toast.makeText(getApplicationContext(), "Delete Bookmark!", Toast.LENGTH_SHORT).show();
                    // Opens the bookmark list and finishes this screen, so Back does not return to
                    // the deleted bookmark.
                    startActivity(new Intent(SelectedBookmarksActivity.this, BookmarksActivity.class));
                    finish();
                } catch (JSONException e) {
                    // JSON error
                    Toast.makeText(getApplicationContext(), "DeleteBookmark Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("DeleteBookmark ", "Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                pDialog.hide();
            }
        }) {
            /**
             * Passing the POST parameters
             */
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // id is the requirement id and sid is the company id from PrefManager.
                // Concatenation with an empty string sends both as decimal text.
                params.put("id", reqId + "");
                params.put("sid", prefManager.getCompanyId() + "");
                Log.e("DeleteBookmark ", "Posting params: " + params.toString());

                return params;
            }
        };

        // Queued without showing the dialog; the screen changes only once the reply arrives.
        MyApplication.getInstance().addToRequestQueue(request);
    }

    private void sendMessageToBuyer() {
        String url = "https://www.bookseller.example/api/android_appv1/seller/initiate_chat.php";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Initiate Chat : ", response.toString());
                try {
                    // As with deletion, a reply that parses as a JSON object counts as success
                    // whatever it contains.
                    JSONObject jObj = new JSONObject(response);
                    Toast.makeText(getApplicationContext(), "Message Submitted", Toast.LENGTH_SHORT).show();
                    // On success HomeActivity is opened with the frag extra, and this activity is
                    // not finished.
                    Intent i = new Intent(SelectedBookmarksActivity.this, HomeActivity.class);
                    i.putExtra("frag", 3);
                    startActivity(i);
                } catch (JSONException e) {
                    // JSON error
                    Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Initiate Chat ", "Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                pDialog.hide();
            }
        }) {
            /**
             * Passing the POST parameters
             */
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Each id gets a one-letter prefix: b before the buyer id, s before the company id
                // and r before the requirement id. For example, buyerId "42", company 7 and reqId
                // 15 give b42, s7 and r15.
                params.put("sent_to", "b" + buyerId);
                params.put("sent_from", "s" + prefManager.getCompanyId());
                params.put("pid", "r" + reqId);
                // The message is read from the EditText when the body is built, so an empty box
                // posts an empty msg.
                params.put("msg", jetChatMessage.getText().toString() + "");

                Log.e("Initiate Chat ", "Posting params: " + params.toString());

                return params;
            }
        };

        // This returns before the post completes, and onClick then continues with its own
        // navigation.
        MyApplication.getInstance().addToRequestQueue(request);
    }
}
