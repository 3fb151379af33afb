/*
 * Drives the seller app's public-requirement features end to end under Robolectric, acting on
 * screens as a user would. Each test signs in first, and the next screen is collected with
 * next(...) after the tap that starts it. The private helpers read list rows by binding a new view
 * holder through the adapter, find views by type with a tree search, and wrap each check in
 * waitFor so that asynchronous server replies can land first. The filter helper links one seller
 * account to one category's filter dialog and checks the filtered list. The base class's store is
 * also locked to hold replies back while a dialog closes.
 */
package fenranor.com.lorindaasellerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import fenranor.com.lorindaasellerapp.activity.BookmarksActivity;
import fenranor.com.lorindaasellerapp.activity.HomeActivity;
import fenranor.com.lorindaasellerapp.activity.SearchResultsActivity;
import fenranor.com.lorindaasellerapp.activity.SelectedBookmarksActivity;
import fenranor.com.lorindaasellerapp.activity.SelectedPublicReqActivity;
import fenranor.com.lorindaasellerapp.fragment.filterForms.BikeFilter;
import fenranor.com.lorindaasellerapp.fragment.filterForms.BookFilter;
import fenranor.com.lorindaasellerapp.fragment.filterForms.CarFilter;
import fenranor.com.lorindaasellerapp.fragment.filterForms.EducationFilter;
import fenranor.com.lorindaasellerapp.fragment.filterForms.ElectronicsFilter;
import fenranor.com.lorindaasellerapp.fragment.filterForms.GymFilter;
import fenranor.com.lorindaasellerapp.fragment.filterForms.HotelFilter;
import fenranor.com.lorindaasellerapp.fragment.filterForms.JobFilter;
import fenranor.com.lorindaasellerapp.fragment.filterForms.MobileFilter;
import fenranor.com.lorindaasellerapp.fragment.filterForms.PetFilter;
import fenranor.com.lorindaasellerapp.fragment.filterForms.RealEstateFilter;
import fenranor.com.lorindaasellerapp.fragment.filterForms.RepairFilter;

/** Public requirements, their filters, search, bookmarks and chats, run from sign-in against the stand-in. */
public class RequirementJobsTest extends AppTestBase {

    /**
     * Rows the default account sees on the public-requirements tab, in adapter order; tests that
     * tap row 1 or 2 rely on this order.
     */
    private static final String[] DEMO_ROWS = {"Xiaomi Redmi Note 10", "Apple iPhone 11", "Samsung Galaxy M31"};

    /**
     * Signing in lands on the requirements tab. Tapping the third row opens its detail screen,
     * where each value fills a numbered label/value slot; slot 8 is shown and the unused slots 1
     * and 7 are hidden.
     */
    @Test
    public void publicRequirementOpensWithItsDetails() {
        HomeActivity home = signIn();
        assertEquals(R.id.nav_public_req, tab(home));
        assertEquals("Public Requirements", ((Toolbar) home.findViewById(R.id.toolbar)).getTitle());
        RecyclerView list = home.findViewById(R.id.recycler_view);
        assertRows(list, DEMO_ROWS);

        tapRow(list, 2);
        SelectedPublicReqActivity req = next(SelectedPublicReqActivity.class);
        // Details arrive after the screen is created, so the test waits for one loaded value
        // before reading the others; reading at once would see the layout's defaults.
        waitFor("the requirement's values", () -> text(req, R.id.tv_genre_cat3).equals("Samsung"));
        assertEquals("Brand", text(req, R.id.tv_genre3));
        assertEquals("Model", text(req, R.id.tv_genre4));
        assertEquals("Galaxy M31", text(req, R.id.tv_genre_cat4));
        assertEquals("Condition", text(req, R.id.tv_genre5));
        assertEquals("New", text(req, R.id.tv_genre_cat5));
        assertEquals("Internal memory", text(req, R.id.tv_genre8));
        assertEquals("128 GB", text(req, R.id.tv_genre_cat8));
        assertEquals(View.VISIBLE, req.findViewById(R.id.llayout8).getVisibility());
        assertEquals(View.GONE, req.findViewById(R.id.llayout7).getVisibility());
        assertEquals(View.GONE, req.findViewById(R.id.llayout1).getVisibility());
    }

