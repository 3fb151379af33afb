/*
 * Holds the server endpoint addresses the app requests, as string constants that other classes
 * read by name. Every constant except BASE_URL shares one HTTPS host and directory prefix and ends
 * in its own PHP script, and all but URL_FAQ sit in the same seller subdirectory. These are
 * compile-time constants, so their values are copied into each class that reads them, and a change
 * here reaches those classes only when they are recompiled. Constant names and script names do not
 * always match, so check the value rather than the name when tracing which script a request
 * reaches.
 */
package fenranor.com.lorindaasellerapp.helper;

/**
 * Has no instances or methods; code reads the values as UrlEndPoints.NAME, and adding an endpoint
 * means adding another constant here.
 */
public class UrlEndPoints {

    /**
     * Differs from the others in host, scheme and directory, and it ends at a directory instead of
     * a script file.
     */
    public static final String BASE_URL = "http://192.168.0.101/gcm_chat/v1";

    /**
     * Account endpoints: login, account creation, activation status and the categories loaded for
     * the registration form.
     */
    public static final String URL_SELLER_LOGIN = "https://www.marketplace.example/app_xyz/android_appv1/seller/seller_login.php";
    public static final String URL_CREATE_USER = "https://www.marketplace.example/app_xyz/android_appv1/seller/registerseller.php";
    public static final String URL_ACTIVATION_STATUS = "https://www.marketplace.example/app_xyz/android_appv1/seller/fetchactivationstatus.php";
    public static final String URL_REGISTRATION = "https://www.marketplace.example/app_xyz/android_appv1/seller/fetchformcategories.php";
    public static final String URL_UPDATE_PROFILE = "https://www.marketplace.example/app_xyz/android_appv1/seller/updatecompanyprofile.php";
    public static final String URL_UPDATE_FIREBASE_ID = "https://www.marketplace.example/app_xyz/android_appv1/seller/updatefirebase.php";
    public static final String URL_COMPANY_PROFILE = "https://www.marketplace.example/app_xyz/android_appv1/seller/fetch_company_profile.php";
    /**
     * Each of this pair names its own script; callers choose which script runs by choosing the
     * constant.
     */
    public static final String URL_COMPANY_PROFILE1 = "https://www.marketplace.example/app_xyz/android_appv1/seller/fetch_company_profile1.php";

    /**
     * This path has no seller segment, so it reaches a script one directory above its neighbours.
     */
    public static final String URL_FAQ = "https://www.marketplace.example/app_xyz/android_appv1/fetchfaq.php";
    public static final String URL_BUSINESS_CATEGORIES = "https://www.marketplace.example/app_xyz/android_appv1/seller/fetchgenrecategories.php";

    /**
     * Read-only fetches for conversation analysis, the seller's listings and public requirements,
     * with a separate script for the filtered requirement list.
     */
    public static final String URL_ANALYSIS_CONVERSATION = "https://www.marketplace.example/app_xyz/android_appv1/seller/fetch_conv_analysis.php";
    public static final String SELLER_LISTING = "https://www.marketplace.example/app_xyz/android_appv1/seller/fetch_seller_listing.php";
    public static final String PUBLIC_REQUIREMENT = "https://www.marketplace.example/app_xyz/android_appv1/seller/fetch_public_requirements.php";
    public static final String FILTERED_PUBLIC_REQUIREMENT = "https://www.marketplace.example/app_xyz/android_appv1/seller/fetch_filtered_public_req.php";

    /**
     * New and old listing creation post to two different scripts.
     */
    public static final String URL_CREATE_LISTING_NEW = "https://www.marketplace.example/app_xyz/android_appv1/seller/create_listing_new.php";
    public static final String URL_CREATE_LISTING_OLD = "https://www.marketplace.example/app_xyz/android_appv1/seller/create_listing_old.php";

    /**
     * The script name carries a 1 suffix that the constant name lacks.
     */
    public static final String URL_SEND_MESSAGE = "https://www.marketplace.example/app_xyz/android_appv1/seller/send_message1.php";
    public static final String URL_SELECTED_CONVERSATION ="https://www.marketplace.example/app_xyz/android_appv1/seller/fetchselectedconversation.php";
    public static final String URL_FETCH_CHAT_LIST = "https://www.marketplace.example/app_xyz/android_appv1/seller/fetch_chat_list_seller.php";

