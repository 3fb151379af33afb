package fenranor.com.lorindaasellerapp.activity;

/**
 * The seller site's terms page (the one registration links to).
 */
public class TermsOfUsageActivity extends WebPageActivity {
    public TermsOfUsageActivity() {
        super("Terms of Usage", "https://www.sellerhub.example/seller/mterms.php");
    }
}
