/*
 * Checks each drawer destination by firing its menu item on a signed-in home screen and following
 * the activity it starts. Screens filled by a server reply are read after waitFor. The profile is
 * read at once, so its text must be set during setup. Banner orders are checked in the backend's
 * rows through store(), which is null when server.url names another server, so those tests need
 * the in-process backend. The unlock screen is built directly rather than reached from the drawer.
 */
package fenranor.com.lorindaasellerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import fenranor.com.lorindaasellerapp.activity.AboutUsActivity;
import fenranor.com.lorindaasellerapp.activity.AppUnlockActivity;
import fenranor.com.lorindaasellerapp.activity.BannerDetailsActivity;
import fenranor.com.lorindaasellerapp.activity.BannerListActivity;
import fenranor.com.lorindaasellerapp.activity.FAQActivity;
import fenranor.com.lorindaasellerapp.activity.HelpActivity;
import fenranor.com.lorindaasellerapp.activity.HomeActivity;
import fenranor.com.lorindaasellerapp.activity.ListingPolicyActivity;
import fenranor.com.lorindaasellerapp.activity.PrivacyPolicyActivity;
import fenranor.com.lorindaasellerapp.activity.ProfileActivity;
import fenranor.com.lorindaasellerapp.activity.SelectedPublicReqActivity;
import fenranor.com.lorindaasellerapp.activity.SellerAnalyticsActivity;
import fenranor.com.lorindaasellerapp.activity.SellerEligibilityActivity;
import fenranor.com.lorindaasellerapp.activity.TermsOfUsageActivity;
import fenranor.com.lorindaasellerapp.fragment.SellerListingFragment;

/** The drawer's screens, each opened by picking its item the way a tap does, and the unlock screen. */
public class DrawerJobsTest extends AppTestBase {

    @Test
    public void profileShowsTheStoredCompanyDetails() {
        // No wait follows the open, so the profile's text must already be filled when the activity
        // is set up.
        ProfileActivity profile = open(signIn(), R.id.nav_profile, ProfileActivity.class);
        assertEquals("Demo Mobiles", text(profile, R.id.tv_company_name));
        assertEquals("Address : 12 MG Road", text(profile, R.id.tv_address_l1));
        assertEquals("Near Forum Mall", text(profile, R.id.tv_address_l2));
        assertEquals("City : 1", text(profile, R.id.tv_city));
        assertEquals("Contact 1 : 9876543210", text(profile, R.id.tv_contact1));
        assertEquals("E-mail : demo@seller.test", text(profile, R.id.tv_email));
    }

    @Test
    public void analyticsCountsTapsVisitsAndTheChatsTheSellerStarts() {
        HomeActivity home = signIn();
        SellerAnalyticsActivity analytics = open(home, R.id.account_analytics, SellerAnalyticsActivity.class);
        // All three counters come from a reply. Waiting until none is empty avoids reading a
        // half-filled screen.
        waitFor("the counts", () -> !text(analytics, R.id.tv_call_taps).isEmpty()
                && !text(analytics, R.id.tv_page_visits).isEmpty() && !text(analytics, R.id.tv_conversations).isEmpty());
        assertEquals("Call button taps : 14", text(analytics, R.id.tv_call_taps));
        assertEquals("Page visits : 57", text(analytics, R.id.tv_page_visits));
        // The seeded account starts with one conversation, so the chat started below should raise
        // it to two.
        assertEquals("Conversations : 1", text(analytics, R.id.tv_conversations));

        // Row 0 of home's requirement list opens that requirement, and sending a message there
        // starts a chat.
        tapRow(home.findViewById(R.id.recycler_view), 0);
        SelectedPublicReqActivity requirement = next(SelectedPublicReqActivity.class);
        waitFor("the requirement", () -> text(requirement, R.id.tv_genre_cat3).equals("Xiaomi"));
        type(requirement, R.id.et_initiate_chat, "I have a sealed Redmi Note 10.");
        click(requirement, R.id.b_initiate_chat);
        nextIntent(HomeActivity.class);
        // Sending starts HomeActivity twice. The first intent is skipped, and the second must
        // carry the frag extra 3.
        assertEquals(3, nextIntent(HomeActivity.class).getIntExtra("frag", 0));

        // A new analytics screen fetches the counts again, so it reflects the chat just started.
        SellerAnalyticsActivity again = open(home, R.id.account_analytics, SellerAnalyticsActivity.class);
        waitFor("the conversations", () -> text(again, R.id.tv_conversations).equals("Conversations : 2"));
    }

    @Test
    public void faqListsTheQuestionsAndAnswers() {
        FAQActivity faq = open(signIn(), R.id.nav_faq, FAQActivity.class);
        LinearLayout list = faq.findViewById(R.id.layout_faq);
        // Each entry adds a question view followed by an answer view. Ten children are therefore
        // five pairs, and index 8 holds the fifth question.
        waitFor("the questions", () -> list.getChildCount() == 10);
        assertEquals("How do I add a listing?", ((TextView) list.getChildAt(0)).getText().toString());
        // Index 1 is the first answer, checked by its opening words only.
        assertTrue(((TextView) list.getChildAt(1)).getText().toString().startsWith("Open My Listing, tap the add button"));
        assertEquals("Why is my listing not visible?", ((TextView) list.getChildAt(8)).getText().toString());
    }

