package fenranor.com.lorindaasellerapp.model;

/**
 * One row of fetch_banner_list.php: banner id, category id and the image file name (banner_link).
 */
public class BannerModel {
    private int bannerId, bannerCategory;
    private String bannerLink;

    public int getBannerId() {
        return bannerId;
    }

    public void setBannerId(int bannerId) {
        this.bannerId = bannerId;
    }

    public void setBannerCategory(int bannerCategory) {
        this.bannerCategory = bannerCategory;
    }

    public String getBannerLink() {
        return bannerLink;
    }

    public void setBannerLink(String bannerLink) {
        this.bannerLink = bannerLink;
    }
}
