/*
 * Builds a multipart/form-data body by hand. getBody writes each text parameter first, then each
 * file part, then the closing delimiter, with CRLF line ends and UTF-8 text throughout. Callers
 * supply the data by overriding getParams and getByteData. The reply is passed to the listener
 * unparsed as the NetworkResponse, with cache headers read from it.
 */
package fenranor.com.lorindaasellerapp.activity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A multipart/form-data POST: getParams() goes out as text parts and getByteData() as file parts
 * (part name = map key, filename = DataPart's file name). The listener gets the raw response.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    /**
     * Set once per request from the clock as volley- followed by the milliseconds. Both the
     * Content-Type header and every delimiter in the body use this same value.
     */
    private final String boundary = "volley-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    /**
     * The file parts to send; subclasses override this. None by default.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Volley's getParams returns null by default, so a request that overrides neither method
        // sends only the closing delimiter.
        Map<String, String> params = getParams();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // For example, a key of shop with a value of Books writes --boundary, a CRLF,
                // Content-Disposition: form-data; name="shop", a blank line, Books and a CRLF.
                write(bos, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
                        + entry.getValue() + "\r\n");
            }
        }
        Map<String, DataPart> data = getByteData();
        if (data != null) {
            for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                write(bos, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"; filename=\"" + entry.getValue().getFileName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                // The file bytes are copied unchanged after the part headers, so content must not
                // be null.
                byte[] content = entry.getValue().getContent();
                bos.write(content, 0, content.length);
                write(bos, "\r\n");
            }
        }
        // The trailing -- on this last delimiter marks the end of the body.
        write(bos, "--" + boundary + "--\r\n");
        return bos.toByteArray();
    }

    /**
     * Text is encoded as UTF-8 so that non-ASCII names and values keep their characters.
     * ByteArrayOutputStream.write(byte[], int, int) throws no IOException, so no try block is
     * needed.
     */
    private static void write(ByteArrayOutputStream bos, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        bos.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The raw response is passed through as a success, and the caller reads the status code
        // and bytes from it.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    /**
     * One file part: the file name sent and its bytes.
     */
    public static class DataPart {
        private String fileName;
        private byte[] content;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }
    }
}
