package de.solnenex.biwappdev.prefs;

/**
 * One search result of the area picker: the area's name and its opengeo id.
 */
public class AreaPickerListItem {

    private String title;
    /**
     * Not shown in the list; it identifies the area the user picks.
     */
    private String opengeoId;

    public AreaPickerListItem(String title, String opengeoId) {
        this.title = title;
        this.opengeoId = opengeoId;
    }

    public String getTitle() {
        return title;
    }

    public String getOpengeoId() {
        return opengeoId;
    }
}
