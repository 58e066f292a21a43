/*
 * Abstract FrameLayout base for map widgets. Every map operation the app uses is declared abstract
 * and left to a concrete map implementation: markers, clusters, camera moves, styles, lifecycle
 * forwarding, snapshots and clearing. The only state it keeps is the load listener, which
 * subclasses read from the protected field. It also gives subclasses one shared helper that paints
 * a number onto the kilometre-marker drawable and returns the resulting bitmap.
 */
package com.talsaro.sport.health.base.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.FrameLayout;

import androidx.collection.CircularIntArray;

import com.talsaro.sport.R;
import com.talsaro.sport.health.base.geo.TrackPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图View基类，由具体地图实现各方法
 */
public abstract class YDMapView extends FrameLayout {

    /**
     * Set through setOnMapLoadListener and read by subclasses; it stays null until a listener is
     * set.
     */
    protected OnMapLoadListener onMapLoadListener;

    /**
     * Only a Context constructor exists, so the view is built in code; inflating it from XML would
     * need a (Context, AttributeSet) constructor.
     */
    public YDMapView(Context context) {
        super(context);
    }

    /**
     * Replaces any earlier listener; passing null simply stores null.
     */
    public void setOnMapLoadListener(OnMapLoadListener listener) {
        this.onMapLoadListener = listener;
    }

    /**添加标记点*/
    public abstract void addMarkers(List<TrackPoint> pointList, CircularIntArray indexes);

    /**添加带文字的标记点*/
    public abstract void addLabelMarker(TrackPoint point, String label, int labelHintIndex);

    /**标记点是否可见*/
    public abstract void setRunTraceMarkerVisible(boolean visible);

    /**设置地图样式
     * @param style 样式名称
     * */
    public abstract void setMapStyle(String style);

    /**
     * 添加聚合点
     *
     * @param point    聚合点
     * @param count    聚合点聚合的总数
     * @param pointSet 聚合点二级点集合
     */
    public abstract void addCluster(TrackPoint point, int count, List<TrackPoint> pointSet, CircularIntArray indexes);

    public abstract void setClusterMarkerEnable(boolean enable);

    public abstract void setMarkerIndex(TrackPoint point, int clusterCount);

    public abstract void setMarkerScale(TrackPoint point, float scale);

    public abstract void saveInstanceState(Bundle outState);

    public abstract void onPause();

    public abstract void onResume();

    /**移动地图中心*/
    public abstract void moveCamera(double lat, double lng);

    /**Adds a circle of the given colour that covers the whole map*/
    public abstract void addCoverCircle(double lat, double lng, int color);

    /**移动的对应位置停留*/
    public abstract void moveToLocation(double lat, double lng);

    /**
     * Returns void, so the snapshot comes back only through the listener's onShotMapFinished.
     */
    public abstract void shotMap(OnShotMapListener onShotMapListener);

    public abstract void onRestore(Bundle savedInstanceState, boolean updateZoomLevel);

    public abstract void setZoom(float zoom);

    /**
     * 设置宝箱图片
     */
    public abstract void setChestMarkerData(ArrayList<Object> chestMarkerData);


    /**
     * 设置自定义 地图样式
     */
    public abstract void setMapStyle(int type);

    /**清空地图所有覆盖物*/
    public abstract void clearMap();

    /**地图是否就绪*/
    public abstract boolean isMapReady();

    /**添加地图标点击事件*/
    public abstract void setOnMarkerClickListener(OnMarkerClickListener onMarkerClickListener);

    /**添加地图移动监听*/
    public abstract void setOnCameraChangeListener(OnCameraChangeListener onCameraChangeListener);

    /**定位角落显示的类型*/
    public abstract void setMyLocationType(int LocationType);

    public abstract void setMyLocationStyleImage(Bitmap bitmap);

    /**创建km数字图片*/
    protected Bitmap createKmMarkerBitmap(int unit) {
        // Integer.toString gives the plain decimal text, e.g. 12 becomes "12" and -3 becomes "-3".
        String unitStr = Integer.toString(unit);

        // Stays null if decoding or copying fails, so callers must handle a null return.
        Bitmap mMarkerBitmap = null;
        try {
            Bitmap orgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_km_point);
            // The decoded resource may be immutable and Canvas needs a mutable bitmap, so drawing
            // happens on a mutable ARGB_8888 copy.
            mMarkerBitmap = orgBitmap.copy(Bitmap.Config.ARGB_8888, true);

            Canvas canvas = new Canvas(mMarkerBitmap);
            canvas.drawBitmap(mMarkerBitmap, 0, 0, null);

            Paint paint = new Paint();
            paint.setColor(0xff000000);
            // 8sp is converted to pixels with the display metrics, so on a screen with a scaled
            // density of 3 the text is 24px tall.
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics()));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setAntiAlias(true);
            // Align.CENTER centres the text on the x coordinate, while y is the text baseline, so
            // the digits sit just above the vertical middle; integer division drops any odd pixel.
            canvas.drawText(unitStr, mMarkerBitmap.getWidth() / 2, mMarkerBitmap.getHeight() / 2, paint);

        } catch (Throwable e) {
            // Any failure is only printed; if it happens after the copy, the partly drawn copy is
            // still returned.
            e.printStackTrace();
        }

        return mMarkerBitmap;
    }

}
