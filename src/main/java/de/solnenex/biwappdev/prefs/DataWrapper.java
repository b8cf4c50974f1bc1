package de.solnenex.biwappdev.prefs;

import de.solnenex.biwappdev.model.Landkreis;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Carries a list of areas as one Serializable intent extra ("data") to the area picker's map.
 */
public class DataWrapper implements Serializable {

    /**
     * Serialized with the intent, so the map gets copies; each Landkreis must be Serializable too.
     */
    private ArrayList<Landkreis> landkreise;

    public DataWrapper(ArrayList<Landkreis> landkreise) {
        this.landkreise = landkreise;
    }

    public ArrayList<Landkreis> getLandkreise() {
        return landkreise;
    }
}
