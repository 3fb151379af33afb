/*
 * Robolectric tests that drive a seller through the jobs on one listing: opening it from the My
 * Listing grid, then viewing, editing, deleting and boosting it, and checking what each screen
 * shows and which screen it starts next. Listings to edit are created by posting form-encoded
 * fields straight to the create_listing_new script of the server named by server.url. FORMS pairs
 * each genre's posted fields with the edits to make, and fields() and flags() turn those strings
 * into maps. valueOf and setValue read and write checkboxes, spinners and text fields alike, row
 * and names bind adapter rows directly, and id resolves view names at run time. Replies arrive
 * asynchronously, so each test uses waitFor before reading a view it depends on.
 */
package fenranor.com.lorindaasellerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import fenranor.com.lorindaasellerapp.activity.AddProductImages;
import fenranor.com.lorindaasellerapp.activity.BoostPlansActivity;
import fenranor.com.lorindaasellerapp.activity.ConfirmBoostActivity;
import fenranor.com.lorindaasellerapp.activity.EditProductActivity;
import fenranor.com.lorindaasellerapp.activity.HomeActivity;
import fenranor.com.lorindaasellerapp.activity.ViewProductActivity;
import fenranor.com.lorindaasellerapp.adapter.SellerListingAdapter;

/**
 * A seller's jobs on one listing, from My Listing: view it, edit it with its genre's form, delete it,
 * boost it. Listings to edit are put on the stand-in over HTTP, with the fields an add form posts.
 */
public class ListingEditJobsTest extends AppTestBase {

    /**
     * Base address of the listing images; loads() appends a file name to it and expects the view
     * screen to have asked Glide for exactly that address.
     */
    private static final String PRODUCT_IMAGES = "https://www.marketplace.example/market_xyz/seller_products/";
    /**
     * Fields 13 to 15 carry the image file names in the forms that have image slots; assertShows
     * skips these rows because they are shown as images, not text.
     */
    private static final String IMAGES = "|13=p_1.jpg|14=p_2.jpg|15=p_3.jpg";

