package fenranor.com.lorindaasellerapp.fragment.editListingForm;

import fenranor.com.lorindaasellerapp.R;

/**
 * Edit form for a refrigerator listing: the AC form with the refrigerator's layout and fields,
 * posted to update_listing.php with genre "15".
 */
public class EditRefrigeratorFragment extends EditAcFragment {

    @Override
    protected int layout() {
        return R.layout.fragment_edit_refrigerator;
    }

    @Override
    protected String genre() {
        return "15";
    }

    @Override
    protected int[][] fields() {
        return new int[][]{{R.id.et_refrigerator_price, 6}, {R.id.et_refrigerator_capacity, 7},
                {R.id.et_refrigerator_doors, 8}, {R.id.et_refrigerator_star, 9}, {R.id.et_refrigerator_color, 10},
                {R.id.et_refrigerator_warranty, 11}, {R.id.et_description, 12}};
    }
}
