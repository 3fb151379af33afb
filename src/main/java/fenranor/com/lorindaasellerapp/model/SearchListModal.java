package fenranor.com.lorindaasellerapp.model;

/**
 * One search suggestion row. HomeActivity only creates it; the suggestion text itself is kept as a
 * String.
 */
public class SearchListModal {
}