    /**
     * Per edit form: genre, seller category, the fields as its add form posts them, and the edits
     * made in the form as view id:field=new value (a checkbox's value is Available or Unavailable).
     */
    private static final String[][] FORMS = {
            {"1", "1", "3=Samsung|4=Galaxy A52|5=Old|6=21000|7=8 GB|8=128 GB|9=6.5 inch|10=4500 mAh|11=1 year|12=Six months old"
                    + IMAGES + "|20=Available|21=Unavailable|37=6 months",
                    "et_price:6=19500|et_used_for:37=8 months|cbCharger:21=Available"},
            {"2", "2", "3=Hyundai|4=Creta|5=Old|6=1100000|7=17 kmpl|8=1497 cc|9=113 bhp|10=Diesel|11=White|12=Single owner"
                    + IMAGES + "|31=SX|37=3 years|38=42000",
                    "et_car_price:6=1050000|spinner_fuel:10=CNG|et_kms_travelled:38=43000"},
            {"3", "3", "3=Royal Enfield|4=Classic 350|5=Old|6=150000|7=35 kmpl|8=349 cc|9=114 kmph|11=Black|12=Well kept"
                    + IMAGES + "|37=2 years|38=12000",
                    "et_bike_price:6=145000|et_bike_color:11=Red|et_kms_travelled:38=12500"},
            {"4", "4", "3=LG|4=Dual Inverter|6=38000|7=1.5 ton|8=230 V|9=5 star|10=1 year|12=Split AC" + IMAGES,
                    "et_ac_price:6=36000|et_star:9=3 star|et_ac_warranty:10=2 years"},
            {"5", "5", "3=Double Sharing|4=Semi-Furnished|5=Indiranagar|6=9000|7=18000|10=Girls|12=Near the metro|20=Karnataka|21=Bengaluru"
                    + flags(8, 9, 11, 22, 23, 24, 25, 26, 27, 28, 29),
                    "et_pg_rent:6=9500|spinner_available_for:10=Both|cb_pg_wifi:26=Available"},
            {"7", "7", "3=Banking|4=Teller|5=Demo Jobs Co|6=15000-25000|7=1 year|10=3|11=Female|12=Counter duty|20=B.Com|21=Cash handling"
                    + "|22=30/6/2024|23=Bank|24=15000|25=25000|26=Karnataka|27=Bengaluru",
                    "et_job_vacancies:10=4|spinner_job_gender:11=Any"},
            {"8", "8", "1=Dog|3=Beagle|4=Female|5=4 months|6=18000|11=Tricolour|12=Vaccinated",
                    "et_pet_price:6=17000|spinner_pet_gender:4=Male"},
            {"9", "9", "3=Laptop|4=|6=500|7=700|12=Screen and keyboard|23=Koramangala",
                    "et_repair_home_price:7=800"},
            {"10", "10", "1=Academic|3=Concepts of Physics|4=|5=Old|6=350|7=H C Verma|8=English|9=Bharati Bhawan|10=Paperback|11=2019"
                    + "|12=Both volumes|19=Bharati Bhawan Publishers",
                    "et_book_price:6=300|spinner_condition:5=New"},
            {"11", "11", "1=Physics|3=Physics|4=3 months|5=Home Tuition|6=4000|7=Jayanagar|8=1 hour|9=R Rao|12=Class 12|23=Jayanagar",
                    "et_education_fee:6=4500|et_education_hours:8=2 hours"},
            {"12", "12", "3=Monthly|4=|5=Demo Gym Co|6=2000|12=Trainer included|23=Whitefield" + flags(7, 8, 9, 10, 11, 19, 20, 21, 22),
                    "et_gym_rate:6=2200|cb_gym_sauna:10=Available"},
            {"13", "13", "3=Demo Hotel Co|4=4 Star|5=Deluxe room|6=4000|7=12:00|8=11:00|12=Lake view"
                    + flags(9, 10, 11, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 33, 34, 35, 36, 37, 38, 39, 40, 41),
                    "et_hotel_rate:6=4200|spinner_star:4=5 Star|cb_hotel_health_spa:27=Available"},
            {"14", "4", "3=Lenovo|4=IdeaPad 3|6=45000|7=8 GB|8=256 GB SSD|9=AMD Ryzen 5|10=5000 series|11=AMD Radeon|12=Lightly used"
                    + IMAGES + "|19=15.6 inch|20=Grey|21=1 year",
                    "et_laptop_price:6=42000|et_laptop_ram:7=16 GB"},
            {"15", "4", "3=Whirlpool|4=IntelliFresh|6=25000|7=265 L|8=Double|9=3 star|10=Silver|11=1 year|12=Frost free" + IMAGES,
                    "et_refrigerator_price:6=24000|et_refrigerator_color:10=Steel|et_refrigerator_warranty:11=2 years"},
            {"16", "4", "3=Sony|4=Bravia 43X75|6=52000|7=43 inch|8=4K Ultra HD|9=20 W|10=2|11=Yes|12=Wall mount" + IMAGES + "|19=1 year",
                    "et_tv_price:6=50000"},
            {"17", "4", "3=Bosch|4=Serie 4|6=30000|7=7 kg|8=2000 W|9=Stainless steel|10=White|11=2 years|12=Front load" + IMAGES,
                    "et_wm_price:6=29000"},
            {"18", "5", "3=2 BHK|4=Semi-Furnished|5=Koramangala|6=25000|7=100000|8=1100 sq ft|9=3|10=Owner|12=Family preferred"
                    + "|20=Karnataka|21=Bengaluru|22=1/7/2024|30=Marble" + flags(11, 23, 24, 25, 26, 27, 28, 29, 31, 33, 34, 35, 36, 37, 39),
                    "et_rflat_rent:6=26000|spinner_configuration:3=3 BHK|cb_rflat_indoor_games:33=Available"},
            {"19", "5", "3=400 sq ft|4=Unfurnished|5=Jayanagar|6=40000|7=200000|8=1/8/2024|9=Ground|10=Owner|12=Main road"
                    + "|20=Karnataka|21=Bengaluru|26=Karnataka|27=Bengaluru" + flags(11, 24, 25, 28),
                    "et_rflat_rent:6=42000|spinner_furnishing:4=Semi-Furnished|cb_rflat_lift:28=Available"},
            {"20", "5", "3=3 BHK|4=Furnished|5=Whitefield|6=9500000|7=500000|8=1650 sq ft|9=7|10=Builder|12=Ready to move in"
                    + "|20=Karnataka|21=Bengaluru|22=1/9/2024|30=Vitrified" + flags(11, 23, 24, 25, 26, 27, 28, 29, 31, 33, 34, 35, 36, 37, 39),
                    "et_rflat_rent:6=9400000|spinner_furnishing:4=Unfurnished|cb_rflat_gym:34=Unavailable"},
            {"21", "5", "3=900 sq ft|4=Furnished|5=Koramangala|6=7500000|7=300000|8=1/10/2024|9=First|10=Agent|12=Corner shop"
                    + "|20=Karnataka|21=Bengaluru|26=Karnataka|27=Bengaluru" + flags(11, 24, 25, 28),
                    "et_rflat_rent:6=7400000|cb_rflat_car_parking:11=Unavailable"},
    };