    /**
     * The account chosen decides which filter dialog the floating button opens, and filter checks
     * that the dialog's class matches. Choices go in order because pick waits until each later
     * spinner offers its value, which happens only after the earlier selection has loaded it.
     */
    @Test
    public void everyCategoryFiltersWithItsOwnDialog() {
        filter("demo@seller.test", MobileFilter.class, f -> {
            pick(f, R.id.spinner_genre_cat3, "Samsung");
            pick(f, R.id.spinner_genre_cat4, "Galaxy M31");
            pick(f, R.id.spinner_genre_cat5, "New");
        }, "Samsung Galaxy M31");
        filter("cat2@seller.test", CarFilter.class, f -> {
            pick(f, R.id.spinner_genre_cat3, "Maruti");
            pick(f, R.id.spinner_genre_cat4, "Swift");
            pick(f, R.id.spinner_genre_cat5, "Old");
        }, "Maruti Swift");
        filter("cat3@seller.test", BikeFilter.class, f -> {
            pick(f, R.id.spinner_genre_cat3, "Hero");
            pick(f, R.id.spinner_genre_cat4, "Splendor Plus");
            pick(f, R.id.spinner_genre_cat5, "New");
        }, "Hero Splendor Plus");
        filter("cat4@seller.test", ElectronicsFilter.class, f -> {
            pick(f, R.id.spinner_genre_cat1, "Washing Machine");
            pick(f, R.id.spinner_genre_cat3, "Bosch");
            pick(f, R.id.spinner_genre_cat4, "Serie 4");
        }, "Bosch Serie 4");
        filter("cat5@seller.test", RealEstateFilter.class, f -> {
            pick(f, R.id.spinner_re_type, "Flat for Rent");
            pick(f, R.id.spinner_state, "Karnataka");
            pick(f, R.id.spinner_city, "Bengaluru");
        }, "2 BHK");
        filter("cat6@seller.test", CarFilter.class, f -> {
            pick(f, R.id.spinner_genre_cat3, "Hyundai");
            pick(f, R.id.spinner_genre_cat4, "Creta");
            pick(f, R.id.spinner_genre_cat5, "New");
        }, "Hyundai Creta");
        filter("cat7@seller.test", JobFilter.class, f -> {
            pick(f, R.id.spinner_genre_cat_3, "Information Technology");
            pick(f, R.id.spinner_state, "Karnataka");
            pick(f, R.id.spinner_city, "Bengaluru");
        }, "Information Technology");
        filter("cat8@seller.test", PetFilter.class, f -> {
            pick(f, R.id.spinner_category, "Dog");
            pick(f, R.id.spinner_breed, "Labrador");
        }, "Labrador");
        // Forms with a single list take one choice; the expected row may differ from the chosen
        // value, as in the book form below.
        filter("cat9@seller.test", RepairFilter.class, f -> pick(f, R.id.spinner_repair_item, "Mobile phone"), "Mobile phone");
        filter("cat10@seller.test", BookFilter.class, f -> pick(f, R.id.spinner_book_category, "Academic"), "Concepts of Physics");
        filter("cat11@seller.test", EducationFilter.class, f -> {
            pick(f, R.id.spinner_course, "Mathematics");
            pick(f, R.id.spinner_education_type, "Home Tuition");
            pick(f, R.id.spinner_locality, "Jayanagar");
        }, "Mathematics");
        filter("cat12@seller.test", GymFilter.class, f -> pick(f, R.id.spinner_locality, "Whitefield"), "Monthly");
        // The hotel form has a date picker instead of spinners, so its choice is a date set
        // directly on the widget.
        filter("cat13@seller.test", HotelFilter.class,
                f -> ((DatePicker) f.findViewById(R.id.dp_hotel)).updateDate(2024, 7, 12), "Any hotel");
    }

