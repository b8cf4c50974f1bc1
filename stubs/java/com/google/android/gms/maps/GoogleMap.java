// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps not served): keeps what is added and the camera, draws nothing.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map behind a MapView or MapFragment. Keeps the markers, circles and polygons added (read them
 * with getMarkers(), getCircles(), getPolygons()) and the camera. Camera moves
 * take effect at once; an animation's CancelableCallback.onFinish() and OnCameraChangeListener are
 * posted to the main looper, as the real map reports them later on the main thread. Use it on the
 * main thread only.
 */
public final class GoogleMap {

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;
    /** Width of the whole world in dp at zoom 0. */
    static final double TILE_DP = 256.0;
    private static final double MAX_MERCATOR_LATITUDE = 85.0511287798;

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Circle> circles = new ArrayList<Circle>();
    private final List<Polygon> polygons = new ArrayList<Polygon>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private View view;
    private OnMapLongClickListener onMapLongClickListener;
    private OnCameraChangeListener onCameraChangeListener;
    private CancelableCallback pendingCallback;
    private Runnable pendingFinish;

    /** Made by MapView or MapFragment; view gives the size (the display's size while it has none). */
    GoogleMap(View view) {
        this.view = view;
    }

    void setView(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        return polygon;
    }

    /** Removes all markers, circles and polygons. */
    public void clear() {
        markers.clear();
        circles.clear();
        polygons.clear();
    }

    /** Host getter: the markers on the map now, oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    /** Host getter: the circles on the map now, oldest first. */
    public List<Circle> getCircles() {
        return Collections.unmodifiableList(new ArrayList<Circle>(circles));
    }

    /** Host getter: the polygons on the map now, oldest first. */
    public List<Polygon> getPolygons() {
        return Collections.unmodifiableList(new ArrayList<Polygon>(polygons));
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        cancelPendingAnimation();
        changeCamera(update);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /**
     * Moves the camera at once and posts callback.onFinish() to the main looper; another camera
     * move before that runs calls callback.onCancel() instead.
     */
    public void animateCamera(CameraUpdate update, final CancelableCallback callback) {
        cancelPendingAnimation();
        changeCamera(update);
        if (callback != null) {
            pendingCallback = callback;
            pendingFinish = new Runnable() {
                @Override
                public void run() {
                    pendingCallback = null;
                    pendingFinish = null;
                    callback.onFinish();
                }
            };
            mainHandler.post(pendingFinish);
        }
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    /** Host hook: a long press at pixel (x, y) of the map's view; false when no listener is set. */
    public boolean performLongClickAt(float x, float y) {
        if (onMapLongClickListener == null) {
            return false;
        }
        onMapLongClickListener.onMapLongClick(fromScreenLocation(x, y));
        return true;
    }

    /**
     * The point under pixel (x, y) of the map's view: Web Mercator around the camera's target at
     * the view's centre, 256 * 2^zoom dp per 360 degrees of longitude.
     */
    public LatLng fromScreenLocation(float x, float y) {
        // The real map offers this through getProjection(), taking a Point.
        double worldPx = TILE_DP * density() * Math.pow(2, camera.zoom);
        double dx = x - widthPx() / 2.0;
        double dy = y - heightPx() / 2.0;
        double longitude = camera.target.longitude + dx * 360.0 / worldPx;
        double mercator = mercatorY(camera.target.latitude) - dy * 2 * Math.PI / worldPx;
        return new LatLng(latitudeOfMercatorY(mercator), longitude);
    }

    private void changeCamera(CameraUpdate update) {
        CameraPosition next = update.apply(camera, widthPx(), heightPx(), density());
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        camera = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange(camera);
                }
            }
        });
    }

    private void cancelPendingAnimation() {
        if (pendingFinish != null) {
            CancelableCallback callback = pendingCallback;
            mainHandler.removeCallbacks(pendingFinish);
            pendingFinish = null;
            pendingCallback = null;
            callback.onCancel();
        }
    }

    private DisplayMetrics metrics() {
        Resources resources = view != null ? view.getResources() : Resources.getSystem();
        return resources.getDisplayMetrics();
    }

    private int widthPx() {
        // With no laid-out view this falls back to the display size, so newLatLngBounds works
        // before layout. The real map throws IllegalStateException then.
        return view != null && view.getWidth() > 0 ? view.getWidth() : metrics().widthPixels;
    }

    private int heightPx() {
        return view != null && view.getHeight() > 0 ? view.getHeight() : metrics().heightPixels;
    }

    private float density() {
        return metrics().density;
    }

    /** Web Mercator y (radians) of a latitude in degrees. */
    static double mercatorY(double latitude) {
        double clamped = Math.max(-MAX_MERCATOR_LATITUDE, Math.min(MAX_MERCATOR_LATITUDE, latitude));
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(clamped) / 2));
    }

    static double latitudeOfMercatorY(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(y)));
    }
}
