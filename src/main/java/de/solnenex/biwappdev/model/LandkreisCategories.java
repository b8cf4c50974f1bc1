/*
 * Stores a category id, a sub id and an activation value, all mutable through getters and setters;
 * the three-argument constructor sets all three at once.
 */
package de.solnenex.biwappdev.model;

import org.json.JSONObject;

public class LandkreisCategories {

    private int cat_id;
    private int sub_id;
    /**
     * The activation value is kept as a String rather than a boolean, so callers compare text;
     * nothing here parses it.
     */
    private String activated;

    public LandkreisCategories(int cat_id, int sub_id, String activated) {
        this.cat_id = cat_id;
        this.sub_id = sub_id;
        this.activated = activated;
    }

    public LandkreisCategories(JSONObject jsonObject) {


    }

    public int getSub_id() {
        return sub_id;
    }

    public void setSub_id(int sub_id) {
        this.sub_id = sub_id;
    }

    public int getCat_id() {
        return cat_id;
    }

    public void setCat_id(int cat_id) {
        this.cat_id = cat_id;
    }

    public String getActivated() {
        return activated;
    }

    public void setActivated(String activated) {
        this.activated = activated;
    }


}
