/*
 * Holds one of the seller's own listings as plain fields, each with a getter and a setter. The
 * class has no parser, so its values come only through the setters. Nothing is validated. Price
 * and condition stay as text, and approval_status and boostStatus are raw ints that this class
 * does not interpret.
 */
package fenranor.com.lorindaasellerapp.model;

/**
 * One of the seller's own listings, as returned by fetch_seller_listing.php.
 */
public class SellerListingModel {
    /**
     * Until set, these ints read 0, so an unset views or likes count looks the same as a real
     * zero.
     */
    private int genreId, productId, approval_status, views, likes, boostStatus;
    /**
     * Until set, these strings are null, and getImg or getPrice return null as is.
     */
    private String name, condition, price, img;

    public int getGenreId() {
        return genreId;
    }

    public void setGenreId(int genreId) {
        this.genreId = genreId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getApproval_status() {
        return approval_status;
    }

    public void setApproval_status(int approval_status) {
        this.approval_status = approval_status;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getBoostStatus() {
        return boostStatus;
    }

    public void setBoostStatus(int boostStatus) {
        this.boostStatus = boostStatus;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