    @Test
    public void bannerPromotionPreviewsAndUploadsAnOrder() {
        BannerListActivity banners = open(signIn(), R.id.banner_promotion, BannerListActivity.class);
        RecyclerView rows = banners.findViewById(R.id.recycler_view);
        // The demo seller's category has two banners, and tapping row 1 must pass banner_id 2.
        waitFor("the banners", () -> rows.getAdapter().getItemCount() == 2);
        tapRow(rows, 1);
        Intent chosen = nextIntent(BannerDetailsActivity.class);
        assertEquals(2, chosen.getIntExtra("banner_id", 0));

        BannerDetailsActivity details = Robolectric.buildActivity(BannerDetailsActivity.class, chosen).setup().get();
        // The spaces around the offer check that both the preview and the stored order use the
        // trimmed text, Flat 10% off.
        type(details, R.id.et_banner_offer, "  Flat 10% off  ");
        type(details, R.id.et_offer_details, "On every phone till Sunday");
        click(details, R.id.tv_preview);
        // The preview's company name and contact come from the signed-in seller's details, not
        // from the typed fields.
        assertEquals("Demo Mobiles", text(details, R.id.tv_company_name));
        assertEquals("Contact : 9876543210", text(details, R.id.tv_company_contact));
        assertEquals("Flat 10% off", text(details, R.id.tv_offer));

        click(details, R.id.b_upload_banner);
        HomeActivity home = next(HomeActivity.class);
        // Uploading returns to home with the seller-listing tab selected and its fragment shown in
        // the frame.
        assertEquals(R.id.nav_seller_listing, ((BottomNavigationView) home.findViewById(R.id.navigation)).getSelectedItemId());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof SellerListingFragment);
        // The stored order carries company 501, banner 2 and the trimmed offer.
        Map<String, String> order = store().rows("banner_order").get(0);
        assertEquals("501", order.get("cid"));
        assertEquals("2", order.get("banner_id"));
        assertEquals("Flat 10% off", order.get("offer"));
        assertEquals("On every phone till Sunday", order.get("offerDetails"));

        // A second details screen, built from the same intent, checks that the back link finishes
        // the screen.
        BannerDetailsActivity other = Robolectric.buildActivity(BannerDetailsActivity.class, chosen).setup().get();
        click(other, R.id.tv_back);
        assertTrue(other.isFinishing());
    }

    @Test
    public void infoPagesOpenTitledAsTheirItem() {
        HomeActivity home = signIn();
        // Each row holds a drawer item, the activity it opens, and the page under the shared
        // seller address that its web view must load.
        Object[][] pages = {
                {R.id.listing_policy, ListingPolicyActivity.class, "mlisting_policy.php"},
                {R.id.seller_eligibility, SellerEligibilityActivity.class, "mseller_eligibility.php"},
                {R.id.terms_of_usage, TermsOfUsageActivity.class, "mterms.php"},
                {R.id.privacy_policy, PrivacyPolicyActivity.class, "mprivacy_policy.php"},
                {R.id.about_us, AboutUsActivity.class, "mabout_us.php"},
                {R.id.nav_help, HelpActivity.class, "mhelp.php"}};
        NavigationView drawer = home.findViewById(R.id.nav_view);
        for (Object[] page : pages) {
            Activity screen = open(home, (Integer) page[0], ((Class<?>) page[1]).asSubclass(Activity.class));
            // The toolbar title must equal the drawer item's own title, so renaming only one of
            // them fails the test.
            assertEquals(drawer.getMenu().findItem((Integer) page[0]).getTitle().toString(),
                    ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
            assertEquals("https://www.sellerhub.example/seller/" + page[2],
                    shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl());
        }
    }

    @Test
    public void unlockScreenRefusesEveryTap() {
        AppUnlockActivity unlock = Robolectric.buildActivity(AppUnlockActivity.class).setup().get();
        for (int tap = 0; tap < 2; tap++) {
            // The toast is reset each round, so the second assertion sees the toast from the
            // second tap and not the first.
            ShadowToast.reset();
            click(unlock, R.id.unlockAppButton);
            assertEquals("Incorrect Code! Please Try Again.", ShadowToast.getTextOfLatestToast());
        }
        // A refused code starts nothing and leaves the screen open.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(unlock.isFinishing());
    }

    /** The banners are those of the seller's own category, and an order the stand-in refuses keeps the screen. */
    @Test
    public void bannersFollowTheSellersCategoryAndARefusedOrderStays() {
        // This seller's category also lists two banners, and the first of them is banner 5.
        BannerListActivity banners = open(signIn("electronics@seller.test", "elec123"), R.id.banner_promotion, BannerListActivity.class);
        RecyclerView rows = banners.findViewById(R.id.recycler_view);
        waitFor("the banners", () -> rows.getAdapter().getItemCount() == 2);
        tapRow(rows, 0);
        Intent chosen = nextIntent(BannerDetailsActivity.class);
        assertEquals(5, chosen.getIntExtra("banner_id", 0));

        BannerDetailsActivity details = Robolectric.buildActivity(BannerDetailsActivity.class, chosen).setup().get();
        // Uploading with no offer typed is refused by the server's reply, so the check waits for
        // its message.
        click(details, R.id.b_upload_banner);
        waitFor("the reply", () -> "Enter the offer".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(details.isFinishing());
        // No order was stored for company 502, the company of this seller.
        assertTrue(store().rows("banner_order").stream().noneMatch(order -> order.get("cid").equals("502")));
    }

    /**
     * Fires the drawer item on home and starts the activity it opens, after checking its class.
     */
    private static <T extends Activity> T open(HomeActivity home, int item, Class<T> type) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return next(type);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
