/*
 * Reads one integer from the launching intent, maps it to one of twenty add-listing form fragments
 * and places that form in the activity's container. The same numbering is used by
 * EditProductActivity, which reads it under the key "genreId" rather than "genreId1".
 * ElectronicsCategoryActivity sends ids 4 and 14 to 17 to this screen. A form is built only on the
 * first creation of the activity. After a recreation, the screen depends on the fragment manager's
 * saved state.
 */
package fenranor.com.lorindaasellerapp.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import fenranor.com.lorindaasellerapp.R;
import fenranor.com.lorindaasellerapp.fragment.addListingForm.AddLaptopFragment;
import fenranor.com.lorindaasellerapp.fragment.addListingForm.AddNewAcFragment;
import fenranor.com.lorindaasellerapp.fragment.addListingForm.AddNewBikeFragment;
import fenranor.com.lorindaasellerapp.fragment.addListingForm.AddNewBookFragment;
import fenranor.com.lorindaasellerapp.fragment.addListingForm.AddNewCarFragment;
import fenranor.com.lorindaasellerapp.fragment.addListingForm.AddNewEducationFragment;
import fenranor.com.lorindaasellerapp.fragment.addListingForm.AddNewGymFragment;
import fenranor.com.lorindaasellerapp.fragment.addListingForm.AddNewHotelFragment;
import fenranor.com.lorindaasellerapp.fragment.addListingForm.AddNewJobFragment;
import fenranor.com.lorindaasellerapp.fragment.addListingForm.AddNewMobileFragment;
import fenranor.com.lorindaasellerapp.fragment.addListingForm.AddNewPetFragment;
import fenranor.com.lorindaasellerapp.fragment.addListingForm.AddNewRepairFragment;
import fenranor.com.lorindaasellerapp.fragment.addListingForm.AddRefrigeratorFragment;
import fenranor.com.lorindaasellerapp.fragment.addListingForm.AddRentFlatFragment;
import fenranor.com.lorindaasellerapp.fragment.addListingForm.AddRentPGFragment;
import fenranor.com.lorindaasellerapp.fragment.addListingForm.AddRentShopFragment;
import fenranor.com.lorindaasellerapp.fragment.addListingForm.AddSellFlatFragment;
import fenranor.com.lorindaasellerapp.fragment.addListingForm.AddSellShopFragment;
import fenranor.com.lorindaasellerapp.fragment.addListingForm.AddTelevisionFragment;
import fenranor.com.lorindaasellerapp.fragment.addListingForm.AddWashingMachineFragment;

/**
 * Hosts the add-listing form for the "genreId1" extra. The forms post the listing themselves and
 * close this activity when done. An id with no form (6, or no extra) leaves the screen empty.
 */
public class AddProductActivity extends AppCompatActivity {

    /**
     * The content view must be set before findViewById. The toolbar is set up again on every
     * creation because the views are rebuilt each time, even when the form fragment is restored.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Add Product");
        setSupportActionBar(toolbar);

        // After a recreation the fragment manager restores the form already shown.
        if (savedInstanceState != null) {
            // Replacing the container here would throw away the restored form, and with it
            // whatever the seller had already typed.
            return;
        }

        Fragment form = null;
        // The default of 0 matches no case, so a missing extra leaves form null. For example, an
        // intent carrying 14 builds AddLaptopFragment, while 6, 0 or 22 build nothing.
        switch (getIntent().getIntExtra("genreId1", 0)) {
            case 1:
                form = new AddNewMobileFragment();
                break;
            case 2:
                form = new AddNewCarFragment();
                break;
            case 3:
                form = new AddNewBikeFragment();
                break;
            case 4:
                form = new AddNewAcFragment();
                break;
            case 5:
                form = new AddRentPGFragment();
                break;
            case 7:
                form = new AddNewJobFragment();
                break;
            case 8:
                form = new AddNewPetFragment();
                break;
            case 9:
                form = new AddNewRepairFragment();
                break;
            case 10:
                form = new AddNewBookFragment();
                break;
            case 11:
                form = new AddNewEducationFragment();
                break;
            case 12:
                form = new AddNewGymFragment();
                break;
            case 13:
                form = new AddNewHotelFragment();
                break;
            case 14:
                form = new AddLaptopFragment();
                break;
            case 15:
                form = new AddRefrigeratorFragment();
                break;
            case 16:
                form = new AddTelevisionFragment();
                break;
            case 17:
                form = new AddWashingMachineFragment();
                break;
            case 18:
                form = new AddRentFlatFragment();
                break;
            case 19:
                form = new AddRentShopFragment();
                break;
            case 20:
                form = new AddSellFlatFragment();
                break;
            case 21:
                form = new AddSellShopFragment();
                break;
        }
        if (form != null) {
            // The form replaces anything in the container, so the container holds one form at a
            // time. The commit is scheduled, so the fragment is attached after onCreate returns,
            // not during it.
            getSupportFragmentManager().beginTransaction().replace(R.id.add_product_container, form).commit();
        }
    }
}
