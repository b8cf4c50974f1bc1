/*
 * Pairs a title with a URL string and exposes both through getters only; no setters exist, so the
 * values can change only through a constructor.
 */
package de.solnenex.biwappdev.model;

import org.json.JSONObject;

public class InfoEntry {

    private String title;
    private String url;

    public InfoEntry(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public InfoEntry(JSONObject jsonObject) {

    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }


}
