/*
 * Represents a notice with text fields, validity dates, a category and an area given as a JSON
 * array of polygons, where each polygon is an array of objects holding lat and lng. The JSONObject
 * constructor reads the text fields and valid_from, parses area strictly into LatLng polygons
 * (multipolygonArea) and leniently into osmdroid GeoPoint polygons (geoPointsArray), and then
 * reads isCatastrophy. The field-wise constructors copy values directly and keep area as its raw
 * string, without building either polygon list. checkShape converts the area field into polygons
 * and tests them against the circle of each Landkreis except the id -1 placeholder.
 */
package de.solnenex.biwappdev.model;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import de.solnenex.biwappdev.BIWAPP_2_0.converter.converter;
import de.solnenex.biwappdev.BIWAPP_2_0.math.geom2d.polygon;
import de.solnenex.biwappdev.util.Util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

public class News {

    private String title, details, shortdescription, area, categoryIcon, location, sender, iconType, newsAnswer;
    /**
     * geoPointsArray is filled only by the JSONObject constructor and has no setter.
     */
    private ArrayList<ArrayList<GeoPoint>> geoPointsArray;
    /**
     * multipolygonArea is filled by the JSONObject constructor or by setMultipolygonArea; the
     * field-wise constructors leave it null.
     */
    private ArrayList<ArrayList<LatLng>> multipolygonArea;
    private Date valid_from;
    private Date valid_until;
    private int category, id;
    /**
     * relevant is changed only through setRelevant and starts as false.
     */
    private boolean relevant, isCatastrophy, isNewsDeleted;

    public News() {

    }

    /**
     * org.json's get and getBoolean throw JSONException when a key is missing, so absent title,
     * shortdescription, valid_from, categoryIcon, details, sender, location, area or isCatastrophy
     * aborts construction; ParseException can come only from Util.stringToDate. For example, area
     * [[{"lat":52.1,"lng":8.3},{"lat":52.2,"lng":8.4}]] yields one polygon of two points.
     */
    public News(JSONObject jsonObject) throws JSONException, ParseException {
        ArrayList<JSONArray> innerJsonArrays = new ArrayList<JSONArray>();
        ArrayList<ArrayList<LatLng>> multipolygon = new ArrayList<ArrayList<LatLng>>();

        // get(...).toString() turns any JSON value into text, so a number or a JSON null arrives
        // as its string form instead of failing.
        this.setTitle(jsonObject.get("title").toString());
        this.setShortdescription(jsonObject.get("shortdescription").toString());
        this.setValidFrom(Util.stringToDate(jsonObject.get("valid_from").toString()));
        this.setCategoryIcon(jsonObject.get("categoryIcon").toString());
        this.setDetails(jsonObject.get("details").toString());
        this.setSender(jsonObject.get("sender").toString());
        this.setLocation(jsonObject.get("location").toString());

        // area is parsed twice from the same text: here strictly into multipolygonArea, and again
        // in buildGeoPointsArray, which swallows errors.
        String areaJson = jsonObject.get("area").toString();
        // Throws JSONException if the area text is not a JSON array, which stops the constructor
        // before geoPointsArray or isCatastrophy are set.
        JSONArray jsonArray = new JSONArray(areaJson);

        /*innerJsonArraysにjsonArrayの要素を入れる*/
        for (int i=0; i<jsonArray.length(); i++) {
            // getJSONArray throws if an element is not itself an array, so a flat list of points
            // aborts construction.
            innerJsonArrays.add(jsonArray.getJSONArray(i));
        }

        /*JSONArrayをArrayListに*/
        for (JSONArray innerJsonArray : innerJsonArrays) {
            ArrayList<LatLng> polygon = new ArrayList<LatLng>();
            for (int i=0; i<innerJsonArray.length(); i++) {
                // getJSONObject and getDouble throw on a non-object entry or a missing or
                // non-numeric lat or lng, which aborts the whole constructor, whereas
                // buildGeoPointsArray skips only that point.
                polygon.add(new LatLng(innerJsonArray.getJSONObject(i).getDouble("lat"), innerJsonArray.getJSONObject(i).getDouble("lng")));
            }
            multipolygon.add(polygon);
            Log.d("News: ", multipolygon.toString());
        }

        // This runs after the strict pass, so it only sees area text that has already parsed
        // without error.
        this.geoPointsArray = buildGeoPointsArray(jsonObject);

        this.setMultipolygonArea(multipolygon);
        // isCatastrophy is read last, so a missing or non-boolean value throws only after all the
        // other fields have been parsed.
        this.setIsCatastrophy(jsonObject.getBoolean("isCatastrophy"));
    }