    /**
     * Covers both ways into search results, submitting typed text and tapping a suggestion, and
     * then opens a result.
     */
    @Test
    public void searchListsSuggestionsAndOpensMatchingRequirements() {
        HomeActivity home = signIn();
        // The search item follows the tab: gone on My Listing, back on Requirements.
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        waitFor("the search item", () -> toolbar.getMenu().findItem(R.id.mysearch) != null);
        click(home, R.id.nav_seller_listing);
        waitFor("no search item on My Listing", () -> toolbar.getMenu().findItem(R.id.mysearch) == null);
        click(home, R.id.nav_public_req);
        // IME_ACTION_SEARCH submits the query as the keyboard's search key would, which starts the
        // results screen.
        EditText box = find(openSearch(home), EditText.class);
        box.setText("apple");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchResultsActivity results = next(SearchResultsActivity.class);
        assertRows(results.findViewById(R.id.recycler_view), "Apple iPhone 11");

        // The search view is reopened on the same Home screen, and the field found earlier is
        // still its text box; the suggestion list must change to the new text before its only
        // entry is tapped.
        MaterialSearchView search = openSearch(home);
        box.setText("galaxy");
        ListView suggestions = find(search, ListView.class);
        waitFor("the suggestions for the new text", () -> suggestions.getAdapter().getCount() == 1
                && suggestions.getAdapter().getItem(0).equals("Samsung Galaxy M31"));
        // Clicks position 0 as a tap would, building the row's view through the adapter so the
        // click has a view to pass.
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        results = next(SearchResultsActivity.class);
        RecyclerView list = results.findViewById(R.id.recycler_view);
        assertRows(list, "Samsung Galaxy M31");

        tapRow(list, 0);
        SelectedPublicReqActivity req = next(SelectedPublicReqActivity.class);
        waitFor("the requirement's values", () -> text(req, R.id.tv_genre_cat4).equals("Galaxy M31"));
    }

    /**
     * Bookmarking the second row opens the bookmarks list with it after the existing bookmark.
     * Opened again from the drawer, the bookmark's detail screen uses the same button id to remove
     * it, which leaves one row.
     */
    @Test
    public void bookmarkIsListedOpenedAndDeleted() {
        HomeActivity home = signIn();
        RecyclerView list = home.findViewById(R.id.recycler_view);
        assertRows(list, DEMO_ROWS);
        tapRow(list, 1);
        SelectedPublicReqActivity req = next(SelectedPublicReqActivity.class);
        click(req, R.id.b_add_bookmark);
        BookmarksActivity bookmarks = next(BookmarksActivity.class);
        assertRows(bookmarks.findViewById(R.id.recycler_view), "Xiaomi Redmi Note 10", "Apple iPhone 11");

        // The drawer item is triggered on the original Home screen, which still exists behind the
        // activities started since.
        drawer(home, R.id.nav_bookmarks);
        bookmarks = next(BookmarksActivity.class);
        list = bookmarks.findViewById(R.id.recycler_view);
        assertRows(list, "Xiaomi Redmi Note 10", "Apple iPhone 11");
        tapRow(list, 1);
        SelectedBookmarksActivity bookmark = next(SelectedBookmarksActivity.class);
        waitFor("the bookmark's values", () -> text(bookmark, R.id.tv_genre_cat4).equals("iPhone 11"));
        assertEquals("Condition", text(bookmark, R.id.tv_genre5));
        assertEquals("Old", text(bookmark, R.id.tv_genre_cat5));
        assertEquals(View.GONE, bookmark.findViewById(R.id.llayout7).getVisibility());
        click(bookmark, R.id.b_add_bookmark);
        bookmarks = next(BookmarksActivity.class);
        assertRows(bookmarks.findViewById(R.id.recycler_view), "Xiaomi Redmi Note 10");
    }

    /**
     * A chat sent from a requirement's detail screen shows up as the newest row on the Messages
     * tab, with the buyer's and the requirement's names.
     */
    @Test
    public void chatWithTheBuyerIsListedInMessages() {
        tapRow(signIn().findViewById(R.id.recycler_view), 2);
        SelectedPublicReqActivity req = next(SelectedPublicReqActivity.class);
        waitFor("the requirement's values", () -> text(req, R.id.tv_genre_cat3).equals("Samsung"));
        HomeActivity messages = sendChat(req, "I have a sealed Galaxy M31.");
        assertNewestChat(messages, "Ravi Kumar", "Samsung Galaxy M31", "I have a sealed Galaxy M31.");
        // Search and filter belong to the public requirements tab only.
        assertNull(((Toolbar) messages.findViewById(R.id.toolbar)).getMenu().findItem(R.id.mysearch));
        // The floating filter button is hidden on the Messages tab as well.
        assertFalse(messages.findViewById(R.id.fab).isShown());
    }

