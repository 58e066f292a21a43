/*
 * Shows one recorded track on a map view and works out per-kilometre splits for it. drawTrack
 * stores the points, onMapLoaded sets pendingDraw, and whichever call finds both points and an
 * added fragment runs showTrack. For live tracks showTrack starts a SplitTask, which computes
 * smoothed speeds, altitudes and split entries in the background, then places markers and hands
 * the three lists to the MapDrawListener. Drag callbacks move the camera to the point at a
 * fraction of the track.
 */
package com.talsaro.sport.map.google;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talsaro.sport.R;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.geo.TrackPoint;
import com.talsaro.sport.health.base.location.DistanceCalculator;
import com.talsaro.sport.health.base.map.OnMapLoadListener;
import com.talsaro.sport.health.base.map.OnShotMapListener;
import com.talsaro.sport.health.base.map.YDMapView;
import com.talsaro.sport.health.controller.MapManager;
import com.talsaro.sport.health.util.RoundingDecimalFormat;
import com.talsaro.sport.map.color.GradientColorPicker;
import com.talsaro.sport.map.line.LineObject;
import com.talsaro.sport.map.view.mapview.IFragmentMapView;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

public class FragmentGoogleMap extends IFragmentMapView implements OnMapLoadListener {

    private YDMapView mapView;
    private boolean isHistory = false;
    private List<TrackPoint> points;
    private MapDrawListener callback;
    /**
     * Set once the map reports loaded and never cleared, so later drawTrack or onAttach calls draw
     * straight away.
     */
    private boolean pendingDraw = false;
    private DistanceCalculator distanceCalculator;
    /**
     * Weight of each new raw speed sample in the smoothing of computeSplits; the rest of the
     * weight goes to the previous smoothed speed.
     */
    private static float smoothing = 0.18181819F;
    /**
     * Speed range seen by computeSplits; both start at 0 and are not reset between runs.
     */
    private double maxSpeed = 0.0;
    private double minSpeed = 0.0;
    private DecimalFormat kmFormat = new RoundingDecimalFormat("#0.00");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = MapManager.getInstance().getLocationProvider(2).createMapView(AppContext.getContext());
        distanceCalculator = MapManager.getInstance().createDistanceCalculator(2);
        mapView.setOnMapLoadListener(this);
        mapView.onRestore(savedInstanceState, false);
        return mapView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.saveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onDestroy() {
        // Clearing the listener keeps a SplitTask that finishes after destruction from reporting,
        // since publishSplits checks it for null.
        callback = null;
        mapView.onPause();
        super.onDestroy();
    }

