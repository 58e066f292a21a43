// Stand-in for Google Maps' MapView (com.google.android.gms.maps): a view that draws its map's
// plain ground, the lines, circles, markers and overlays added to it and the my-location dot, at
// the map's camera. The lifecycle calls keep the camera across a saved state.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

public class MapView extends View {
    private static final int GROUND = 0xFFEDEAE2;
    private final GoogleMap map;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        map = new GoogleMap(this, options == null ? GoogleMap.MAP_TYPE_NORMAL : options.mapType);
    }

    /** onCreate: takes back the camera a saved state holds */
    public void a(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("camera_lat")) {
            map.a(CameraUpdateFactory.newLatLngZoom(new LatLng(savedInstanceState.getDouble("camera_lat"),
                    savedInstanceState.getDouble("camera_lng")), savedInstanceState.getFloat("camera_zoom")));
        }
    }

    /** onSaveInstanceState */
    public void b(Bundle outState) {
        if (outState != null) {
            outState.putDouble("camera_lat", map.getCameraTarget().latitude);
            outState.putDouble("camera_lng", map.getCameraTarget().longitude);
            outState.putFloat("camera_zoom", map.getCameraZoom());
        }
    }

    /** onStart */
    public void a() {
        invalidate();
    }

    /** onResume */
    public void b() {
        invalidate();
    }

    /** onPause */
    public void c() {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        // Posts to the main looper from any calling thread; the real method must itself be called
        // on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.fitPendingBounds();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fills one flat colour: no tiles, roads or labels are drawn, unlike the real MapView.
        canvas.drawColor(GROUND);
        map.overlays.draw(canvas, map.projection());
        Location me = map.getMyLocation();
        if (me != null) {
            PointF p = map.projection().toScreen(new LatLng(me.getLatitude(), me.getLongitude()));
            dotPaint.setColor(0x3342A5F5);
            float accuracy = (float) (me.getAccuracy() * map.projection().pixelsPerMeter(me.getLatitude()));
            canvas.drawCircle(p.x, p.y, Math.max(accuracy, 16f), dotPaint);
            dotPaint.setColor(0xFF1E88E5);
            canvas.drawCircle(p.x, p.y, 10f, dotPaint);
        }
    }
}
