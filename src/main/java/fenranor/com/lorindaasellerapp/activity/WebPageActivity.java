package fenranor.com.lorindaasellerapp.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import fenranor.com.lorindaasellerapp.R;

/**
 * Shows one page of the seller site under a titled toolbar. Each drawer page is a subclass that
 * passes its title and address.
 */
public abstract class WebPageActivity extends AppCompatActivity {
    private final String title;
    private final String url;

    protected WebPageActivity(String title, String url) {
        this.title = title;
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);

        WebView webView = findViewById(R.id.web_view);
        // Keeps links on the page inside this screen instead of handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
