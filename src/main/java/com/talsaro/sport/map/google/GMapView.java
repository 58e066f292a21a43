/*
 * Hosts a Google Maps MapView inside the app's YDMapView frame and draws sport tracks, markers and
 * overlays on it. The constructor builds the MapView, onRestore passes it the saved bundle and
 * requests the map, and onMapReady stores the GoogleMap and applies replay (interactive) or live
 * (static) settings. Many methods use googleMap without a null check, so they need onMapReady to
 * have run first. Track drawing shares lastLatLng between addMarkers, drawSegment and
 * drawTrackSegments. Position fixes go through updateLocation, which saves the site, feeds the
 * map's location source and recentres the camera.
 */
package com.talsaro.sport.map.google;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.collection.CircularIntArray;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.talsaro.sport.R;
import com.talsaro.sport.health.base.location.SiteInfo;
import com.talsaro.sport.health.base.location.SiteInfoManager;
import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.map.OnCameraChangeListener;
import com.talsaro.sport.health.base.map.OnMarkerClickListener;
import com.talsaro.sport.health.base.map.OnShotMapListener;
import com.talsaro.sport.health.base.map.YDMapView;
import com.talsaro.sport.health.base.geo.TrackPoint;
import com.talsaro.sport.health.base.permission.PermissionUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GMapView extends YDMapView implements OnMapReadyCallback {
    private MapView mapView;
    private GoogleMap googleMap;
    /**
     * Set only by the LocationSource that enableInteractiveMode installs, when the map activates
     * it; while it is null, updateLocation skips forwarding fixes.
     */
    private LocationSource.OnLocationChangedListener locationSource;
    /**
     * Created only in enableStaticMode; addMarkers appends to it outside replay, so that path
     * needs static mode to have been applied first.
     */
    private LinkedList<LatLng> traceTrack = null;
    /**
     * Last point reached by the drawing code: addMarkers resets and advances it, drawSegment joins
     * new points to it, and drawTrackSegments starts its chain from it.
     */
    private LatLng lastLatLng;
    /**
     * Lets updateLocation call mapView.a() only on the first fix that passes its zero check.
     */
    private boolean firstFix = true;
    /**
     * One Location object reused for every fix sent to locationSource; its coordinates, accuracy
     * and bearing are overwritten on each call.
     */
    private Location currentLocation = new Location(LocationManager.GPS_PROVIDER);
    private Marker runTraceMarker;
    /**
     * Lines from the latest drawTrackSegments call, kept so the next call can remove them before
     * redrawing.
     */
    private LinkedList<Polyline> polylines = new LinkedList<>();
    /**
     * Set in onRestore before the map is requested; it picks interactive or static settings in
     * onMapReady and changes how addMarkers frames the camera.
     */
    private boolean isReplay;

    public GMapView(Context context) {
        super(context);
        // MapsInitializer runs before the MapView is built so the Maps library is set up first.
        // Any failure is only logged and leaves mapView null; onResume and onPause check for that,
        // and onRestore's catch absorbs the resulting exception.
        try {
            MapsInitializer.initialize(context);
            GoogleMapOptions googleMapOptions = new GoogleMapOptions();
            googleMapOptions.mapType(GoogleMap.MAP_TYPE_NORMAL).d(false).h(false).g(false);

            mapView = new MapView(context, googleMapOptions);
            addView(mapView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        } catch (Throwable ex) {
            LogHelper.error("GMapView", "init:" + (ex.getMessage() == null ? " null " : ex.getMessage()));
        }
    }

    @Override
    public void onRestore(Bundle savedInstanceState, boolean isReplay) {
        try {
            this.isReplay = isReplay;
            // The MapView's own state is read from a nested bundle under "MapViewBundleKey"; a
            // null outer bundle passes null on.
            Bundle mapViewSavedInstanceState = savedInstanceState != null ? savedInstanceState.getBundle("MapViewBundleKey") : null;
            mapView.a(mapViewSavedInstanceState);
            // getMapAsync calls onMapReady on this view once the GoogleMap is available.
            mapView.getMapAsync(this);
        } catch (Throwable ex) {
            LogHelper.error("GMapView", "initMap:" + (ex.getMessage() == null ? " null " : ex.getMessage()));
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        if (isReplay) enableInteractiveMode();
        else enableStaticMode();

        // The saved site is used unless both coordinates are zero. A blank site falls back to
        // the fixed point below.
        double latitude = SiteInfoManager.getInstance().getSite().getLatitude();
        double longitude = SiteInfoManager.getInstance().getSite().getLongitude();
        if (latitude != 0 || longitude != 0) {
            googleMap.a(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 17));
        } else {
            googleMap.a(CameraUpdateFactory.newLatLngZoom(new LatLng(-6.208903, 106.845603), 17));
        }
        mapView.a();
        // The callback registered here relays to onMapLoadListener, checking it for null when the
        // callback runs rather than now, so the listener may be set after the map is ready.
        this.googleMap.a(new GoogleMap.a_2() {
            @Override
            public void a() {
                if (onMapLoadListener != null)
                    onMapLoadListener.onMapLoaded();
            }
        });
    }

    @Override
    public void setMyLocationStyleImage(Bitmap icon) {

    }

    /**
     * Builds a newLatLng update, which keeps the current zoom, and passes it to googleMap.a;
     * latLng must be non-null because it is logged first.
     */
    public void setCenter(LatLng latLng) {
        DebugLog.error("GMapView", "setCenter, latitude:" + latLng.latitude + ",longitude" + latLng.longitude);
        googleMap.a(CameraUpdateFactory.newLatLng(latLng));
    }

    /**
     * Applied for replay. Besides the UI settings it installs a LocationSource whose activate
     * stores the map's listener in locationSource, which is the only way updateLocation's fixes
     * reach the map; deactivate leaves that listener stored. googleMap.c(true) runs only when both
     * fine and coarse location permissions are granted.
     */
    public void enableInteractiveMode() {
        UiSettings googleMapOps = googleMap.getUiSettings();
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.b(false);
        if (PermissionUtils.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                && PermissionUtils.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            googleMap.c(true);
        }
        googleMap.a(false);
        googleMap.setLocationSource(new LocationSource() {
            @Override
            public void activate(LocationSource.OnLocationChangedListener listener) {
                locationSource = listener;
            }

            @Override
            public void deactivate() {

            }
        });
        googleMapOps.b(false);
        googleMapOps.e(true);
        googleMapOps.d(true);
        googleMapOps.g(true);
        googleMapOps.f(true);
        googleMapOps.a(false);
        googleMapOps.c(false);
    }

    /**
     * Applied outside replay. It also creates the traceTrack list that addMarkers fills, and
     * unlike interactive mode it installs no LocationSource.
     */
    public void enableStaticMode() {
        UiSettings googleMapOps = googleMap.getUiSettings();
        traceTrack = new LinkedList<>();
        if (PermissionUtils.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                && PermissionUtils.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            googleMap.c(false);
        }
        googleMap.b(false);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.a(false);
        googleMapOps.b(false);
        googleMapOps.e(true);
        googleMapOps.d(true);
        googleMapOps.g(true);
        googleMapOps.f(true);
        googleMapOps.a(false);
        googleMapOps.c(false);
    }

    private LatLng toLatLng(TrackPoint point) {
        return new LatLng(point.latitude, point.longitude);
    }

    @Override
    public void setChestMarkerData(final ArrayList<Object> markerData) {

    }

    @Override
    public void addMarkers(final List<TrackPoint> points, CircularIntArray colors) {
        LatLngBounds.Builder boundsBuilder = null;
        // Bounds are only collected outside replay; in replay boundsBuilder stays null and the
        // bounds step below is skipped.
        if (!isReplay) boundsBuilder = new LatLngBounds.Builder();
        lastLatLng = null;
        int length = points.size();
        List<LatLng> lastSegmentPoints = new LinkedList<>();
        for (int i = 0; i != length; ++i) {
            TrackPoint point = points.get(i);
            LatLng endPoint = new LatLng(point.latitude, point.longitude);
            if (!isReplay) {
                boundsBuilder.include(endPoint);
                traceTrack.add(endPoint);
            }
            // The final point is joined to its predecessor only from the third point on (i > 1),
            // which is why two-point tracks are handled separately after the loop.
            if (i == length - 1 && i > 1 && !point.resume) {
                lastSegmentPoints.add(lastLatLng);
                lastSegmentPoints.add(endPoint);
                break;
            }
            // A resume point starts a new run: it becomes lastLatLng without adding the previous
            // point to the line.
            if (point.resume) {
                lastLatLng = endPoint;
            } else if (lastLatLng != null) {
                lastSegmentPoints.add(lastLatLng);
                lastLatLng = endPoint;
            } else {
                lastLatLng = endPoint;
            }
        }

        // With two points the loop only adds the first one (the final-point rule needs i > 1), so
        // the list is rebuilt as start and end to still draw a line. One point or none gives fewer
        // than two entries and draws nothing.
        if (length == 2) {
            lastSegmentPoints.clear();
            TrackPoint pointStart = points.get(0);
            TrackPoint pointEnd = points.get(1);
            lastSegmentPoints.add(new LatLng(pointStart.latitude, pointStart.longitude));
            lastSegmentPoints.add(new LatLng(pointEnd.latitude, pointEnd.longitude));
        }


        if (googleMap != null && !lastSegmentPoints.isEmpty() && lastSegmentPoints.size() >= 2) {
            PolylineOptions lineOptions = new PolylineOptions()
                    .a(10f)
                    .a(false)
                    .b(2f)
                    .addAll(lastSegmentPoints)
                    .a(Color.BLUE);
            googleMap.addPolyline(lineOptions);
        }

        if (!isReplay) {
            // With an empty points list build() throws IllegalStateException; the catch prints it
            // and the camera stays put. The padding is 60 dp converted to pixels for this display.
            try {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(
                        boundsBuilder.build(),
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f, getResources().getDisplayMetrics())
                );
                googleMap.a(cameraUpdate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // In replay the camera goes to lastLatLng at zoom 17 through googleMap.b instead of
        // fitting the bounds.
        if (isReplay && lastLatLng != null) {
            googleMap.b(CameraUpdateFactory.newLatLngZoom(lastLatLng, 17));
        }
    }

    private void updateLocation(LatLng latLng, float bearing, float accuracy) {
        // Fixes with both latitude and longitude exactly zero are dropped entirely: the site is not
        // saved and the camera does not move.
        if (latLng.latitude == 0 && latLng.longitude == 0) return;
        // Saving the site here is what lets onMapReady open on the last accepted fix the next time
        // the map starts.
        SiteInfo siteInfo = SiteInfoManager.getInstance().getSite();
        siteInfo.setLatitude(latLng.latitude);
        siteInfo.setLongitude(latLng.longitude);
        SiteInfoManager.getInstance().saveSite(siteInfo);

        if (locationSource != null) {
            currentLocation.setLatitude(latLng.latitude);
            currentLocation.setLongitude(latLng.longitude);
            currentLocation.setAccuracy(accuracy);
            currentLocation.setBearing(bearing);
            locationSource.onLocationChanged(currentLocation);
        }

        if (googleMap != null) {
            // Only the first accepted fix triggers mapView.a(); every fix, including the first,
            // then passes a zoom-17 camera update to googleMap.a.
            if (firstFix) {
                firstFix = false;
                mapView.a();
            }
            googleMap.a(CameraUpdateFactory.newLatLngZoom(latLng, 17));
        }
    }

    /**
     * Joins lastLatLng to latLng unless the point resumes from pause, then always advances
     * lastLatLng, so a resumed point begins a new run with no connecting line. These lines are not
     * added to polylines, so drawTrackSegments never removes them.
     */
    private void drawSegment(LatLng latLng, int color, boolean isResumeFromPause) {
        if (lastLatLng != null && !isResumeFromPause) {
            googleMap.addPolyline(new PolylineOptions()
                    .add(lastLatLng, latLng)
                    .a(color)
                    .a(10f)
                    .a(false)
                    .b(2f));
        }
        lastLatLng = latLng;

    }

    /**
     * Removes the previous batch and redraws the whole list, chaining from lastLatLng. It works on
     * a local copy, so lastLatLng itself does not move. colors is indexed by list position: with
     * lastLatLng L and points P0, P1 (resume), P2, it draws L-P0 in colors[0], nothing for P1, and
     * P1-P2 in colors[2].
     */
    public void drawTrackSegments(List<TrackPoint> points, CircularIntArray colors) {
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        polylines.clear();
        LatLng lastPoint = lastLatLng;
        int index = -1;
        for (TrackPoint point : points) {
            ++index;
            LatLng latLng = new LatLng(point.latitude, point.longitude);
            if (!point.resume) {
                if (lastPoint != null) {
                    polylines.add(googleMap.addPolyline(new PolylineOptions()
                            .add(lastPoint, latLng)
                            .a(colors.get(index))
                            .a(10f)
                            .a(false)
                            .b(2f)));
                }
            }
            lastPoint = latLng;
        }
    }

    /**
     * The cluster point is drawn first so lastLatLng has advanced to it before drawTrackSegments
     * chains the pending points from there.
     */
    @Override
    public void addCluster(TrackPoint clusterPoint, int color, List<TrackPoint> points, CircularIntArray colors) {
        if (clusterPoint != null) {
            drawSegment(new LatLng(clusterPoint.latitude, clusterPoint.longitude), color, clusterPoint.resume);
        }
        drawTrackSegments(points, colors);
    }

    @Override
    public void setOnCameraChangeListener(OnCameraChangeListener listener) {

    }

    @Override
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {

    }

    @Override
    public void setClusterMarkerEnable(boolean enable) {

    }

    @Override
    public void setMarkerScale(TrackPoint pos, float scale) {
        // Routes position fixes into updateLocation, passing scale as the bearing and pos.accuracy
        // as the accuracy.
        updateLocation(new LatLng(pos.latitude, pos.longitude), scale, pos.accuracy);
    }

    @Override
    public void setMyLocationType(int type) {

    }

    @Override
    public void setMapStyle(int type) {

    }

    @Override
    public void setMapStyle(String style) {

    }

    @Override
    public void addCoverCircle(final double lat, double lng, int color) {
        LatLng latLng = new LatLng(lat, lng);
        // a circle large enough to span the whole map
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(latLng).radius(1.99999999E08).a(1.0f).a(color);

        googleMap.addCircle(circleOptions);
    }

    @Override
    public void clearMap() {
        mapView.a();
    }

    @Override
    public void onResume() {
        if (mapView != null) mapView.b();
    }

    @Override
    public void onPause() {
        if (mapView != null) mapView.c();
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        try {
            // Any Throwable is swallowed, including the NullPointerException that occurs when the
            // constructor left mapView null.
            mapView.b(outState);
        } catch (Throwable e) {

        }
    }

    @Override
    public void shotMap(final OnShotMapListener listener) {
        // The bitmap arrives later through the snapshot callback and is passed to listener
        // unchanged, so listener must still be usable then.
        googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                listener.onShotMapFinished(bitmap);
            }
        });
    }

    @Override
    public void moveCamera(double latitude, double longitude) {
        // Adds a marker with the point_current_map icon at the given position and keeps it as
        // runTraceMarker; each call adds another marker, and the field refers only to the newest
        // one.
        LatLng currentLatLng = new LatLng(latitude, longitude);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(currentLatLng);
        markerOptions.a(true);
        markerOptions.a(.5f, .5f);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.point_current_map)));
        runTraceMarker = googleMap.addMarker(markerOptions);
    }

    @Override
    public void setRunTraceMarkerVisible(boolean visible) {
        if (runTraceMarker != null) runTraceMarker.a(visible);
    }

    @Override
    public void moveToLocation(double latitude, double longitude) {
        // Only moves the marker that moveCamera created; before that call it does nothing.
        if (runTraceMarker != null) {
            LatLng currentLatLng = new LatLng(latitude, longitude);
            runTraceMarker.setPosition(currentLatLng);
        }
    }

    @Override
    public boolean isMapReady() {
        // Readiness here means the run trace marker exists, which only moveCamera sets; it does
        // not reflect whether onMapReady has run.
        return runTraceMarker != null;
    }

    @Override
    public void addLabelMarker(TrackPoint pos, String title, int icon) {
        LatLng latlng = toLatLng(pos);
        MarkerOptions markerOptions = new MarkerOptions()
                .position(latlng)
                .a(0.5f, 0.5f)
                .a(title)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), icon)));
        googleMap.addMarker(markerOptions);
    }

    ////////////////////////////////////draw km marker//////////////////////////////////////////////
    @Override
    public void setMarkerIndex(TrackPoint pos, int index) {
        // The bitmap's pixel width and height are passed to position(...), where
        // GroundOverlayOptions reads them as meters, so a 100-pixel-wide bitmap covers 100 m of
        // ground. anchor(.5f, 1f) pins its bottom center to the point.
        Bitmap bitMap = createKmMarkerBitmap(index);
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitMap);
        LatLng latlng = toLatLng(pos);
        GroundOverlayOptions markerOptions = new GroundOverlayOptions()
                .a(2f)
                .anchor(.5f, 1f)
                .image(icon)
                .position(latlng, bitMap.getWidth(), bitMap.getHeight());
        googleMap.addGroundOverlay(markerOptions);
    }

    @Override
    public void setZoom(float zoom) {
        googleMap.a(CameraUpdateFactory.a(zoom));
    }
}
