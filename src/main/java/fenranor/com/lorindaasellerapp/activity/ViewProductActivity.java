/*
 * Shows one seller product in a screen of up to 41 label/value rows and three product images, and
 * lets the seller delete the product or open the screens to edit it, change its images or boost
 * its listing. Startup loads data in two chained requests: the first fetches the row labels for
 * the product's genre, and only when it succeeds does it fetch the product's values. The values
 * response fills the value views and sets the three image file names. It then hides each row whose
 * value is empty and loads the images with Glide. The image names, the two ids and the single
 * progress dialog are fields shared by the callbacks and the click handler.
 */
package fenranor.com.lorindaasellerapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

import fenranor.com.lorindaasellerapp.R;
import fenranor.com.lorindaasellerapp.app.MyApplication;
import fenranor.com.lorindaasellerapp.helper.PrefManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One listener instance serves every clickable view, and onClick tells them apart by view id, so
 * any new button needs both a setOnClickListener call and a matching case.
 */
public class ViewProductActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Both come from the launching intent and default to 1 when the extra is missing. They are
     * used in the request URLs and passed on to the activities this screen opens.
     */
    private int productId, genreId;
    /**
     * Row label views, where the number n matches the layout id tv_genreN and the JSON key genre_N
     * in the genre response.
     */
    private TextView jtvGenre1, jtvGenre2, jtvGenre3, jtvGenre4, jtvGenre5, jtvGenre6, jtvGenre7,
            jtvGenre8, jtvGenre9, jtvGenre10, jtvGenre11, jtvGenre12, jtvGenre13, jtvGenre14, jtvGenre15, jtvGenre16, jtvGenre17, jtvGenre18, jtvGenre19, jtvGenre20, jtvGenre21,
    jtvGenre22, jtvGenre23, jtvGenre24, jtvGenre25, jtvGenre26, jtvGenre27, jtvGenre28, jtvGenre29, jtvGenre30, jtvGenre31, jtvGenre32, jtvGenre33, jtvGenre34, jtvGenre35,
    jtvGenre36, jtvGenre37, jtvGenre38, jtvGenre39, jtvGenre40, jtvGenre41;
    /**
     * Row value views, where the number n matches tv_genre_catN and the key genre_cat_N in the
     * details response. Their text decides whether a row stays visible.
     */
    private TextView jtvGenreCat1, jtvGenreCat2, jtvGenreCat3, jtvGenreCat4, jtvGenreCat5, jtvGenreCat6, jtvGenreCat7,
            jtvGenreCat8, jtvGenreCat9, jtvGenreCat10, jtvGenreCat11, jtvGenreCat12, jtvGenreCat13, jtvGenreCat14, jtvGenreCat15, jtvGenreCat16, jtvGenreCat17, jtvGenreCat18, jtvGenreCat19, jtvGenreCat20, jtvGenreCat21,
            jtvGenreCat22, jtvGenreCat23, jtvGenreCat24, jtvGenreCat25, jtvGenreCat26, jtvGenreCat27, jtvGenreCat28, jtvGenreCat29, jtvGenreCat30, jtvGenreCat31, jtvGenreCat32, jtvGenreCat33, jtvGenreCat34, jtvGenreCat35,
            jtvGenreCat36, jtvGenreCat37, jtvGenreCat38, jtvGenreCat39, jtvGenreCat40, jtvGenreCat41;
    /**
     * jivImgPreview is the large view and starts out showing the first image. The three small
     * views are thumbnails that swap what the preview shows.
     */
    private ImageView jivImg1, jivImg2, jivImg3, jivImgPreview;
    private Button jbEditProductDetails, jbChangeImages, jbDeleteProduct, jbBoostListing;
    /**
     * These are file names, not full URLs. Each is appended to the seller_products base path
     * before loading. They stay null until the details response sets them.
     */
    private String img1, img2, img3;
    private EditText jetChatMessage;
    private PrefManager prefManager;
    private ImageButton jibBookmark;

    /**
     * One dialog is shared by both startup requests, shown by each fetch and dismissed in each
     * callback.
     */
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before any findViewById call, or every lookup below returns
        // null.
        setContentView(R.layout.activity_view_product);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Selected Product");
        setSupportActionBar(toolbar);
        // Turns on the toolbar's up arrow. This needs the toolbar installed as the action bar on
        // the lines above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefManager = new PrefManager(this);
        pDialog = new ProgressDialog(this);

        Intent i = getIntent();
        // For example, an intent without "productId" loads product 1.
        productId = i.getIntExtra("productId", 1);
        genreId = i.getIntExtra("genreId", 1);
        // Views must be bound before the fetch starts, because the response callbacks write
        // straight into these fields.
        initializeAndSetListeners();
        // This starts the chain: labels first, then values, then hiding empty rows and loading
        // images.
        fetchProductGenres(genreId);

    }

    /**
     * Binds every view this screen uses to a field and registers this activity as the click
     * listener. It must run after setContentView and before any request callback touches the
     * fields.
     */
    private void initializeAndSetListeners() {
        //Genre TextViews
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
        jtvGenre33 = findViewById(R.id.tv_genre33);
        jtvGenre34 = findViewById(R.id.tv_genre34);
        jtvGenre35 = findViewById(R.id.tv_genre35);
        jtvGenre36 = findViewById(R.id.tv_genre36);
        jtvGenre37 = findViewById(R.id.tv_genre37);
        jtvGenre38 = findViewById(R.id.tv_genre38);
        jtvGenre39 = findViewById(R.id.tv_genre39);
        jtvGenre40 = findViewById(R.id.tv_genre40);
        jtvGenre41 = findViewById(R.id.tv_genre41);

        //GenreCat TextViews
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
        jtvGenreCat33 = findViewById(R.id.tv_genre_cat33);
        jtvGenreCat34 = findViewById(R.id.tv_genre_cat34);
        jtvGenreCat35 = findViewById(R.id.tv_genre_cat35);
        jtvGenreCat36 = findViewById(R.id.tv_genre_cat36);
        jtvGenreCat37 = findViewById(R.id.tv_genre_cat37);
        jtvGenreCat38 = findViewById(R.id.tv_genre_cat38);
        jtvGenreCat39 = findViewById(R.id.tv_genre_cat39);
        jtvGenreCat40 = findViewById(R.id.tv_genre_cat40);
        jtvGenreCat41 = findViewById(R.id.tv_genre_cat41);


        //Product Image ImageViews
        jivImg1 = findViewById(R.id.iv_product_img1);
        jivImg2 = findViewById(R.id.iv_product_img2);
        jivImg3 = findViewById(R.id.iv_product_img3);
        jivImgPreview = findViewById(R.id.iv_preview);

        //Various Buttons
        jbEditProductDetails = findViewById(R.id.b_edit_details);
        jbChangeImages = findViewById(R.id.b_change_images);
        jbDeleteProduct = findViewById(R.id.b_delete_product);
        jbBoostListing = findViewById(R.id.b_boost_listing);

        //SetOnClickListeners

        jbDeleteProduct.setOnClickListener(this);
        jbChangeImages.setOnClickListener(this);
        jbEditProductDetails.setOnClickListener(this);
        jbBoostListing.setOnClickListener(this);
        jivImg1.setOnClickListener(this);
        jivImg2.setOnClickListener(this);
        jivImg3.setOnClickListener(this);
        jivImgPreview.setOnClickListener(this);
    }

    /**
     * Fetches the row labels for one genre as a JSON array. On success it fills the 41 label views
     * and then calls fetchProductDetails, so the values request is sent only after the labels have
     * arrived.
     */
    private void fetchProductGenres(int genreId){
        //Show loading dialogue
        pDialog.setMessage("Fetching Product Details");
        pDialog.show();
        // The genre id goes in as a query parameter. For example, genreId 4 gives
        // ...fetch_product_genres.php?genreId=4.
        String productGenresUrl = "https://www.marketplace.example/market_xyz/android_appv1/seller/fetch_product_genres.php?genreId="+ genreId;
        // With only a URL and listeners, this is a GET request. Volley calls these listeners on
        // the main thread, so the views can be updated directly.
        JsonArrayRequest request = new JsonArrayRequest(productGenresUrl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("Selected Req Act : ", response.toString());
                pDialog.dismiss();
                // Every object in the array writes to the same 41 views, so when the server sends
                // several objects the last one decides the labels. An empty array leaves the
                // layout's own text.
                for (int k = 0; k < response.length(); k++) {
                    try {
                        JSONObject obj = response.getJSONObject(k);
                        // getString throws when a key is absent. If genre_9 were missing, labels 1
                        // to 8 would already be set, 9 to 41 would keep their old text, and the
                        // loop would move on to the next object.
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
                        jtvGenre33.setText(obj.getString("genre_33"));
                        jtvGenre34.setText(obj.getString("genre_34"));
                        jtvGenre35.setText(obj.getString("genre_35"));
                        jtvGenre36.setText(obj.getString("genre_36"));
                        jtvGenre37.setText(obj.getString("genre_37"));
                        jtvGenre38.setText(obj.getString("genre_38"));
                        jtvGenre39.setText(obj.getString("genre_39"));
                        jtvGenre40.setText(obj.getString("genre_40"));
                        jtvGenre41.setText(obj.getString("genre_41"));

                    } catch (JSONException e) {
                        // A parse failure is only logged with the whole response. It does not stop
                        // the chain.
                        Log.e("Selected Req Act : ", "Error: " + response.toString());

                    }
                }
                // This runs once after the loop, even if parsing failed, so values are still
                // requested. Because of this chaining, the dialog is shown again right after being
                // dismissed above.
                fetchProductDetails(productId);//Then fetch the product's values
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the chain stops here. The values are never
                // requested, the rows are never hidden and the images are never loaded.
                Log.e("Selected Req Act : ", "Error: " + error.getMessage());
                pDialog.dismiss();
            }
        });

        // The request is handed to the app-wide Volley queue kept by MyApplication.
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Fetches the product's values by product id and fills the value views and image names. It
     * then hides empty rows and loads the images. It is only called from the genre callback.
     */
    private void fetchProductDetails(int productId){
        //Show loading dialogue
        pDialog.setMessage("Fetching Product Details");
        pDialog.show();
        String productDetailsUrl = "https://www.marketplace.example/market_xyz/android_appv1/seller/fetch_product_details.php?pid="+ productId;
        JsonArrayRequest request = new JsonArrayRequest(productDetailsUrl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("Selected Req Act : ", response.toString());
                // The dialog is dismissed before the work below, so row hiding and image loading
                // happen after it is gone.
                pDialog.dismiss();

                for (int k = 0; k < response.length(); k++) {
                    try {
                        JSONObject obj = response.getJSONObject(k);
                        // As with the labels, when several objects arrive the last one decides the
                        // values, and a missing key stops the filling for that object at that key.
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
                        // Keys 13 to 15 carry image file names rather than row text, so value
                        // views 13 to 15 are not set from the response. Their rows are shown or
                        // hidden by whatever text those views already hold from the layout.
                        img1 = obj.getString("genre_cat_13");
                        img2 = obj.getString("genre_cat_14");
                        img3 = obj.getString("genre_cat_15");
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
                        jtvGenreCat33.setText(obj.getString("genre_cat_33"));
                        jtvGenreCat34.setText(obj.getString("genre_cat_34"));
                        jtvGenreCat35.setText(obj.getString("genre_cat_35"));
                        jtvGenreCat36.setText(obj.getString("genre_cat_36"));
                        jtvGenreCat37.setText(obj.getString("genre_cat_37"));
                        jtvGenreCat38.setText(obj.getString("genre_cat_38"));
                        jtvGenreCat39.setText(obj.getString("genre_cat_39"));
                        jtvGenreCat40.setText(obj.getString("genre_cat_40"));
                        jtvGenreCat41.setText(obj.getString("genre_cat_41"));
                    } catch (JSONException e) {
                        Log.e("Selected Req Act : ", "Error: " + response.toString());

                    }
                }

                // These three arrays are parallel. Index j refers to row j+1 in each, for example
                // index 0 maps to tv_genre1, tv_genre_cat1 and llayout1. Only the value array and
                // the layout array are read below.
                int[] jSwitchId = {
                        R.id.tv_genre1, R.id.tv_genre2, R.id.tv_genre3, R.id.tv_genre4, R.id.tv_genre5,
                        R.id.tv_genre6, R.id.tv_genre7, R.id.tv_genre8, R.id.tv_genre9, R.id.tv_genre10,
                        R.id.tv_genre11, R.id.tv_genre12, R.id.tv_genre13, R.id.tv_genre14, R.id.tv_genre15,
                        R.id.tv_genre16, R.id.tv_genre17, R.id.tv_genre18, R.id.tv_genre19, R.id.tv_genre20,
                        R.id.tv_genre21, R.id.tv_genre22, R.id.tv_genre23, R.id.tv_genre24, R.id.tv_genre25,
                        R.id.tv_genre26, R.id.tv_genre27, R.id.tv_genre28, R.id.tv_genre29, R.id.tv_genre30,
                        R.id.tv_genre31, R.id.tv_genre32, R.id.tv_genre33, R.id.tv_genre34, R.id.tv_genre35,
                        R.id.tv_genre36, R.id.tv_genre37, R.id.tv_genre38, R.id.tv_genre39, R.id.tv_genre40,
                        R.id.tv_genre41},
                        jSwitchCatId = {R.id.tv_genre_cat1, R.id.tv_genre_cat2, R.id.tv_genre_cat3, R.id.tv_genre_cat4, R.id.tv_genre_cat5,
                                R.id.tv_genre_cat6, R.id.tv_genre_cat7, R.id.tv_genre_cat8, R.id.tv_genre_cat9, R.id.tv_genre_cat10,
                                R.id.tv_genre_cat11, R.id.tv_genre_cat12, R.id.tv_genre_cat13, R.id.tv_genre_cat14, R.id.tv_genre_cat15,
                                R.id.tv_genre_cat16, R.id.tv_genre_cat17, R.id.tv_genre_cat18, R.id.tv_genre_cat19, R.id.tv_genre_cat20,
                                R.id.tv_genre_cat21, R.id.tv_genre_cat22, R.id.tv_genre_cat23, R.id.tv_genre_cat24, R.id.tv_genre_cat25,
                                R.id.tv_genre_cat26, R.id.tv_genre_cat27, R.id.tv_genre_cat28, R.id.tv_genre_cat29, R.id.tv_genre_cat30,
                                R.id.tv_genre_cat31, R.id.tv_genre_cat32, R.id.tv_genre_cat33, R.id.tv_genre_cat34, R.id.tv_genre_cat35,
                                R.id.tv_genre_cat36, R.id.tv_genre_cat37, R.id.tv_genre_cat38, R.id.tv_genre_cat39, R.id.tv_genre_cat40,
                                R.id.tv_genre_cat41
                        },
                        jLLyoutId = {R.id.llayout1, R.id.llayout2, R.id.llayout3, R.id.llayout4,
                                R.id.llayout5, R.id.llayout6, R.id.llayout7, R.id.llayout8,
                                R.id.llayout9, R.id.llayout10, R.id.llayout11, R.id.llayout12,
                                R.id.llayout13, R.id.llayout14, R.id.llayout15, R.id.llayout16,
                                R.id.llayout17, R.id.llayout18, R.id.llayout19, R.id.llayout20,
                                R.id.llayout21, R.id.llayout22, R.id.llayout23, R.id.llayout24,
                                R.id.llayout25, R.id.llayout26, R.id.llayout27, R.id.llayout28,
                                R.id.llayout29, R.id.llayout30, R.id.llayout31, R.id.llayout32,
                                R.id.llayout33, R.id.llayout34, R.id.llayout35, R.id.llayout36,
                                R.id.llayout37, R.id.llayout38, R.id.llayout39, R.id.llayout40,
                                R.id.llayout41
                        };

                // The bound of 41 must match the length of the arrays. Adding a row means growing
                // all three arrays, the fields and this bound together.
                for(int j=0; j < 41; j++) {
                    LinearLayout jLLyout = findViewById(jLLyoutId[j]);
                    TextView jtvGenreGeneric = findViewById(jSwitchCatId[j]);
                    // A row is hidden only when its value text is exactly empty; a value of a
                    // single space keeps it visible. For example, if genre_cat_7 is "", llayout7
                    // becomes GONE. Nothing here sets rows back to VISIBLE, so a hidden row stays
                    // hidden for this activity instance.
                    if (jtvGenreGeneric.getText().toString().isEmpty()) {
                        jLLyout.setVisibility(View.GONE);
                    }
                }//Hide every row whose value is empty

                // The images load only after the values loop has set img1 to img3, which is why
                // this happens in the callback rather than in onCreate.
                Glide.with(getApplicationContext()).load("https://www.marketplace.example/market_xyz/seller_products/" + img1)
                        .into(jivImg1);
                Glide.with(getApplicationContext()).load("https://www.marketplace.example/market_xyz/seller_products/" + img2)
                        .into(jivImg2);
                Glide.with(getApplicationContext()).load("https://www.marketplace.example/market_xyz/seller_products/" + img3)
                        .into(jivImg3);
                // The preview starts with the first image, and the thumbnail taps in onClick
                // replace it later.
                Glide.with(getApplicationContext()).load("https://www.marketplace.example/market_xyz/seller_products/" + img1)
                        .into(jivImgPreview);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure here leaves the labels filled but no values, no hidden rows and no
                // images.
                Log.e("Selected Req Act : ", "Error: " + error.getMessage());
                pDialog.dismiss();
            }
        });

        MyApplication.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by view id. A registered view with no case here, such as the preview
        // image, does nothing when tapped.
        switch (v.getId()){
            case R.id.b_delete_product:
                deleteProduct();
                break;
            case R.id.b_change_images:
                // The image screen receives only the product id.
                Intent intentChangeImages = new Intent(ViewProductActivity.this, AddProductImages.class);
                intentChangeImages.putExtra("productId", productId);
                startActivity(intentChangeImages);
                break;
            case R.id.b_edit_details:
                Log.i("ViewProductId", ""+productId);
                // The edit screen gets both ids, presumably so it can rebuild the same label/value
                // layout.
                Intent intentEditDetails = new Intent(ViewProductActivity.this, EditProductActivity.class);
                intentEditDetails.putExtra("productId", productId);
                intentEditDetails.putExtra("genreId", genreId);
                startActivity(intentEditDetails);
                break;
            case R.id.b_boost_listing:
                // The boost screen receives only the product id.
                Intent intentBoostListing = new Intent(ViewProductActivity.this, BoostPlansActivity.class);
                intentBoostListing.putExtra("productId", productId);
                startActivity(intentBoostListing);
                break;
            case R.id.iv_product_img1:
                // A thumbnail tap reloads the preview from the same base path plus that
                // thumbnail's file name. It relies on the img fields that the details response
                // set.
                Glide.with(getApplicationContext()).load("https://www.marketplace.example/market_xyz/seller_products/"+img1).into(jivImgPreview);
                break;
            case R.id.iv_product_img2:
                Glide.with(getApplicationContext()).load("https://www.marketplace.example/market_xyz/seller_products/"+img2).into(jivImgPreview);
                break;
            case R.id.iv_product_img3:
                Glide.with(getApplicationContext()).load("https://www.marketplace.example/market_xyz/seller_products/"+img3).into(jivImgPreview);
                break;
        }
    }

    /**
     * Sends a delete request for the current productId. On a well-formed reply it shows the
     * server's message and leaves for the home screen.
     */
    private void deleteProduct()
    {
        // This is a form-encoded POST, whose body comes from getParams below.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://www.marketplace.example/market_xyz/android_appv1/seller/delete_product.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Delete Product : ", response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The reply must be a JSON object with a "message" key. Otherwise getString
                    // throws and the catch below runs instead of navigation.
                    String message = jObj.getString("message");
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    // The home screen is started before finish, so the back stack no longer holds
                    // this product's screen.
                    startActivity(new Intent(ViewProductActivity.this, HomeActivity.class));
                    finish();//Don't return to this activity.
                } catch (JSONException e) {
                    // On a malformed reply the user sees the parse error and stays on this screen.
                    Toast.makeText(getApplicationContext(),
                            "Error: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the error is logged and shown to the user, and the screen
                // stays open.
                Log.e("New Application", "Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                pDialog.hide();
            }

        }) {
            /**
             * POST parameters of the request
             * */
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams to build the POST body. For example, productId 57 becomes
                // the single field pid=57.
                Map<String,String> params = new HashMap<String,String>();
                params.put("pid", ""+productId);
                Log.e("New Application", "Posting params: " + params.toString());
                return params;
            }
        };

        // The request is queued on the same shared Volley queue as the fetches.
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

}
