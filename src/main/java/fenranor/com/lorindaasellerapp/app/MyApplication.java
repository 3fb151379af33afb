package fenranor.com.lorindaasellerapp.app;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.util.regex.Matcher;

/**
 * Application singleton holding the one Volley queue that every screen uses. The manifest names it
 * (android:name=".app.MyApplication"), otherwise getInstance() returns null.
 */
public class MyApplication extends Application {

    public static final String TAG = MyApplication.class.getSimpleName();

    private RequestQueue mRequestQueue;

    private static MyApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    /**
     * The queue is built on first use. When the system property server.url is set (e.g.
     * http://127.0.0.1:8080), every request URL gets that scheme and host instead of its own, and
     * keeps its path and query.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            final String serverUrl = System.getProperty("server.url");
            if (TextUtils.isEmpty(serverUrl)) {
                mRequestQueue = Volley.newRequestQueue(getApplicationContext());
            } else {
                final String base = Matcher.quoteReplacement(serverUrl.replaceAll("/+$", ""));
                mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                    @Override
                    public String rewriteUrl(String originalUrl) {
                        // "https://host/a/b.php?x=1" becomes base + "/a/b.php?x=1".
                        return originalUrl.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*", base);
                    }
                }));
            }
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}
