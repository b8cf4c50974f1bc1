package de.solnenex.biwappdev.model;

import java.io.Serializable;

/**
 * A message category ("channel") as sent by the server; activated says whether a subscription
 * receives it. Serializable because Landkreis holds a list of them.
 */
public class Category implements Serializable {

    private int id;
    private String name;
    /**
     * Starts false with either constructor; ChannelsListAdapter flips it when the user toggles the
     * category's Switch.
     */
    private boolean activated;

    public Category() {
    }

    public Category(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    @Override
    public String toString() {
        return id + " Name: " + name + " ,Aktiviert: " + activated;
    }
}
