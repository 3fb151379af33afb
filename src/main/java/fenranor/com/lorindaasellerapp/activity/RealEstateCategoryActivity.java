/*
 * Shows five tappable real-estate category rows and, when one is tapped, opens AddProductActivity
 * with an integer "genreId1" extra chosen by the row, then closes itself. onCreate must run first,
 * because it binds all five rows to the single onClick handler that this activity implements.
 */
package fenranor.com.lorindaasellerapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import fenranor.com.lorindaasellerapp.R;

public class RealEstateCategoryActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout mlayoutRentPg;
    private LinearLayout mlayoutRentFlat;
    private LinearLayout mlayoutRentShop;
    private LinearLayout mlayoutSellFlat;
    private LinearLayout mlayoutSellShop;

    /**
     * Sets up the toolbar with an up arrow and registers this activity as the listener of every
     * row; the rows are looked up by id in activity_real_estate_category.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_estate_category);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Pick Category");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        mlayoutRentPg = findViewById(R.id.layout_rent_out_pg);
        mlayoutRentFlat = findViewById(R.id.layout_rent_out_flat);
        mlayoutRentShop = findViewById(R.id.layout_rent_out_shop);
        mlayoutSellFlat = findViewById(R.id.layout_sell_flat);
        mlayoutSellShop = findViewById(R.id.layout_sell_shop);

        mlayoutRentPg.setOnClickListener(this);
        mlayoutRentFlat.setOnClickListener(this);
        mlayoutRentShop.setOnClickListener(this);
        mlayoutSellFlat.setOnClickListener(this);
        mlayoutSellShop.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // The intent is built before the switch, so a click from a view outside the five cases
        // would still open AddProductActivity, only without the extra.
        Intent intent = new Intent(this,AddProductActivity.class);
        switch (v.getId()){
            case R.id.layout_rent_out_pg:
                // Each case puts its own fixed number under the same key; for example, tapping the
                // sell-shop row sends 21.
                intent.putExtra("genreId1",5);
                break;
            case R.id.layout_rent_out_flat:
                intent.putExtra("genreId1",18);
                break;
            case R.id.layout_rent_out_shop:
                intent.putExtra("genreId1",19);
                break;
            case R.id.layout_sell_flat:
                intent.putExtra("genreId1",20);
                break;
            case R.id.layout_sell_shop:
                intent.putExtra("genreId1",21);
                break;

        }
        startActivity(intent);
        // Finishing here takes this chooser off the back stack, so Back from the next screen skips
        // it.
        finish();

    }
}