    /**
     * Starting a chat, loading the product tied to a chat and loading the messages of a thread
     * each use a separate script.
     */
    public static final String URL_INITIATE_CHAT = "https://www.marketplace.example/app_xyz/android_appv1/seller/initiate_chat.php";
    public static final String URL_CHAT_PRODUCT = "https://www.marketplace.example/app_xyz/android_appv1/seller/fetch_chat_product.php";
    public static final String URL_FETCH_CHAT_THREAD = "https://www.marketplace.example/app_xyz/android_appv1/seller/fetch_chat_messages.php";

    public static final String URL_SELECTED_REQUIREMENT = "https://www.marketplace.example/app_xyz/android_appv1/seller/fetch_req_details.php";
    public static final String URL_SELECTED_PRODUCT = "https://www.marketplace.example/app_xyz/android_appv1/seller/fetch_product_details.php";
    public static final String URL_PRODUCT_GENRES = "https://www.marketplace.example/app_xyz/android_appv1/seller/fetch_product_genres.php";
    public static final String URL_REQ_GENRES = "https://www.marketplace.example/app_xyz/android_appv1/seller/fetch_genre_names.php";

    /**
     * Uploads for profile, product and chat images and for banners each go to a different script.
     */
    public static final String URL_UPLOAD_PROFILE_IMG = "https://www.marketplace.example/app_xyz/android_appv1/seller/upload_profile_img.php";
    public static final String URL_UPLOAD_PRODUCT_IMG = "https://www.marketplace.example/app_xyz/android_appv1/seller/upload_product_img.php";
    public static final String URL_UPLOAD_CHAT_IMG = "https://www.marketplace.example/app_xyz/android_appv1/seller/upload_chat_img.php";
    public static final String URL_UPLOAD_BANNER = "https://www.marketplace.example/app_xyz/android_appv1/seller/upload_banner.php";

    /**
     * Deletions of chats and products, each handled by its own script.
     */
    public static final String URL_DELETE_CHAT = "https://www.marketplace.example/app_xyz/android_appv1/seller/delete_chat.php";
    public static final String URL_DELETE_PRODUCT = "https://www.marketplace.example/app_xyz/android_appv1/seller/delete_product.php";

    public static final String URL_CHANGE_PASSWORD = "https://www.marketplace.example/app_xyz/android_appv1/seller/change_password.php";

    /**
     * The number in each constant matches the number in its script name.
     */
    public static final String URL_FETCH_CAT1="https://www.marketplace.example/app_xyz/android_appv1/seller/fetch_cat1.php";
    public static final String URL_FETCH_CAT3="https://www.marketplace.example/app_xyz/android_appv1/seller/fetch_cat3.php";
    public static final String URL_FETCH_CAT4="https://www.marketplace.example/app_xyz/android_appv1/seller/fetch_cat4.php";

    /**
     * Searching and fetching search results are two separate scripts.
     */
    public static final String URL_SEARCH = "https://www.marketplace.example/app_xyz/android_appv1/seller/search_requirements.php";
    public static final String URL_SEARCH_RESULTS = "https://www.marketplace.example/app_xyz/android_appv1/seller/search_results.php";

    public static final String URL_CHECK_UPDATES = "https://www.marketplace.example/app_xyz/android_appv1/seller/check_updates.php";

    /**
     * Seller details and autofill data are fetched from separate scripts.
     */
    public static final String URL_SELLER_DETAILS = "https://www.marketplace.example/app_xyz/android_appv1/seller/fetch_seller_details.php";
    public static final String URL_FETCH_AUTOFILLDATA = "https://www.marketplace.example/app_xyz/android_appv1/seller/fetch_autofill_data.php";