    @Override
    public void drawTrack(List<TrackPoint> points, boolean readonly, MapDrawListener callback, long startTime) {
        this.callback = callback;
        this.isHistory = readonly;
        // Null or empty tracks report completion at once with three null lists and leave any
        // earlier points in place.
        if (points == null || points.isEmpty()) {
            callback.onMapDrawFinished(null, null, null);
            return;
        }
        this.points = points;
        // Draws only if the map has already loaded and the fragment is added; otherwise
        // drawWhenReady or onAttach draws later.
        if (pendingDraw && isAdded()) {
            showTrack();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (pendingDraw && points != null && !points.isEmpty())
            showTrack();
    }

    /**
     * Each call adds a cover circle at the first point and, for live tracks, starts a new
     * SplitTask with fresh lists, so repeated calls repeat the work.
     */
    private void showTrack() {
        if (points == null) return;
        if (!points.isEmpty()) {
            TrackPoint startPoint = points.get(0);
            mapView.addCoverCircle(startPoint.latitude, startPoint.longitude, AppConfig.defaultColor);
        }
        // History tracks only get the cover circle. Splits, markers and the draw callback come from
        // SplitTask.
        if (!isHistory) {
            new SplitTask().execute();
        }
    }

    private void drawMarkers(List<TrackPoint> points, TreeSet<Integer> markers) {
        mapView.addMarkers(points, null);
        // Needs a non-empty list. Split indexes come out of the TreeSet in ascending order, so
        // markers are numbered along the track: splits at indexes 120 and 250 get 1 and 2.
        mapView.addLabelMarker(points.get(0), "start", R.drawable.path_point_start);
        int index = 1;
        for (int i : markers) {
            TrackPoint p = points.get(i);
            mapView.setMarkerIndex(p, index++);
        }
    }

    @Override
    public void takeSnapshot(OnShotMapListener listener) {
        mapView.shotMap(listener);
    }

    @Override
    public void setMapVisible(boolean visible) {
        int color = AppConfig.defaultColor;
        // Opaque grey when the map is hidden.
        if (!visible) color = 0xFFA9A9A9;
        mapView.addCoverCircle(26,113,color);
    }

    @Override
    public void onDrag(float v) {
        if(points.isEmpty())return;
        // v is a fraction of the track: with 101 points, v 0.5 gives index 50 and v 1 the last
        // point.
        int pointerIndex = (int) (v*(points.size()-1));
        TrackPoint endPoint = points.get(pointerIndex);
        // Before the map is ready only the camera is placed; once ready, the trace marker is shown
        // too and onReleaseDrag hides it.
        if(!mapView.isMapReady())
            mapView.moveCamera(endPoint.latitude, endPoint.longitude);
        else {
            mapView.moveToLocation(endPoint.latitude, endPoint.longitude);
            mapView.setRunTraceMarkerVisible(true);
        }
    }

    @Override
    public void onReleaseDrag() {
        mapView.setRunTraceMarkerVisible(false);
    }

    @Override
    public void setKmMarkersVisible(boolean visible) {
        // nothing to do, just ignore
    }

    @Override
    public void onMapLoaded() {
        drawWhenReady();
    }

    public void drawWhenReady() {
        // Set before the added check so a draw that cannot run now still happens later from
        // drawTrack or onAttach.
        pendingDraw = true;
        if (!isAdded()) return;
        if (points != null) {
            showTrack();
        } else {
            mapView.setZoom(17);
        }
    }

    @Override
    public void clearMap() {
    }

    /**
     * Results live in instance fields filled by computeSplits in the background and read by
     * publishSplits afterwards, so each run needs its own instance.
     */
    private class SplitTask extends com.litesuits.a.a.f {

        private LinkedList<Float> speeds = new LinkedList<>();
        private TreeSet<Integer> split = new TreeSet<>();
        private LinkedList<Float> altitudeList = new LinkedList<>();
        private LinkedList<LineObject> listPoints = new LinkedList<>();
        /**
         * Keys are indexes into speeds for segments whose point has gpsSign "0.0".
         */
        SparseArray<Integer> colorArray = new SparseArray<>();
        TrackPoint lastPoint = null;
        float lastSpeed = 0;

        @Override
        protected Object doInBackground() {
            return computeSplits();
        }

        @Override
        protected void onPostExecute(Object o) {
            publishSplits((Void) o);
        }

        /**
         * Produces one altitude per point and one speed per point after the first, so a full pass
         * leaves speeds one shorter than points.
         */
        protected Void computeSplits() {
            long now = 0L;
            TrackPoint previousPoint = null;
            TrackPoint lastKmPoint = null;
            TrackPoint point;
            float v = 0;
            double distance;
            float distanceSum = 0;
            int index = 0;
            int km = 0;
            final int totalPoints = points.size();
            try {
                for (TrackPoint i : points) {
                    point = i;
                    altitudeList.add(point.altitude);
                    if (previousPoint != null) {
                        // Resumed points repeat the last speed and add no distance, so a pause
                        // does not count toward the kilometres.
                        if (point.resume) {
                            speeds.add(lastSpeed);
                        } else if ("0.0".equalsIgnoreCase(point.gpsSign)) {
                            // mark the current segment with the default color and keep the previous speed
                            colorArray.put(speeds.isEmpty() ? 0 : speeds.size() - 1, GradientColorPicker.DEFAULT_COLOR);
                            v = lastSpeed;
                            speeds.add(v);
                        } else {
                            distance = distanceCalculator.distance(lastPoint, point);

                            // A zero time step would divide by zero, so the previous speed is
                            // kept.
                            if (getTimeDifference(previousPoint, point) == 0) {
                                v = lastSpeed;
                            } else {
                                double val = (distance / getTimeDifference(previousPoint, point));
                                // Blends the raw speed with the last one, then averages again with
                                // it: raw 5 and last 3 give 0.18*5+0.82*3 ≈ 3.36, then (3.36+3)/2
                                // ≈ 3.18.
                                v = smoothing * (float) val + (1 - smoothing) * lastSpeed;
                                v = (v + lastSpeed) / 2;
                            }

                            if (maxSpeed < v) {
                                maxSpeed = v;
                            } else if (minSpeed > v) {
                                minSpeed = v;
                            }

                            distanceSum += distance;
                            speeds.add(v);
                        }
                    }
                    lastPoint = point;
                    lastSpeed = v;
                    if (lastKmPoint == null) {
                        lastKmPoint = point;
                        now = lastKmPoint.time;
                    }

                    // A split is recorded when the whole-kilometre count changes: 2050 m gives 2,
                    // so coming from km 1 adds a split here. A step that jumps two kilometres adds
                    // only one entry.
                    float currentKmF = (distanceSum / 1000);
                    int i2 = (int) currentKmF;
                    if (!isHistory && i2 != km) {
                        split.add(index);
                        // Time since the previous split, printed as minutes and seconds: 305 gives
                        // 5'05''.
                        long distanceTimeSum = Math.abs(point.time - lastKmPoint.time);
                        LineObject object = new LineObject();
                        object.setSpeed(v);
                        object.setLabel(Integer.toString(i2));
                        object.setKmPace(String.format("%1$d'%2$02d''", distanceTimeSum / 60, (distanceTimeSum % 60)));
                        object.setOffset(index * 1f / totalPoints);
                        object.setCostTime(Math.abs(point.time - now));
                        listPoints.add(object);
                        km = i2;
                        lastKmPoint = point;
                    } else if (index == totalPoints - 1 && km > 0) {
                        // entry for the unfinished last kilometre
                        int time2 = (int) (Math.abs(point.time - lastKmPoint.time) / (currentKmF - km));
                        LineObject object = new LineObject();
                        object.setSpeed(v);
                        object.setLabel(kmFormat.format(currentKmF));
                        object.setKmPace(String.format("%1$d'%2$02d''", (long) (time2 / 60), (long) (time2 % 60)));
                        object.setOffset(index * 1f / totalPoints);
                        object.setCostTime(Math.abs(point.time - now));
                        listPoints.add(object);
                    }
                    index++;
                    previousPoint = point;
                }
            } catch (Throwable t) {
                // Any error ends the loop but keeps what was gathered; publishSplits still runs
                // with the partial lists.
                t.printStackTrace();
            }
            return null;
        }

        protected void publishSplits(Void v) {
            if (!isHistory && lastPoint != null) {
                // End marker goes on the final point reached; drawMarkers then adds the start and
                // split markers, and the callback receives all three lists.
                mapView.addLabelMarker(lastPoint, "end", R.drawable.path_point_end);
            }

            drawMarkers(points, split);
            if (callback != null) {
                callback.onMapDrawFinished(speeds, altitudeList, listPoints);
            }
        }
    }
}
