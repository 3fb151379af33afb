package fenranor.com.lorindaasellerapp.fragment.editListingForm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import fenranor.com.lorindaasellerapp.R;
import fenranor.com.lorindaasellerapp.activity.HomeActivity;
import fenranor.com.lorindaasellerapp.app.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edit form for a refrigerator listing. It loads the product named by the "productId" argument and posts
 * the edits to update_listing.php with genre "15".
 */
public class EditRefrigeratorFragment extends Fragment {

    private EditText jetRefrigeratorPrice, jetRefrigeratorCapacity, jetRefrigeratorDoor, jetRefrigeratorStar,
            jetRefrigeratorColor, jetRefrigeratorWarranty, jetDescription;
    private TextView jtv_genre_cat_3_4;
    private Button jbNext, jbCancel;
    private ProgressDialog pDialog;

    private int product_id;

    public EditRefrigeratorFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_refrigerator, container, false);
        initializeAndSetListeners(view);
        product_id = getArguments().getInt("productId", 0);
        Log.i("ProductId : ", product_id + "");
        fetchProductDetails(product_id);
        return view;
    }

    private void initializeAndSetListeners(final View view) {
        pDialog = new ProgressDialog(getActivity());
        jetRefrigeratorPrice = (EditText) view.findViewById(R.id.et_refrigerator_price);
        jetRefrigeratorCapacity = (EditText) view.findViewById(R.id.et_refrigerator_capacity);
        jetRefrigeratorDoor = (EditText) view.findViewById(R.id.et_refrigerator_doors);
        jetRefrigeratorStar = (EditText) view.findViewById(R.id.et_refrigerator_star);
        jetRefrigeratorColor = (EditText) view.findViewById(R.id.et_refrigerator_color);
        jetRefrigeratorWarranty = (EditText) view.findViewById(R.id.et_refrigerator_warranty);
        jetDescription = (EditText) view.findViewById(R.id.et_description);

        jbNext = (Button) view.findViewById(R.id.b_next);
        jbCancel = (Button) view.findViewById(R.id.b_cancel);
        jtv_genre_cat_3_4 = (TextView) view.findViewById(R.id.tv_genre_cat_3_4);
        jbNext.setText("Done");

        jbNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                update_listing();
            }
        });

        jbCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), HomeActivity.class));
                getActivity().finish();
            }
        });
    }

    private void fetchProductDetails(int productId) {
        pDialog.setMessage("Fetching Product Details");
        pDialog.show();
        String url = "https://www.seller-market.example/app_xyz/android_appv1/seller/fetch_product_details.php?pid=" + productId;
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Edit Refrigerator : ", response.toString());
                        pDialog.dismiss();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                jtv_genre_cat_3_4.setText(jsonObject.getString("genre_cat_3") + jsonObject.getString("genre_cat_4"));
                                jetRefrigeratorPrice.setText(jsonObject.getString("genre_cat_6"));
                                jetRefrigeratorCapacity.setText(jsonObject.getString("genre_cat_7"));
                                jetRefrigeratorDoor.setText(jsonObject.getString("genre_cat_8"));
                                jetRefrigeratorStar.setText(jsonObject.getString("genre_cat_9"));
                                jetRefrigeratorColor.setText(jsonObject.getString("genre_cat_10"));
                                jetRefrigeratorWarranty.setText(jsonObject.getString("genre_cat_11"));
                                jetDescription.setText(jsonObject.getString("genre_cat_12"));
                            } catch (JSONException e) {
                                Log.e("Edit Refrigerator : ", "Error: " + response.toString());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Edit Refrigerator : ", "Error: " + error.getMessage());
                pDialog.dismiss();
            }
        });

        MyApplication.getInstance().addToRequestQueue(req);
    }

    private void update_listing() {
        String url = "https://www.seller-market.example/app_xyz/android_appv1/seller/update_listing.php";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Edit Refrigerator : ", response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean success = jObj.getBoolean("success");
                    String message = jObj.getString("message");
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    if (success) {
                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        intent.putExtra("frag", 2);
                        startActivity(intent);
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Edit Refrigerator : ", "Error: " + error.getMessage());
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                pDialog.hide();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("pid", product_id + "");
                params.put("genre", "4");
                params.put("cat6", jetRefrigeratorPrice.getText().toString());
                params.put("cat7", jetRefrigeratorCapacity.getText().toString());
                params.put("cat8", jetRefrigeratorDoor.getText().toString());
                params.put("cat9", jetRefrigeratorStar.getText().toString());
                params.put("cat10", jetRefrigeratorColor.getText().toString());
                params.put("cat11", jetRefrigeratorWarranty.getText().toString());
                params.put("cat12", jetDescription.getText().toString());
                Log.e("Edit Refrigerator : ", "Posting params: " + params.toString());
                return params;
            }

        };
        MyApplication.getInstance().addToRequestQueue(strReq);
    }
}
