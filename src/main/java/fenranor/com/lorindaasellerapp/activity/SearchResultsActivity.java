/*
 * Runs one search when the screen is created. The query from the launching intent and the seller's
 * listing category id and city from PrefManager form a GET to the search endpoint. The JSON array
 * reply is parsed row by row into the list the adapter was built with, and the adapter is then
 * redrawn. A progress dialog covers the request and is dismissed on either a reply or an error.
 * Row taps read the same list, so the tapped position maps straight to the parsed model.
 */
package fenranor.com.lorindaasellerapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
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
import fenranor.com.lorindaasellerapp.helper.UrlEndPoints;
import fenranor.com.lorindaasellerapp.model.PublicRequirementModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the public requirements matching the "searchQuery" extra, within the seller's listing
 * category and city. Tapping a row opens SelectedPublicReqActivity with the reqId and genreId
 * extras.
 */
public class SearchResultsActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private PublicRequirementAdapter mAdapter;
    private ProgressDialog pDialog;
    /**
     * Shared by the adapter and the tap handler and never reassigned after onCreate, so both see
     * the same rows; only its contents change.
     */
    private List<PublicRequirementModel> publicRequirementModelList;
    private PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Search Results");
        setSupportActionBar(toolbar);

        pDialog = new ProgressDialog(this);
        publicRequirementModelList = new ArrayList<PublicRequirementModel>();

        prefManager = new PrefManager(this);

        recyclerView = findViewById(R.id.recycler_view);
        // The adapter keeps this list, so the response handler refills it in place.
        mAdapter = new PublicRequirementAdapter(this, publicRequirementModelList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        recyclerView.setNestedScrollingEnabled(false);

        // position is the tapped row's adapter position, so it indexes publicRequirementModelList
        // directly.
        recyclerView.addOnItemTouchListener(new PublicRequirementAdapter.RecyclerTouchListener(SearchResultsActivity.this, recyclerView, new PublicRequirementAdapter.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                PublicRequirementModel requirementModel = publicRequirementModelList.get(position);
                Intent intent = new Intent(SearchResultsActivity.this, SelectedPublicReqActivity.class);
                intent.putExtra("reqId", requirementModel.getReqId());
                intent.putExtra("genreId", requirementModel.getGenreId());
                startActivity(intent);
            }
            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        // The query comes only from the launching intent; if the extra is missing, getStringExtra
        // gives null and that is what is passed on.
        fetchSearchResults(getIntent().getStringExtra("searchQuery"));
    }

    private void fetchSearchResults(String searchQuery) {
        pDialog.setMessage("Searching...");
        pDialog.show();
        // Only the query is encoded; as in HomeActivity's suggestions request, spaces left in the
        // city are turned into %20 afterwards.
        String url = UrlEndPoints.URL_SEARCH_RESULTS + "?cid=" + prefManager.getCompanyListingCatId() + "&city=" + prefManager.getCompanyCity() + "&searchQuery=" + Uri.encode(searchQuery);
        // For example, a city of New Delhi becomes city=New%20Delhi. Uri.encode already writes
        // spaces in the query as %20, so this replace leaves the query part as it was.
        url = url.replaceAll(" ", "%20");
        Log.d("URL :", url);
        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonarray) {
                Log.d("Search Results : ", jsonarray.toString());
                pDialog.dismiss();
                // The list is cleared only when a reply arrives, so the old rows are replaced in
                // one step rather than blanked while the request runs.
                publicRequirementModelList.clear();
                for (int i = 0; i < jsonarray.length(); i++) {
                    try {
                        JSONObject obj = jsonarray.getJSONObject(i);
                        publicRequirementModelList.add(PublicRequirementModel.fromJson(obj));
                    } catch (JSONException | NumberFormatException e) {
                        // A row that fails to parse is logged and skipped while later rows are
                        // still added, so the list can be shorter than the reply array.
                        Log.e("Search Results : ", "Json parsing error: " + e.getMessage());
                    }
                }
                // One full redraw after every row is added, instead of one notification per row.
                mAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Search Results : ", "Error: " + error.getMessage());
                // On error nothing is cleared or redrawn, so the list keeps its previous contents,
                // which are empty on the first and only load.
                pDialog.dismiss();
            }
        });
        // The one-argument overload tags the request with the application's default tag.
        MyApplication.getInstance().addToRequestQueue(request);
    }

}