    /**
     * return an ArrayList with GeoPoints from the News.area JSON array
     */
    public ArrayList<ArrayList<GeoPoint>> getGeoPointsArray() {
        return geoPointsArray;
    }

    /**
     * return an arraylist with geopoints built from the "area" of the given jsonObject
     */
    public ArrayList<ArrayList<GeoPoint>> buildGeoPointsArray(JSONObject jsonObject) {
        // No exception escapes this method: a bad point is logged and skipped within its polygon,
        // and a failure at the outer level ends the loop but still returns the polygons built so
        // far, which may be an empty list.
        ArrayList<ArrayList<GeoPoint>> newGeoPointsArray = new ArrayList<>();

        try {
            String newsArea = jsonObject.getString("area");
            JSONArray allLatLngJSONArray = new JSONArray(newsArea);

            // generate a latLngArray filled up with geopoints
            for (int i = 0; i < allLatLngJSONArray.length(); i++) {
                JSONArray innerLatLngJSONArray = allLatLngJSONArray.getJSONArray(i);
                int innerLatLngJSONArraySize = innerLatLngJSONArray.length();
                ArrayList<GeoPoint> latLngArray = new ArrayList<>();
                for (int j = 0; j < innerLatLngJSONArraySize; j++) {


                    try {
                        // Each element is serialised back to text and parsed as a new JSONObject,
                        // so an element that is not an object fails here and only that point is
                        // skipped.
                        String pointJson = innerLatLngJSONArray.get(j).toString();


                        JSONObject latLngJSONObject = new JSONObject(pointJson);
                        // Going through toString and Double.parseDouble accepts both a number and
                        // a numeric string, so 52.1 and "52.1" both give 52.1.
                        double newGP_lat = Double.parseDouble(latLngJSONObject.get("lat").toString());
                        double newGP_lng = Double.parseDouble(latLngJSONObject.get("lng").toString());
                        latLngArray.add(new GeoPoint(newGP_lat, newGP_lng));
                    } catch (Exception e) {
                        Log.e("GeoPointsArray", "creating failed");
                        e.printStackTrace();
                    }

                }

                // The polygon is added even if every one of its points failed, so each inner array
                // reached yields one entry, possibly empty.
                newGeoPointsArray.add(latLngArray);
            }

            Log.i("innerJsonArray", "created");

        } catch (Exception e) {
            Log.e("innerJsonArray", "failed");
            e.printStackTrace();
        }

        return newGeoPointsArray;
    }


    /**
     * isCatastrophy is a Boolean that is unboxed on assignment, so passing null throws
     * NullPointerException; geoPointsArray, multipolygonArea, isNewsDeleted and newsAnswer keep
     * their defaults.
     */
    public News(String title, String details, String shortdescription, int category, int id,
                Date valid_from, Date valid_until, String area, String location, String sender, String categoryIcon, Boolean isCatastrophy) {
        super();
        this.title = title;
        this.details = details;
        this.shortdescription = shortdescription;
        this.category = category;
        this.id = id;
        this.valid_from = valid_from;
        this.valid_until = valid_until;
        this.area = area;
        this.location = location;
        this.sender = sender;
        this.categoryIcon = categoryIcon;
        this.isCatastrophy = isCatastrophy;
    }

    /**
     * Same as the previous constructor, and also sets the deleted flag; a null isDeleted throws
     * NullPointerException on unboxing.
     */
    public News(String title, String details, String shortdescription, int category, int id,
                Date valid_from, Date valid_until, String area, String location, String sender,
                String categoryIcon, Boolean isCatastrophy, Boolean isDeleted) {
        super();
        this.title = title;
        this.details = details;
        this.shortdescription = shortdescription;
        this.category = category;
        this.id = id;
        this.valid_from = valid_from;
        this.valid_until = valid_until;
        this.area = area;
        this.location = location;
        this.sender = sender;
        this.categoryIcon = categoryIcon;
        this.isCatastrophy = isCatastrophy;
        this.isNewsDeleted = isDeleted;
    }