    /**
     * Location lookups go from state to city to locality, each with its own script.
     */
    public static final String URL_UPDATE_LISTING = "https://www.marketplace.example/app_xyz/android_appv1/seller/update_listing.php";
    public static final String URL_FETCH_DEFAULT_IMG = "https://www.marketplace.example/app_xyz/android_appv1/seller/fetch_default_product_img.php";
    public static final String URL_FETCH_STATE = "https://www.marketplace.example/app_xyz/android_appv1/seller/fetch_states.php";
    public static final String URL_FETCH_CITY = "https://www.marketplace.example/app_xyz/android_appv1/seller/fetch_cities.php";
    public static final String URL_FETCH_LOCALITY = "https://www.marketplace.example/app_xyz/android_appv1/seller/fetch_localities.php";

    public static final String URL_BOOST_LISTING = "https://www.marketplace.example/app_xyz/android_appv1/seller/boost_seller_listing.php";

    /**
     * The plain and 1-suffixed SMS and OTP constants name four distinct scripts, so a request and
     * its verification use whichever pair the caller picks.
     */
    public static final String URL_REQUEST_SMS = "https://www.marketplace.example/app_xyz/android_appv1/seller/request_sms.php";
    public static final String URL_REQUEST_SMS1 = "https://www.marketplace.example/app_xyz/android_appv1/seller/request_sms1.php";
    public static final String URL_VERIFY_OTP = "https://www.marketplace.example/app_xyz/android_appv1/seller/verify_otp.php";
    public static final String URL_VERIFY_OTP1 = "https://www.marketplace.example/app_xyz/android_appv1/seller/verify_otp1.php";

    /**
     * Each contact or company field is updated through its own script, not through one shared
     * update endpoint.
     */
    public static final String URL_UPDATE_CONTACT = "https://www.marketplace.example/app_xyz/android_appv1/seller/update_contact.php";
    public static final String URL_UPDATE_EMAIL = "https://www.marketplace.example/app_xyz/android_appv1/seller/update_email.php";
    public static final String URL_UPDATE_GST = "https://www.marketplace.example/app_xyz/android_appv1/seller/update_gst.php";
    public static final String URL_UPDATE_COMPANY_DETAILS = "https://www.marketplace.example/app_xyz/android_appv1/seller/update_company_details.php";

    /**
     * Checking email verification status and sending the verification mail are separate scripts.
     */
    public static final String URL_CHECK_EMAIL_VERIFICATION_STATUS = "https://www.marketplace.example/app_xyz/android_appv1/seller/check_email_verification_status.php";
    public static final String URL_SEND_VERIFICATION_MAIL = "https://www.marketplace.example/app_xyz/android_appv1/seller/email_verification_mail.php";

    /**
     * Fetching bookmarks and setting a new password use separate scripts.
     */
    public static final String URL_SELLER_BOOKMARKS = "https://www.marketplace.example/app_xyz/android_appv1/seller/fetch_bookmarks.php";
    public static final String URL_SET_NEW_PASS = "https://www.marketplace.example/app_xyz/android_appv1/seller/set_new_pass.php";

    /**
     * Blocking a user goes to its own script.
     */
    public static final String URL_BLOCK_USER = "https://www.marketplace.example/app_xyz/android_appv1/seller/block_user.php";

    /**
     * Adding and deleting a bookmark use separate scripts; fetching them uses
     * URL_SELLER_BOOKMARKS.
     */
    public static final String URL_ADD_BOOKMARK = "https://www.marketplace.example/app_xyz/android_appv1/seller/add_bookmark.php";
    public static final String URL_DELETE_BOOKMARK = "https://www.marketplace.example/app_xyz/android_appv1/seller/delete_bookmark.php";

    public static final String URL_FETCH_BANNER_LIST = "https://www.marketplace.example/app_xyz/android_appv1/seller/fetch_banner_list.php";

    /**
     * Despite the count wording in these names, both values point at fetch scripts, so their
     * requests read figures back from the server.
     */
    public static final String URL_COUNT_CALL_TAPS = "https://www.marketplace.example/app_xyz/android_appv1/seller/fetch_call_button_tap_counts.php";
    public static final String URL_COUNT_PAGE_VISITS = "https://www.marketplace.example/app_xyz/android_appv1/seller/fetch_seller_page_visit.php";
}
