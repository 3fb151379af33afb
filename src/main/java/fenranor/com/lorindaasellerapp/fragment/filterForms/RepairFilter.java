/*
 * Shows a bottom sheet with a single spinner of repair items loaded from the server, and passes
 * the chosen item to the host activity. onCreateView sets up the dialog and lists, then starts
 * fetchRepairItems, whose response fills the spinner. The host must implement FilterInterface, and
 * the apply button sends the selected item in the second argument with empty strings in the other
 * two.
 */
package fenranor.com.lorindaasellerapp.fragment.filterForms;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

import fenranor.com.lorindaasellerapp.R;
import fenranor.com.lorindaasellerapp.app.MyApplication;
import fenranor.com.lorindaasellerapp.helper.PrefManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairFilter extends BottomSheetDialogFragment{

    /**
     * Empty public constructor, which the fragment framework needs to recreate the sheet.
     */
    public RepairFilter(){

    }

    /**
     * Both lists are filled from the same response field, so each id equals the name at its index;
     * only spinnerRepairItemList backs the spinner.
     */
    private List<String> spinnerRepairItemList, spinnerRepairitemId;

    private Spinner jsRepairItem;

    private ArrayAdapter<String> repairItemAdapter;

    private ProgressDialog pDialog;
    private Button jbApplyFilter;

    private static final String TAG = MobileFilter.class.getSimpleName();

    // SharedPreferences Var
    private PrefManager prefManager;


    /**
     * Returns a sheet with an empty arguments bundle; neither parameter is put into it.
     */
    public static RepairFilter newInstance(String param1, String param2) {
        RepairFilter fragment = new RepairFilter();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.frag_filter_repair, container, false);

        jbApplyFilter = view.findViewById(R.id.bApplyFilter);

        jbApplyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFilterParams();
            }
        });
        prefManager = new PrefManager(getActivity());
        // Must exist before fetchRepairItems, which calls show on it.
        pDialog = new ProgressDialog(getActivity());
        jsRepairItem = view.findViewById(R.id.spinner_repair_item);
        spinnerRepairitemId = new ArrayList<>();
        spinnerRepairItemList = new ArrayList<>();
        // Started last so the dialog and lists it uses already exist.
        fetchRepairItems();




        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checks the host contract at attach time; any other host makes attach fail with a
        // RuntimeException.
        if (context instanceof FilterInterface) {
            mCallback = (FilterInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnGreenFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached sheet keeps no reference to the activity.
        mCallback = null;
    }

    FilterInterface mCallback;
    /**
     * Implemented by the host; getFilterParams fills only the middle argument.
     */
    public interface FilterInterface {
        void sendFilterParams(String repair_item_type,String item_type, String something_else);
    }


    /**
     * Loads the repair items and binds them; no other spinner depends on this one, so nothing
     * further is chained from the selection.
     */
    private void fetchRepairItems() {
        pDialog.setMessage("Loading");
        pDialog.show();

        // Creating volley request obj
        Log.i("Url", "https://www.sellerapp.example/market_xyz/android_appv1/seller/fetch_cat3.php?genre=9");
        JsonArrayRequest repair_item_req = new JsonArrayRequest("https://www.sellerapp.example/market_xyz/android_appv1/seller/fetch_cat3.php?genre=9",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Item List : ", response.toString());
                        // Dismissed before the activity check so a late response still closes the
                        // dialog.
                        pDialog.dismiss();
                        if (getActivity() == null) return;
                        // Malformed entries are logged and skipped; the remaining items still
                        // load.
                        for (int i = 0; i < response.length(); i++) {
                            try {

                                JSONObject obj = response.getJSONObject(i);
                                spinnerRepairitemId.add(obj.getString("genre_cat3"));
                                spinnerRepairItemList.add(obj.getString("genre_cat3"));

                            } catch (JSONException e) {
                                Log.e("Fetching Item List : ", "Json parsing error: " + e.getMessage());
                            }

                        }
                        // Binding the adapter is what makes a selection available to
                        // getFilterParams.
                        repairItemAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,spinnerRepairItemList);
                        jsRepairItem.setAdapter(repairItemAdapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Fetching States : ", "Error: " + error.getMessage());
                // On failure the dialog closes and the spinner stays empty, so apply shows the
                // toast.
                pDialog.dismiss();

            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(repair_item_req);
    }



    private void getFilterParams(){
        // Null until the item list has loaded, or when it loaded with no entries.
        if (jsRepairItem.getSelectedItem() == null) {
            Toast.makeText(getActivity(), "All Fields Are Mandatory", Toast.LENGTH_SHORT).show();
            return;
        }
        // This filter has no type or extra field, so those two slots get empty strings.
        String repair_item_type =  "";
        String selectedRepairItem = jsRepairItem.getSelectedItem().toString();
        String somethingElse = "";
        mCallback.sendFilterParams(repair_item_type, selectedRepairItem, somethingElse);
    }
}