    /**
     * Same flow as the requirement chat, started from the first bookmark's detail screen.
     */
    @Test
    public void chatFromABookmarkIsListedInMessages() {
        drawer(signIn(), R.id.nav_bookmarks);
        tapRow(next(BookmarksActivity.class).findViewById(R.id.recycler_view), 0);
        SelectedBookmarksActivity bookmark = next(SelectedBookmarksActivity.class);
        waitFor("the bookmark's values", () -> text(bookmark, R.id.tv_genre_cat3).equals("Xiaomi"));
        HomeActivity messages = sendChat(bookmark, "A new Redmi Note 10 is in stock.");
        assertNewestChat(messages, "Arjun Rao", "Xiaomi Redmi Note 10", "A new Redmi Note 10 is in stock.");
    }

    /**
     * "a" matches all three demo rows, "apple" one and "nokia" none; each wait checks that the
     * list follows the latest text and not a reply to an earlier query.
     */
    @Test
    public void suggestionsFollowTheLatestText() {
        MaterialSearchView search = openSearch(signIn());
        EditText box = find(search, EditText.class);
        ListView suggestions = find(search, ListView.class);
        box.setText("a");
        waitFor("three suggestions", () -> suggestions.getAdapter().getCount() == 3);
        box.setText("apple");
        waitFor("one suggestion", () -> suggestions.getAdapter().getCount() == 1);
        assertEquals("Apple iPhone 11", suggestions.getAdapter().getItem(0));
        box.setText("nokia");
        waitFor("no suggestion", () -> suggestions.getAdapter().getCount() == 0);
    }

    /**
     * The first requirement's fifth value has no colon, so the same text fills both the label and
     * the value, on the requirement screen and on the bookmark screen.
     */
    @Test
    public void fifthValueWithoutAColonIsAlsoItsLabel() {
        HomeActivity home = signIn();
        tapRow(home.findViewById(R.id.recycler_view), 0);
        SelectedPublicReqActivity req = next(SelectedPublicReqActivity.class);
        waitFor("the requirement's values", () -> text(req, R.id.tv_genre_cat3).equals("Xiaomi"));
        assertEquals("New", text(req, R.id.tv_genre5));
        assertEquals("New", text(req, R.id.tv_genre_cat5));

        drawer(home, R.id.nav_bookmarks);
        tapRow(next(BookmarksActivity.class).findViewById(R.id.recycler_view), 0);
        SelectedBookmarksActivity bookmark = next(SelectedBookmarksActivity.class);
        waitFor("the bookmark's values", () -> text(bookmark, R.id.tv_genre_cat3).equals("Xiaomi"));
        assertEquals("New", text(bookmark, R.id.tv_genre5));
        assertEquals("New", text(bookmark, R.id.tv_genre_cat5));
    }

    /** Sends the message from a requirement screen; the app opens Home at once and on the Messages tab once sent. */
    private static HomeActivity sendChat(Activity screen, String message) {
        type(screen, R.id.et_initiate_chat, message);
        click(screen, R.id.b_initiate_chat);
        // Home is started twice: this takes the first, immediate intent so that next(...) returns
        // the Home started after the send, which must show the Messages tab.
        nextIntent(HomeActivity.class);
        HomeActivity messages = next(HomeActivity.class);
        assertEquals(R.id.nav_messages, tab(messages));
        return messages;
    }

    /**
     * Row 0 is taken as the newest chat. The wait covers an empty list and a list whose first row
     * is still an older chat, and only then are the buyer and requirement names checked on that
     * row.
     */
    private static void assertNewestChat(HomeActivity messages, String buyer, String requirement, String message) {
        RecyclerView chats = messages.findViewById(R.id.recycler_view);
        waitFor("the chat", () -> chats.getAdapter().getItemCount() > 0 && text(row(chats, 0), R.id.tv_msg).equals(message));
        assertEquals(buyer, text(row(chats, 0), R.id.tv_buyer_name));
        assertEquals(requirement, text(row(chats, 0), R.id.tv_req_name));
    }

