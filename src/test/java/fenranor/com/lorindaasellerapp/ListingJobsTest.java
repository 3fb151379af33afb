package fenranor.com.lorindaasellerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fenranor.com.lorindaasellerapp.activity.AddProductActivity;
import fenranor.com.lorindaasellerapp.activity.AddProductImages;
import fenranor.com.lorindaasellerapp.activity.ElectronicsCategoryActivity;
import fenranor.com.lorindaasellerapp.activity.HomeActivity;
import fenranor.com.lorindaasellerapp.activity.RealEstateCategoryActivity;
import fenranor.com.lorindaasellerapp.activity.ViewProductActivity;
import fenranor.com.lorindaasellerapp.fragment.SellerListingFragment;

/** The seller's own listings: the My Listing tab, the add forms of every category, and the product images. */
public class ListingJobsTest extends AppTestBase {

    /** The picker tiles of electronics (4) and real estate (5), each with the listing type its form posts. */
    private static final int[][] ELECTRONICS = {{R.id.layout_ac, 4}, {R.id.layout_laptop, 14},
            {R.id.layout_refrigerator, 15}, {R.id.layout_television, 16}, {R.id.layout_washing_machine, 17}};
    private static final int[][] REAL_ESTATE = {{R.id.layout_rent_out_pg, 5}, {R.id.layout_rent_out_flat, 18},
            {R.id.layout_rent_out_shop, 19}, {R.id.layout_sell_flat, 20}, {R.id.layout_sell_shop, 21}};

    /** Leaves Glide as the app starts it, for the tests that follow. */
    @After
    public void stopGlide() {
        Glide.tearDown();
    }

    @Test
    public void myListingShowsTheSellersListingsAndOpensOne() {
        HomeActivity home = signIn();
        click(home, R.id.nav_seller_listing);
        RecyclerView grid = myListing(home, 2);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("Apple iPhone 11|32000|Old|Views : 45|Likes : 3|Approved|Boosted", card(grid, 0));
        assertEquals("Samsung Galaxy M31|15999|New|Views : 120|Likes : 8|Approved|Not boosted", card(grid, 1));

        tapRow(grid, 1);
        Intent view = nextIntent(ViewProductActivity.class);
        assertEquals(1001, view.getIntExtra("productId", 0));
        assertEquals(1, view.getIntExtra("genreId", 0));
    }

    @Test
    public void theAddButtonRunsEveryAddFormOfTheSellersCategory() {
        HomeActivity home = null;
        for (int category = 1; category <= 13; category++) {
            if (home != null) {
                // The seller of the previous category logs out through the drawer.
                logOut(home);
            }
            home = signIn("cat" + category + "@seller.test", "demo123");
            click(home, R.id.nav_seller_listing);
            if (category == 6) {
                // No add form posts listing type 6: its screen opens empty.
                click(home, R.id.fab);
                assertEquals(6, nextIntent(AddProductActivity.class).getIntExtra("genreId1", 0));
                continue;
            }
            Class<? extends Activity> picker = category == 4 ? ElectronicsCategoryActivity.class : RealEstateCategoryActivity.class;
            for (int[] form : category == 4 ? ELECTRONICS : category == 5 ? REAL_ESTATE : new int[][]{{0, category}}) {
                AddProductImages images = post(openForm(home, picker, form[0]));
                click(images, R.id.bDone);
                home = next(HomeActivity.class);
                tapRow(myListing(home, 1), 0);
                Intent view = nextIntent(ViewProductActivity.class);
                assertEquals(images.getIntent().getIntExtra("productId", 0), view.getIntExtra("productId", 0));
                assertEquals(form[1], view.getIntExtra("genreId", 0));
            }
        }
    }

