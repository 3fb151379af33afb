package fenranor.com.lorindaasellerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import fenranor.com.lorindaasellerapp.activity.ChangePasswordActivity;
import fenranor.com.lorindaasellerapp.activity.HomeActivity;
import fenranor.com.lorindaasellerapp.activity.LoginActivity;
import fenranor.com.lorindaasellerapp.activity.OTPVerificationActivity;
import fenranor.com.lorindaasellerapp.activity.RegistrationActivity;
import fenranor.com.lorindaasellerapp.helper.PrefManager;

/** The account jobs: start, registration with OTP, sign-in, log-out and change of password. */
public class AccountJobsTest extends AppTestBase {

    @Test
    public void startShowsSignInAndASignedInSellerLandsOnHome() {
        // With no stored sign-in, the launcher activity stays on the sign-in screen, and its
        // toolbar title identifies it.
        Activity first = launch();
        assertEquals("Seller Login", ((Toolbar) first.findViewById(R.id.toolbar)).getTitle().toString());

        signIn();
        // Once signIn has stored the login state, a fresh launch of the same activity moves
        // straight on to HomeActivity, whose header shows the seeded company.
        launch();
        HomeActivity home = next(HomeActivity.class);
        assertEquals("Demo Mobiles", ((TextView) home.findViewById(R.id.name)).getText().toString());
        assertEquals("12 MG Road", ((TextView) home.findViewById(R.id.website)).getText().toString());
    }

