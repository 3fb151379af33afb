/*
 * Lets a seller view and replace up to three images for one product. On creation it reads the
 * product id from the launching intent, looks up the views, and fetches the current images with a
 * Volley JSON array request, loading them with Glide into three thumbnails and a large preview. A
 * change button records which slot (1 to 3) is being replaced in imageNumber and opens a content
 * picker. onActivityResult copies the picked image to a file, compresses it, decodes it back to a
 * bitmap and uploads it in a POST request tagged with the slot and product id. After a successful
 * upload the activity restarts itself with the same product id, so the refetch shows the server's
 * new image.
 */
package fenranor.com.lorindaasellerapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import fenranor.com.lorindaasellerapp.R;
import fenranor.com.lorindaasellerapp.app.MyApplication;
import fenranor.com.lorindaasellerapp.helper.PrefManager;
import fenranor.com.lorindaasellerapp.model.SellerListingModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick method handles all seven clickable views
 * registered in initializeAndSetListeners.
 */
public class AddProductImages extends AppCompatActivity implements View.OnClickListener {
    private ImageView jivProductImg1, jivProductImg2, jivProductImg3;
    private Button jbChangeImg1, jbChangeImg2, jbChangeImg3, jbUploadProduct, jbDone;
    private File actualImage, compressedImage;

    private Uri filePath;
    private Bitmap bitmap;
    private ProgressDialog pDialog;
    private static final String SCHEME_CONTENT = "content";
    private static final String SCHEME_FILE = "file";
    /**
     * Request code passed to startActivityForResult in selectImage and checked in
     * onActivityResult, so only results from that picker are processed.
     */
    private static final int PICK_IMAGE_REQUEST = 1;
    private ImageView jivImagePreview;
    private Uri filePath2, filePath3;
    public static final String IMAGE_DIRECTORY = "ImageScalling";
    public static final String DATE_FORMAT = "yyyyMMdd_HHmmss";
    private PrefManager prefManager;
    private int productId;
    /**
     * Slot being replaced, set to 1, 2 or 3 by the change buttons before the picker opens.
     * uploadBitmap reads it later, both in the URL and in the form parameters, so the upload
     * always targets the slot chosen by the last change button pressed.
     */
    private int imageNumber;

    private static final int STORAGE_PERMISSION_CODE = 123;
    private TextView actualSizeTextView;
    private TextView compressedSizeTextView;
    private ImageView actualImageView;
    private ImageView compressedImageView;

