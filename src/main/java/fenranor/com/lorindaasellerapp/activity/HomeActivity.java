/*
 * Runs the seller's main screen, which hosts three bottom tabs (public requirements, the seller's
 * own listing, messages) in one frame, a side drawer of account and info pages, and a search box.
 * The tab listener records the current tab in fragInd, and the floating button and options menu
 * both read it: on the requirements tab the button opens the filter dialog matching the seller's
 * category id from PrefManager, elsewhere it starts an add-product screen. A filter dialog sends
 * its choices back through sendFilterParams, which passes them to the requirements fragment in the
 * frame and removes that dialog. Search text goes to a server query through Volley, whose string
 * results feed the search view's suggestions, and a submitted query opens SearchResultsActivity.
 */
package fenranor.com.lorindaasellerapp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.miguelcatalan.materialsearchview.SearchAdapter;

import java.util.ArrayList;

import fenranor.com.lorindaasellerapp.R;
import fenranor.com.lorindaasellerapp.app.MyApplication;
import fenranor.com.lorindaasellerapp.fragment.MessagesFragment;
import fenranor.com.lorindaasellerapp.fragment.PublicRequirementFragment;
import fenranor.com.lorindaasellerapp.fragment.SellerListingFragment;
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
import fenranor.com.lorindaasellerapp.helper.BottomNavigationBehavior;
import fenranor.com.lorindaasellerapp.helper.PrefManager;
import fenranor.com.lorindaasellerapp.model.SearchListModal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the FilterInterface of each of the twelve filter dialogs, so whichever one
 * loadFilterFragment shows can call sendFilterParams on this activity.
 */
