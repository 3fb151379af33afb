package fenranor.com.lorindaasellerapp.activity;

/**
 * The seller site's listing policy page.
 */
public class ListingPolicyActivity extends WebPageActivity {
    public ListingPolicyActivity() {
        super("Listing Policy", "https://www.sellerhub.example/seller/mlisting_policy.php");
    }
}
