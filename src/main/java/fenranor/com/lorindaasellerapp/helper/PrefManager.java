/*
 * Keeps the seller app's login flags, company profile, genre slots, user record, notifications and
 * verification state as key-value pairs in one private SharedPreferences file. The constructor
 * opens the file and keeps a single Editor. Every setter puts its values through that editor and
 * commits at once. Getters read straight from the preferences and fall back to a fixed default,
 * sometimes null, when a key is missing. Instances made from any Context of the app open the same
 * file name, so a value written through one is read by all. Both clear and clearSession erase the
 * whole file, not only the group their names suggest.
 */
package fenranor.com.lorindaasellerapp.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;

import fenranor.com.lorindaasellerapp.model.User;

public class PrefManager {
    /**
     * Read side of the file. Every getter goes through it, so a getter sees values as soon as a
     * setter has committed.
     */
    SharedPreferences pref;
    /**
     * One Editor shared by all setters. Each setter commits right after its puts, so no pending
     * change carries over from one call to the next.
     */
    SharedPreferences.Editor editor;
    Context _context;
    // shared pref mode
    int PRIVATE_MODE = 0;

    // Shared preferences file name
    private static final String PREF_NAME = "fenranor_seller_app";

    /**
     * These strings are the stored keys. Renaming one leaves values saved under the old string
     * unreachable and makes its getter return the default.
     */
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    private static final String LOGIN_STATUS = "loginStatus";
    private static final String ACTIVATION_STATUS = "activationStatus";
    private static final String APP_VERSION = "app_version";
    private static final String MODULE_ID = "module_id";
    private static final String COMPANY_NAME = "company_name";
    private static final String COMPANY_ID = "company_id";
    private static final String COMPANY_ADDRESS_L1 = "company_address";
    private static final String COMPANY_ADDRESS_L2 = "company_address_l2";
    private static final String COMPANY_CITY = "company_city";
    private static final String COMPANY_STATE = "company_state";
    private static final String COMPANY_PINCODE = "company_pincode";
    private static final String EMAIL = "email";
    private static final String COMPANY_GST = "company_gst";
    private static final String COMPANY_IMAGE = "company_img";
    private static final String COMPANY_WEBSITE = "company_website";
    private static final String CONTACT_NO1 = "contact_no1";
    private static final String CONTACT_NO2 = "contact_no2";
    private static final String OWNERS_NAME = "owner_name";
    private static final String COMPANY_LISTING_CAT = "listing_cat";
    private static final String COMPANY_LISTING_CAT_ID = "listing_cat_id";
    private static final String GENRE_CAT_1 = "genre_cat_1";
    private static final String GENRE_CAT_2 = "genre_cat_2";
    private static final String GENRE_CAT_3 = "genre_cat_3";
    private static final String GENRE_CAT_4 = "genre_cat_4";
    private static final String GENRE_CAT_5 = "genre_cat_5";
    private static final String GENRE_CAT_6 = "genre_cat_6";
    private static final String GENRE_CAT_7 = "genre_cat_7";
    private static final String GENRE_CAT_8 = "genre_cat_8";
    private static final String GENRE_CAT_9 = "genre_cat_9";
    private static final String GENRE_CAT_10 = "genre_cat_10";
    private static final String GENRE_CAT_11 = "genre_cat_11";
    private static final String GENRE_CAT_12 = "genre_cat_12";
    private static final String GENRE_CAT_13 = "genre_cat_13";
    private static final String GENRE_CAT_14 = "genre_cat_14";
    private static final String GENRE_CAT_15 = "genre_cat_15";
    private static final String GENRE_CAT_16 = "genre_cat_16";
    private static final String GENRE_CAT_17 = "genre_cat_17";
    private static final String KEY_FIREBASE_ID = "firebase_id";
    private static final String KEY_NOTIFICATIONS = "notifications";

    /**
     * Keys used only by storeUser and getUser, kept apart from the KEY_NAME, KEY_EMAIL and
     * KEY_MOBILE entries written by createLogin.
     */
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_EMAIL = "user_email";