    /**
     * Opens the seeded Samsung Galaxy M31 and checks its values, a few of its labels, its three
     * images and the Change Images button.
     */
    @Test
    public void viewsAListingFromMyListing() {
        // The row is chosen by name, so the test does not depend on where the listing sits in the
        // grid.
        ViewProductActivity view = openListing(myListing(signIn()), "Samsung Galaxy M31");
        // Every row missing from this map is expected to be hidden and empty, because assertShows
        // walks rows 1 to 41.
        assertShows(view, fields("3=Samsung|4=Galaxy M31|5=New|6=15999|7=6 GB|8=128 GB|9=6.4 inch|10=6000 mAh|11=1 year"
                + "|12=Sealed box with bill.|20=Available|21=Available"));
        // Only three labels are checked; the values of all rows are checked by assertShows.
        assertEquals("Brand", text(view, R.id.tv_genre3));
        assertEquals("Description", text(view, R.id.tv_genre12));
        assertEquals("Charger", text(view, R.id.tv_genre21));
        // The check compares the requests Glide holds rather than the pixels, so it does not wait
        // for any image to arrive.
        assertTrue(loads(view.findViewById(R.id.iv_product_img1), "galaxy_m31_1.jpg"));
        assertTrue(loads(view.findViewById(R.id.iv_product_img2), "galaxy_m31_2.jpg"));
        assertTrue(loads(view.findViewById(R.id.iv_product_img3), "galaxy_m31_3.jpg"));

        // Change Images must pass the listing's id, 1001, which is the same id the grid opens for
        // the Galaxy M31.
        click(view, R.id.b_change_images);
        assertEquals(1001, next(AddProductImages.class).getIntent().getIntExtra("productId", 0));
    }

