/*
 * Holds a position as latitude and longitude strings plus two address lines. The constructor sets
 * all four values, and there are no setters, so they are only read afterwards; the coordinates are
 * never parsed into numbers.
 */
package de.solnenex.biwappdev.model;

public class PositionDescription {

    private String lat;
    private String lon;
    private String adressFirstLine;
    private String adressLastLine;

    public PositionDescription(String lat, String lon, String firstLine, String lastLine) {
        this.lat = lat;
        this.lon = lon;
        this.adressFirstLine = firstLine;
        this.adressLastLine = lastLine;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getAdressFirstLine() {
        return adressFirstLine;
    }

    public String getAdressLastLine() {
        return adressLastLine;
    }
}
