/*
 * Lets a seller view and replace the three images of one product. On start it reads the product id
 * from the launching intent, fetches the current image names from the backend and loads them with
 * Glide into three thumbnails and a large preview. Pressing one of the three change buttons
 * records the slot in imageNumber and opens a picker. The picked image comes back through
 * onActivityResult, is decoded to a Bitmap and posted as a PNG multipart upload tagged with that
 * slot and the product id. Tapping a thumbnail copies its drawable into the preview, and the done
 * button returns to HomeActivity.
 */
package fenranor.com.lorindaasellerapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import fenranor.com.lorindaasellerapp.R;
import fenranor.com.lorindaasellerapp.app.MyApplication;
import fenranor.com.lorindaasellerapp.helper.PrefManager;
import fenranor.com.lorindaasellerapp.model.SellerListingModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddProductImages1 extends AppCompatActivity implements View.OnClickListener {

    /**
     * filePath is set to the URI of the last picked image in onActivityResult.
     */
    private Uri filePath, filePath2, filePath3;

    /**
     * Last decoded picked image; it is handed to uploadBitmap, and displayImage draws this field
     * into a thumbnail.
     */
    private Bitmap bitmap;

    private final static int PICK_GALLERY_IMAGE = 1;
    private final static int PICK_CAMERA_IMAGE = 2;
    public static final String IMAGE_DIRECTORY = "ImageScalling";
    /**
     * Request code passed to the picker and checked in onActivityResult; it has the same value as
     * PICK_GALLERY_IMAGE.
     */
    private final static int PICK_IMAGE_REQUEST = 1;
    private final static String SCHEME_FILE = "file";
    private final static String SCHEME_CONTENT = "content";
    private static final int STORAGE_PERMISSION_CODE = 123;
    /**
     * Timestamp pattern used by decodeFile to build names of the form img_yyyyMMdd_HHmmss.png.
     */
    public static final String DATE_FORMAT = "yyyyMMdd_HHmmss";

    private Button jbChangeImg1, jbChangeImg2, jbChangeImg3, jbUploadProduct, jbDone;
    private ImageView jivProductImg1, jivProductImg2, jivProductImg3, jivImagePreview;
    private TextView actualSizeTextView, compressedSizeTextView;

    private File actualImage;
    private File compressedImage;

    /**
     * productId comes from the intent; imageNumber is the slot, 1 to 3, chosen by the last change
     * button and sent in the upload URL and form fields.
     */
    private int productId, imageNumber;

    private ImageView actualImageView, compressedImageView;
    /**
     * file is the image directory created in onCreate; destFile is the latest scaled copy written
     * by decodeFile.
     */
    private File file, destFile, sourceFile;
    private SimpleDateFormat dateFormatter;

    private PrefManager prefManager;
    private ProgressDialog pDialog;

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
        // Directory under external storage that decodeFile writes its scaled copies into; mkdirs
        // runs only when the directory is absent.
        file = new File(Environment.getExternalStorageDirectory() + "/"+ IMAGE_DIRECTORY);
        if (!file.exists())
            file.mkdirs();

        dateFormatter = new SimpleDateFormat(
                DATE_FORMAT, Locale.UK);

        Intent intent = getIntent();
        // Falls back to product 1 when the launching intent carries no productId extra.
        productId = intent.getIntExtra("productId", 1);
        setSupportActionBar(toolbar);
        initializeAndSetListeners();

        // Runs after initializeAndSetListeners so that the image views targeted by the Glide calls
        // are already bound.
        fetchDefaultImages();

    }

    /**
     * Requests a JSON array for this seller and product, with the company id from PrefManager as
     * sid and productId as pid.
     */
    private void fetchDefaultImages() {

        String url = "https://www.marketplace.example/backend/android_appv1/seller/fetch_default_product_img.php?" +
                "sid=" + prefManager.getCompanyId() + "&" +
                "pid=" + productId;

        Log.d("URL :", url);

        JsonArrayRequest request = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Add Product Img : ", response.toString());
                        // Every entry targets the same four views, so with several entries the
                        // later ones replace the earlier images; an empty array leaves the views
                        // unchanged.
                        for (int i = 0; i < response.length(); i++) {
                            try {

                                JSONObject obj = response.getJSONObject(i);
                                Log.i("Step 4 :", "Success");

                                SellerListingModel model = new SellerListingModel();

                                // cat13, cat14 and cat15 are file names appended to the product
                                // image base URL, one per thumbnail.
                                Glide.with(getApplicationContext())
                                        .load("https://www.marketplace.example/backend/seller_products/" + obj.getString("cat13"))
                                        .into(jivProductImg1);

                                Glide.with(getApplicationContext())
                                        .load("https://www.marketplace.example/backend/seller_products/" + obj.getString("cat14"))
                                        .into(jivProductImg2);

                                Glide.with(getApplicationContext())
                                        .load("https://www.marketplace.example/backend/seller_products/" + obj.getString("cat15"))
                                        .into(jivProductImg3);

                                // The preview starts on the same file as thumbnail one.
                                Glide.with(getApplicationContext())
                                        .load("https://www.marketplace.example/backend/seller_products/" + obj.getString("cat13"))
                                        .into(jivImagePreview);


                            } catch (JSONException e) {
                                // A missing key stops only this entry; loads already started for
                                // it keep going.
                                Log.e("Add Product Img : ", "Json parsing error: " + e.getMessage());

                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures are only logged, and the views keep whatever they
                        // showed.
                        Log.e("Add Product Img : ", "Error: " + error.getMessage());

                    }
                });
        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(request);

    }

    /**
     * Binds the thumbnails, preview and buttons, and routes every click to onClick.
     */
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
    public void onClick(View v) {

        // Change buttons set the slot before opening the picker because the upload later reads
        // imageNumber to decide which image is replaced.
        switch (v.getId()) {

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

            // Opens HomeActivity with frag 2 and finishes, so pressing back does not return here.
            case R.id.bDone:
                Intent intent = new Intent(AddProductImages1.this, HomeActivity.class);
                intent.putExtra("frag", 2);
                startActivity(intent);
                finish();
                break;

            case R.id.iv_product_img1:
                // Copies the thumbnail's current drawable into the preview; a thumbnail with no
                // drawable, for example before its Glide load finishes, leaves the preview as it
                // is.
                Drawable drawable = jivProductImg1.getDrawable();
                if (drawable != null) {
                    jivImagePreview.setImageDrawable(drawable);
                }
                break;

            case R.id.iv_product_img2:
                Drawable drawable1 = jivProductImg2.getDrawable();
                if (drawable1 != null) {
                    jivImagePreview.setImageDrawable(drawable1);
                }
                break;

            case R.id.iv_product_img3:
                Drawable drawable2 = jivProductImg3.getDrawable();
                if (drawable2 != null) {
                    jivImagePreview.setImageDrawable(drawable2);
                }
                break;

        }

    }


    //Trigger gallery selection for a photo
    private void selectImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores results from other requests, cancelled picks and results without a URI.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {

            filePath = data.getData();
            Uri selectedImage = data.getData();

            // Decodes the full-size image through the content resolver; a read failure is only
            // printed, so no dialog is shown and nothing is uploaded.
            try {
                //Getting the Bitmap from Gallery
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                Log.d("Step 1 : ", "Success");
                // Uploads straight away; the thumbnails on this screen are not updated with the
                // new bitmap.
                uploadBitmap(bitmap);

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * Encodes the bitmap as PNG into memory; PNG is lossless, so Android ignores the quality value
     * 80.
     */
    public byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
        Log.i("Step 2 : ", "Success");
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Posts the bitmap as a multipart request whose URL and fields carry the current imageNumber
     * and productId.
     */
    private void uploadBitmap(final Bitmap bitmap) {

        //our custom volley request
        pDialog.setMessage("Uploading Image...");
        // The dialog cannot be cancelled and stays up until the success or error listener
        // dismisses it.
        pDialog.setCancelable(false);
        pDialog.show();
        Log.i("Url : ", "https://www.marketplace.example/backend/android_appv1/seller/upload_product_img.php?imgId=" + imageNumber + "&pid=" + productId);


        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                "https://www.marketplace.example/backend/android_appv1/seller/upload_product_img.php?imgId=" + imageNumber + "&pid=" + productId,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // Dismissed before parsing so that the dialog closes even when the body is
                        // not JSON.
                        pDialog.dismiss();
                        try {
                            // The parsed object is not inspected; any reply counts as done, and a
                            // non-JSON body is only logged.
                            JSONObject obj = new JSONObject(new String(response.data));
                            Log.i("Step 5 : ", "Success");
                        } catch (JSONException e) {
                            Log.i("Step 5 : ", "Exception");


                            e.printStackTrace();
                        }
                        // Opens AddProductImages for the same product and closes this screen,
                        // whether or not the body parsed.
                        Intent intent = new Intent(getApplicationContext(), AddProductImages.class);
                        intent.putExtra("productId", productId);
                        startActivity(intent);
                        finish();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("Step 5 : ", "Fail");
                        pDialog.dismiss();
                        // Shows Volley's error message; the user stays on this screen and can pick
                        // again.
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }) {


            /*
             * Extra parameters sent along with the image:
             * tags, imgId and pid
             * */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // imgId and pid repeat the values already in the query string, read again when the
                // request body is built.
                Map<String, String> params = new HashMap<>();
                params.put("tags", "Service Guy Pic");
                params.put("imgId", "" + imageNumber);
                params.put("pid", "" + productId);

                return params;
            }

            /*
             * Here we are passing image by renaming it with a unique name
             * */
            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // The file part is named with the current milliseconds and has no extension, so
                // uploads made in different milliseconds get distinct names.
                long imagename = System.currentTimeMillis();
                params.put("file", new DataPart("" + imagename, getFileDataFromDrawable(bitmap)));
                return params;
            }
        };

        //adding the request to volley
        MyApplication.getInstance().addToRequestQueue(volleyMultipartRequest);
    }

    /**
     * Draws the bitmap field into thumbnail 1, 2 or 3; any other position does nothing.
     */
    private void displayImage(int position) {

        switch (position) {
            case 1: // First Image
                jivProductImg1.setImageBitmap(bitmap);
                break;

            case 2: // Second Image
                jivProductImg2.setImageBitmap(bitmap);
                break;

            case 3: // Third Image
                jivProductImg3.setImageBitmap(bitmap);
                break;
        }


    }

    /**
     * Loads a file scaled down by a power of two so that its longer side is at most 1024 pixels,
     * and saves a PNG copy into the image directory.
     */
    private Bitmap decodeFile(File file) {
        Bitmap b = null;
        int IMAGE_MAX_SIZE = 1024;
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass reads only the dimensions into o, without allocating pixels.
        o.inJustDecodeBounds = true;
        try {
            FileInputStream fis = new FileInputStream(file);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int scale = 1;
        if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
            // Picks the smallest power of two that brings the longer side to 1024 or below: for
            // 3000x2000, log(1024/3000)/log(0.5) is about 1.55, ceil gives 2, so scale is 4 and
            // the result is about 750x500; for a 1025-pixel side the exponent rounds up to 1 and
            // scale is 2.
            scale = (int) Math.pow(
                    2,
                    (int) Math.ceil(Math.log(IMAGE_MAX_SIZE
                            / (double) Math.max(o.outHeight, o.outWidth))
                            / Math.log(0.5)));
        }
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        // The second pass decodes the pixels with that sample size.
        o2.inSampleSize = scale;
        try {
            FileInputStream fis = new FileInputStream(file);
            b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d("Add/Change Images : ", "Width :" + b.getWidth() + " Height :" + b.getHeight());
        // save the scaled copy into the image directory
        destFile = new File(this.file, "img_" + dateFormatter.format(new Date()).toString() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(destFile);
            // Saved at full PNG quality; write errors are printed, and the scaled bitmap is still
            // returned.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return b;
    }

}