    /**
     * Adds the answer text to the fields set by the deleted-flag constructor.
     */
    public News(String title, String details, String shortdescription, int category, int id,
                Date valid_from, Date valid_until, String area, String location, String sender,
                String categoryIcon, Boolean isCatastrophy, Boolean isDeleted, String answer) {
        super();
        this.title = title;
        this.details = details;
        this.shortdescription = shortdescription;
        this.category = category;
        this.id = id;
        this.valid_from = valid_from;
        this.valid_until = valid_until;
        this.area = area;
        this.location = location;
        this.sender = sender;
        this.categoryIcon = categoryIcon;
        this.isCatastrophy = isCatastrophy;
        this.isNewsDeleted = isDeleted;
        this.newsAnswer = answer;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isNewsDeleted() {
        return isNewsDeleted;
    }

    public void setNewsDeleted(boolean isNewsDeleted) {
        this.isNewsDeleted = isNewsDeleted;
    }

    public String getShortdescription() {
        return shortdescription;
    }

    public void setShortdescription(String shortdescription) {
        this.shortdescription = shortdescription;
    }

    public Date getValidFrom() {
        return valid_from;
    }

    public void setValidFrom(Date valid_from) {
        this.valid_from = valid_from;
    }

    public Date getValidUntil() {
        return valid_until;
    }

    public void setValidUntil(Date valid_until) {
        this.valid_until = valid_until;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public boolean getRelevant() {
        return relevant;
    }

    public void setRelevant(boolean relevant) {
        this.relevant = relevant;
    }

    public ArrayList<ArrayList<LatLng>> getMultipolygonArea() {
        return multipolygonArea;
    }

    public void setMultipolygonArea(ArrayList<ArrayList<LatLng>> multipolygonArea) {
        this.multipolygonArea = multipolygonArea;
    }

    public boolean isCatastrophy() {
        return isCatastrophy;
    }

    public void setIsCatastrophy(boolean isCatastrophy) {
        this.isCatastrophy = isCatastrophy;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getCategoryIcon() {
        return categoryIcon;
    }

    public void setCategoryIcon(String categoryIcon) {
        this.categoryIcon = categoryIcon;
    }

    public String getNewsAnswer() {
        return newsAnswer;
    }

    public void setNewsAnswer(String newsAnswer) {
        this.newsAnswer = newsAnswer;
    }

    @Override
    public String toString() {
        return id + " Titel: " + title + " ," + "Beschreibung: " + details + " ,Kurzbeschreibung: " + shortdescription + " ,Kategorie: "
                + category + " ,ID: " + id + " ,gültig von: " + valid_from + " ,gültig bis: " + valid_until + " ,Area: " + area
                + " ,Location: " + location + " ,Sender: " + sender + " ,Kategorie-Icon: " +categoryIcon + " ,Katastrophe: " + isCatastrophy;
    }

    /**
     * Converts area on every call and returns true as soon as polygon.intersection reports a hit,
     * checking polygons in area order and, for each polygon, Landkreise in list order; an empty
     * area or an empty list gives false.
     */
    public boolean checkShape(ArrayList<Landkreis> landkreise) {
        boolean intersect;
        ArrayList<ArrayList<LatLng>> multiList = converter.convertMultipolygonStringToMultiListForTwistedLatLng(area);
        for (ArrayList<LatLng> multiPoly : multiList) {

            for (Landkreis lk : landkreise) {
                // Leaves out the guardianDummyLandkreis placeholder, whose circle is centred at
                // 0,0.
                if (lk.getId() == -1) {
                    continue;
                }
                LatLng center = new LatLng(lk.getLat(), lk.getLng());
                // Passes both the circle polygon from getMyShape and the exact centre and radius
                // to polygon.intersection.
                intersect = polygon.intersection(multiPoly, lk.getMyShape(), center, lk.getRadius());
                if (intersect) {
                    return true;
                }


            }

        }
        return false;
    }

}