    /**
     * For every entry of FORMS: creates a listing, opens it in its genre's edit form, checks and
     * changes the listed inputs, saves, and checks the whole listing again.
     */
    @Test
    public void editsAListingWithEachForm() throws IOException {
        for (String[] form : FORMS) {
            // form[1] is the seller category, which can differ from the genre in form[0]; for
            // example, the laptop form has genre 14 and category 4.
            int category = Integer.parseInt(form[1]);
            Map<String, String> fields = fields(form[2]);
            // The sid value is 501 for category 1 and 510 plus the category otherwise, so category
            // 4 gives 514 and category 13 gives 523.
            StringBuilder listing = new StringBuilder("sid=" + (category == 1 ? 501 : 510 + category) + "&cid=" + form[0] + "&loc=1");
            // Each field is posted as catN with its value URL-encoded, so values with spaces,
            // slashes or a colon such as "12:00" reach the server intact.
            for (Map.Entry<String, String> field : fields.entrySet())
                listing.append("&cat").append(field.getKey()).append('=').append(URLEncoder.encode(field.getValue(), StandardCharsets.UTF_8));
            // The reply is ignored here; the test opens row 0 of the seller's grid and relies on
            // the new listing being there.
            post("create_listing_new", listing.toString());

            // Category 1 signs in as the demo seller and the others as catN; every seller uses the
            // password demo123.
            HomeActivity home = signIn(category == 1 ? "demo@seller.test" : "cat" + category + "@seller.test", "demo123");
            click(openListing(myListing(home), 0), R.id.b_edit_details);
            EditProductActivity edit = next(EditProductActivity.class);
            List<String[]> changes = new ArrayList<>();
            // With a limit of 3, "et_price:6=19500" splits into the view id "et_price", the field
            // "6" and the value "19500".
            for (String change : form[3].split("\\|")) changes.add(change.split("[:=]", 3)); // view id, field, new value
            View first = edit.findViewById(id(changes.get(0)[0]));
            // The edit form fills its inputs asynchronously, so the test reads nothing until the
            // first input to be edited holds a value.
            waitFor("the form of genre " + form[0], () -> !valueOf(first).isEmpty());
            for (String[] change : changes) {
                View input = edit.findViewById(id(change[0]));
                // Before an input is changed, it must show exactly the value the listing was
                // created with.
                assertEquals("genre " + form[0] + ", " + change[0], fields.get(change[1]), valueOf(input));
                setValue(input, change[2]);
                // The expected map is kept current, so after saving it describes the whole edited
                // listing, including fields that were not touched.
                fields.put(change[1], change[2]);
            }
            // Next saves the edits and returns to the home screen.
            click(edit, R.id.b_next);

            home = next(HomeActivity.class);
            // The grid is read again without tapping the tab, and row 0 is expected to be the
            // edited listing.
            assertShows(openListing(listing(home), 0), fields);
            // Logging out lets the next entry sign in as the seller of another category.
            logOut(home);
        }
    }

    @Test
    public void deletesAListing() {
        // The default seller has both the iPhone 11 and the Galaxy M31, and the iPhone 11 is the
        // one deleted.
        ViewProductActivity view = openListing(myListing(signIn()), "Apple iPhone 11");
        click(view, R.id.b_delete_product);
        HomeActivity home = next(HomeActivity.class);
        // The toast is read only after the home screen has come back.
        assertEquals("Product deleted", ShadowToast.getTextOfLatestToast());

        // Checking that the other listing is still present shows the delete removed only the
        // chosen listing.
        List<String> names = names(myListing(home));
        assertFalse(names.toString(), names.contains("Apple iPhone 11"));
        assertTrue(names.toString(), names.contains("Samsung Galaxy M31"));
    }

    @Test
    public void boostsAListing() {
        // Boosting starts from the Galaxy M31, which has product id 1001.
        click(openListing(myListing(signIn()), "Samsung Galaxy M31"), R.id.b_boost_listing);
        BoostPlansActivity plans = next(BoostPlansActivity.class);
        int[] tiles = {R.id.plan_layout1, R.id.plan_layout2, R.id.plan_layout3};
        // Each tile must start the confirm screen with its plan number (1 to 3) and the listing's
        // id; only the started intent is checked, so the same plans screen takes every tap.
        for (int plan = 1; plan <= 3; plan++) {
            click(plans, tiles[plan - 1]);
            Intent confirm = nextIntent(ConfirmBoostActivity.class);
            assertEquals(plan, confirm.getIntExtra("plan", 0));
            assertEquals(1001, confirm.getIntExtra("productId", 0));
        }
        // Plan 3 is then opened for real and confirmed.
        click(plans, R.id.plan_layout3);
        ConfirmBoostActivity confirm = next(ConfirmBoostActivity.class);
        assertEquals("Selected Plan : Plan 3", text(confirm, R.id.tv_boost_plan));
        click(confirm, R.id.b_confirm_boost);

        // After the confirmation the home screen returns, and the grid must mark the Galaxy M31 as
        // Boosted.
        RecyclerView listing = listing(next(HomeActivity.class));
        // The row is found by name and read from a freshly bound holder, so its place in the grid
        // does not matter.
        assertEquals("Boosted", text(row(listing, names(listing).indexOf("Samsung Galaxy M31")), R.id.tv_boost_status));
    }

