/*
 * Picks one of twenty edit-form fragments from the integer "genreId" extra and places it in the
 * activity's container. It copies the "productId" extra into the fragment's arguments bundle
 * before the transaction, so the form can load that product. The numbering matches
 * AddProductActivity case for case. Only the first creation builds a form; a recreation depends on
 * the fragment manager.
 */
package fenranor.com.lorindaasellerapp.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import fenranor.com.lorindaasellerapp.R;
import fenranor.com.lorindaasellerapp.fragment.editListingForm.EditAcFragment;
import fenranor.com.lorindaasellerapp.fragment.editListingForm.EditBikeFragment;
import fenranor.com.lorindaasellerapp.fragment.editListingForm.EditBookFragment;
import fenranor.com.lorindaasellerapp.fragment.editListingForm.EditCarFragment;
import fenranor.com.lorindaasellerapp.fragment.editListingForm.EditEducationFragment;
import fenranor.com.lorindaasellerapp.fragment.editListingForm.EditGymFragment;
import fenranor.com.lorindaasellerapp.fragment.editListingForm.EditHotelFragment;
import fenranor.com.lorindaasellerapp.fragment.editListingForm.EditJobFragment;
import fenranor.com.lorindaasellerapp.fragment.editListingForm.EditLaptopFragment;
import fenranor.com.lorindaasellerapp.fragment.editListingForm.EditMobileFragment;
import fenranor.com.lorindaasellerapp.fragment.editListingForm.EditPetFragment;
import fenranor.com.lorindaasellerapp.fragment.editListingForm.EditRefrigeratorFragment;
import fenranor.com.lorindaasellerapp.fragment.editListingForm.EditRentFlatFragment;
import fenranor.com.lorindaasellerapp.fragment.editListingForm.EditRentPGFragment;
import fenranor.com.lorindaasellerapp.fragment.editListingForm.EditRentShopFragment;
import fenranor.com.lorindaasellerapp.fragment.editListingForm.EditRepairFragment;
import fenranor.com.lorindaasellerapp.fragment.editListingForm.EditSellFlatFragment;
import fenranor.com.lorindaasellerapp.fragment.editListingForm.EditSellShopFragment;
import fenranor.com.lorindaasellerapp.fragment.editListingForm.EditTelevisionFragment;
import fenranor.com.lorindaasellerapp.fragment.editListingForm.EditWashingMachineFragment;

/**
 * Hosts the edit form for the "genreId" extra and hands it the "productId" extra as an argument.
 * Some forms find their checkboxes through getActivity().findViewById, so the form must be attached
 * to this activity's own layout. Genre 6, which no add form creates, has no edit form and leaves the
 * screen empty.
 */
public class EditProductActivity extends AppCompatActivity {

    /**
     * setContentView runs before the form is added, because the form is placed into this layout's
     * container.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_product);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Edit Product");
        setSupportActionBar(toolbar);

        // After a recreation the fragment manager restores the form with its arguments.
        if (savedInstanceState != null) {
            // Replacing here would discard the restored form and any edits the seller had made.
            return;
        }

        Fragment form = null;
        // A missing extra gives 0, which matches no case. For example, genreId 2 with productId 57
        // builds EditCarFragment with arguments {productId: 57}.
        switch (getIntent().getIntExtra("genreId", 0)) {
            case 1:
                form = new EditMobileFragment();
                break;
            case 2:
                form = new EditCarFragment();
                break;
            case 3:
                form = new EditBikeFragment();
                break;
            case 4:
                form = new EditAcFragment();
                break;
            case 5:
                form = new EditRentPGFragment();
                break;
            case 7:
                form = new EditJobFragment();
                break;
            case 8:
                form = new EditPetFragment();
                break;
            case 9:
                form = new EditRepairFragment();
                break;
            case 10:
                form = new EditBookFragment();
                break;
            case 11:
                form = new EditEducationFragment();
                break;
            case 12:
                form = new EditGymFragment();
                break;
            case 13:
                form = new EditHotelFragment();
                break;
            case 14:
                form = new EditLaptopFragment();
                break;
            case 15:
                form = new EditRefrigeratorFragment();
                break;
            case 16:
                form = new EditTelevisionFragment();
                break;
            case 17:
                form = new EditWashingMachineFragment();
                break;
            case 18:
                form = new EditRentFlatFragment();
                break;
            case 19:
                form = new EditRentShopFragment();
                break;
            case 20:
                form = new EditSellFlatFragment();
                break;
            case 21:
                form = new EditSellShopFragment();
                break;
        }
        if (form != null) {
            // Every form reads getArguments().getInt("productId", 0).
            Bundle bundle = new Bundle();
            // A missing "productId" extra reaches the form as 0.
            bundle.putInt("productId", getIntent().getIntExtra("productId", 0));
            // The arguments are attached before the transaction, so the bundle is in place when
            // the form is created and is saved along with the fragment's state.
            form.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.edit_product_container, form).commit();
        }
    }
}
