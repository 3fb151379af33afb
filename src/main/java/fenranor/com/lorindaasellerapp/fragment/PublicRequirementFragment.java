/*
 * Lists public buyer requirements. onCreateView wires a RecyclerView to a PublicRequirementAdapter
 * that shares publicRequirementModelList, adds a touch listener, and loads the unfiltered list for
 * the seller's category id and city from PrefManager. The initial load and receiveFilterStrings
 * both go through fetchRequirements, which shows the progress dialog, sends a Volley GET, and on
 * success refills the shared list in place from PublicRequirementModel.fromJson. The click handler
 * indexes that same list, so a tapped position maps to the model being shown.
 */
package fenranor.com.lorindaasellerapp.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;
import java.util.List;

import fenranor.com.lorindaasellerapp.R;
import fenranor.com.lorindaasellerapp.activity.SelectedPublicReqActivity;
import fenranor.com.lorindaasellerapp.adapter.PublicRequirementAdapter;
import fenranor.com.lorindaasellerapp.app.MyApplication;
import fenranor.com.lorindaasellerapp.helper.PrefManager;
import fenranor.com.lorindaasellerapp.helper.UrlEndPoints;
import fenranor.com.lorindaasellerapp.model.PublicRequirementModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home tab 1: buyer requirements for the seller's listing category and city. HomeActivity's filter
 * dialogs narrow the list through receiveFilterStrings. Tapping a row opens
 * SelectedPublicReqActivity with the reqId and genreId extras.
 */
public class PublicRequirementFragment extends Fragment {

    private PrefManager prefManager;
    private List<PublicRequirementModel> publicRequirementModelList;
    /**
     * Kept as a field because the touch listener needs the RecyclerView to find the child under a
     * tap.
     */
    private RecyclerView recyclerView;
    private PublicRequirementAdapter mAdapter;
    /**
     * Created once per view and reused by every fetch. It is shown at the start of
     * fetchRequirements and hidden in both callbacks.
     */
    private ProgressDialog pDialog;

    public PublicRequirementFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_public_requirement, container, false);
        recyclerView = v.findViewById(R.id.recycler_view);
        // The adapter keeps this list instance; fetchRequirements refills it in place.
        publicRequirementModelList = new ArrayList<>();
        prefManager = new PrefManager(getActivity());
        mAdapter = new PublicRequirementAdapter(getContext(), publicRequirementModelList);
        pDialog = new ProgressDialog(getContext());

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // The listener reports a position, which onClick uses as an index into the shared list.
        recyclerView.addOnItemTouchListener(new PublicRequirementAdapter.RecyclerTouchListener(getContext(), recyclerView, new PublicRequirementAdapter.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The index stays valid because the adapter renders rows from this same list.
                PublicRequirementModel requirementModel = publicRequirementModelList.get(position);
                Intent intent = new Intent(getContext(), SelectedPublicReqActivity.class);
                // Both ids go out as extras under the keys "reqId" and "genreId".
                intent.putExtra("reqId", requirementModel.getReqId());
                intent.putExtra("genreId", requirementModel.getGenreId());
                startActivity(intent);
            }

            // Long presses are ignored.
            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        // The city is appended unencoded. For example, category id 5 and city "New Delhi" give
        // "?cid=5&city=New Delhi", which fetchRequirements turns into "New%20Delhi".
        fetchRequirements(UrlEndPoints.PUBLIC_REQUIREMENT + "?cid=" + prefManager.getCompanyListingCatId()
                + "&city=" + prefManager.getCompanyCity());
        return v;
    }

    /**
     * Called by HomeActivity with the three strings of the filter dialog; reloads the list with
     * them added to the seller's category and city.
     */
    public void receiveFilterStrings(String category, String keywords, String location) {
        // The three filter strings pass through Uri.encode, so a "&" or "=" inside them cannot
        // split the query. For example, keywords "red sofa" become "red%20sofa", and the later
        // space replacement finds nothing left in them.
        fetchRequirements(UrlEndPoints.FILTERED_PUBLIC_REQUIREMENT + "?cid=" + prefManager.getCompanyListingCatId()
                + "&city=" + prefManager.getCompanyCity() + "&category=" + Uri.encode(category)
                + "&keywords=" + Uri.encode(keywords) + "&location=" + Uri.encode(location));
    }

    private void fetchRequirements(String url) {
        // The dialog goes up before the request so it covers both the initial load and filter
        // reloads.
        pDialog.setMessage("Loading");
        pDialog.show();
        // The city is appended raw, so spaces in it are encoded here.
        url = url.replaceAll(" ", "%20");
        Log.d("URL :", url);
        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonarray) {
                Log.d("Public Requirement : ", jsonarray.toString());
                // Hidden before parsing, so a slow parse does not hold the dialog on screen.
                pDialog.hide();
                // A filtered result replaces the whole list rather than adding to it. If a second
                // request is sent while one is pending, whichever response arrives last decides
                // the list.
                publicRequirementModelList.clear();
                for (int i = 0; i < jsonarray.length(); i++) {
                    // A bad entry is logged and skipped; the others still load.
                    try {
                        JSONObject obj = jsonarray.getJSONObject(i);
                        publicRequirementModelList.add(PublicRequirementModel.fromJson(obj));
                    } catch (JSONException | NumberFormatException e) {
                        Log.e("Public Requirement : ", "Json parsing error: " + e.getMessage());
                    }
                }
                // One refresh after the loop redraws the whole list.
                mAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the list keeps whatever it showed before.
                Log.e("Public Requirement : ", "Error: " + error.getMessage());
                pDialog.hide();
            }
        });
        // Volley runs both callbacks on the main thread, so they can touch the dialog and the
        // adapter directly.
        MyApplication.getInstance().addToRequestQueue(request);
    }
}
