/*
 * Hosts one LineChartView that plots a speed series, plus an altitude series when one is given,
 * and turns touches on it into a scrub position. setData stores the series and distance markers,
 * pads them, samples them down to about kDrawMax points and hands datasets to the chart. A long
 * press, or a press within 70dp of the left edge, starts scrubbing. The chart then reports a
 * progress fraction, which showCurrentData maps to kilometre label, pace, speed, altitude and
 * elapsed time for the RunFinishDataView. The same progress, clamped to 0..1, goes to the
 * TouchReportListener, and setAllTime supplies the total duration that elapsed time is scaled
 * from.
 */
package com.talsaro.sport.history.ui.view.chart;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.mikephil.charting.a.l;
import com.github.mikephil.charting.a.m;
import com.github.mikephil.charting.a.n;
import com.github.mikephil.charting.utils.j;
import com.talsaro.sport.R;
import com.talsaro.sport.health.data.RunFormatUtils;
import com.talsaro.sport.health.util.RoundingDecimalFormat;
import com.talsaro.sport.history.ui.view.outer.LineChartDragListener;
import com.talsaro.sport.history.ui.view.outer.RunFinishDataView;
import com.talsaro.sport.map.line.LineObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 跑步图表
 */
public class RunChartView extends LinearLayout implements GestureDetector.OnGestureListener {
    /**
     * Sample count below which series are drawn unsampled; at or above it buildDrawValue keeps
     * every step-th sample.
     */
    private static final int kDrawMax = 50;
    protected LineChartView line_chart;
    private double currentProgress;
    private LinkedList<Float> speed;
    private LinkedList<Float> altitude;
    private LinkedList<Float> drawSpeed;
    private LinkedList<Float> drawAltitude;
    private List<LineObject> lenAdditional;
    private GestureDetector detector;
    private RunFinishDataView runDataView;
    private TouchReportListener touchReportListener;
    /**
     * Text last pushed to the data view; each field keeps its previous value when showCurrentData
     * has nothing newer for it.
     */
    String currentKm = String.format(getContext().getString(R.string.string_20000048), "1");
    String currentKmPace = "0";
    String currentSpeed = "0";
    String currentAltitude = "0";

    DecimalFormat format = new RoundingDecimalFormat("#0.0");
    private int allTime = 0;

    public RunChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public RunChartView(Context context) {
        super(context);
        init();
    }