    @Test
    public void productImagesShowsTheListingsImagesAndUploadsAChangedOne() throws Exception {
        List<String> asked = serveImagesFromTheStandIn();
        HomeActivity home = signIn("electronics@seller.test", "elec123");
        click(home, R.id.nav_seller_listing);
        AddProductImages images = post(openForm(home, ElectronicsCategoryActivity.class, R.id.layout_laptop));
        ImageView preview = images.findViewById(R.id.iv_preview), second = images.findViewById(R.id.iv_product_img2);
        waitFor("the listing's three images", () -> names(asked).containsAll(List.of("inspiron_1.jpg", "inspiron_2.jpg",
                "inspiron_3.jpg")) && second.getDrawable() != null && preview.getDrawable() != null);
        click(images, R.id.iv_product_img2);
        assertSame(second.getDrawable(), preview.getDrawable());

        click(images, R.id.bChangeImage2);
        Intent pick = shadowOf(images).getNextStartedActivity();
        Intent content = pick.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", content.getAction() + " " + content.getType());
        shadowOf(images).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("Failed to open picture!", ShadowToast.getTextOfLatestToast());

        File picture = new File(images.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(1224, 1632, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(images, R.id.bChangeImage2);
        pick = shadowOf(images).getNextStartedActivity();
        List<String> reloaded = serveImagesFromTheStandIn();
        long before = System.currentTimeMillis();
        shadowOf(images).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        images = next(AddProductImages.class);
        long after = System.currentTimeMillis();
        waitFor("the reloaded images", () -> names(reloaded).size() == 3);
        // Slot 2 now shows the uploaded file, named by the time of the upload; the other slots are unchanged.
        String uploaded = names(reloaded).stream().filter(name -> name.matches("\\d+")).findFirst().orElse("none");
        assertEquals(Set.of("inspiron_1.jpg", uploaded, "inspiron_3.jpg"), names(reloaded));
        assertTrue(before <= Long.parseLong(uploaded) && Long.parseLong(uploaded) <= after);
        // The stand-in holds the shrunk picture.
        try (InputStream in = new URL(System.getProperty("server.url") + "/seller_products/" + uploaded).openStream()) {
            assertEquals(612, BitmapFactory.decodeStream(in).getWidth());
        }

        click(images, R.id.bDone);
        myListing(next(HomeActivity.class), 2);
    }

    @Test
    public void flatFormsPostIndoorGamesAndGymUnderTheirOwnFields() {
        HomeActivity home = signIn("cat5@seller.test", "demo123");
        click(home, R.id.nav_seller_listing);
        for (int tile : new int[]{R.id.layout_rent_out_flat, R.id.layout_sell_flat}) {
            AddProductActivity add = openForm(home, RealEstateCategoryActivity.class, tile);
            ((CheckBox) add.findViewById(R.id.cb_rflat_indoor_games)).setChecked(true);
            click(post(add), R.id.bDone);
            home = next(HomeActivity.class);
            tapRow(myListing(home, 1), 0);
            ViewProductActivity product = next(ViewProductActivity.class);
            TextView indoorGames = product.findViewById(R.id.tv_genre_cat33), gym = product.findViewById(R.id.tv_genre_cat34);
            waitFor("the listing's details", () -> indoorGames.length() > 0);
            assertEquals("Available", indoorGames.getText().toString());
            assertEquals("Unavailable", gym.getText().toString());
        }
    }

    /** Taps the add button of the home screen's My Listing tab, and the tile of the category picker if there is one. */
    private static AddProductActivity openForm(HomeActivity home, Class<? extends Activity> picker, int tile) {
        click(home, R.id.fab);
        if (tile != 0) {
            click(next(picker), tile);
        }
        return next(AddProductActivity.class);
    }

    /**
     * Waits until every list of the form has items (and autofill has filled the forms with brand and model), checks
     * that the form refuses empty fields, fills them and posts it.
     */
    private static AddProductImages post(AddProductActivity add) {
        View form = loadedListForm(add);
        form.findViewById(R.id.b_next).performClick();
        assertEquals("All Fields Are Mandatory", ShadowToast.getTextOfLatestToast());
        fill(form);
        form.findViewById(R.id.b_next).performClick();
        return next(AddProductImages.class);
    }

    private static void each(View view, Consumer<View> action) {
        action.accept(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            each(((ViewGroup) view).getChildAt(i), action);
        }
    }

    /** Waits until the home screen shows the My Listing tab with at least `rows` listings in its grid. */
    private static RecyclerView myListing(HomeActivity home, int rows) {
        RecyclerView[] grid = new RecyclerView[1];
        waitFor(rows + " listings", () -> {
            Fragment tab = home.getSupportFragmentManager().findFragmentById(R.id.frame);
            grid[0] = tab instanceof SellerListingFragment ? tab.getView().findViewById(R.id.recycler_view) : null;
            return grid[0] != null && grid[0].getAdapter().getItemCount() >= rows
                    && grid[0].findViewHolderForAdapterPosition(rows - 1) != null;
        });
        return grid[0];
    }

    /** The texts of a listing card, joined by '|'. */
    private static String card(RecyclerView grid, int position) {
        View row = grid.findViewHolderForAdapterPosition(position).itemView;
        StringBuilder texts = new StringBuilder();
        for (int id : new int[]{R.id.tv_name, R.id.tv_price, R.id.tv_condition, R.id.tv_views, R.id.tv_likes,
                R.id.tv_approval_status, R.id.tv_boost_status}) {
            texts.append(texts.length() > 0 ? "|" : "").append(((TextView) row.findViewById(id)).getText());
        }
        return texts.toString();
    }

    /** The product image file names among the image addresses asked for. */
    private static Set<String> names(List<String> addresses) {
        Set<String> names = new TreeSet<>();
        for (String address : addresses) {
            if (address.contains("/shop_xyz/seller_products/")) {
                names.add(address.substring(address.lastIndexOf('/') + 1));
            }
        }
        return names;
    }

    /**
     * Starts Glide afresh, fetching the app's image addresses from the stand-in (as server.url does for
     * Volley), and returns the list of addresses it is then asked for.
     */
    private static List<String> serveImagesFromTheStandIn() {
        List<String> asked = new CopyOnWriteArrayList<>();
        Glide.tearDown();
        Glide.get(RuntimeEnvironment.getApplication()).getRegistry().prepend(String.class, InputStream.class,
                new ModelLoaderFactory<String, InputStream>() {
                    @Override
                    public ModelLoader<String, InputStream> build(MultiModelLoaderFactory factory) {
                        return new ModelLoader<String, InputStream>() {
                            @Override
                            public LoadData<InputStream> buildLoadData(String address, int width, int height, Options options) {
                                asked.add(address);
                                GlideUrl url = new GlideUrl(address.replaceFirst("^https?://[^/]+", System.getProperty("server.url")));
                                return new LoadData<>(url, new HttpUrlFetcher(url, 2500));
                            }

                            @Override
                            public boolean handles(String address) {
                                return address.startsWith("http");
                            }
                        };
                    }

                    @Override
                    public void teardown() {
                    }
                });
        return asked;
    }

    /** Row 18 of a listing shows its label and value like every other row. */
    @Test
    public void productViewShowsRow18() {
        store().rows("labels").stream().filter(labels -> labels.get("genre").equals("1")).findFirst().get().put("18", "SIM");
        store().rows("product").stream().filter(p -> p.get("product_id").equals("1001")).findFirst().get().put("18", "Dual SIM");
        HomeActivity home = signIn();
        click(home, R.id.nav_seller_listing);
        tapRow(myListing(home, 2), 1);
        ViewProductActivity product = next(ViewProductActivity.class);
        TextView value = product.findViewById(R.id.tv_genre_cat18);
        waitFor("the listing's details", () -> ((TextView) product.findViewById(R.id.tv_genre_cat3)).length() > 0);
        assertEquals("SIM", ((TextView) product.findViewById(R.id.tv_genre18)).getText().toString());
        assertEquals("Dual SIM", value.getText().toString());
        assertEquals(View.VISIBLE, product.findViewById(R.id.llayout18).getVisibility());
    }

    /** The real-estate and job forms fetch the cities of the chosen state by the id the server listed it with. */
    @Test
    public void stateSpinnersFetchTheCitiesOfTheChosenStateId() {
        for (int genre : new int[]{5, 7, 18, 19, 20, 21}) {
            HomeActivity home = signInTheSellerOf(genre);
            View form = form(addForm(genre).get());
            waitForLists(form);
            Spinner state = form.findViewById(R.id.spinner_state), city = form.findViewById(R.id.spinner_city);
            Object before = city.getAdapter();
            for (int i = 0; i < state.getCount(); i++) if (state.getItemAtPosition(i).equals("Goa")) state.setSelection(i);
            waitFor("the cities of Goa", () -> city.getAdapter() != before);
            assertEquals("genre " + genre, "Panaji", city.getSelectedItem());
            Spinner locality = form.findViewById(R.id.spinner_locality);
            if (locality != null) waitFor("the localities of Panaji", () -> "Miramar".equals(locality.getSelectedItem()));
            logOut(home);
        }
    }

    /** When a form's lists failed to load, Next asks for all fields instead of posting without them. */
    @Test
    public void formsWhoseListsFailedToLoadRefuseNext() {
        for (int genre : new int[]{5, 7, 9, 11, 12, 18, 19, 20, 21}) {
            HomeActivity home = signInTheSellerOf(genre);
            offline(() -> { // every fetch fails
                View form = form(addForm(genre).get());
                waitFor("the failed fetches", () -> !ShadowDialog.getLatestDialog().isShowing());
                fill(form);
                ShadowToast.reset();
                form.findViewById(R.id.b_next).performClick();
                assertEquals("genre " + genre, "All Fields Are Mandatory", ShadowToast.getTextOfLatestToast());
            });
            logOut(home);
        }
    }

    /** A reply that arrives after the seller left the form (Cancel) is dropped. */
    @Test
    public void formsLeftBeforeTheirReplyDropIt() {
        for (int genre : new int[]{5, 7, 9, 11, 12, 13, 18, 19, 20, 21}) {
            HomeActivity home = signInTheSellerOf(genre);
            synchronized (store()) { // the stand-in's store answers one call at a time: it answers after the seller left
                ActivityController<AddProductActivity> add = addForm(genre);
                View form = form(add.get());
                if (genre == 13) { // the hotel form loads no lists: its post is the request out
                    fill(form);
                    form.findViewById(R.id.b_next).performClick();
                }
                form.findViewById(R.id.b_cancel).performClick();
                add.pause().stop().destroy();
            }
            nextIntent(HomeActivity.class);
            idleFor(1000);
            logOut(home);
        }
    }

    /** Next tapped twice before the reply posts the listing once; after a failed post Next works again. */
    @Test
    public void nextTappedTwicePostsTheListingOnce() {
        for (int genre : new int[]{1, 2, 3, 4, 5, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21}) {
            HomeActivity home = signInTheSellerOf(genre);
            View form = form(addForm(genre).get()), next = form.findViewById(R.id.b_next);
            waitForLists(form);
            fill(form);
            offline(() -> {
                tap(next);
                waitFor("the failed post", next::isEnabled);
            });
            long before = listings(genre);
            synchronized (store()) { // no reply before the second tap
                tap(next);
                tap(next);
            }
            next(AddProductImages.class);
            assertEquals("genre " + genre, before + 1, listings(genre));
            logOut(home);
        }
    }

    private static HomeActivity signInTheSellerOf(int genre) {
        return signIn("cat" + (genre == 5 || genre >= 18 ? 5 : genre >= 14 ? 4 : genre) + "@seller.test", "demo123");
    }

    /** Starts the add form of a listing type, as the add button or the real-estate picker does. */
    private static ActivityController<AddProductActivity> addForm(int genre) {
        return Robolectric.buildActivity(AddProductActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddProductActivity.class).putExtra("genreId1", genre)).setup();
    }

    private static View form(AddProductActivity add) {
        return add.getSupportFragmentManager().findFragmentById(R.id.add_product_container).getView();
    }

    private static void waitForLists(View form) {
        waitFor("the form's lists", () -> {
            boolean[] loaded = {true};
            each(form, view -> loaded[0] &= !(view instanceof Spinner) || ((Spinner) view).getCount() > 0);
            return loaded[0];
        });
    }

    private static void fill(View form) {
        each(form, view -> {
            if (view instanceof EditText && view.isShown() && view.isEnabled() && ((EditText) view).length() == 0) ((EditText) view).setText("12");
        });
    }

    /** Taps a view the way a finger does (a disabled view ignores it), and runs the click it posts. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many listings of that type the stand-in holds. */
    private static long listings(int genre) {
        return store().rows("product").stream().filter(product -> product.get("genre").equals("" + genre)).count();
    }

    /**
     * The add forms that load lists: seller category, electronics tile (0: the category's only form), a brand
     * (pet category) whose models (breeds) the stand-in lacks (null: the book form, whose one list has no such
     * value), and a brand with a space with its one model (null: none seeded). The brand/model forms come first.
     */
    private static final Object[][] LIST_FORMS = {{1, 0, "Nokia", "One Plus", "Nord CE"}, {2, 0, "Tata", null, null},
            {3, 0, "TVS", null, null}, {4, R.id.layout_ac, "Hitachi", "Blue Star", "IC318"}, {4, R.id.layout_laptop, "Asus", null, null},
            {4, R.id.layout_refrigerator, "Godrej", "Blue Star", "Cool 240"}, {4, R.id.layout_television, "Panasonic", "One Plus", "Y1S 43"},
            {4, R.id.layout_washing_machine, "Haier", "Blue Star", "Top Load 7"}, {8, 0, "Rabbit", null, null}, {10, 0, null, null, null}};

    /** The home screen of the seller signed in by listFormIntent, and that seller's category. */
    private HomeActivity listings;
    private Object listingsCategory;

    @Test
    public void addFormsLeftWhileARequestIsOnItsWayIgnoreItsReply() {
        for (Object[] form : LIST_FORMS) {
            // Cancel while the lists load, then while the listing posts; the stand-in answers once the form is gone.
            for (boolean posting : new boolean[]{false, true}) {
                ActivityController<AddProductActivity> add = Robolectric.buildActivity(AddProductActivity.class, listFormIntent(form));
                View view = posting ? loadedListForm(add.setup().get()) : null;
                synchronized (store()) {
                    if (posting) {
                        fillAndTapNext(view);
                    } else {
                        add.setup();
                    }
                    click(add.get(), R.id.b_cancel);
                    add.pause().stop().destroy();
                }
                nextIntent(HomeActivity.class);
                idleFor(1500);
            }
        }
    }

    @Test
    public void addFormsWithAnEmptyListAskForAllFieldsInsteadOfPosting() {
        for (Object[] form : LIST_FORMS) {
            ActivityController<AddProductActivity> add = Robolectric.buildActivity(AddProductActivity.class, listFormIntent(form));
            if (form[2] == null) {
                // The book's categories have not arrived when Next is tapped.
                synchronized (store()) {
                    fillAndTapNext(form(add.setup().get()));
                }
            } else {
                View view = loadedListForm(add.setup().get());
                boolean pet = form[0].equals(8);
                Spinner second = view.findViewById(pet ? R.id.spinner_pet_breed : R.id.spinner_genre_cat4);
                selectItem(view.findViewById(pet ? R.id.spinner_pet_category : R.id.spinner_genre_cat3), form[2]);
                waitFor("an empty list for " + form[2], () -> second.getCount() == 0);
                fillAndTapNext(view);
            }
            assertEquals(form[0] + " " + form[2], "All Fields Are Mandatory", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void brandAndModelFormsPostWhenNextIsTappedBeforeTheAutofillReply() {
        for (Object[] form : Arrays.copyOf(LIST_FORMS, 8)) {
            Intent intent = listFormIntent(form);
            AddProductActivity add;
            synchronized (store()) {
                add = Robolectric.buildActivity(AddProductActivity.class, intent).setup().get();
            }
            View view = form(add);
            Spinner model = view.findViewById(R.id.spinner_genre_cat4);
            // Replies are let in while the stand-in is free and handed to the form while it is held, so the
            // autofill request that the model list starts is still unanswered when Next is tapped.
            boolean tapped = false;
            for (long end = System.currentTimeMillis() + 10000; !tapped; SystemClock.sleep(20)) {
                assertTrue("the models", System.currentTimeMillis() < end);
                synchronized (store()) {
                    shadowOf(Looper.getMainLooper()).idle();
                    if (model.getCount() > 0) {
                        fillAndTapNext(view);
                        SystemClock.sleep(300);
                        tapped = true;
                    }
                }
            }
            next(AddProductImages.class);
        }
    }

    @Test
    public void addFormsLoadTheModelsOfABrandWithASpace() {
        for (Object[] form : LIST_FORMS) {
            if (form[3] != null) {
                View view = loadedListForm(Robolectric.buildActivity(AddProductActivity.class, listFormIntent(form)).setup().get());
                Spinner model = view.findViewById(R.id.spinner_genre_cat4);
                selectItem(view.findViewById(R.id.spinner_genre_cat3), form[3]);
                waitFor("the models of " + form[3], () -> form[4].equals(model.getSelectedItem()));
            }
        }
    }

    /**
     * Signs in the seller of the form's category unless signed in already (the seller before logs out), taps the
     * add button of My Listing (and the electronics tile) and returns the intent of the form's screen, unstarted.
     */
    private Intent listFormIntent(Object[] form) {
        if (!form[0].equals(listingsCategory)) {
            if (listings != null) {
                logOut(listings);
            }
            listings = signIn("cat" + form[0] + "@seller.test", "demo123");
            listingsCategory = form[0];
            click(listings, R.id.nav_seller_listing);
        }
        click(listings, R.id.fab);
        if (!form[1].equals(0)) {
            click(next(ElectronicsCategoryActivity.class), (int) form[1]);
        }
        return nextIntent(AddProductActivity.class);
    }

    /** Waits until every list of the form has items (and autofill has filled a brand/model form); returns the form. */
    private static View loadedListForm(AddProductActivity add) {
        View form = form(add);
        waitForLists(form);
        waitFor("the autofill", () -> form.findViewById(R.id.spinner_genre_cat4) == null
                || ((TextView) form.findViewById(R.id.et_description)).length() > 0);
        return form;
    }

    /** Fills every empty text field of the form and taps Next, with no toast shown before. */
    private static void fillAndTapNext(View form) {
        fill(form);
        ShadowToast.reset();
        form.findViewById(R.id.b_next).performClick();
    }

    private static void selectItem(Spinner spinner, Object value) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(value)) {
                spinner.setSelection(i);
            }
        }
    }
}