    /** A refused update or boost leaves the seller on the screen with the stand-in's reason. */
    @Test
    public void refusalsKeepTheScreen() {
        // Both screens are built directly with ids the server refuses (product 9999, and product
        // 1003, which this seller does not own).
        signIn();
        EditProductActivity edit = Robolectric.buildActivity(EditProductActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditProductActivity.class).putExtra("productId", 9999).putExtra("genreId", 16))
                .setup().get();
        click(edit, R.id.b_next);
        // The server's refusal text has to reach the seller as the latest toast.
        waitFor("the refusal", () -> "Product not found".equals(ShadowToast.getTextOfLatestToast()));

        ConfirmBoostActivity confirm = Robolectric.buildActivity(ConfirmBoostActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConfirmBoostActivity.class).putExtra("plan", 2).putExtra("productId", 1003))
                .setup().get();
        click(confirm, R.id.b_confirm_boost);
        waitFor("the refusal", () -> "Listing not found for this seller".equals(ShadowToast.getTextOfLatestToast()));
        // No screen was started by either refusal, which is how the test sees that the seller
        // stayed where they were.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The fields of a used vehicle (purchase time, kms travelled) show only when it is not new. */
    @Test
    public void carFormHidesUsedFieldsOfANewCar() throws IOException {
        // Runs the same check for a New car and an Old car, each created as its own listing.
        signIn("cat2@seller.test", "demo123");
        for (String condition : new String[]{"New", "Old"}) {
            // Only brand, model, condition and price are posted, which is enough for the edit form
            // to load.
            String reply = post("create_listing_new", "sid=512&cid=2&loc=1&cat3=Maruti&cat4=Swift&cat5=" + condition + "&cat6=600000");
            // The new listing's id is taken from the reply with a regular expression, and the
            // reply becomes the failure message if it has no id.
            Matcher id = Pattern.compile("\"productId\":\"(\\d+)\"").matcher(reply);
            assertTrue(reply, id.find());
            EditProductActivity edit = Robolectric.buildActivity(EditProductActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), EditProductActivity.class)
                            .putExtra("productId", Integer.parseInt(id.group(1))).putExtra("genreId", 2)).setup().get();
            // The price shows the form has loaded before any visibility is checked.
            waitFor("the car form", () -> text(edit, R.id.et_car_price).equals("600000"));
            // New expects GONE and Old expects VISIBLE, for both the purchase time and the kms
            // travelled fields.
            int shown = condition.equals("New") ? View.GONE : View.VISIBLE;
            assertEquals(condition, shown, edit.findViewById(R.id.ti_purchase_time).getVisibility());
            assertEquals(condition, shown, edit.findViewById(R.id.ti_kms_travelled).getVisibility());
        }
    }

    // Helpers

    /** Logs out through the menu, as the next seller must before signing in. */
    /** Opens the My Listing tab of a home screen and returns its grid once the rows have arrived. */
    private static RecyclerView myListing(HomeActivity home) {
        home.findViewById(R.id.nav_seller_listing).performClick();
        return listing(home);
    }

    /**
     * Waits until the grid uses the seller listing adapter and has at least one row, so a seller
     * with no listings never gets past this wait.
     */
    private static RecyclerView listing(HomeActivity home) {
        waitFor("the My Listing rows", () -> {
            RecyclerView list = home.findViewById(R.id.recycler_view);
            return list != null && list.getAdapter() instanceof SellerListingAdapter && list.getAdapter().getItemCount() > 0;
        });
        // The grid is looked up again after the wait, because the lookup inside the lambda is not
        // kept.
        return home.findViewById(R.id.recycler_view);
    }

    private static ViewProductActivity openListing(RecyclerView listing, String name) {
        // The name must be in the grid; otherwise indexOf gives -1 as the position.
        return openListing(listing, names(listing).indexOf(name));
    }

    /** Taps a row and returns the listing screen it opens, once the labels and values have arrived. */
    private static ViewProductActivity openListing(RecyclerView listing, int position) {
        // Taps the row and takes the screen that the tap starts.
        tapRow(listing, position);
        ViewProductActivity view = next(ViewProductActivity.class);
        // Row 18 is never filled, so it is hidden once the values have arrived.
        waitFor("the listing", () -> view.findViewById(R.id.llayout18).getVisibility() == View.GONE);
        return view;
    }

    /** Each row shows its stored value, or is hidden when it has none (13-15 are images, 18 is never read). */
    private static void assertShows(ViewProductActivity view, Map<String, String> fields) {
        // Rows run from 1 to 41; 13 to 15 and 18 are skipped.
        for (int n = 1; n <= 41; n++) {
            if (n >= 13 && n <= 15 || n == 18) continue;
            // A field that is absent or empty (such as "4=" in FORMS) counts as empty.
            String value = fields.getOrDefault("" + n, "");
            // An empty value means the row's layout must be GONE, and any other value means it
            // must be VISIBLE.
            assertEquals("row " + n, value.isEmpty() ? View.GONE : View.VISIBLE, view.findViewById(id("llayout" + n)).getVisibility());
            // The value text must match too, so a hidden row must also hold an empty text.
            assertEquals("row " + n, value, text(view, id("tv_genre_cat" + n)));
        }
    }

    /** The rows as the adapter shows them. */
    private static View row(RecyclerView listing, int position) {
        // Binds a new holder straight from the adapter instead of reading laid-out children, so
        // any position can be read even when it is off screen; view type 0 is assumed for every
        // row.
        RecyclerView.Adapter adapter = listing.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(listing, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static List<String> names(RecyclerView listing) {
        List<String> names = new ArrayList<>();
        // Names come back in adapter order, so an index in this list is an adapter position.
        for (int i = 0; i < listing.getAdapter().getItemCount(); i++) names.add(text(row(listing, i), R.id.tv_name));
        return names;
    }

    /** True when Glide was asked to load that product image into the view. */
    private static boolean loads(ImageView view, String image) {
        ImageView same = new ImageView(view.getContext());
        same.setScaleType(view.getScaleType());
        Glide.with(view.getContext().getApplicationContext()).load(PRODUCT_IMAGES + image).into(same);
        // Each target reads the request that Glide stored on its view, and the two requests must
        // match in address and options.
        return new DrawableImageViewTarget(view).getRequest().isEquivalentTo(new DrawableImageViewTarget(same).getRequest());
    }

    private static String valueOf(View input) {
        // A checkbox reads as Available or Unavailable, the same words FORMS uses.
        if (input instanceof CheckBox) return ((CheckBox) input).isChecked() ? "Available" : "Unavailable";
        if (input instanceof Spinner) return ((Spinner) input).getSelectedItem().toString();
        // Every other input is treated as an EditText, so any other view type fails with a
        // ClassCastException.
        return ((EditText) input).getText().toString();
    }

    private static void setValue(View input, String value) {
        if (input instanceof CheckBox) {
            ((CheckBox) input).setChecked(value.equals("Available"));
        } else if (input instanceof Spinner) {
            Spinner spinner = (Spinner) input;
            // If no item matches, the selection stays unchanged; if several match, the last one is
            // selected.
            for (int i = 0; i < spinner.getCount(); i++) if (spinner.getItemAtPosition(i).toString().equals(value)) spinner.setSelection(i);
        } else {
            ((EditText) input).setText(value);
        }
    }

    /** "3=a|4=b" as field number to value. */
    private static Map<String, String> fields(String list) {
        // A LinkedHashMap keeps the fields in the order given, which is also the order they are
        // posted in.
        Map<String, String> fields = new LinkedHashMap<>();
        // Splits at the first '=', so "4=" maps field 4 to an empty value and later '=' signs stay
        // in the value; a repeated field keeps its last value.
        for (String field : list.split("\\|")) fields.put(field.substring(0, field.indexOf('=')), field.substring(field.indexOf('=') + 1));
        return fields;
    }

    /** Amenity flags of those fields, Available and Unavailable in turn. */
    private static String flags(int... numbers) {
        StringBuilder flags = new StringBuilder();
        // Alternates by position in the argument list, not by field number: flags(8, 9, 11) gives
        // "|8=Available|9=Unavailable|11=Available".
        for (int i = 0; i < numbers.length; i++) flags.append('|').append(numbers[i]).append(i % 2 == 0 ? "=Available" : "=Unavailable");
        return flags.toString();
    }

    private static int id(String name) {
        // getIdentifier returns 0 for an unknown name, and the assertion turns that into a failure
        // that names the missing view id.
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
        assertTrue("no view id " + name, id != 0);
        return id;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Posts a form to a stand-in script as the app does and returns the reply. */
    private static String post(String script, String form) throws IOException {
        // server.url must be set; the script name becomes a path ending in .php under that
        // address.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("server.url") + "/" + script + ".php").openConnection();
        // Turning on output makes HttpURLConnection send a POST with the form as its body.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Reads the whole reply as UTF-8; a reply with an error status makes getInputStream throw
        // IOException.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Back pressed while a form's details load, or after Next while its update is posted: the late reply is dropped. */
    @Test
    public void leavingAFormDropsItsLateReply() throws IOException {
        signIn();
        for (String[] form : FORMS) {
            // Each entry gets a fresh listing, so every form loads real details.
            Intent intent = editIntent(form);
            // The first instance goes through its whole lifecycle at once, so the details it asked
            // for arrive after it has been destroyed.
            Robolectric.buildActivity(EditProductActivity.class, intent).create().start().resume().pause().stop().destroy();
            ActivityController<EditProductActivity> edit = Robolectric.buildActivity(EditProductActivity.class, intent).setup();
            // form[3] up to its first ':' is the view id of the first input to be edited, for
            // example et_price.
            View first = edit.get().findViewById(id(form[3].split(":")[0]));
            waitFor("the form of genre " + form[0], () -> !valueOf(first).isEmpty());
            // Next posts the update, and the screen is destroyed straight away so the reply comes
            // back to a finished form.
            click(edit.get(), R.id.b_next);
            edit.pause().stop().destroy();
        }
        // Gives the late replies time to arrive once every form is gone; the test has no
        // assertions, so it fails only if handling such a reply throws.
        idleFor(1500);
    }

    /** A form that posts without checks closes with a message when its details can't be fetched, instead of posting an empty form. */
    @Test
    public void aFailedFetchClosesTheForm() {
        offline(() -> {
            // These are the genres whose forms are covered here; each is opened for listing 1001
            // while fetches fail.
            for (int genre : new int[]{1, 2, 3, 4, 14, 15, 16, 17}) {
                // The toast count before each form lets the test require exactly one new toast for
                // each genre.
                int toasts = ShadowToast.shownToastCount();
                EditProductActivity edit = Robolectric.buildActivity(EditProductActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                        EditProductActivity.class).putExtra("productId", 1001).putExtra("genreId", genre)).setup().get();
                // The form must finish by itself, so the wait fails if it stays open after the
                // failed fetch.
                waitFor("genre " + genre + " to close", edit::isFinishing);
                assertEquals("genre " + genre, toasts + 1, ShadowToast.shownToastCount());
            }
        });
    }

    /** Puts a listing with a form's fields on the stand-in, for a seller of its category, and returns the intent that edits it. */
    private static Intent editIntent(String[] form) throws IOException {
        int category = Integer.parseInt(form[1]);
        // Uses the same sid rule as editsAListingWithEachForm: 501 for category 1, otherwise 510
        // plus the category.
        StringBuilder listing = new StringBuilder("sid=" + (category == 1 ? 501 : 510 + category) + "&cid=" + form[0] + "&loc=1");
        for (Map.Entry<String, String> field : fields(form[2]).entrySet())
            listing.append("&cat").append(field.getKey()).append('=').append(URLEncoder.encode(field.getValue(), StandardCharsets.UTF_8));
        Matcher id = Pattern.compile("\"productId\":\"(\\d+)\"").matcher(post("create_listing_new", listing.toString()));
        // The reply must contain a productId, or the test stops here.
        assertTrue(id.find());
        // The intent's genreId is form[0], the genre, not the seller category in form[1].
        return new Intent(RuntimeEnvironment.getApplication(), EditProductActivity.class)
                .putExtra("productId", Integer.parseInt(id.group(1))).putExtra("genreId", Integer.parseInt(form[0]));
    }
}
