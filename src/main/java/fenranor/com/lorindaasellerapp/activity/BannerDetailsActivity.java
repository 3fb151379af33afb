/*
 * Lets a seller write an offer for a chosen banner and submit it. The banner file name and id come
 * from the launching intent, and the banner is loaded with Glide. The preview link fills sample
 * text from PrefManager and the offer field. The upload button posts the offer, the offer details,
 * company data and the banner identifiers as form fields. The reply's message is always toasted,
 * and only a reply with success true returns to HomeActivity.
 */
package fenranor.com.lorindaasellerapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fenranor.com.lorindaasellerapp.R;
import fenranor.com.lorindaasellerapp.adapter.BannerAdapter;
import fenranor.com.lorindaasellerapp.app.MyApplication;
import fenranor.com.lorindaasellerapp.helper.PrefManager;
import fenranor.com.lorindaasellerapp.model.BannerModel;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerDetailsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private List<BannerModel> bannerModelList;
    private ProgressDialog pDialog;

    private ImageView jivBanner;
    private TextView jtvBack, jtvPreview, jtvCompanyName, jtvCompanyContact, jtvOffer;
    private EditText jetOffer, jetOfferDetails;
    private Button jbUploadBanner;

    private PrefManager prefManager;

    private BannerAdapter mAdapter;

    /**
     * bannerLink is the banner file name appended to the banner image URL and posted back as
     * banner_link; bannerId is posted as banner_id.
     */
    String bannerLink;
    int bannerId;
    private int genreId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Set Offers");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        jivBanner = findViewById(R.id.iv_banner);

        jtvBack = findViewById(R.id.tv_back);
        jtvPreview = findViewById(R.id.tv_preview);
        jtvCompanyName = findViewById(R.id.tv_company_name);
        jtvCompanyContact = findViewById(R.id.tv_company_contact);
        jtvOffer = findViewById(R.id.tv_offer);

        jetOffer = findViewById(R.id.et_banner_offer);
        jetOfferDetails = findViewById(R.id.et_offer_details);

        jbUploadBanner = findViewById(R.id.b_upload_banner);

        prefManager = new PrefManager(this);

        Intent intent = getIntent();
        bannerLink = intent.getStringExtra("banner_link");
        // Defaults to 0 when the intent has no banner_id extra.
        bannerId = intent.getIntExtra("banner_id", 0);

        // The back link closes this screen without posting.
        jtvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        jtvPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview shows only the trimmed offer; offer details are not shown, and the
                // posted offer is sent untrimmed.
                jtvCompanyName.setText(prefManager.getCompanyName());
                jtvCompanyContact.setText("Contact : " + prefManager.getContactNo1());
                jtvOffer.setText(jetOffer.getText().toString().trim());

            }
        });

        // A null banner_link extra becomes the text null in this URL through string concatenation.
        Glide.with(this).load("https://www.marketplace.example/img/seller_banners/" + bannerLink)
                .into(jivBanner);

        jbUploadBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                uploadBanner();
            }
        });

    }

    /**
     * Posts the form, and Volley delivers the reply or error to these listeners on the main
     * thread.
     */
    private void uploadBanner() {

        StringRequest strReq = new StringRequest(StringRequest.Method.POST,
                "https://www.marketplace.example/backend/android_appv1/seller/upload_banner.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Add AC : ", response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);
                    // The reply must contain success and message; a missing key falls into the
                    // catch, which shows the parse error instead.
                    boolean status = jObj.getBoolean("success");
                    String msg = jObj.getString("message");

                    Toast.makeText(BannerDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();

                    // On success it opens HomeActivity with frag 2 and finishes; otherwise the
                    // form stays filled for another try.
                    if (status) {

                        Intent intent = new Intent(BannerDetailsActivity.this, HomeActivity.class);
                        intent.putExtra("frag", 2);
                        startActivity(intent);
                        finish();

                    }


                } catch (JSONException e) {
                    Toast.makeText(BannerDetailsActivity.this,
                            "Error: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();


                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Add AC : ", "Error: " + error.getMessage());
                Toast.makeText(BannerDetailsActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                // hiding progress dialog
                if (pDialog != null) {
                    pDialog.hide();
                }

            }
        }) {

            // Volley calls this when it builds the body, so the fields hold the values present at
            // send time; cat is the listing category id converted to text.
            @Override
            protected Map<String, String> getParams() {
                // Posting params to banner upload url
                Map<String, String> params = new HashMap<>();
                params.put("cid", prefManager.getCompanyId());
                params.put("cat", "" + prefManager.getCompanyListingCatId());
                params.put("cname", prefManager.getCompanyName());
                params.put("contact", prefManager.getContactNo1());
                params.put("offer", jetOffer.getText().toString());
                params.put("offerDetails", jetOfferDetails.getText().toString());
                params.put("banner_link", bannerLink);
                params.put("banner_id", "" + bannerId);

                Log.e("Upload banner : ", "Posting params: " + params.toString());
                return params;
            }

        };
        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);
    }
}
