// Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps): the camera (target and zoom,
// Web Mercator projection) and the lines, circles, markers and ground overlays added to it, drawn
// by its MapView; my-location dot from a LocationSource; snapshots of what the view shows.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapOverlays;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    /** OnMapLoadedCallback */
    public interface a_2 {
        void a();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private static final double EARTH_CIRCUMFERENCE = 2 * Math.PI * 6378137.0;

    private final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    final MapOverlays overlays;
    private final UiSettings uiSettings = new UiSettings();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2f;
    private LatLngBounds pendingBounds;
    private int pendingPadding;
    private int mapType;
    private boolean myLocationEnabled;
    private boolean trafficEnabled;
    private boolean buildingsEnabled = true;
    private Location myLocation;

    GoogleMap(MapView view, int mapType) {
        this.view = view;
        this.mapType = mapType;
        this.overlays = new MapOverlays(view::postInvalidate);
    }

    // ---- camera ----

    /** moveCamera */
    public void a(CameraUpdate update) {
        // Unlike the real map, which throws IllegalStateException for a bounds update sent before
        // layout, this stub keeps the bounds pending until the view has a size, and onSizeChanged
        // then fits them.
        if (update.bounds != null) {
            pendingBounds = update.bounds;
            pendingPadding = update.padding;
            fitPendingBounds();
        } else {
            if (update.target != null) {
                target = update.target;
            }
            if (update.zoom != null) {
                zoom = Math.max(2f, Math.min(21f, update.zoom));
            }
        }
        view.postInvalidate();
    }

    /** animateCamera: moves at once */
    public void b(CameraUpdate update) {
        a(update);
    }

    public LatLng getCameraTarget() {
        return target;
    }

    public float getCameraZoom() {
        return zoom;
    }

    void fitPendingBounds() {
        int w = view.getWidth();
        int h = view.getHeight();
        if (pendingBounds == null || w <= 0 || h <= 0) {
            return;
        }
        LatLngBounds b = pendingBounds;
        pendingBounds = null;
        target = b.getCenter();
        double spanX = Math.abs(worldX(b.northeast.longitude, 0) - worldX(b.southwest.longitude, 0));
        double spanY = Math.abs(worldY(b.northeast.latitude, 0) - worldY(b.southwest.latitude, 0));
        double fitW = Math.max(1, w - 2 * pendingPadding);
        double fitH = Math.max(1, h - 2 * pendingPadding);
        double zx = spanX <= 0 ? 21 : Math.log(fitW / spanX) / Math.log(2);
        double zy = spanY <= 0 ? 21 : Math.log(fitH / spanY) / Math.log(2);
        zoom = (float) Math.max(2, Math.min(21, Math.min(zx, zy)));
    }

    private double worldSize(float z) {
        return 256.0 * view.getResources().getDisplayMetrics().density * Math.pow(2, z);
    }

    private double worldX(double longitude, float z) {
        return (longitude + 180.0) / 360.0 * worldSize(z);
    }

    private double worldY(double latitude, float z) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(z);
    }

    MapOverlays.Projection projection() {
        final double cx = worldX(target.longitude, zoom);
        final double cy = worldY(target.latitude, zoom);
        final float halfW = view.getWidth() / 2f;
        final float halfH = view.getHeight() / 2f;
        return new MapOverlays.Projection() {
            @Override
            public PointF toScreen(LatLng p) {
                return new PointF((float) (worldX(p.longitude, zoom) - cx + halfW), (float) (worldY(p.latitude, zoom) - cy + halfH));
            }

            @Override
            public double pixelsPerMeter(double latitude) {
                return worldSize(zoom) / (EARTH_CIRCUMFERENCE * Math.cos(Math.toRadians(latitude)));
            }
        };
    }

    Location getMyLocation() {
        return myLocationEnabled ? myLocation : null;
    }

    // ---- settings ----

    /** setOnMapLoadedCallback: told once the map is laid out */
    public void a(final a_2 callback) {
        // Posts the callback to the main looper at once without waiting for rendering, while the
        // real map calls it only after the map has finished rendering.
        if (callback != null) {
            main.post(callback::a);
        }
    }

    /** setBuildingsEnabled */
    public void a(boolean enabled) {
        // Stored only here, like traffic and map type; drawing never reads them, whereas the real
        // map changes what it shows.
        buildingsEnabled = enabled;
    }

    /** setTrafficEnabled */
    public void b(boolean enabled) {
        trafficEnabled = enabled;
    }

    /** setMyLocationEnabled: the dot of the location source's fixes */
    public void c(boolean enabled) {
        // There is no permission check here; the real call throws SecurityException when the app
        // holds no location permission.
        myLocationEnabled = enabled;
        view.postInvalidate();
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setLocationSource(LocationSource source) {
        // Activates the source at once, even while my-location is off, and never deactivates it; a
        // null source is ignored rather than restoring the real map's built-in provider.
        if (source != null) {
            source.activate(location -> {
                myLocation = new Location(location);
                view.postInvalidate();
            });
        }
    }

    // ---- drawn objects ----

    public Polyline addPolyline(PolylineOptions options) {
        return overlays.addPolyline(options);
    }

    public void addCircle(CircleOptions options) {
        overlays.addCircle(options);
    }

    public Marker addMarker(MarkerOptions options) {
        return overlays.addMarker(options);
    }

    public void addGroundOverlay(GroundOverlayOptions options) {
        overlays.addGroundOverlay(options);
    }

    public void clear() {
        overlays.clear();
    }

    public void snapshot(final SnapshotReadyCallback callback) {
        main.post(() -> {
            int w = Math.max(1, view.getWidth());
            int h = Math.max(1, view.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            callback.onSnapshotReady(bitmap);
        });
    }
}