    private static final String KEY_IS_WAITING_FOR_SMS = "IsWaitingForSms";
    private static final String KEY_MOBILE_NUMBER = "mobile_number";
    private static final String KEY_NAME = "name";
    /**
     * Same string as EMAIL, so the email passed to createLogin and the one passed to setEmail
     * overwrite each other, and getEmail returns whichever was written last.
     */
    private static final String KEY_EMAIL = "email";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_OTP_VERIFICATION = "otp";
    private static final String KEY_PASS_RECOVERY = "pass_recovery";
    private static final String KEY_MAIL_VERIFICATION = "mail";
    /**
     * A different key from LOGIN_STATUS, so isLoggedIn and getLoginStatus are independent flags,
     * and setting one leaves the other unchanged.
     */
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    private static final String KEY_PASS_RECOVERY_CONTACT = "pass_recovery_contact";


    public PrefManager(Context context) {
        this._context = context;
        // Opens the named file, which is created on first write. The editor is taken once here and
        // reused for the object's lifetime.
        this.pref = this._context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        this.editor = this.pref.edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        // commit writes to storage synchronously on the calling thread. Its boolean result is not
        // checked here or in any other setter.
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        // Defaults to true, so until setFirstTimeLaunch(false) is stored, every launch counts as
        // the first.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }


    public void setLoginStatus(boolean loginStatus) {
        editor.putBoolean(LOGIN_STATUS, loginStatus);
        editor.commit();
    }
    public boolean getLoginStatus() {
        // False when nothing is stored, so a fresh install or a cleared file reads as logged out.
        return pref.getBoolean(LOGIN_STATUS, false);
    }

    public boolean activationStatus() {
        // Defaults to true, unlike the login flags, so the app counts as active unless false has
        // been stored explicitly.
        return pref.getBoolean(ACTIVATION_STATUS, true);
    }
    public void setActivationStatus(boolean activationStatus) {
        editor.putBoolean(ACTIVATION_STATUS, activationStatus);
        editor.commit();
    }

    public void setAppVersion(String appVersion) {
        editor.putString(APP_VERSION, appVersion);
        editor.commit();
    }
    public String getAppVersion() {
        // Returns the literal fallback when the key is absent. A caller cannot tell that fallback
        // apart from the same value stored on purpose.
        return pref.getString(APP_VERSION, "3");
    }


    public void setModuleId(String moduleId) {
        editor.putString(MODULE_ID, moduleId);
        editor.commit();
    }
    public String getModuleId() {
        return pref.getString(MODULE_ID, "1");
    }

    public void setCompanyName(String companyName) {
        editor.putString(COMPANY_NAME, companyName);
        editor.commit();
    }
    public String getCompanyName() {
        return pref.getString(COMPANY_NAME, "Name N/A");
    }

    public void setCompanyId(String fId) {
        editor.putString(COMPANY_ID, fId);
        editor.commit();
    }
    public String getCompanyId() {
        // Same rule as the other string getters: a missing key yields this fixed literal, not
        // null.
        return pref.getString(COMPANY_ID, "71");
    }



    public void setCompanyAddressL1(String address1) {
        editor.putString(COMPANY_ADDRESS_L1, address1);
        editor.commit();
    }
    public String getCompanyAddressL1() {
        return pref.getString(COMPANY_ADDRESS_L1, "City N/A");
    }


    public void setCompanyAddressL2(String address2) {
        editor.putString(COMPANY_ADDRESS_L2, address2);
        editor.commit();
    }
    public String getCompanyAddressL2() {
        return pref.getString(COMPANY_ADDRESS_L2, "City N/A");
    }


    public void setCompanyCity(String companyCity) {
        editor.putString(COMPANY_CITY, companyCity);
        editor.commit();
    }
    public String getCompanyCity() {
        // The city falls back to "1", not to placeholder text like the state and pincode. Code
        // that checks for an unset field must compare against each field's own default.
        return pref.getString(COMPANY_CITY, "1");
    }


    public String getCompanyState() {
        return pref.getString(COMPANY_STATE, "State N/A");
    }
    public void setCompanyState(String companyState) {
        editor.putString(COMPANY_STATE, companyState);
        editor.commit();
    }


    public String getCompanyPincode() {
        return pref.getString(COMPANY_PINCODE, "Pincode N/A");
    }
    public void setCompanyPincode(String companyPincode) {
        editor.putString(COMPANY_PINCODE, companyPincode);
        editor.commit();
    }


    public String getContactNo1() {
        // Contact numbers fall back to placeholder text, not null. The text is shared with
        // getRecoveryContactNumber.
        return pref.getString(CONTACT_NO1, "Contact1 N/A");
    }
    public void setContactNo1(String contactNo) {
        editor.putString(CONTACT_NO1, contactNo);
        editor.commit();
    }

    public String getContactNo2() {
        return pref.getString(CONTACT_NO2, "Contact2 N/A");
    }
    public void setContactNo2(String contactNo) {
        editor.putString(CONTACT_NO2, contactNo);
        editor.commit();
    }


    public String getOwnersName() {
        return pref.getString(OWNERS_NAME, "Owner N/A");
    }
    public void setOwnersName(String ownersName) {
        editor.putString(OWNERS_NAME, ownersName);
        editor.commit();
    }


    public String getEmail() {
        return pref.getString(EMAIL, "Email N/A");
    }
    public void setEmail(String email) {
        editor.putString(EMAIL, email);
        editor.commit();
    }


    public String getCompanyGst() {
        return pref.getString(COMPANY_GST, "Email N/A");
    }
    public void setCompanyGst(String gst) {
        editor.putString(COMPANY_GST, gst);
        editor.commit();
    }

    public String getCompanyImg() {
        return pref.getString(COMPANY_IMAGE, "Email N/A");
    }
    public void setCompanyImg(String img) {
        editor.putString(COMPANY_IMAGE, img);
        editor.commit();
    }


    public String getCompanyListingCat() {
        return pref.getString(COMPANY_LISTING_CAT, "1");
    }
    public void setCompanyListingCat(String listingCat) {
        editor.putString(COMPANY_LISTING_CAT, listingCat);
        editor.commit();
    }


    /**
     * Stored with putInt. Reading this key through getString would throw ClassCastException, so
     * only these int accessors may touch it.
     */
    public int getCompanyListingCatId() {
        // Defaults to 1 when nothing is stored, mirroring the string default of
        // getCompanyListingCat, though the two keys are stored separately.
        return pref.getInt(COMPANY_LISTING_CAT_ID, 1);
    }
    public void setCompanyListingCatId(int listingCatId) {
        editor.putInt(COMPANY_LISTING_CAT_ID, listingCatId);
        editor.commit();
    }


    /**
     * Seventeen genre slots follow, each with its own key and an "N/A" fallback. Nothing links the
     * slots, so clearing one means storing a value in that slot.
     */
    public void setGenreCat1(String genre1) {
        editor.putString(GENRE_CAT_1, genre1);
        editor.commit();
    }
    public String getGenreCat1() {
        return pref.getString(GENRE_CAT_1, "N/A");
    }


    public void setGenreCat2(String genre2) {
        editor.putString(GENRE_CAT_2, genre2);
        editor.commit();
    }
    public String getGenreCat2() {
        return pref.getString(GENRE_CAT_2, "N/A");
    }


    public void setGenreCat3(String genre3) {
        editor.putString(GENRE_CAT_3, genre3);
        editor.commit();
    }
    public String getGenreCat3() {
        return pref.getString(GENRE_CAT_3, "N/A");
    }



    public void setGenreCat4(String genre4) {
        editor.putString(GENRE_CAT_4, genre4);
        editor.commit();
    }
    public String getGenreCat4() {
        return pref.getString(GENRE_CAT_4, "N/A");
    }


    public String getGenreCat5() {
        return pref.getString(GENRE_CAT_5, "N/A");
    }
    public void setGenreCat5(String genre5) {
        editor.putString(GENRE_CAT_5, genre5);
        editor.commit();
    }


    public String getGenreCat6() {
        return pref.getString(GENRE_CAT_6, "N/A");
    }
    public void setGenreCat6(String genre6) {
        editor.putString(GENRE_CAT_6, genre6);
        editor.commit();
    }


    public String getGenreCat7() {
        return pref.getString(GENRE_CAT_7, "N/A");
    }
    public void setGenreCat7(String genre7) {
        editor.putString(GENRE_CAT_7, genre7);
        editor.commit();
    }


    public String getGenreCat8() {
        return pref.getString(GENRE_CAT_8, "N/A");
    }
    public void setGenreCat8(String genre8) {
        editor.putString(GENRE_CAT_8, genre8);
        editor.commit();
    }


    public String getGenreCat9() {
        return pref.getString(GENRE_CAT_9, "N/A");
    }
    public void setGenreCat9(String genre9) {
        editor.putString(GENRE_CAT_9, genre9);
        editor.commit();
    }


    public void setGenreCat10(String genre10) {
        editor.putString(GENRE_CAT_10, genre10);
        editor.commit();
    }
    public String getGenreCat10() {
        return pref.getString(GENRE_CAT_10, "N/A");
    }


    public String getGenreCat11() {
        return pref.getString(GENRE_CAT_11, "N/A");
    }
    public void setGenreCat11(String genre11) {
        editor.putString(GENRE_CAT_11, genre11);
        editor.commit();
    }

    public String getGenreCat12() {
        return pref.getString(GENRE_CAT_12, "N/A");
    }
    public void setGenreCat12(String genre12) {
        editor.putString(GENRE_CAT_12, genre12);
        editor.commit();
    }

    public String getGenreCat13() {
        return pref.getString(GENRE_CAT_13, "N/A");
    }
    public void setGenreCat13(String genre13) {
        editor.putString(GENRE_CAT_13, genre13);
        editor.commit();
    }


    public void setGenreCat14(String genre14) {
        editor.putString(GENRE_CAT_14, genre14);
        editor.commit();
    }
    public String getGenreCat14() {
        return pref.getString(GENRE_CAT_14, "N/A");
    }


    public void setGenreCat15(String genre15) {
        editor.putString(GENRE_CAT_15, genre15);
        editor.commit();
    }
    public String getGenreCat15() {
        return pref.getString(GENRE_CAT_15, "N/A");
    }


    public void setGenreCat16(String genre16) {
        editor.putString(GENRE_CAT_16, genre16);
        editor.commit();
    }
    public String getGenreCat16() {
        return pref.getString(GENRE_CAT_16, "N/A");
    }


    public void setGenreCat17(String genre17) {
        editor.putString(GENRE_CAT_17, genre17);
        editor.commit();
    }
    public String getGenreCat17() {
        return pref.getString(GENRE_CAT_17, "N/A");
    }



    public String getFirebaseId() {
        // Falls back to "00" until setKeyFirebaseId stores a value.
        return pref.getString(KEY_FIREBASE_ID, "00");
    }
    public void setKeyFirebaseId(String firebaseId) {
        editor.putString(KEY_FIREBASE_ID, firebaseId);
        editor.commit();
    }

    /**
     * Builds one pipe-separated string. Example: with "a" stored, adding "b" stores "a|b". A
     * notification that itself contains "|" cannot be told apart when the string is split later.
     */
    public void addNotification(String notification) {
        // get old notifications
        String oldNotifications = getNotifications();

        // Relies on getNotifications returning null when the key is absent, so the first
        // notification is stored alone with no leading separator.
        if (oldNotifications != null) {
            oldNotifications += "|" + notification;
        } else {
            oldNotifications = notification;
        }

        editor.putString(KEY_NOTIFICATIONS, oldNotifications);
        editor.commit();
    }

    public String getNotifications() {
        // The null default is what addNotification checks to detect the first notification.
        return pref.getString(KEY_NOTIFICATIONS, null);
    }


    public void clear() {
        // Wipes every key in the file, including login flags, company data, the user record and
        // notifications, and then writes the empty file.
        editor.clear();
        editor.commit();
    }




    public void storeUser(User user) {
        // All three fields are queued on the shared editor and land in a single commit. If getId
        // returns null, putString removes the key, and getUser then returns null.
        editor.putString(KEY_USER_ID, user.getId());
        editor.putString(KEY_USER_NAME, user.getName());
        editor.putString(KEY_USER_EMAIL, user.getEmail());
        editor.commit();

        Log.e("ContentValues", "User is stored in shared preferences. " + user.getName() + ", " + user.getEmail());
    }

    public User getUser() {
        // Presence of the user id alone decides whether a User comes back. The name and email may
        // still be null if they were never stored.
        if (pref.getString(KEY_USER_ID, null) != null) {
            String id, name, email;
            id = pref.getString(KEY_USER_ID, null);
            name = pref.getString(KEY_USER_NAME, null);
            email = pref.getString(KEY_USER_EMAIL, null);

            return new User(id, name, email);
        }
        return null;
    }



    public void setIsWaitingForSms(boolean isWaiting) {
        editor.putBoolean(KEY_IS_WAITING_FOR_SMS, isWaiting);
        editor.commit();
    }

    public boolean isWaitingForSms(){
        // False by default, so after a clear no SMS wait is assumed pending.
        return pref.getBoolean(KEY_IS_WAITING_FOR_SMS, false);
    }

    public void setMobileNumber(String mobileNumber) {
        editor.putString(KEY_MOBILE_NUMBER, mobileNumber);
        editor.commit();
    }

    public String getMobileNumber() {
        // Null, not placeholder text, when no number has been stored.
        return pref.getString(KEY_MOBILE_NUMBER, null);
    }
    //Sms Model Ends........................................



    //Login Session Manager 02 starts.............................................................

    public void createLogin(String name, String email, String mobile) {

        // Writes the name, email and mobile and sets the logged-in flag, all in one commit. The
        // email lands on the key shared with setEmail.
        editor.putString(KEY_NAME, name);
        editor.putString(KEY_EMAIL, email);
        editor.putString(KEY_MOBILE, mobile);
        editor.putBoolean(KEY_IS_LOGGED_IN, true);
        editor.commit();
    }

    public boolean isLoggedIn() {
        // Reads only KEY_IS_LOGGED_IN, which createLogin sets. setLoginStatus does not affect it.
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    public void clearSession() {
        // Erases the same whole file as clear, so company, genre and notification data go too, not
        // just the session keys.
        editor.clear();
        editor.commit();
    }
    public HashMap<String, String> getUserDetails() {
        // Always holds three entries keyed "name", "email" and "mobile". Missing values appear as
        // null, not as absent keys.
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
        user.put(KEY_MOBILE, pref.getString(KEY_MOBILE, null));

        return user;
    }


    public void setIsOtpVerified(boolean isOtpVerified) {
        // Verification and recovery flags are each stored under their own key and default to
        // false, so a cleared file reads as unverified.
        editor.putBoolean(KEY_OTP_VERIFICATION, isOtpVerified);
        editor.commit();
    }
    public boolean isOtpVerified(){
        return pref.getBoolean(KEY_OTP_VERIFICATION, false);
    }

    public void setIsPassRecovery(boolean isPassRecovery) {
        editor.putBoolean(KEY_PASS_RECOVERY, isPassRecovery);
        editor.commit();
    }
    public boolean isPassRecovery(){
        return pref.getBoolean(KEY_PASS_RECOVERY, false);
    }

    public void setIsMailVerified(boolean isMailVerified) {
        editor.putBoolean(KEY_MAIL_VERIFICATION, isMailVerified);
        editor.commit();
    }
    public boolean isMailVerified(){
        return pref.getBoolean(KEY_MAIL_VERIFICATION, false);
    }
    //Login Session Manager 02 ends.............................................................



    //Recovery Manager 03 starts.............................................................

    public String getRecoveryContactNumber() {
        // Falls back to the same placeholder as getContactNo1, though the value is stored under
        // its own key.
        return pref.getString(KEY_PASS_RECOVERY_CONTACT, "Contact1 N/A");
    }
    public void setRecoveryContact(String recoveryContact) {
        editor.putString(KEY_PASS_RECOVERY_CONTACT, recoveryContact);
        editor.commit();
    }
    //Recovery Manager 03 ends.............................................................
}
