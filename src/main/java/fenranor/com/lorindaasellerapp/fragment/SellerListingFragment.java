/*
 * Shows the seller's listings as a two-column grid of cards and opens a product page when one is
 * tapped. onCreateView builds the views, the model list, the adapter and a progress dialog, then
 * wires the grid and the touch listener. Only after that does it call fetchSellerListing, which
 * needs the dialog and PrefManager to exist. fetchSellerListing requests a JSON array keyed by the
 * company id from PrefManager, refills the list the adapter was given and notifies the adapter.
 * The inner GridSpacingItemDecoration computes per-cell offsets so that the gaps between and
 * around cards come out even.
 */
package fenranor.com.lorindaasellerapp.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;
import java.util.List;

import fenranor.com.lorindaasellerapp.R;
import fenranor.com.lorindaasellerapp.activity.ViewProductActivity;
import fenranor.com.lorindaasellerapp.adapter.SellerListingAdapter;
import fenranor.com.lorindaasellerapp.app.MyApplication;
import fenranor.com.lorindaasellerapp.helper.PrefManager;
import fenranor.com.lorindaasellerapp.model.SellerListingModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerListingFragment extends Fragment {

    private static final String TAG = "SellerListingFragment";
    private static final String URL = "https://api.androidhive.info/json/movies_2017.json";

    private PrefManager prefManager;
    /**
     * This is the single list object handed to the adapter and read by the click handler. Each
     * response clears and refills it in place instead of replacing it, so the reference given to
     * the adapter is never swapped out.
     */
    private List<SellerListingModel> sellerListingModelList;
    private RecyclerView recyclerView;
    private SellerListingAdapter mAdapter;

    /**
     * Created in onCreateView; it is shown when the listing request starts and hidden on both the
     * success and the error path.
     */
    private ProgressDialog pDialog;

    // newInstance constructor for creating fragment with arguments
    public static SellerListingFragment newInstance(String s1, String s2) {
        SellerListingFragment fragment = new SellerListingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public SellerListingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_seller_listing, container, false);
        recyclerView = v.findViewById(R.id.recycler_view);
        // The list must exist before the adapter is built with it and before fetchSellerListing
        // fills it.
        sellerListingModelList = new ArrayList<>();
        prefManager = new PrefManager(getActivity());
        mAdapter = new SellerListingAdapter(getContext(), sellerListingModelList);
        pDialog = new ProgressDialog(getContext());

        // The span count of 2 must match the 2 passed to GridSpacingItemDecoration, because the
        // decoration works out each item's column as position % spanCount.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        // dpToPx(4) turns 4 dp into pixels for the current screen, for example 8 px at density
        // 2.0.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(4), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        recyclerView.setNestedScrollingEnabled(false);

        // Tap positions index straight into sellerListingModelList, so they line up with the cards
        // only while that list holds exactly what the adapter last displayed.
        recyclerView.addOnItemTouchListener(new SellerListingAdapter.RecyclerTouchListener(getContext(), recyclerView, new SellerListingAdapter.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                //If a person will click on any item then take him to extra details page
                SellerListingModel model = sellerListingModelList.get(position);
                int pId = model.getProductId();

                //sending data using intent to new class using key and value pair and retrieving later using get method
                Intent intent = new Intent(getContext(), ViewProductActivity.class);
                // The product and genre ids travel as int extras under the keys "productId" and
                // "genreId", and the receiving activity must read them under those keys.
                intent.putExtra("productId", model.getProductId());
                intent.putExtra("genreId", model.getGenreId());
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // This runs on every view creation, so coming back to this fragment reloads the listing
        // from the server.
        fetchSellerListing();
        return v;
    }

    /**
     * applyDimension multiplies dp by the display density and Math.round rounds to the nearest
     * whole pixel, so 4 dp at density 1.75 gives 7.0 and returns 7.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * RecyclerView item decoration - give equal margin around grid item
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Integer division can drop a remainder, but the right offset of one column and
                // the left offset of the next still add up to spacing. With spacing 9, column 0
                // gets right 9/2 = 4 and column 1 gets left 9 - 4 = 5.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row, positions 0 and 1 with two spans, gets a top offset; later
                // rows take their upper gap from the bottom offset of the row above.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the outer sides get nothing. With spanCount 2 and spacing 10,
                // column 0 gets left 0 and right 5, and column 1 gets left 5 and right 0. Rows
                // after the first get top 10 and no bottom, so spacing appears only between cells.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Shows the dialog and queues a request for this seller's listings, whose reply is handled by
     * the Volley listeners below. It must run after pDialog, prefManager, the list and the adapter
     * have been created.
     */
    private void fetchSellerListing() {
        pDialog.setMessage("Loading");
        pDialog.show();
        String web_url = "https://www.sellerhub.example/market_api/android_appv1/seller/fetch_seller_listing.php?sid=" + prefManager.getCompanyId();
        //replacing space with %20 because URL doesn't support space
        web_url = web_url.replaceAll(" ", "%20");
        Log.d("URL :", web_url);

        JsonArrayRequest request = new JsonArrayRequest(web_url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray array) {
                        Log.d("Seller Listing : ", array.toString());
                        pDialog.hide();
                        // clearing the previous set before adding the new one
                        sellerListingModelList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            // Each entry is parsed on its own, so a missing field or a number that
                            // does not parse on one item logs it and skips only that item.
                            try {
                                JSONObject obj = array.getJSONObject(i);
                                SellerListingModel model = new SellerListingModel();
                                // Most numeric fields are read as strings and parsed with
                                // Integer.parseInt, so "12" works but "" or "12.5" throws
                                // NumberFormatException and that item is dropped. approval_status
                                // is read with getInt instead.
                                model.setGenreId(Integer.parseInt(obj.getString("genre_id")));
                                model.setProductId(Integer.parseInt(obj.getString("product_id")));
                                model.setName(obj.getString("name"));
                                model.setCondition(obj.getString("condition"));
                                model.setPrice(obj.getString("price"));
                                model.setApproval_status(obj.getInt("approval_status"));
                                model.setViews(Integer.parseInt(obj.getString("views")));
                                model.setLikes(Integer.parseInt(obj.getString("likes")));
                                model.setBoostStatus(Integer.parseInt(obj.getString("boost_status")));
                                model.setImg(obj.getString("img"));
                                // adding model to listing
                                sellerListingModelList.add(model);
                            } catch (JSONException | NumberFormatException e) {
                                Log.e("Seller Listing : ", "Json parsing error: " + e.getMessage());
                            }
                        }
                        // notifying adapter about data changes, so that it will render the list with new data
                        mAdapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Seller Listing : ", "Error: " + error.getMessage());
                        // On failure the list keeps what it held before, so the grid stays as it
                        // was.
                        pDialog.hide();
                    }
                }
        );

        MyApplication.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.notifications, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