    public RunChartView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle);
        init();
    }

    public RunChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * @param speed
     * @param altitude
     * @param lenAdditional 带有 key 的数据表;
     */
    public void setData(LinkedList<Float> speed, LinkedList<Float> altitude, List<LineObject> lenAdditional) {

        // Without at least one speed sample nothing is stored and the chart keeps whatever it
        // showed before.
        if (speed == null || speed.isEmpty())
            return;

        // The caller's lists are changed in place: speed, and altitude when non-empty, get their
        // last sample repeated at the end. lenAdditional gets a marker at offset 0 with the first
        // speed and label "0", so showCurrentData has a marker to average from at the start.
        this.speed = speed;
        this.speed.add(speed.getLast());

        this.altitude = altitude;
        if (altitude != null && !altitude.isEmpty()) {
            this.altitude.add(altitude.getLast());
        }
        this.lenAdditional = lenAdditional;

        if (lenAdditional != null && !lenAdditional.isEmpty()) {
            LineObject lineObject = new LineObject();
            lineObject.setOffset(0);
            lineObject.setSpeed(speed.get(0));
            lineObject.setLabel("0");
            lenAdditional.add(0, lineObject);
        }

        buildDrawValue();

        drawChar();
    }

    /**
     * 点数过多时按步长抽样
     */
    private void buildDrawValue() {
        // Example: 120 samples give step 120 / 50 = 2, keeping indices 0, 2, ..., 118 for 60
        // points, while 50 to 99 samples give step 1 and keep every point. Altitude is read at the
        // same indices, so when given it must have at least as many samples as speed.
        if (speed.size() < kDrawMax) {
            drawSpeed = this.speed;
            drawAltitude = this.altitude;
        } else {
            drawSpeed = new LinkedList<>();
            int size = speed.size();
            int step = size / kDrawMax;

            if (altitude == null) {
                for (int i = 0; i < size; i += step) {
                    drawSpeed.add(speed.get(i));
                }
            } else {
                drawAltitude = new LinkedList<Float>();

                for (int i = 0; i < size; i += step) {
                    drawSpeed.add(speed.get(i));
                    drawAltitude.add(altitude.get(i));
                }
            }
        }
    }


    public void setTouchable(boolean touchable) {
        line_chart.setTouchable(touchable);
    }

    public void init() {

        line_chart = new LineChartView(getContext());
        line_chart.setStartAtZero(true);
        line_chart.setDoubleTapToZoomEnabled(false);
        line_chart.setDrawGridBackground(false);
        line_chart.setDrawYLabels(false);
        line_chart.setDrawXLabels(true);
        line_chart.setDrawHorizontalGrid(false);
        line_chart.setDrawVerticalGrid(false);
        line_chart.setDescription("");
        line_chart.setDrawLegend(false);
        line_chart.setXMinValue("0:00");
        line_chart.setXMaxValue("35:23");
        line_chart.setNoDataText(getContext().getString(R.string.string_283));
        LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(line_chart, params);

        detector = new GestureDetector(getContext(), this);

        j xLabels = line_chart.getXLabels();
        xLabels.a(j.a_2.BOTTOM);
        xLabels.a(true);
        xLabels.a(getResources().getColor(R.color.review_black20));

        // Every event goes to the gesture detector first and is then consumed. While the shadow is
        // shown, moves update the chart's touch x. On release the shadow is turned off only when
        // the last reported progress is at or below 0.01.
        line_chart.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);

                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (line_chart.isDrawShadow()) {
                        line_chart.setTouchx(event.getX());
                        line_chart.invalidate();
                    }
                }

                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (currentProgress <= 0.01) {
                        line_chart.setDrawShadow(false);
                    }


                    line_chart.setTouchx(event.getX());
                    line_chart.invalidate();
                    if (touchReportListener != null) {
                        touchReportListener.onReleaseDrag();
                    }
                }
                return true;
            }
        });

        // showCurrentData gets the raw progress and relies on its own index clamping, while the
        // listener receives it clamped to 0..1.
        line_chart.setDragListener(new LineChartDragListener() {

            @Override
            public void onProgress(float progress) {
                showCurrentData(progress);

                currentProgress = progress;
                if (touchReportListener != null) {
                    if (progress < 0) {
                        progress = 0;
                    } else if (progress > 1) {
                        progress = 1;
                    }
                    touchReportListener.onDrag(progress);
                }
            }
        });

    }


    /**
     * Maps a progress fraction onto display values and pushes them to runDataView when one is set.
     */
    public void showCurrentData(float progress) {

        //更新当前公里及配速
        if (lenAdditional != null && lenAdditional.size() > 0) {
            float speed = 0;
            float oldSpeed = 0;
            int key = 0;
            int count = lenAdditional.size();
            // Finds the first marker whose offset exceeds progress and averages its speed with the
            // previous marker's. For example, offsets 0, 0.3, 0.6 with speeds 5, 6, 7 and progress
            // 0.4 stop at index 2 with speed 6.5. Past the last marker, key comes from that
            // marker's label when it has no dot, and the averaged speed stays 0.
            for (int i = 0; i < lenAdditional.size(); i++) {
                LineObject object = lenAdditional.get(i);
                if (object.getOffset() > progress) {
                    key = i;
                    speed = oldSpeed;
                    speed = (speed + object.getSpeed()) / 2.0f;
                    break;
                } else {

                    if (i == count - 1 && progress > object.getOffset()) {
                        if (!object.getLabel().contains(".")) {
                            int k = Integer.parseInt(object.getLabel());
                            key = k;
                        }
                    }

                    oldSpeed = object.getSpeed();
                }
            }

            // A key of 0 falls back to the last marker.
            if (key == 0) {
                key = lenAdditional.size() - 1;
            }

            String formatKm = String.format(getContext().getString(R.string.string_20000048), lenAdditional.get(key).getLabel());
            currentKm = formatKm;
            // Pace is refreshed only when the averaged speed is above 0.4, and the marker's stored
            // pace text is preferred.
            if (speed > 0.4) {

                String kmPace = lenAdditional.get(key).getKmPace();
                if (!TextUtils.isEmpty(kmPace)) {
                    currentKmPace = kmPace;
                } else {
                    currentKmPace = RunFormatUtils.formatPaceFromSpeed(speed);
                }
            }
        }

        //更新速度:
        if (speed != null && speed.size() > 0) {
            // Index proportional to progress, clamped into the list: 200 samples at progress 0.5
            // read index 100. It reads the full series, not the sampled drawSpeed.
            int n = (int) (speed.size() * progress);
            if (n < 0) {
                n = 0;
            }
            if (n >= speed.size()) {
                n = speed.size() - 1;
            }

            float value = speed.get(n);
            // Speeds below 1 display as "0".
            if (value < 1) {
                value = 0;
            }
            String result;
            if (0 == value) {
                result = "0";
            } else {
                result = format.format(value);
            }
            currentSpeed = result;
        }

        //更新海拔:
        if (altitude != null && altitude.size() > 0) {
            int n = (int) (altitude.size() * progress);
            if (n < 0) {
                n = 0;
            }
            if (n >= altitude.size()) {
                n = altitude.size() - 1;
            }
            float value = altitude.get(n);
            String result = format.format(value);
            currentAltitude = result;
        }

        //更新提示:
        int time = (int) (allTime * progress);
        if (time > allTime) {
            time = allTime;
        }
        if (null != runDataView) {
            runDataView.onCurrent(currentKm, currentKmPace, currentSpeed, RunFormatUtils.formatDuration(time), currentAltitude);
        }
    }


    /**
     * Builds one x label per sampled index ("0", "1", ...) and one entry per sample. drawAltitude
     * is read at the same indices, so it must be as long as drawSpeed. The altitude set, if any,
     * goes into the list before the speed set.
     */
    public void drawChar() {
        if (drawSpeed == null)
            return;

        ArrayList<l> vals1 = new ArrayList<l>();
        int count = drawSpeed.size();
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            xVals.add("" + i);
        }

        ArrayList<n> dataSets = new ArrayList<n>();

        n set2 = null;

        if (drawAltitude != null) {
            ArrayList<l> vals2 = new ArrayList<l>();
            for (int i = 0; i < count; i++) {
                l entry = new l(drawAltitude.get(i), i);
                vals2.add(entry);
            }
            set2 = new n(vals2, "DataSet 1");
            set2.b(true);
            set2.a(false);
            set2.b(2f);
            set2.g(51);
            set2.c(true);
            set2.f(Color.parseColor("#CCCCCC"));
            set2.c(Color.parseColor("#CCCCCC"));
            set2.a(0.2f);
        }

        for (int i = 0; i < count; i++) {
            l entry = new l(drawSpeed.get(i), i);
            vals1.add(entry);
        }

        if (set2 != null) {
            dataSets.add(set2);
        }
        n set1 = new n(vals1, "DataSet 2");
        set1.b(true);
        set1.a(false);
        set1.b(2f);
        set1.c(Color.RED);
        set1.a(0.2f);

        dataSets.add(set1); // add the datasets

        // create a data object with the datasets
        m data = new m(xVals, dataSets);

        line_chart.setLenAdditional(lenAdditional);
        // set data
        line_chart.setData(data);
        line_chart.invalidate();

    }


    @Override
    public boolean onDown(MotionEvent e) {
        // Converts 70dp to pixels. Presses starting in this left strip begin scrubbing at once;
        // elsewhere the parent may take the gesture, and scrubbing needs a long press.
        float dp = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                70,
                this.getResources().getDisplayMetrics()
        );

        if (e.getX() < dp) {
            setScroll(e);
        } else {
            RunChartView.this.getParent().requestDisallowInterceptTouchEvent(false);
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return true;
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        setScroll(e);
    }

    /**
     * Stops the parent from intercepting later events so a drag moves the chart's touch position
     * instead of scrolling the parent. It then sets the touch x and turns the shadow on.
     */
    private void setScroll(MotionEvent e2) {
        RunChartView.this.getParent().requestDisallowInterceptTouchEvent(true);

        if (runDataView != null) {
            runDataView.setDynimic();
        }
        line_chart.setTouchx(e2.getX());
        line_chart.setDrawShadow(true);
        line_chart.invalidate();
    }

    public void setRunDataView(RunFinishDataView runDataView) {
        this.runDataView = runDataView;
    }

    /**
     * Also replaces the fixed maximum x label set in init with the formatted duration.
     */
    public void setAllTime(int allTime) {
        this.allTime = allTime;
        line_chart.setAllTime(allTime);
        line_chart.setXMaxValue(RunFormatUtils.formatDuration(allTime));
    }

    public void setTouchReportListener(TouchReportListener touchReportListener) {
        this.touchReportListener = touchReportListener;
    }

    /**
     * onDrag receives progress clamped to 0..1; onReleaseDrag follows each up or cancel event on
     * the chart.
     */
    public interface TouchReportListener {
        void onDrag(float progress);

        void onReleaseDrag();
    }
}
