package fenranor.com.lorindaasellerapp.activity;

/**
 * The seller site's seller eligibility page (the one registration links to).
 */
public class SellerEligibilityActivity extends WebPageActivity {
    public SellerEligibilityActivity() {
        super("Seller Eligibility", "https://www.sellerhub.example/seller/mseller_eligibility.php");
    }
}
