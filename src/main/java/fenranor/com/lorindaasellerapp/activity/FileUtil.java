package fenranor.com.lorindaasellerapp.activity;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked content Uri into a real file, so it can be handed to the Compressor.
 */
public class FileUtil {

    /**
     * Copies the content at uri into the cache directory, in a file named after the uri's last path
     * segment, and returns that file.
     */
    public static File from(Context context, Uri uri) throws IOException {
        String name = uri.getLastPathSegment();
        // A decoded segment such as "primary:DCIM/a.jpg" may still hold a slash; keep the last part.
        if (name != null) {
            name = name.substring(name.lastIndexOf('/') + 1);
        }
        if (TextUtils.isEmpty(name)) {
            name = "picked_image_" + System.currentTimeMillis();
        }
        File file = new File(context.getCacheDir(), name);
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }
}
