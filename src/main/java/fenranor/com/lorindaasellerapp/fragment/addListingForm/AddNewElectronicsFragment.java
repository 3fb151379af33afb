/*
 * An empty class with no members or behavior.
 */
package fenranor.com.lorindaasellerapp.fragment.addListingForm;

public class AddNewElectronicsFragment {
}
