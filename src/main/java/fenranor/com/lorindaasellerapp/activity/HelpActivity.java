package fenranor.com.lorindaasellerapp.activity;

/**
 * The seller site's help page.
 */
public class HelpActivity extends WebPageActivity {
    public HelpActivity() {
        super("Help", "https://www.sellerhub.example/seller/mhelp.php");
    }
}
