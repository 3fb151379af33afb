/*
 * Declares an empty class with no fields, methods or supertype beyond Object.
 */
package fenranor.com.lorindaasellerapp.fragment.addListingForm;

public class AddNewRealEstateFragment  {
}
