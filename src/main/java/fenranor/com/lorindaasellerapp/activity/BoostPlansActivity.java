/*
 * Lets the seller pick one of three boost plans for a product and passes the choice to
 * ConfirmBoostActivity. The product id comes from the launching intent and is forwarded unchanged,
 * along with the plan number 1, 2 or 3 that matches the layout tapped.
 */
package fenranor.com.lorindaasellerapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import fenranor.com.lorindaasellerapp.R;

public class BoostPlansActivity extends AppCompatActivity {
    private LinearLayout planLayout1, planLayout2, planLayout3;
    /**
     * Read from the "productId" extra; when the launcher sets none it is 0, and that 0 is
     * forwarded as it is.
     */
    int productId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boost_plans);

        Toolbar toolbar =  findViewById(R.id.toolbar);
        toolbar.setTitle("Select Plan");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        productId = getIntent().getIntExtra("productId",0);

        planLayout1 = findViewById(R.id.plan_layout1);
        planLayout2 = findViewById(R.id.plan_layout2);
        planLayout3 = findViewById(R.id.plan_layout3);

        planLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BoostPlansActivity.this, ConfirmBoostActivity.class);
                // The plan number tells the confirmation screen which tier was chosen; the other
                // two layouts send 2 and 3 under the same "plan" and "productId" keys.
                intent.putExtra("plan",1);
                intent.putExtra("productId",productId);
                startActivity(intent);
            }
        });
        planLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BoostPlansActivity.this, ConfirmBoostActivity.class);
                intent.putExtra("plan",2);
                intent.putExtra("productId",productId);
                startActivity(intent);
            }
        });
        planLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BoostPlansActivity.this, ConfirmBoostActivity.class);
                intent.putExtra("plan",3);
                intent.putExtra("productId",productId);
                startActivity(intent);
            }
        });

    }
}
