/*
 * Holds one buyer requirement row parsed from a server JSON object. fromJson creates an empty
 * instance and fills all eight fields through their setters, so it only returns an object when
 * every key was read. Callers then read the values through the getters. Price, condition and both
 * dates stay as the server's text and are not parsed here.
 */
package fenranor.com.lorindaasellerapp.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One buyer requirement as listed in the public requirements, bookmarks and search results.
 */
public class PublicRequirementModel {
    private int reqId, genreId;
    private String name, condition, price, req_before, posted_on, cat_icon;

    /**
     * One row of the requirement lists (public requirements, search results), with the keys the
     * bookmarks list reads too.
     */
    public static PublicRequirementModel fromJson(JSONObject obj) throws JSONException {
        PublicRequirementModel requirementModel = new PublicRequirementModel();
        // Each getX call throws JSONException when its key is absent, so one missing key rejects
        // the whole row.
        requirementModel.setReqId(obj.getInt("id"));
        // genre_id is read as a string and then parsed, so "12" gives 12. A non-numeric value
        // throws NumberFormatException, which is unchecked and is not covered by the declared
        // JSONException.
        requirementModel.setGenreId(Integer.parseInt(obj.getString("genre_id")));
        requirementModel.setName(obj.getString("name"));
        requirementModel.setCondition(obj.getString("condition"));
        requirementModel.setPrice(obj.getString("price"));
        requirementModel.setReq_before(obj.getString("required_before"));
        requirementModel.setPosted_on(obj.getString("posted_on"));
        requirementModel.setCat_icon(obj.getString("cat_icon"));
        return requirementModel;
    }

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