public class HomeActivity
        extends AppCompatActivity
        implements MobileFilter.FilterInterface, CarFilter.FilterInterface, BikeFilter.FilterInterface
        , ElectronicsFilter.FilterInterface, HotelFilter.FilterInterface,
        GymFilter.FilterInterface, EducationFilter.FilterInterface
        ,BookFilter.FilterInterface, RepairFilter.FilterInterface, PetFilter.FilterInterface,
        JobFilter.FilterInterface, RealEstateFilter.FilterInterface {

    /**
     * Side drawer that holds navigationView; the back button and every drawer item that opens a
     * page close it.
     */
    private DrawerLayout drawer;
    /**
     * Static, so the value is shared by every instance of this activity; it indexes both
     * activityTitles and the drawer menu items, so it must stay below the length of each.
     */
    public static int navItemIndex = 0;
    /**
     * Starts as TAG_HOME; reading the private constant here works because it is a compile-time
     * constant.
     */
    public static String CURRENT_TAG = HomeActivity.TAG_HOME;

    // toolbar titles respected to selected nav menu item
    private String[] activityTitles;

    private boolean shouldLoadHomeFragOnBackPress = true;
    private Toolbar toolbar;
    FloatingActionButton fab;
    /**
     * Current bottom tab: 1 public requirements, 2 my listing, 3 messages. Set in onCreate from
     * the "frag" extra and then by the tab listener; the floating button and onCreateOptionsMenu
     * branch on it.
     */
    private int fragInd;
    /**
     * The twelve dialog fields hold the dialog last shown or restored for each filter type, so
     * sendFilterParams can remove it; they stay null until one is shown or attached.
     */
    MobileFilter filter;
    CarFilter carFilter;
    BikeFilter bikeFilter;
    ElectronicsFilter electronicsFilter;
    HotelFilter hotelFilter;
    GymFilter gymFilter;
    EducationFilter eduFilter;
    BookFilter bookFilter;
    RepairFilter repairFilter;
    PetFilter petFilter;
    JobFilter jobFilter;
    RealEstateFilter reFilter;

    // url to load the profile image
    private String urlProfileImg = "https://www.sellerhub.example/api_xyz/seller_shops/default_shop_img.jpg";

    /**
     * Tags the drawer's home state through CURRENT_TAG.
     */
    private static final String TAG_HOME = "home";
    /**
     * Volley tag for search requests; it equals the string passed to cancelPendingRequests in the
     * query listener, so a new search cancels any request still in flight under this tag.
     */
    private static final String TAG_SEARCH = "searchRequest";

    private Handler mHandler;

    // UI Elements
    private NavigationView navigationView;
    private ImageView imgProfile;
    private TextView txtName, txtWebsite;
    private View navHeader;
    private PrefManager prefManager;
    MaterialSearchView materialSearchView;
    private BottomNavigationView navigation;
    /**
     * Snapshot array of searchList built on each search response and handed to a new
     * SearchAdapter; it is null until the first response arrives.
     */
    private String[] searchResults;
    /**
     * Reused across responses and cleared at the start of each, so suggestions never mix results
     * of two queries.
     */
    private ArrayList<String> searchList;
    private SearchAdapter searchAdapter;

    @BindView(R.id.bottom_sheet)
    LinearLayout layoutBottomSheet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home2);

        //Assigning UI elements
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Public Requirements");
        setSupportActionBar(toolbar);

        // PrefManager holds the logged-in company's data (category id, city, name, address, image)
        // that the rest of this class reads.
        prefManager = new PrefManager(this);
        // Replaces the default image URL with the company's own image file; loadNavHeader runs
        // later in onCreate and loads whatever this holds then.
        urlProfileImg = "https://www.sellerhub.example/api_xyz/seller_shops/" + prefManager.getCompanyImg();

        fab = findViewById(R.id.fab);

        // Main-thread handler kept in mHandler.
        mHandler = new Handler();
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);

        // Navigation view header
        navHeader = navigationView.getHeaderView(0);
        txtName = navHeader.findViewById(R.id.name);
        txtWebsite = navHeader.findViewById(R.id.website);
        imgProfile = navHeader.findViewById(R.id.img_profile);

        // load toolbar titles from string resources
        activityTitles = getResources().getStringArray(R.array.nav_item_activity_titles);
        navigation = findViewById(R.id.navigation);
        // Must be registered before the performClick calls below, since those clicks are what run
        // this listener for the starting tab.
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        searchList = new ArrayList<>();

        materialSearchView = findViewById(R.id.mysearch);
        // The search box starts closed; it opens from the search menu item that
        // onCreateOptionsMenu attaches on the requirements tab.
        materialSearchView.closeSearch();
        materialSearchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Cancels any search still in flight before starting one for the submitted text,
                // so a late reply for older text cannot replace these suggestions.
                MyApplication.getInstance().cancelPendingRequests("searchRequest");
                fetchSearchResults(query);
                Intent i =new Intent(getApplicationContext(),SearchResultsActivity.class);
                i.putExtra("searchQuery",query);
                // The results page receives the raw query under "searchQuery"; the suggestion
                // fetch above runs alongside it.
                startActivity(i);
                // Returning false leaves the search view's own submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke cancels the previous request and starts a new one, so only the
                // reply for the latest text normally reaches onResponse.
                MyApplication.getInstance().cancelPendingRequests("searchRequest");
                fetchSearchResults(newText);
                return false;
            }
        });


        materialSearchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                // Makes the search view visible when opened; closing it needs no extra work here.
                materialSearchView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSearchViewClosed() {
            }
        });
        searchAdapter = new SearchAdapter(this, searchResults);
        materialSearchView.setAdapter(new SearchAdapter(this, searchResults));

        materialSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Reads the item from the searchAdapter field, which onResponse replaces with each
                // new result set, so the position refers to the list most recently set on the
                // search view.
                String query=searchAdapter.getItem(position).toString();
                Intent i =new Intent(getApplicationContext(),SearchResultsActivity.class);
                i.putExtra("searchQuery",query);
                startActivity(i);
            }

        });

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) navigation.getLayoutParams();
        // Attaches the helper's scroll behavior to the bottom bar; it works only because the bar's
        // parent is a CoordinatorLayout, as the cast requires.
        layoutParams.setBehavior(new BottomNavigationBehavior());

        fragInd = 1;

        try {
            // Caller picks the starting tab with the "frag" extra; a missing extra falls back to
            // 1, the requirements tab.
            this.fragInd = getIntent().getIntExtra("frag",1);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Clicking the tab's view runs mOnNavigationItemSelectedListener as a user tap would, so
        // the fragment, title, fragInd and button are all set the same way. Example: frag 2 opens
        // My Listing, frag 3 Messages, and 1 or any other value Public Requirements.
        if (this.fragInd == 2) {
            navigation.findViewById(R.id.nav_seller_listing).performClick();
        }
        else if(this.fragInd==3){
            navigation.findViewById(R.id.nav_messages).performClick();
        }
        else {
            navigation.findViewById(R.id.nav_public_req).performClick();
        }


        // load nav menu header data
        loadNavHeader();

        // initializing navigation menu
        setUpNavigationView();

        // Replaces the listener the tab click just set. It reads fragInd at click time, so it
        // gives the same result as the tabs' own listeners: tab 1 opens the filter dialog and any
        // other tab starts the add-product flow.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(fragInd==1){
                    loadFilterFragment();
                }
                else{
                    startAddProductActivity();
                }
            }
        });
    }

    /**
     * Queries the server for requirement suggestions within the seller's category and city and
     * fills the search view from the reply. Runs asynchronously; the result arrives in onResponse
     * on the main thread.
     */
    private void fetchSearchResults(String newText) {
        // Only the query text goes through Uri.encode; category id and city are inserted as they
        // are.
        String url="https://www.sellerhub.example/api_xyz/android_appv1/seller/search_requirements.php?cid="+prefManager.getCompanyListingCatId()+"&city="+prefManager.getCompanyCity()+"&searchQuery="+Uri.encode(newText);
        // Turns any spaces left in the URL, such as those in a city name, into %20 so the request
        // URL is valid.
        url = url.replaceAll(" ", "%20");
        Log.d("URL :",url);
        JsonArrayRequest searchRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Search Results : ", response.toString());
                        // Clears first so this reply alone forms the new suggestion list.
                        searchList.clear();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                new SearchListModal();
                                // Each array element must be an object with a "cat_3_4" string;
                                // that string is the suggestion. An element that fails to parse is
                                // logged and skipped, so the others still show.
                                searchList.add(obj.getString("cat_3_4"));

                            } catch (JSONException e) {
                                Log.e("Search Results : ", "Json parsing error: " + e.getMessage());
                            }
                        }
                        // toArray with a zero-length array returns a new array sized to the list;
                        // an empty reply gives an empty array and no suggestions.
                        searchResults = searchList.toArray(new String[0]);
                        Log.i("Search List : ", searchList.toString());
                        Log.i("Search Result", searchResults.toString());
                        // A fresh adapter replaces the field as well as the view's adapter, which
                        // keeps onItemClick reading the same list the user sees.
                        searchAdapter = new SearchAdapter(getApplicationContext(), searchResults);
                        materialSearchView.setAdapter(searchAdapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Search Results : ", "Error: " + error.getMessage());
            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(searchRequest,TAG_SEARCH);
    }

    /***
     * Starting respected add product activity
     */
    private void startAddProductActivity() {

        // Each category id from 1 to 13 opens a screen with the id passed as "genreId1". Ids 4 and
        // 5 go to their own category pickers (electronics, real estate), and every other id goes
        // to AddProductActivity. Example: id 9 starts AddProductActivity with genreId1 = 9. Ids
        // outside 1 to 13 open nothing.
        switch (prefManager.getCompanyListingCatId()) {
            case 1:
                Intent i2wheeler = new Intent(HomeActivity.this, AddProductActivity.class);
                i2wheeler.putExtra("genreId1", prefManager.getCompanyListingCatId());
                startActivity(i2wheeler);
                break;
            case 2:
                Intent iCar = new Intent(HomeActivity.this, AddProductActivity.class);
                iCar.putExtra("genreId1", prefManager.getCompanyListingCatId());
                startActivity(iCar);
                break;
            case 3:
                Intent iTaxi = new Intent(HomeActivity.this, AddProductActivity.class);
                iTaxi.putExtra("genreId1", prefManager.getCompanyListingCatId());
                startActivity(iTaxi);
                break;
            case 4:
                Intent iTvApp = new Intent(HomeActivity.this, ElectronicsCategoryActivity.class);
                iTvApp.putExtra("genreId1", prefManager.getCompanyListingCatId());
                startActivity(iTvApp);
                break;
            case 5:
                Intent iRCat = new Intent(HomeActivity.this, RealEstateCategoryActivity.class);
                iRCat.putExtra("genreId1", prefManager.getCompanyListingCatId());
                startActivity(iRCat);
                break;
            case 6:
                Intent iITSol = new Intent(HomeActivity.this, AddProductActivity.class);
                iITSol.putExtra("genreId1", prefManager.getCompanyListingCatId());
                startActivity(iITSol);
                break;
            case 7:
                Intent iJob = new Intent(HomeActivity.this, AddProductActivity.class);
                iJob.putExtra("genreId1", prefManager.getCompanyListingCatId());
                startActivity(iJob);
                break;
            case 8:
                Intent iPets = new Intent(HomeActivity.this, AddProductActivity.class);
                iPets.putExtra("genreId1", prefManager.getCompanyListingCatId());
                startActivity(iPets);
                break;
            case 9:
                Intent iRepair = new Intent(HomeActivity.this, AddProductActivity.class);
                iRepair.putExtra("genreId1", prefManager.getCompanyListingCatId());
                startActivity(iRepair);
                break;
            case 10:
                Intent iBooks = new Intent(HomeActivity.this, AddProductActivity.class);
                iBooks.putExtra("genreId1", prefManager.getCompanyListingCatId());
                startActivity(iBooks);
                break;
            case 11:
                Intent iEdu = new Intent(HomeActivity.this, AddProductActivity.class);
                iEdu.putExtra("genreId1", prefManager.getCompanyListingCatId());
                startActivity(iEdu);
                break;
            case 12:
                Intent iHealth = new Intent(HomeActivity.this, AddProductActivity.class);
                iHealth.putExtra("genreId1", prefManager.getCompanyListingCatId());
                startActivity(iHealth);
                break;
            case 13:
                Intent iHotel = new Intent(HomeActivity.this, AddProductActivity.class);
                iHotel.putExtra("genreId1", prefManager.getCompanyListingCatId());
                startActivity(iHotel);
                break;
        }
    }

    private void loadFilterFragment() {
        // Shows one filter dialog per seller category, 1 to 13. The dialog is kept in a field so
        // that sendFilterParams can remove it later (onAttachFragment does the same for a restored
        // one). Id 6 reuses CarFilter and so shares the carFilter field with id 2. Ids outside 1
        // to 13 show nothing.
        switch (prefManager.getCompanyListingCatId()) {
            case 1:
                filter = new MobileFilter();
                // A fragment that has not been added yet has no tag, so the dialog is shown with a
                // null tag and can't be found by tag later; the field is how it is reached again.
                filter.show(getSupportFragmentManager(), filter.getTag());
                break;
            case 2:
                carFilter = new CarFilter();
                carFilter.show(getSupportFragmentManager(), carFilter.getTag());
                break;
            case 3:
                bikeFilter = new BikeFilter();
                bikeFilter.show(getSupportFragmentManager(), bikeFilter.getTag());
                break;
            case 4:
                electronicsFilter = new ElectronicsFilter();
                electronicsFilter.show(getSupportFragmentManager(), electronicsFilter.getTag());
                break;
            case 5:
                reFilter = new RealEstateFilter();
                reFilter.show(getSupportFragmentManager(), reFilter.getTag());
                break;
            case 6:
                carFilter = new CarFilter();
                carFilter.show(getSupportFragmentManager(), carFilter.getTag());
                break;
            case 7:
                jobFilter = new JobFilter();
                jobFilter.show(getSupportFragmentManager(), jobFilter.getTag());
                break;
            case 8:
                petFilter = new PetFilter();
                petFilter.show(getSupportFragmentManager(), petFilter.getTag());
                break;
            case 9:
                repairFilter = new RepairFilter();
                repairFilter.show(getSupportFragmentManager(), repairFilter.getTag());
                break;
            case 10:
                bookFilter = new BookFilter();
                bookFilter.show(getSupportFragmentManager(), bookFilter.getTag());
                break;
            case 11:
                eduFilter = new EducationFilter();
                eduFilter.show(getSupportFragmentManager(), eduFilter.getTag());
                break;
            case 12:
                gymFilter = new GymFilter();
                gymFilter.show(getSupportFragmentManager(), gymFilter.getTag());
                break;
            case 13:
                hotelFilter = new HotelFilter();
                hotelFilter.show(getSupportFragmentManager(), hotelFilter.getTag());
                break;
        }
    }

    /**
     * Each tab sets fragInd, which the floating button and onCreateOptionsMenu read, and re-runs
     * onCreateOptionsMenu so the search item follows the tab. The button is
     * hidden while the fragment is swapped. The first two tabs then show it again with their own
     * icon and click action, and the messages tab leaves it hidden.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Each case returns true, so the bar marks the tapped item selected; an unknown id
            // returns false and the selection stays as it was.
            switch (item.getItemId()) {
                case R.id.nav_public_req:
                    // Closing search first keeps an open search box from covering the new tab.
                    materialSearchView.closeSearch();
                    fragInd = 1;
                    // Rebuilds the options menu through onCreateOptionsMenu so the search item
                    // appears only when fragInd is 1.
                    invalidateOptionsMenu();
                    toolbar.setTitle("Public Requirements");
                    fab.hide();
                    Fragment fragPR = new PublicRequirementFragment();
                    // Each tap builds a new fragment and pushes the swap on the back stack through
                    // loadFragment.
                    loadFragment(fragPR);
                    fab.show();
                    fab.setImageResource(R.drawable.filter_icon);
                    fab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadFilterFragment();
                        }
                    });
                    return true;
                case R.id.nav_seller_listing:
                    materialSearchView.closeSearch();
                    fragInd = 2;
                    invalidateOptionsMenu();
                    toolbar.setTitle("My Listing");
                    fab.hide();
                    Fragment fragMyListing = new SellerListingFragment();
                    loadFragment(fragMyListing);
                    fab.show();
                    fab.setImageResource(R.drawable.add_product_icon);
                    fab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startAddProductActivity();
                        }
                    });
                    return true;
                case R.id.nav_messages:
                    materialSearchView.closeSearch();
                    fragInd = 3;
                    invalidateOptionsMenu();
                    toolbar.setTitle("Messages");
                    fab.hide();
                    Fragment fragMsg = new MessagesFragment();
                    // The messages tab leaves the button hidden after the hide above and sets no
                    // new click action.
                    loadFragment(fragMsg);
                    return true;
            }
            return false;
        }
    };


    /**
     * Load navigation menu header information
     * like profile image, name and address
     */
    private void loadNavHeader() {
        // name, website
        txtName.setText(prefManager.getCompanyName());
        // Shows the first address line from PrefManager in the header's website field.
        txtWebsite.setText(prefManager.getCompanyAddressL1());

        // Loading profile image
        Glide.with(this).load(urlProfileImg)
                .thumbnail(0.5f)
                .into(imgProfile);

    }

    private void setToolbarTitle() {
        // Takes the title from activityTitles at navItemIndex.
        getSupportActionBar().setTitle(activityTitles[navItemIndex]);
    }

    private void selectNavMenu() {
        // Checks the drawer menu item at navItemIndex.
        navigationView.getMenu().getItem(navItemIndex).setChecked(true);
    }

    /**
     * Wires the drawer menu items to their pages and links the drawer to the toolbar's menu icon.
     */
    private void setUpNavigationView() {
        //Setting Navigation View Item Selected Listener to handle the item click of the navigation menu
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            // This method will trigger on item Click of navigation menu
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                //Check to see which item was being clicked and perform appropriate action
                switch (menuItem.getItemId()) {
                    // Each page item starts its activity and closes the drawer, so the drawer is
                    // shut when the user comes back.
                    case R.id.account_analytics:
                        startActivity(new Intent(HomeActivity.this, SellerAnalyticsActivity.class));
                        drawer.closeDrawers();
                        return true;
                    case R.id.nav_bookmarks:
                        startActivity(new Intent(HomeActivity.this, BookmarksActivity.class));
                        drawer.closeDrawers();
                        return true;
                    case R.id.nav_profile:
                        startActivity(new Intent(HomeActivity.this, ProfileActivity.class));
                        drawer.closeDrawers();
                        return true;
                    case R.id.change_pass:
                        // This item starts the password page without closing the drawer, so the
                        // drawer is still open on return.
                        Intent i = new Intent(getApplicationContext(), ChangePasswordActivity.class);
                        startActivity(i);
                        return true;
                    case R.id.listing_policy:
                        startActivity(new Intent(HomeActivity.this, ListingPolicyActivity.class));
                        drawer.closeDrawers();
                        return true;
                    case R.id.seller_eligibility:
                        startActivity(new Intent(HomeActivity.this, SellerEligibilityActivity.class));
                        drawer.closeDrawers();
                        return true;
                    case R.id.terms_of_usage:
                        startActivity(new Intent(HomeActivity.this, TermsOfUsageActivity.class));
                        drawer.closeDrawers();
                        return true;
                    case R.id.privacy_policy:
                        startActivity(new Intent(HomeActivity.this, PrivacyPolicyActivity.class));
                        drawer.closeDrawers();
                        return true;
                    case R.id.nav_faq:
                        startActivity(new Intent(HomeActivity.this, FAQActivity.class));
                        drawer.closeDrawers();
                        return true;
                    case R.id.about_us:
                        startActivity(new Intent(HomeActivity.this, AboutUsActivity.class));
                        drawer.closeDrawers();
                        return true;

                    case R.id.banner_promotion:
                        startActivity(new Intent(HomeActivity.this, BannerListActivity.class));
                        drawer.closeDrawers();
                        return true;

                    case R.id.nav_help:
                        startActivity(new Intent(HomeActivity.this, HelpActivity.class));
                        drawer.closeDrawers();
                        return true;
                    case R.id.nav_logout:
                        // launch new intent and clear all activities
                        prefManager.setLoginStatus(false);
                        Intent iLogOut = new Intent(getApplicationContext(), LoginActivity.class);
                        // CLEAR_TASK with NEW_TASK removes every activity in the task, this one
                        // included, and makes the login screen the task's only activity.
                        iLogOut.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(iLogOut);
                        return true;
                    default:
                        // Any other item resets navItemIndex to 0 and reaches the check step
                        // below.
                        navItemIndex = 0;
                }

                //Checking if the item is in checked state or not, if not make it in checked state
                if (menuItem.isChecked()) {
                    menuItem.setChecked(false);
                } else {
                    menuItem.setChecked(true);
                }
                // Whatever branch ran above, the item ends up checked.
                menuItem.setChecked(true);

                return true;
            }
        });


        //Setup drawer view
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.openDrawer, R.string.closeDrawer) {

            @Override
            public void onDrawerClosed(View drawerView) {
                // Code here will be triggered once the drawer closes as we don't want anything to happen so we leave this blank
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Code here will be triggered once the drawer open as we don't want anything to happen so we leave this blank

                super.onDrawerOpened(drawerView);
            }
        };
        //Setting the actionbarToggle to drawer layout
        drawer.setDrawerListener(actionBarDrawerToggle);

        //calling sync state is necessary or else your hamburger icon wont show up
        actionBarDrawerToggle.syncState();
    }

    /**
     * Swaps the given fragment into R.id.frame. sendFilterParams finds the visible tab fragment in
     * this frame.
     */
    private void loadFragment(Fragment fragment) {
        // load fragment
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        // Records the swap on the back stack under no name.
        fragmentTransaction.addToBackStack(null);
        // commit schedules the transaction; the new fragment is attached afterwards on the main
        // thread, not during this call.
        fragmentTransaction.commit();

    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press: it closes and nothing else happens.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            // if the drawer is open, close it
            drawer.closeDrawers();
            return;
        }
        // With the drawer shut, back ends this activity.
        finish();
        super.onBackPressed();
    }

    // show search menu only when public requirements are selected
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first stops items piling up when invalidateOptionsMenu rebuilds the menu on
        // each tab change.
        menu.clear();
        // Only the requirements tab gets the menu; the other tabs get an empty one and so no
        // search item.
        if (fragInd == 1) {
            // Inflating the menu
            getMenuInflater().inflate(R.menu.main, menu);
            MenuItem item = menu.findItem(R.id.mysearch);
            // Hands the search menu item to MaterialSearchView so tapping it opens the search box.
            materialSearchView.setMenuItem(item);
        }
        return super.onCreateOptionsMenu(menu);
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        // Every item is passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The fragment manager restores an open filter dialog when the activity is re-created (after a
     * rotation); this puts it back in its field, so sendFilterParams removes that dialog.
     */
    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        super.onAttachFragment(fragment);
        // Each filter class maps to one field; id 6 also shows a CarFilter, so it lands in
        // carFilter with id 2. A fragment that is none of these types matches no branch and
        // changes nothing.
        if (fragment instanceof MobileFilter) filter = (MobileFilter) fragment;
        else if (fragment instanceof CarFilter) carFilter = (CarFilter) fragment;
        else if (fragment instanceof BikeFilter) bikeFilter = (BikeFilter) fragment;
        else if (fragment instanceof ElectronicsFilter) electronicsFilter = (ElectronicsFilter) fragment;
        else if (fragment instanceof RealEstateFilter) reFilter = (RealEstateFilter) fragment;
        else if (fragment instanceof JobFilter) jobFilter = (JobFilter) fragment;
        else if (fragment instanceof PetFilter) petFilter = (PetFilter) fragment;
        else if (fragment instanceof RepairFilter) repairFilter = (RepairFilter) fragment;
        else if (fragment instanceof BookFilter) bookFilter = (BookFilter) fragment;
        else if (fragment instanceof EducationFilter) eduFilter = (EducationFilter) fragment;
        else if (fragment instanceof GymFilter) gymFilter = (GymFilter) fragment;
        else if (fragment instanceof HotelFilter) hotelFilter = (HotelFilter) fragment;
    }

    /**
     * Called by the open filter dialog with its chosen category, keywords and location; the frame
     * must hold a PublicRequirementFragment at that moment for the cast to succeed.
     */
    @Override
    public void sendFilterParams(String category, String keywords, String location) {
        PublicRequirementFragment frag = (PublicRequirementFragment) getSupportFragmentManager().findFragmentById(R.id.frame);
        // Passes the chosen values on to the requirements list.
        frag.receiveFilterStrings(category, keywords, location);

        FragmentTransaction fts = getSupportFragmentManager().beginTransaction();
        // Uses the same category switch as loadFilterFragment, so the field removed is the one
        // that shows the current dialog. Example: id 6 removes carFilter, the CarFilter shown for
        // that id.
        switch (prefManager.getCompanyListingCatId()) {
            case 1:
                fts.remove(filter);
                break;
            case 2:
                fts.remove(carFilter);
                break;
            case 3:
                fts.remove(bikeFilter);
                break;
            case 4:
                fts.remove(electronicsFilter);
                break;
            case 5:
                fts.remove(reFilter);
                break;
            case 6:
                fts.remove(carFilter);
                break;
            case 7:
                fts.remove(jobFilter);
                break;
            case 8:
                fts.remove(petFilter);
                break;
            case 9:
                fts.remove(repairFilter);
                break;
            case 10:
                fts.remove(bookFilter);
                break;
            case 11:
                fts.remove(eduFilter);
                break;
            case 12:
                fts.remove(gymFilter);
                break;
            case 13:
                fts.remove(hotelFilter);
                break;
        }
        // Commits the removal; for an id outside 1 to 13 no case matches and the transaction
        // commits empty.
        fts.commit();
    }
}
