/*
 * Abstract map fragment for showing a sport track. create() returns the Google map implementation.
 * Subclasses draw the track points and report the drawn series back through MapDrawListener; they
 * also take snapshots, toggle kilometre markers, clear the map and show or hide it. As a
 * RunChartView.TouchReportListener it also receives touch reports from the run chart.
 */
package com.talsaro.sport.map.view.mapview;

import androidx.fragment.app.Fragment;

import com.talsaro.sport.health.base.geo.TrackPoint;
import com.talsaro.sport.health.base.map.OnShotMapListener;
import com.talsaro.sport.history.ui.view.chart.RunChartView;
import com.talsaro.sport.map.google.FragmentGoogleMap;
import com.talsaro.sport.map.line.LineObject;

import java.util.LinkedList;
import java.util.List;

public abstract class IFragmentMapView extends Fragment implements RunChartView.TouchReportListener {
    /**
     * 创建地图展示功能支持类
     */
    public static IFragmentMapView create() {
        IFragmentMapView mapView;

        mapView = new FragmentGoogleMap();

        return mapView;
    }

    /**
     * 绘制运动的轨迹,同时监听绘制的关键数据
     */
    public abstract void drawTrack(List<TrackPoint> routePoints, boolean remeasureDistance, MapDrawListener listener, long routeDistanceRemarked);

    public abstract void takeSnapshot(OnShotMapListener listener);

    public abstract void setKmMarkersVisible(boolean visible);

    public abstract void clearMap();

    public abstract void setMapVisible(boolean visible);

    public interface MapDrawListener {
        void onMapDrawFinished(LinkedList<Float> tripOrigin, LinkedList<Float> allSpeedTypes, List<LineObject> lineObjects);
    }

    /**
     * Absolute gap between the two points' time fields, so argument order does not matter: times
     * 100 and 160 give 60 either way.
     */
    protected long getTimeDifference(TrackPoint first, TrackPoint second) {
        long last = first.time - second.time;
        return last > 0 ? last : -last;
    }
}
