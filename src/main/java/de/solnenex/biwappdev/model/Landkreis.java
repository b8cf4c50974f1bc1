/*
 * Models an area as a centre point (lat, lng) and an integer radius, with a name, a postal code
 * string, ids and push and delete flags, and turns that circle into polygon coordinates with
 * polygon.getCircleCoordinates. Each constructor fills a different subset of fields, and anything
 * not passed keeps its Java default (0, 0.0, false or null). guardianDummyLandkreis builds a
 * placeholder with id -1, which News.checkShape recognises and skips. getShape and getMyShape
 * derive the circle from the current lat, lng and radius on every call, so values changed through
 * the setters apply at once.
 */
package de.solnenex.biwappdev.model;

import com.google.android.gms.maps.model.LatLng;

import de.solnenex.biwappdev.BIWAPP_2_0.converter.converter;
import de.solnenex.biwappdev.BIWAPP_2_0.math.geom2d.polygon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Landkreis implements Serializable {

    private List<Category> categories;
    /**
     * id -1 marks the guardian placeholder; remoteId is kept separately and is set only by the
     * eight-argument constructor or setRemoteId.
     */
    private int id, radius, remoteId;
    private double lat, lng;
    private String name, plz, shape, activated;
    /**
     * delete is written by setDeleteFlag and read by shouldDelete; both booleans start as false.
     */
    private boolean push_activated, delete;

    public List<Category> getCategories() {
        return categories;
    }

    /**
     * This is the only constructor that sets plz and remoteId; with the others they stay null and
     * 0.
     */
    public Landkreis(int id, String name, String plz, double lat, double lng, boolean push_activated, int radius, int remoteId) {
        this.id = id;
        this.lat = lat;
        this.lng = lng;
        this.name = name;
        this.plz = plz;
        this.radius = radius;
        this.remoteId = remoteId;
        this.push_activated = push_activated;
    }

    public Landkreis(int id, String name, double lat, double lng, boolean push_activated, int radius) {
        this.id = id;
        this.lat = lat;
        this.lng = lng;
        this.name = name;
        this.radius = radius;
        this.push_activated = push_activated;
    }

    public Landkreis(int id, String name, double lat, double lng, String activated, int radius) {
        this.id = id;
        this.lat = lat;
        this.lng = lng;
        this.name = name;
        this.radius = radius;
        this.activated = activated;
    }

    public Landkreis(int id, String name, double lat, double lng, int radius) {
        this.id = id;
        this.name = name;
        this.lat = lat;
        this.lng = lng;
        this.radius = radius;
    }

    public Landkreis(int id, String name, double lat, double lng, int radius, String shape) {
        this.id = id;
        this.name = name;
        this.lat = lat;
        this.lng = lng;
        this.radius = radius;
        this.shape = shape;
    }


    /**
     * guardianDummyLandkreis uses this constructor and then fills fields through setters.
     */
    public Landkreis() {
    }


    /**
     * Only id, name and radius are set, so lat and lng stay 0.0 and the circle of radius 20 is
     * centred at 0,0; News.checkShape relies on the id being -1 to leave this entry out.
     */
    public static Landkreis guardianDummyLandkreis() {
        Landkreis guardian = new Landkreis();
        guardian.setId(-1);
        guardian.setName("Wächter");
        guardian.setRadius(20);
        return guardian;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlZ() {
        return plz;
    }

    public void setPLZ(String plz) {
        this.plz = plz;
    }

    /**
     * Returns false until setDeleteFlag(true) has been called.
     */
    public boolean shouldDelete() {
        return delete;
    }

    public boolean isPushActivated() {
        return push_activated;
    }

    public void setPushActivated(boolean push_activated) {
        this.push_activated = push_activated;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(int id) {
        this.remoteId = id;
    }

    public void setDeleteFlag(boolean b) {
        this.delete = b;
    }

    public void print() {

        System.out.println("Landkreis: ID:" + getId() + "" +
                "Lat: " + getLat() + "" +
                "Lng: " + getLng() + "" +
                "Radius" + getRadius() + "" +
                "Name: " + getName() + "" +
                "PLZ : " + getPlZ() + " RemoteID: " + getRemoteId());
    }

    /**
     * The polygon is built from lat, lng and radius at call time and then serialised by
     * converter.convertLatLngListToString, so the result always reflects the current centre and
     * radius.
     */
    public String getShape() {

        LatLng tempPoint = new LatLng(lat, lng);
        return converter.convertLatLngListToString(polygon.getCircleCoordinates(tempPoint, this.radius));
    }

    @Override
    public String toString() {
        return id + ", Lat: " + lat + ", Lng: " + lng + ", Radius: " + radius + ", name: " + name + ", PLZ: " + plz + ", Id: "
                + id + ", Push aktiviert: " + push_activated;
    }

    /**
     * Builds the same circle polygon as getShape but as a LatLng list; News.checkShape passes it
     * to polygon.intersection together with the centre and radius.
     */
    public ArrayList<LatLng> getMyShape() {
        return polygon.getCircleCoordinates(new LatLng(lat, lng), radius);
    }
}
