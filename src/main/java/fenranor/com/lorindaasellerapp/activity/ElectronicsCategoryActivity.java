/*
 * Registers the activity itself as the click listener on five category rows. In onClick it maps
 * the tapped row's view id to a genre id, starts AddProductActivity with that id and then finishes
 * itself. No state is shared beyond the row views, which are kept only so the listener can be
 * attached.
 */
package fenranor.com.lorindaasellerapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import fenranor.com.lorindaasellerapp.R;

/**
 * Lets the seller pick one electronics listing type, then opens AddProductActivity with the chosen
 * type passed as the integer extra "genreId1".
 */
public class ElectronicsCategoryActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These are held only to attach the click listener; nothing reads them afterwards.
     */
    private LinearLayout mlayoutAc;
    private LinearLayout mlayoutLaptop;
    private LinearLayout mlayoutRefrigerator;
    private LinearLayout mlayoutTelevision;
    private LinearLayout mlayoutWashingMachine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electronics_category);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Pick Category");
        setSupportActionBar(toolbar);

        mlayoutAc = findViewById(R.id.layout_ac);
        mlayoutLaptop = findViewById(R.id.layout_laptop);
        mlayoutRefrigerator = findViewById(R.id.layout_refrigerator);
        mlayoutTelevision = findViewById(R.id.layout_television);
        mlayoutWashingMachine = findViewById(R.id.layout_washing_machine);

        mlayoutAc.setOnClickListener(this);
        mlayoutLaptop.setOnClickListener(this);
        mlayoutRefrigerator.setOnClickListener(this);
        mlayoutTelevision.setOnClickListener(this);
        mlayoutWashingMachine.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // The genre ids of the electronics forms: 4 AC, 14 laptop, 15 refrigerator, 16 television,
        // 17 washing machine.
        Intent intent = new Intent(this, AddProductActivity.class);
        // A view that is none of the five rows leaves the intent without an extra.
        // AddProductActivity then reads the default 0 and shows no form.
        switch (v.getId()) {
            case R.id.layout_ac:
                intent.putExtra("genreId1", 4);
                break;
            case R.id.layout_laptop:
                intent.putExtra("genreId1", 14);
                break;
            case R.id.layout_refrigerator:
                intent.putExtra("genreId1", 15);
                break;
            case R.id.layout_television:
                intent.putExtra("genreId1", 16);
                break;
            case R.id.layout_washing_machine:
                intent.putExtra("genreId1", 17);
                break;
        }
        // The extra is put on the intent before this call; startActivity passes the intent as it
        // stands at that moment.
        startActivity(intent);
        // Finished so that Back from the product screen skips this picker.
        finish();

    }
}
