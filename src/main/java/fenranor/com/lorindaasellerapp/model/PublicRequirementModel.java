package fenranor.com.lorindaasellerapp.model;

/**
 * One buyer requirement as listed in the public requirements, bookmarks and search results.
 */
public class PublicRequirementModel {
    private int reqId, genreId;
    private String name, condition, price, req_before, posted_on, cat_icon;

    public int getReqId() {
        return reqId;
    }

    public void setReqId(int reqId) {
        this.reqId = reqId;
    }

    public int getGenreId() {
        return genreId;
    }

    public void setGenreId(int genreId) {
        this.genreId = genreId;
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

    public String getReq_before() {
        return req_before;
    }

    public void setReq_before(String req_before) {
        this.req_before = req_before;
    }

    public String getPosted_on() {
        return posted_on;
    }

    public void setPosted_on(String posted_on) {
        this.posted_on = posted_on;
    }

    public void setCat_icon(String cat_icon) {
        this.cat_icon = cat_icon;
    }
}
