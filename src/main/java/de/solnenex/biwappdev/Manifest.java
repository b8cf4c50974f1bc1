/*
 * Holds this app's custom permission names as string constants in a nested permission class.
 */
package de.solnenex.biwappdev;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="de.solnenex.biwappdev.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="de.solnenex.biwappdev.locationapi.maps.permission.MAPS_RECEIVE";
    }
}