    @Test
    public void registersAndVerifiesTheTextedCode() {
        RegistrationActivity form = openRegistration();
        Spinner state = form.findViewById(R.id.spinnerState);
        Spinner city = form.findViewById(R.id.spinnerCity);
        assertEquals(5, state.getCount());
        // Picking state index 1 makes the form fetch that state's cities. The wait holds until the
        // city spinner's first item becomes Mumbai, so the next selection acts on the new list.
        state.setSelection(1);
        waitFor("the cities of Maharashtra", () -> "Mumbai".equals(city.getItemAtPosition(0)));
        city.setSelection(1);
        ((Spinner) form.findViewById(R.id.sBusinessCategory)).setSelection(5);
        fill(form, "new1@seller.test", "9111100001", "secret1", "secret1");
        click(form, R.id.b_create_user);

        OTPVerificationActivity otp = next(OTPVerificationActivity.class);
        // Before the OTP screen opens, the form has already saved the company details into
        // PrefManager. The city is kept as a string id and the listing category as an int, both
        // taken from the spinner picks above.
        PrefManager prefs = new PrefManager(otp);
        assertEquals("New Traders", prefs.getCompanyName());
        assertEquals("4", prefs.getCompanyCity());
        assertEquals(7, prefs.getCompanyListingCatId());
        waitFor("the code to be sent", () -> "OTP sent to 9111100001".equals(ShadowToast.getTextOfLatestToast()));
        String code = store().lastCode("9111100001");
        // lastCode reads the code the server generated for this number. Typing 000000, or 111111
        // when the real code happens to be 000000, always gives a wrong code.
        type(otp, R.id.et_otp, code.equals("000000") ? "111111" : "000000");
        click(otp, R.id.b_verify_otp);
        waitFor("the refusal", () -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code must leave the OTP screen in place.
        assertNothingStarts();
        type(otp, R.id.et_otp, code);
        click(otp, R.id.b_verify_otp);
        // Only the correct code opens home and sets the stored login status.
        next(HomeActivity.class);
        assertTrue(prefs.getLoginStatus());
    }

    @Test
    public void registrationRefusesIncompleteFormsAndAKnownEmail() {
        RegistrationActivity form = openRegistration();
        fill(form, "", "9111100002", "secret2", "secret2");
        click(form, R.id.b_create_user);
        // An empty e-mail is refused without any request, so the toast is already there with no
        // waiting.
        assertEquals("All Fields Are Mandatory!", ShadowToast.getTextOfLatestToast());

        fill(form, "new2@seller.test", "9111100002", "secret2", "secret3");
        click(form, R.id.b_create_user);
        assertEquals("Passwords Do Not Match!", ShadowToast.getTextOfLatestToast());

        fill(form, "new2@seller.test", "9111100002", "secret2", "secret2");
        ((CheckBox) form.findViewById(R.id.cb_terms)).setChecked(false);
        // fill always ticks the terms box, so this case unticks it after fill.
        click(form, R.id.b_create_user);
        assertEquals("Please accept the terms before proceeding", ShadowToast.getTextOfLatestToast());

        fill(form, "demo@seller.test", "9111100002", "secret2", "secret2");
        click(form, R.id.b_create_user);
        waitFor("the server's refusal", () -> "E-mail already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertNothingStarts();
    }

    @Test
    public void signInTakesOnlyTheRightPassword() {
        LoginActivity login = (LoginActivity) launch();
        type(login, R.id.et_login_email, "demo@seller.test");
        click(login, R.id.b_login);
        // With the password left empty, the screen refuses before any request is sent.
        assertEquals("Please Enter All Fields!", ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_login_password, "wrong");
        click(login, R.id.b_login);
        waitFor("the server's refusal", () -> "Invalid e-mail or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNothingStarts();

        // The same screen is reused after the refusal. Only the right password leads on to home.
        type(login, R.id.et_login_password, "demo123");
        click(login, R.id.b_login);
        next(HomeActivity.class);
    }

    @Test
    public void logOutClearsTheStatusAndTheNextStartShowsSignIn() {
        HomeActivity home = signIn();
        // Log-out goes through the drawer item and must clear the stored status before the sign-in
        // screen opens.
        pick(home, R.id.nav_logout);
        LoginActivity login = next(LoginActivity.class);
        assertFalse(new PrefManager(login).getLoginStatus());

        Activity again = launch();
        // With the status cleared, the launch activity stays open instead of finishing and
        // starting home.
        assertFalse(again.isFinishing());
        assertNothingStarts();
    }

    @Test
    public void changedPasswordReplacesTheOldOne() {
        pick(signIn("cat9@seller.test", "demo123"), R.id.change_pass);
        ChangePasswordActivity change = next(ChangePasswordActivity.class);
        type(change, R.id.et_current_password, "demo123");
        type(change, R.id.et_new_password, "fresh9");
        type(change, R.id.et_cnf_password, "fresh9");
        click(change, R.id.b_change_pass);
        // A successful change returns to home. Logging out from there lets the old password be
        // tried from the sign-in screen.
        pick(next(HomeActivity.class), R.id.nav_logout);

        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.et_login_email, "cat9@seller.test");
        type(login, R.id.et_login_password, "demo123");
        click(login, R.id.b_login);
        waitFor("the old password's refusal", () -> "Invalid e-mail or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNothingStarts();
        // signIn fails the test unless HomeActivity starts, so this call proves the new password
        // is accepted.
        signIn("cat9@seller.test", "fresh9");
    }

    @Test
    public void changePasswordRefusesEmptyFieldsAMismatchAndAWrongOldPassword() {
        pick(signIn("cat10@seller.test", "demo123"), R.id.change_pass);
        ChangePasswordActivity change = next(ChangePasswordActivity.class);
        type(change, R.id.et_new_password, "fresh10");
        type(change, R.id.et_cnf_password, "fresh10");
        click(change, R.id.b_change_pass);
        // The current-password field is still empty here, so the screen refuses without a request.
        assertEquals("Please Enter All Fields!", ShadowToast.getTextOfLatestToast());

        type(change, R.id.et_current_password, "demo123");
        // The new and confirm fields now differ, fresh10 against fresh11.
        type(change, R.id.et_cnf_password, "fresh11");
        click(change, R.id.b_change_pass);
        assertEquals("Passwords Do Not Match!", ShadowToast.getTextOfLatestToast());

        // All fields are filled and the new passwords match, so only the server can refuse, here
        // because the current password is wrong.
        type(change, R.id.et_current_password, "wrong");
        type(change, R.id.et_cnf_password, "fresh10");
        click(change, R.id.b_change_pass);
        waitFor("the server's refusal", () -> "Old password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertNothingStarts();
    }

    /** Starts the activity the launcher would, resolved from the manifest. */
    private static Activity launch() {
        String app = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(app);
        // Asserting the resolved class makes the test fail if the manifest's launcher entry moves
        // to another activity.
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is built from the resolved intent, so it receives the same intent a real
        // launch would.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** The registration form opened from the sign-in screen's link, once the first state's cities are in. */
    private static RegistrationActivity openRegistration() {
        click(launch(), R.id.tv_register);
        RegistrationActivity form = next(RegistrationActivity.class);
        Spinner city = form.findViewById(R.id.spinnerCity);
        // The form loads the states and then the first state's cities from the server. Seeing
        // Bengaluru at position 0 means both lists have arrived.
        waitFor("the cities of the first state", () -> "Bengaluru".equals(city.getItemAtPosition(0)));
        return form;
    }

    private static void fill(RegistrationActivity form, String email, String mobile, String pass, String confirm) {
        // Apart from e-mail, mobile and the two passwords, every value is fixed, so each call
        // gives a complete form except for what the test varies.
        type(form, R.id.et_company_name, "New Traders");
        type(form, R.id.et_owners_name, "New Owner");
        type(form, R.id.et_company_address_l1, "1 New Street");
        type(form, R.id.et_company_pincode, "411001");
        type(form, R.id.et_contact_number1, mobile);
        type(form, R.id.et_email_address, email);
        type(form, R.id.et_password, pass);
        type(form, R.id.et_confirm_pass, confirm);
        ((CheckBox) form.findViewById(R.id.cb_terms)).setChecked(true);
    }

    /** Picks a drawer item the way a tap on it does. */
    private static void pick(HomeActivity home, int item) {
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // performIdentifierAction runs the item's selection handling without opening the drawer or
        // touching the screen.
        drawer.getMenu().performIdentifierAction(item, 0);
    }

    /** Idles half a second, so that a reply the app wrongly went on to ask for would land, then checks no screen opened. */
    private static void assertNothingStarts() {
        idleFor(500);
        // peekNextStartedActivity leaves the queue as it is. Null means no start was queued during
        // the idle.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /** Goa's state id (6) follows a gap after Delhi's (4): picking it lists Goa's own city. */
    @Test
    public void registrationListsTheCitiesOfThePickedState() {
        RegistrationActivity form = openRegistration();
        Spinner state = form.findViewById(R.id.spinnerState);
        Spinner city = form.findViewById(R.id.spinnerCity);
        state.setSelection(4);
        assertEquals("Goa", state.getSelectedItem());
        // Requiring exactly one city also checks that no city from the previously loaded state is
        // left in the list.
        waitFor("the cities of Goa", () -> city.getCount() == 1 && "Panaji".equals(city.getItemAtPosition(0)));
    }

    /** Create pressed at once, while no city is selected (the lists have not loaded), gets the form's refusal. */
    @Test
    public void registrationWithNoCitySelectedIsRefused() {
        click(launch(), R.id.tv_register);
        // The activity is built from the intent the link started, but it is not set up yet.
        ActivityController<RegistrationActivity> form = Robolectric.buildActivity(RegistrationActivity.class, nextIntent(RegistrationActivity.class));
        // The posted clicks run while setup idles the main looper, after the views exist but
        // before the state and city replies are delivered, so the city spinner has no selection.
        new Handler(Looper.getMainLooper()).post(() -> {
            fill(form.get(), "new3@seller.test", "9111100003", "secret3", "secret3");
            click(form.get(), R.id.b_create_user);
        });
        form.setup();
        assertEquals("All Fields Are Mandatory!", ShadowToast.getTextOfLatestToast());
        assertNothingStarts();
    }
}