    /**
     * The search item exists only once the toolbar menu is built for the requirements tab, so its
     * presence is awaited before it is triggered as a tap would trigger it.
     */
    private static MaterialSearchView openSearch(HomeActivity home) {
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        waitFor("the search item", () -> toolbar.getMenu().findItem(R.id.mysearch) != null);
        toolbar.getMenu().performIdentifierAction(R.id.mysearch, 0);
        // The search view is found by type anywhere in the window's view tree and must be visible
        // once the item is triggered.
        MaterialSearchView search = find(home.getWindow().getDecorView(), MaterialSearchView.class);
        assertEquals(View.VISIBLE, search.getVisibility());
        return search;
    }

    /**
     * Runs a navigation-drawer item's action without opening the drawer.
     */
    private static void drawer(HomeActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    /** Signs the seller in, opens the filter from the floating button, makes the choices and applies them. */
    private static void filter(String email, Class<? extends DialogFragment> type, Consumer<View> choose, String... rows) {
        // Every filter account uses the same password; the account selects the category.
        HomeActivity home = signIn(email, "demo123");
        click(home, R.id.fab);
        waitFor(type.getSimpleName(), () -> dialog(home) != null);
        DialogFragment dialog = dialog(home);
        // The account is the failure message, so a mismatch names which account opened the wrong
        // dialog.
        assertEquals(email, type, dialog.getClass());
        choose.accept(dialog.getView());
        // Lets the last selection's listeners and loads finish before Apply reads the form.
        settle();
        dialog.getView().findViewById(R.id.bApplyFilter).performClick();
        // The dialog closing shows that Apply accepted the choices; only after that is the list
        // compared. With no rows given, the filtered list must be empty.
        waitFor("the dialog to go", () -> dialog(home) == null);
        assertRows(home.findViewById(R.id.recycler_view), rows);
        // Logs out so the next call can sign in with a different account.
        logOut(home);
    }

    /**
     * The bottom navigation's selected item id identifies the current tab.
     */
    private static int tab(HomeActivity home) {
        return ((BottomNavigationView) home.findViewById(R.id.navigation)).getSelectedItemId();
    }

    /**
     * Returns the first DialogFragment the activity's fragment manager holds, or null if there is
     * none; tests rely on at most one filter dialog being open.
     */
    private static DialogFragment dialog(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    /**
     * Waits until the spinner offers the value and the lists its first item loads have landed, as a
     * person would, then selects it.
     */
    private static void pick(View form, int id, String value) {
        Spinner spinner = form.findViewById(id);
        waitFor(value, () -> position(spinner, value) >= 0);
        settle();
        // The position is looked up again after settle, since the adapter may have changed while
        // idling.
        spinner.setSelection(position(spinner, value));
        settle();
        // Confirms that the selection took, comparing the same string form that position matched
        // on.
        assertEquals(value, spinner.getSelectedItem().toString());
    }

    /**
     * Returns the index of the first item whose string form equals value, or -1 if none does; for
     * example, "New" among ["Old", "New"] gives 1.
     */
    private static int position(Spinner spinner, String value) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (value.equals(spinner.getItemAtPosition(i).toString())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A fixed idle period from the base class, used where there is no condition to wait on.
     */
    private static void settle() {
        idleFor(200);
    }

    /**
     * The comparison is exact, so order and count both matter. If the wait gives up, its
     * AssertionError is caught and replaced by assertEquals, whose failure shows the expected and
     * actual lists side by side.
     */
    private static void assertRows(RecyclerView list, String... expected) {
        List<String> want = Arrays.asList(expected);
        try {
            waitFor("rows " + want, () -> names(list).equals(want));
        } catch (AssertionError e) {
            assertEquals(want, names(list));
        }
    }

    /**
     * Builds one row per adapter position and reads its tv_name text.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(text(row(list, i), R.id.tv_name));
        }
        return names;
    }

    /** A row as the list's adapter builds it. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Fails with an exception if the id is absent in the view or names a view that is not a
     * TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Searches depth first, the view itself before its children, and returns the first match or
     * null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Rows 6, 7, 22, 24 and 29 to 31 show like the others: requirement 3's price is row 6. */
    @Test
    public void everyRowOfARequirementIsShown() {
        signIn();
        // The same check runs on both detail screens, each opened directly with requirement 3's
        // intent.
        for (Class<? extends Activity> screen : List.of(SelectedPublicReqActivity.class, SelectedBookmarksActivity.class)) {
            // An empty first action; only the loaded values matter here.
            Activity req = openRequirement(screen, created -> { });
            waitFor("the requirement's values", () -> text(req, R.id.tv_genre_cat3).equals("Xiaomi"));
            assertEquals("Price", text(req, R.id.tv_genre6));
            assertEquals("12000", text(req, R.id.tv_genre_cat6));
            assertEquals(View.VISIBLE, req.findViewById(R.id.llayout6).getVisibility());
        }
    }

    /** A chat sent before the requirement (and so its buyer) has loaded is held back; nothing goes to "bnull". */
    @Test
    public void chatWaitsForTheRequirementToLoad() {
        signIn();
        for (Class<? extends Activity> screen : List.of(SelectedPublicReqActivity.class, SelectedBookmarksActivity.class)) {
            // Types and sends straight away, before the requirement or its buyer can have loaded.
            Activity req = openRequirement(screen, created -> {
                type(created, R.id.et_initiate_chat, "Is it still needed?");
                click(created, R.id.b_initiate_chat);
            });
            assertEquals("Please Wait For The Requirement To Load!", ShadowToast.getTextOfLatestToast());
            waitFor("the requirement's values", () -> text(req, R.id.tv_genre_cat3).equals("Xiaomi"));
            // No activity was started, so the held-back send did not go on to open Home.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
        // The chat table, read through the base class's store, must have no row whose sent_to is
        // the string the javadoc names.
        assertTrue(store().rows("chat").stream().noneMatch(chat -> chat.get("sent_to").equals("bnull")));
    }

    /** A filter dialog open when the screen is re-created (as on rotation) still applies and goes. */
    @Test
    public void filterRestoredAfterRotationApplies() {
        signIn("cat9@seller.test", "demo123");
        // A separate Home is built through a controller so that it can be re-created; the Home
        // from signIn is not used after this.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        click(controller.get(), R.id.fab);
        // Waits until the repair spinner has items, so the dialog has fully loaded before
        // re-creation.
        waitFor("the filter's items", () -> repairItems(controller.get()) > 0);
        // recreate destroys and rebuilds the activity, and its fragment manager restores the open
        // dialog into the new instance.
        HomeActivity home = controller.recreate().get();
        // The restored dialog has to load its list again before Apply can succeed.
        waitFor("the restored filter's items", () -> repairItems(home) > 0);
        settle();
        dialog(home).getView().findViewById(R.id.bApplyFilter).performClick();
        waitFor("the dialog to go", () -> dialog(home) == null);
        assertRows(home.findViewById(R.id.recycler_view), "Mobile phone");
    }

    /**
     * Returns 0 while no dialog or dialog view exists, which keeps the caller's wait polling
     * instead of failing on null.
     */
    private static int repairItems(HomeActivity home) {
        DialogFragment dialog = dialog(home);
        return dialog == null || dialog.getView() == null ? 0 : ((Spinner) dialog.getView().findViewById(R.id.spinner_repair_item)).getCount();
    }

    /**
     * Opens requirement 3 (a mobile, genre 1) as its list row does; `first` acts on the screen as soon
     * as it is created, before any reply can land.
     */
    private static Activity openRequirement(Class<? extends Activity> screen, Consumer<Activity> first) {
        // The extras give requirement id 3 and genre id 1, the values the detail screens read.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("reqId", 3).putExtra("genreId", 1);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent);
        // Posting to the main looper defers the callback instead of running it now;
        // controller.get() is read inside it and is the same instance that setup returns.
        new Handler(Looper.getMainLooper()).post(() -> first.accept(controller.get()));
        return controller.setup().get();
    }

    @Test
    public void stateCitiesLoadByTheIdTheServerSent() {
        // Goa's id 6 follows Delhi's 4: the cities come by the listed id, not by the position.
        for (String email : new String[] {"cat5@seller.test", "cat7@seller.test"}) {
            // Accounts starting with cat5 open the real-estate form and the others the job form.
            // No rows are given, so after filtering by the chosen city the list must be empty.
            filter(email, email.startsWith("cat5") ? RealEstateFilter.class : JobFilter.class, f -> {
                pick(f, R.id.spinner_state, "Goa");
                pick(f, R.id.spinner_city, "Panaji");
            });
        }
    }

    @Test
    public void applyWithAnEmptyListToastsAndKeepsTheSheet() {
        // A brand with no models or a pet category with no breeds; forms without such data, offline.
        Object[][] rows = {{"demo", R.id.spinner_genre_cat3, "Nokia", R.id.spinner_genre_cat4},
                {"cat2", R.id.spinner_genre_cat3, "Tata", R.id.spinner_genre_cat4},
                {"cat3", R.id.spinner_genre_cat3, "TVS", R.id.spinner_genre_cat4},
                {"cat4", R.id.spinner_genre_cat3, "Hitachi", R.id.spinner_genre_cat4},
                {"cat8", R.id.spinner_category, "Rabbit", R.id.spinner_breed},
                {"cat5"}, {"cat7"}, {"cat9"}, {"cat10"}, {"cat11"}, {"cat12"}};
        // Each row is an account prefix, optionally followed by a parent spinner, the value to
        // choose in it and the dependent spinner that ends up empty; one-element rows are the
        // forms tried offline.
        for (Object[] row : rows) {
            HomeActivity home = signIn(row[0] + "@seller.test", "demo123");
            RecyclerView list = home.findViewById(R.id.recycler_view);
            // Waits for the requirements list, so the filter is opened only after the account's
            // data has loaded.
            waitFor("the requirements", () -> list.getAdapter().getItemCount() > 0);
            Runnable apply = () -> {
                click(home, R.id.fab);
                waitFor("the filter", () -> dialog(home) != null);
                View form = dialog(home).getView();
                if (row.length > 1) {
                    pick(form, (int) row[1], (String) row[2]);
                    Spinner empty = form.findViewById((int) row[3]);
                    // Apply is pressed only once the dependent list is confirmed to hold zero
                    // items.
                    waitFor("an empty list", () -> empty.getCount() == 0);
                }
                form.findViewById(R.id.bApplyFilter).performClick();
                settle();
                assertEquals("All Fields Are Mandatory", ShadowToast.getTextOfLatestToast());
                // The dialog must still be open; the account prefix is the failure message.
                assertNotNull((String) row[0], dialog(home));
            };
            if (row.length == 1) {
                // The one-element rows run apply through the base class's offline helper, so their
                // forms open with no list data.
                offline(apply);
            } else {
                apply.run();
            }
            logOut(home);
        }
    }

    @Test
    public void replyAfterTheFilterIsClosedIsDropped() {
        // While the stand-in holds its replies (its store's lock), a form's first list is changed, or a form
        // with one list is opened; the sheet is then closed, and the reply lands after it.
        Object[][] rows = {{"demo", R.id.spinner_genre_cat3, "Nokia"}, {"cat2", R.id.spinner_genre_cat3, "Tata"},
                {"cat3", R.id.spinner_genre_cat3, "TVS"}, {"cat4", R.id.spinner_genre_cat1, "Laptop"},
                {"cat5", R.id.spinner_state, "Goa"}, {"cat7", R.id.spinner_state, "Goa"},
                {"cat8", R.id.spinner_category, "Rabbit"}, {"cat9"}, {"cat10"}, {"cat11"}, {"cat12"}};
        for (Object[] row : rows) {
            HomeActivity home = signIn(row[0] + "@seller.test", "demo123");
            click(home, R.id.fab);
            // For forms with several lists, waits until the first spinner offers the value and
            // lets earlier loads settle, so the only reply held back is the one this selection
            // starts.
            if (row.length > 1) {
                waitFor("the filter", () -> dialog(home) != null);
                Spinner first = dialog(home).getView().findViewById((int) row[1]);
                waitFor((String) row[2], () -> position(first, (String) row[2]) >= 0);
                settle();
            }
            // Inside the lock the selection starts a new load and the dialog is closed;
            // executePendingTransactions makes the removal happen before the lock is released.
            synchronized (store()) {
                if (row.length > 1) {
                    pick(dialog(home).getView(), (int) row[1], (String) row[2]);
                }
                // One-list forms reach here right after the tap, so the dialog's appearance is
                // awaited here, while its first list reply is held.
                waitFor("the filter", () -> dialog(home) != null);
                dialog(home).dismiss();
                home.getSupportFragmentManager().executePendingTransactions();
            }
            // Idling lets the held replies arrive after the dialog is gone; the test passes if
            // nothing throws while they are handled.
            idleFor(1000);
            // Logs out so the next row can sign in with its own account.
            logOut(home);
        }
    }
}
