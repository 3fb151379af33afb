/*
 * Loads the seller's bookmarked requirements, keyed by the company id in preferences, and lists
 * them; tapping a row opens SelectedBookmarksActivity with that requirement's id and genre id. A
 * progress dialog is shown just before the request is queued and hidden in both the success and
 * the error callback. The success callback rebuilds the list given to the adapter and notifies it
 * once, so click positions map onto the entries that parsed.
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
import fenranor.com.lorindaasellerapp.adapter.PublicRequirementAdapter;
import fenranor.com.lorindaasellerapp.app.MyApplication;
import fenranor.com.lorindaasellerapp.helper.PrefManager;
import fenranor.com.lorindaasellerapp.model.PublicRequirementModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarksActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private PublicRequirementAdapter mAdapter;
    private ProgressDialog pDialog;
    /**
     * Passed to PublicRequirementAdapter in onCreate and refilled in place by the response
     * handler, never reassigned.
     */
    private List<PublicRequirementModel> publicRequirementModelProductList;
    private PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Bookmarks Activity");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // One dialog is reused for the fetch; both callbacks hide it so it does not stay on screen
        // after the request ends either way.
        pDialog = new ProgressDialog(this);
        publicRequirementModelProductList = new ArrayList<PublicRequirementModel>();

        prefManager = new PrefManager(this);

        recyclerView = findViewById(R.id.recycler_view);
        mAdapter = new PublicRequirementAdapter(this, publicRequirementModelProductList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.addOnItemTouchListener(new PublicRequirementAdapter.RecyclerTouchListener(BookmarksActivity.this, recyclerView, new PublicRequirementAdapter.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Elements that failed to parse were never added, so positions count only the
                // successfully parsed bookmarks.
                final PublicRequirementModel requirementModel = publicRequirementModelProductList.get(position);
                int reqId = requirementModel.getReqId();
                Intent intent = new Intent(BookmarksActivity.this, SelectedBookmarksActivity.class);
                // SelectedBookmarksActivity must read the keys "reqId" and "genreId" to get these
                // values.
                intent.putExtra("reqId", reqId);
                intent.putExtra("genreId", requirementModel.getGenreId());
                startActivity(intent);
            }
            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        // The fetch runs once per onCreate, so a recreated activity requests the bookmarks again.
        fetchPublicRequirement();
    }

    private void fetchPublicRequirement() {
        pDialog.setMessage("Fetching Bookmarks...");
        pDialog.show();
        // The seller is identified only by the company id from preferences, sent as the "sid"
        // query parameter.
        String url = "https://www.sellerhub.example/portal_xyz/android_appv1/seller/fetch_bookmarks.php?sid="+prefManager.getCompanyId();
        Log.d("URL :", url);
        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonarray) {
                Log.d("Bookmarks Activity : ", jsonarray.toString());
                // The dialog is hidden before parsing, so it goes away even when every element
                // fails.
                pDialog.hide();
                publicRequirementModelProductList.clear();
                for (int i = 0; i < jsonarray.length(); i++) {
                    try {
                        JSONObject obj = jsonarray.getJSONObject(i);
                        PublicRequirementModel requirementModel = new PublicRequirementModel();
                        // org.json's getInt also accepts a numeric string such as "7", while
                        // genre_id goes through Integer.parseInt and a value such as "x" throws
                        // NumberFormatException, dropping the element.
                        requirementModel.setReqId(obj.getInt("id"));
                        requirementModel.setGenreId(Integer.parseInt(obj.getString("genre_id")));
                        requirementModel.setName(obj.getString("name"));
                        requirementModel.setCondition(obj.getString("condition"));
                        requirementModel.setPrice(obj.getString("price"));
                        requirementModel.setReq_before(obj.getString("required_before"));
                        requirementModel.setPosted_on(obj.getString("posted_on"));
                        // A missing key among these throws JSONException, so an element with any
                        // absent field is skipped as a whole.
                        requirementModel.setCat_icon(obj.getString("cat_icon"));

                        publicRequirementModelProductList.add(requirementModel);
                    } catch (JSONException | NumberFormatException e) {
                        Log.e("Bookmarks Activity : ", "Json parsing error: " + e.getMessage());
                    }
                }
                // Notified once after the loop rather than per item.
                mAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Bookmarks Activity : ", "Error: " + error.getMessage());
                // On failure the list is left untouched and nothing is shown to the user apart
                // from the dialog closing.
                pDialog.hide();
            }
        });
        MyApplication.getInstance().addToRequestQueue(request);
    }

}
