package fenranor.com.lorindaasellerapp.app;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;

import java.io.InputStream;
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
        // With server.url set, Glide's image requests go to that server too, like the Volley queue's.
        if (!TextUtils.isEmpty(System.getProperty("server.url"))) {
            Glide.get(this).getRegistry().replace(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
                @Override
                public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
                    return new HttpGlideUrlLoader() {
                        @Override
                        public LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
                            return super.buildLoadData(new GlideUrl(toServer(model.toStringUrl())), width, height, options);
                        }
                    };
                }

                @Override
                public void teardown() {
                }
            });
        }
    }

    /** "https://host/a/b.php?x=1" becomes server.url + "/a/b.php?x=1"; with server.url unset, the URL as written. */
    private static String toServer(String url) {
        final String serverUrl = System.getProperty("server.url");
        if (TextUtils.isEmpty(serverUrl)) {
            return url;
        }
        return url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*", Matcher.quoteReplacement(serverUrl.replaceAll("/+$", "")));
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
                mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                    @Override
                    public String rewriteUrl(String originalUrl) {
                        return toServer(originalUrl);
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
