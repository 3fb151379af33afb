/*
 * Fills the profile screen once, in onCreate, from values PrefManager has stored: each TextView
 * gets a fixed label followed by one stored field. The shop image is the only thing fetched over
 * the network; Glide loads it from the seller_shops folder using the stored image file name. The
 * screen shows whatever was saved last and nothing on it refreshes while it stays open.
 */
package fenranor.com.lorindaasellerapp.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;

import fenranor.com.lorindaasellerapp.R;
import fenranor.com.lorindaasellerapp.helper.PrefManager;

/**
 * Shows the company profile kept in preferences (stored at login or registration) and the shop
 * image from the same folder as the navigation header's picture.
 */
public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Profile");
        setSupportActionBar(toolbar);

        // Each getter below is read once, here in onCreate, so a value saved later shows only when
        // the screen is created again.
        PrefManager prefManager = new PrefManager(this);

        ((TextView) findViewById(R.id.tv_company_name)).setText(prefManager.getCompanyName());
        ((TextView) findViewById(R.id.tv_owner_name)).setText("Owner : " + prefManager.getOwnersName());
        ((TextView) findViewById(R.id.tv_address_l1)).setText("Address : " + prefManager.getCompanyAddressL1());
        ((TextView) findViewById(R.id.tv_address_l2)).setText(prefManager.getCompanyAddressL2());
        ((TextView) findViewById(R.id.tv_city)).setText("City : " + prefManager.getCompanyCity());
        ((TextView) findViewById(R.id.tv_state)).setText("State : " + prefManager.getCompanyState());
        ((TextView) findViewById(R.id.tv_pincode)).setText("Pin Code : " + prefManager.getCompanyPincode());
        ((TextView) findViewById(R.id.tv_contact1)).setText("Contact 1 : " + prefManager.getContactNo1());
        ((TextView) findViewById(R.id.tv_contact2)).setText("Contact 2 : " + prefManager.getContactNo2());
        ((TextView) findViewById(R.id.tv_email)).setText("E-mail : " + prefManager.getEmail());
        ((TextView) findViewById(R.id.tv_gst)).setText("GST : " + prefManager.getCompanyGst());

        // The stored file name is appended to the folder path as it is; for example, shop1.jpg
        // ends the URL with seller_shops/shop1.jpg. Glide loads it off the main thread and sets it
        // on iv_shop_img when it arrives.
        Glide.with(this).load("https://www.sellerhub.example/api_xyz/seller_shops/" + prefManager.getCompanyImg())
                .into((ImageView) findViewById(R.id.iv_shop_img));
    }
}