    private static final int PICK_GALLERY_IMAGE = 1;
    private static final int PICK_CAMERA_IMAGE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product_images);
        pDialog = new ProgressDialog(this);
        prefManager = new PrefManager(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Product Images");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Falls back to 1 when the extra is absent. The value goes into the fetch query, the
        // upload request and the intent that relaunches this activity after an upload.
        productId = getIntent().getIntExtra("productId", 1);


        setSupportActionBar(toolbar);
        // Views are assigned before the fetch is queued, so the Glide targets used in the response
        // callback are already set when it runs.
        initializeAndSetListeners();
        fetchDefaultImages();
    }

    private void fetchDefaultImages() {
        // The seller is identified by the company id stored in PrefManager, and the product by
        // productId.
        String url = "https://www.sellerhub.example/shop_xyz/android_appv1/seller/fetch_default_product_img.php?sid=" + prefManager.getCompanyId() + "&pid=" + productId;
        Log.d("URL :", url);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Add Product Img : ", response.toString());
                        // Every array element writes to the same four views, so when the response
                        // holds several elements the last parsed one wins. The cat13, cat14 and
                        // cat15 values are appended to the product image base path to form each
                        // image URL.
                        for (int i = 0; i < response.length(); i++) {
                            try {

                                JSONObject obj = response.getJSONObject(i);
                                Log.i("Step 4 :", "Success");
                                SellerListingModel product = new SellerListingModel();
                                Glide.with(AddProductImages.this.getApplicationContext())
                                        .load("https://www.sellerhub.example/shop_xyz/seller_products/" + obj.getString("cat13"))
                                        .into(jivProductImg1);
                                Glide.with(AddProductImages.this.getApplicationContext())
                                        .load("https://www.sellerhub.example/shop_xyz/seller_products/" + obj.getString("cat14"))
                                        .into(jivProductImg2);
                                Glide.with(AddProductImages.this.getApplicationContext())
                                        .load("https://www.sellerhub.example/shop_xyz/seller_products/" + obj.getString("cat15"))
                                        .into(jivProductImg3);
                                // The large preview starts out showing the same image as the first
                                // slot.
                                Glide.with(AddProductImages.this.getApplicationContext())
                                        .load("https://www.sellerhub.example/shop_xyz/seller_products/" + obj.getString("cat13"))
                                        .into(jivImagePreview);

                            } catch (JSONException e) {
                                // getString throws when a key is missing, so the remaining loads
                                // for that element are skipped. Loads already started for earlier
                                // keys still complete.
                                Log.e("Add Product Img : ", "Json parsing error: " + e.getMessage());
                            }
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or server failure is only logged, and the image views keep
                        // whatever the layout gave them.
                        Log.e("Add Product Img : ", "Error: " + error.getMessage());
                    }
                });

        // The request runs asynchronously, and Volley delivers both callbacks on the main thread,
        // which is why they can touch views directly.
        MyApplication.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    private void initializeAndSetListeners() {
        jivProductImg1 = findViewById(R.id.iv_product_img1);
        jivProductImg2 = findViewById(R.id.iv_product_img2);
        jivProductImg3 = findViewById(R.id.iv_product_img3);
        jivImagePreview = findViewById(R.id.iv_preview);
        jbChangeImg1 = findViewById(R.id.bChangeImage1);
        jbChangeImg2 = findViewById(R.id.bChangeImage2);
        jbChangeImg3 = findViewById(R.id.bChangeImage3);
        jbDone = findViewById(R.id.bDone);

        jivProductImg1.setOnClickListener(this);
        jivProductImg2.setOnClickListener(this);
        jivProductImg3.setOnClickListener(this);
        jbChangeImg1.setOnClickListener(this);
        jbChangeImg2.setOnClickListener(this);
        jbChangeImg3.setOnClickListener(this);
        jbDone.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Drawable drawable;
        switch (view.getId()) {
            case R.id.bChangeImage1:
                imageNumber = 1;
                selectImage();
                break;
            case R.id.bChangeImage2:
                imageNumber = 2;
                selectImage();
                break;
            case R.id.bChangeImage3:
                imageNumber = 3;
                selectImage();
                break;

            // Opens HomeActivity with a frag extra of 2, then finishes this activity so the back
            // button does not return to it.
            case R.id.bDone:
                Intent i = new Intent(AddProductImages.this, HomeActivity.class);
                i.putExtra("frag", 2);
                startActivity(i);
                finish();
                break;

            // Tapping a thumbnail copies its current drawable into the preview. The null check
            // skips slots that have no image loaded yet.
            case R.id.iv_product_img1:
                drawable = this.jivProductImg1.getDrawable();
                if (drawable != null)
                    jivImagePreview.setImageDrawable(drawable);
                break;
            case R.id.iv_product_img2:
                drawable = this.jivProductImg2.getDrawable();
                if (drawable != null)
                    jivImagePreview.setImageDrawable(drawable);
                break;
            case R.id.iv_product_img3:
                drawable = this.jivProductImg3.getDrawable();
                if (drawable != null)
                    jivImagePreview.setImageDrawable(drawable);
                break;
        }
    }

    /**
     * ACTION_GET_CONTENT with an image MIME type, wrapped in a chooser, lets any app that can
     * supply images answer. The picked URI comes back in onActivityResult.
     */
    private void selectImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }


    /**
     * Called after an image has been picked from storage; the image is
     * compressed and then uploaded.
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick, missing data or any other request code falls through to the error
        // toast.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            filePath = data.getData();
            Uri imageUri = data.getData();

            try {
                //Getting the Bitmap from Gallery
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                Log.d("Step 1 : ", "Success");

                // The picked content is materialised as a File because Compressor's compressToFile
                // works on files, not URIs.
                actualImage = FileUtil.from(AddProductImages.this, data.getData());
                Log.d("Step 1.1 : ", "Success");

                compressedImage = new Compressor(AddProductImages.this)
                        .compressToFile(actualImage);

                // The bitmap decoded from the compressed file replaces the one read from
                // MediaStore, so the smaller image is what gets uploaded.
                bitmap = BitmapFactory.decodeFile(compressedImage.getAbsolutePath());
                uploadBitmap(bitmap);

            } catch (IOException e) {
                // On an I/O failure only the stack trace is printed. No upload starts and the user
                // gets no message.
                e.printStackTrace();
            }
        } else {
            showError("Failed to open picture!");
        }

    }

    /*
     * The method is used to convert image into byte array
     * which can be uploaded over the internet
     * */
    public byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Android ignores the quality argument for PNG because that format is lossless. The whole
        // encoded image is buffered in memory and returned as one array.
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
        Log.i("Step 2 : ", "Success");
        return byteArrayOutputStream.toByteArray();
    }

    /*
     * Uploading image to webservices
     * */
    private void uploadBitmap(final Bitmap bitmap) {
        // The dialog cannot be cancelled, so it blocks input until one of the two Volley callbacks
        // dismisses it.
        pDialog.setMessage("Uploading Image...");
        pDialog.setCancelable(false);
        pDialog.show();
        Log.i("Url : ", "https://www.sellerhub.example/shop_xyz/android_appv1/seller/upload_product_img.php?imgId=" + imageNumber + "&pid=" + productId);

        //our custom volley request
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, "https://www.sellerhub.example/shop_xyz/android_appv1/seller/upload_product_img.php?imgId=" + imageNumber + "&pid=" + productId,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        //dismiss dialogue
                        pDialog.dismiss();
                        JSONObject obj = null;
                        try {
                            //converting response to json object
                            obj = new JSONObject(new String(response.data));
                            Log.i("Step 5 : ", "Success");
                        } catch (JSONException e) {
                            Log.i("Step 5 : ", "Exception");
                            e.printStackTrace();
                        }

                        // Whether or not the body parses as JSON, the activity relaunches itself
                        // with the same product id and finishes. The fresh instance reruns
                        // fetchDefaultImages, so the thumbnails show what the server now holds.
                        Intent intent = new Intent(getApplicationContext(), AddProductImages.class);
                        intent.putExtra("productId", productId);
                        startActivity(intent);
                        finish();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the activity stays open with the old images, and the toast
                        // shows Volley's error message.
                        Log.i("Step 5 : ", "Fail");
                        //dismiss dialogue
                        pDialog.dismiss();
                        //setting toast message of the error
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            // The slot and product id are sent as form fields as well as in the query string of
            // the request URL.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //creating parameters for the post request
                Map<String, String> params = new HashMap<>();
                //adding parameters to the request
                params.put("tags", "Service Guy Pic");
                params.put("imgId", imageNumber + "");
                params.put("pid", productId + "");

                return params;
            }

            @Override
            protected Map<String, VolleyMultipartRequest.DataPart> getByteData() {
                Map<String, VolleyMultipartRequest.DataPart> params = new HashMap<>();

                // The file part is named after the current time in milliseconds, so uploads made
                // at different milliseconds get different names.
                long imagename = System.currentTimeMillis();
                // Encodes the bitmap passed to uploadBitmap, the decoded compressed image,
                // re-encoding it as PNG bytes under the part key file.
                params.put("file", new VolleyMultipartRequest.DataPart(imagename + "", getFileDataFromDrawable(bitmap)));
                return params;
            }
        };

        //adding the request to volley
        MyApplication.getInstance().addToRequestQueue(volleyMultipartRequest);
    }

    /**
     * Simple display method
     * No image file resizing at all
     *
     * @param position
     */
    private void displayImage(int position) {
        // Puts the current bitmap field into the thumbnail for position 1, 2 or 3. Any other
        // position changes nothing.
        switch (position) {
            case 1:
                jivProductImg1.setImageBitmap(bitmap);
                break;
            case 2:
                jivProductImg2.setImageBitmap(bitmap);
                break;
            case 3:
                jivProductImg3.setImageBitmap(bitmap);
                break;
        }
    }

    /**
     * Shows the message as a short toast in this activity's context.
     */
    public void showError(String errorMessage) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
    }

}
