/*
 * Shows a list of banners fetched from a server for the listing category stored in preferences,
 * and opens a detail screen for the tapped banner. onCreate builds the list, an adapter given that
 * list, and a row touch listener, then starts the fetch. The success callback clears and refills
 * that same list instance and notifies the adapter, so positions from the click handler index into
 * the rows now displayed. Network failures are only logged, and the list keeps whatever it held
 * before.
 */
package fenranor.com.lorindaasellerapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;
import java.util.List;

import fenranor.com.lorindaasellerapp.R;
import fenranor.com.lorindaasellerapp.adapter.BannerAdapter;
import fenranor.com.lorindaasellerapp.app.MyApplication;
import fenranor.com.lorindaasellerapp.helper.PrefManager;
import fenranor.com.lorindaasellerapp.model.BannerModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerListActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private BannerAdapter mAdapter;
    private ProgressDialog pDialog;
    /**
     * Handed to the adapter at creation; the response handler clears and refills this same
     * instance rather than assigning a new list, then notifies the adapter.
     */
    private List<BannerModel> bannerModelList;

    private PrefManager prefManager;
    private int genreId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Select Banner");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        prefManager = new PrefManager(this);

        pDialog = new ProgressDialog(this);

        bannerModelList = new ArrayList<>();

        // The adapter starts over an empty list, so the screen shows no rows until the first
        // response has been parsed.
        mAdapter = new BannerAdapter(this, bannerModelList);

        recyclerView = findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        recyclerView.setNestedScrollingEnabled(false);
        // row click listener
        recyclerView.addOnItemTouchListener(new BannerAdapter.RecyclerTouchListener(BannerListActivity.this, recyclerView, new BannerAdapter.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The position indexes bannerModelList directly, so it stays valid only because
                // the list is refilled before notifyDataSetChanged tells the adapter about the new
                // rows.
                final BannerModel bannerModel = bannerModelList.get(position);
                int banner_id = bannerModel.getBannerId();
                Intent intent = new Intent(BannerListActivity.this, BannerDetailsActivity.class);
                // BannerDetailsActivity has to read the same keys, "banner_id" and "banner_link",
                // to receive these values.
                intent.putExtra("banner_id", banner_id);
                intent.putExtra("banner_link", bannerModel.getBannerLink());
                startActivity(intent);
            }
            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        // The fetch is asynchronous, so onCreate returns while the list is still empty; the stored
        // category id chooses which banners are requested.
        fetchBannerList(prefManager.getCompanyListingCatId());
    }



    /**
     * Appends genre_id as the query value, builds a Volley GET request for a JSON array, and
     * parses it in the success listener, which Volley runs on the main thread so the list and
     * adapter can be touched directly.
     */
    private void fetchBannerList(int genre_id) {
        String url = "https://www.sellerhub.example/portal_xyz/android_appv1/seller/fetch_banner_list.php?genre="+genre_id;
        url = url.replaceAll(" ","%20"); //To remove space
        Log.d("URL :", url);
        JsonArrayRequest request = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonarray) {
                        Log.d("Banner : ", jsonarray.toString());
                        // Clearing first makes a repeated fetch replace the rows instead of
                        // appending duplicates.
                        bannerModelList.clear();
                        for (int i = 0; i < jsonarray.length(); i++) {
                            try {
                                JSONObject obj = jsonarray.getJSONObject(i);
                                BannerModel bannerModel = new BannerModel();
                                // Both ids arrive as strings and are parsed to int; "12" becomes
                                // 12, while "abc" throws NumberFormatException and that element is
                                // skipped by the catch below.
                                bannerModel.setBannerId(Integer.parseInt(obj.getString("banner_id")));
                                bannerModel.setBannerCategory(Integer.parseInt(obj.getString("category_id")));
                                bannerModel.setBannerLink(obj.getString("banner_link"));

                                bannerModelList.add(bannerModel);

                            } catch (JSONException | NumberFormatException e){
                                // Only the failing element is dropped; the loop carries on and
                                // later elements are still added.
                                Log.e("Banner : ", "Json parsing error: " + e.getMessage());
                            }
                        }
                        // One full refresh after the loop covers every element that parsed.
                        mAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The user gets no message here, and the previously shown rows stay in place.
                Log.e("Seller Listing : ", "Error: " + error.getMessage());
            }
        });
        // The request is only queued here; the listeners above run later once it completes or
        // fails.
        MyApplication.getInstance().addToRequestQueue(request);
    }

}
