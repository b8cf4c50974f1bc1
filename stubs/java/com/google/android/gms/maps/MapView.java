// Stand-in for com.google.android.gms.maps.MapView (Google Maps not served): a plain view whose long press reaches the map's listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A plain map-coloured view holding a GoogleMap. getMapAsync posts onMapReady to the main looper.
 * The platform's long-click detection runs on it; a long press reports the point under the finger
 * (from the camera, see GoogleMap.fromScreenLocation) to the map's OnMapLongClickListener.
 */
public class MapView extends FrameLayout {

    private static final int BACKGROUND = 0xFFE8E4DC;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final GoogleMap map;
    private float touchX;
    private float touchY;

    public MapView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        map = new GoogleMap(this);
        init();
    }

    /** The view of a MapFragment, showing the fragment's map. */
    MapView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        map.setView(this);
        init();
    }

    private void init() {
        setBackgroundColor(BACKGROUND);
        setLongClickable(true);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return map.performLongClickAt(touchX, touchY);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            touchX = event.getX();
            touchY = event.getY();
        }
        return super.dispatchTouchEvent(event);
    }

    /** Nothing to restore in the stand-in. */
    public void onCreate(Bundle savedInstanceState) {
    }

    /** Nothing to resume in the stand-in. */
    public void onResume() {
    }

    /** Nothing to pause in the stand-in. */
    public void onPause() {
    }

    /** Nothing to release in the stand-in. */
    public void onDestroy() {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    /** Host getter: the map this view shows (the one handed to onMapReady). */
    public GoogleMap getMap() {
        return map;
    }
}
