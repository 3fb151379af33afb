package fenranor.com.lorindaasellerapp.activity;

/**
 * The seller site's privacy policy page.
 */
public class PrivacyPolicyActivity extends WebPageActivity {
    public PrivacyPolicyActivity() {
        super("Privacy Policy", "https://www.sellerhub.example/seller/mprivacy_policy.php");
    }
}
