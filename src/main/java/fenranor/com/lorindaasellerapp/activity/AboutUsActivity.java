package fenranor.com.lorindaasellerapp.activity;

/**
 * The seller site's about page.
 */
public class AboutUsActivity extends WebPageActivity {
    public AboutUsActivity() {
        super("About Us", "https://www.sellerhub.example/seller/mabout_us.php");
    }
}
