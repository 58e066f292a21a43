/*
 * Renders one health metric's history as a curve chart. setData takes a DataSource, fills the
 * icon, title and unit, then has buildChartConfig turn the source's records into a
 * CurveChart.ChartConfig. The Y range comes from the records' extreme values through calcAxisStep,
 * calcAxisMax and calcAxisMin. X positions and labels follow the source's mode: 1 is hour of day,
 * 2 is day of week, 3 is day of month. Each series carries every record as history points plus one
 * main point per hour or day. The chart helpers read the data field and are reached only through
 * setData, after that field is assigned.
 */
package com.talsaro.sporti.health.view.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.util.DisplayUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.health.callback2.DataSource;
import com.talsaro.sporti.health.data2.HealthLevels;
import com.talsaro.sporti.health.data2.HealthMetric;
import com.talsaro.sporti.health.model.HealthReport;
import com.talsaro.sporti.health.smallchart.chart.CurveChart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HealHisLineView extends FrameLayout {


    private ImageView iconView;
    private TextView kindView;
    private TextView unitView;
    private CurveChart chartView;
    private LinearLayout circleLayout;
    /**
     * Last non-null source passed to setData. It is kept even when its category is null, and in
     * that case the chart is not rebuilt.
     */
    DataSource data;

    /**
     * Assigned after inflation and bindViews. setData uses it for the title, and getLineViewXStr
     * uses it for the week labels.
     */
    private Context context;

    public HealHisLineView(Context context) {
        this(context, null);
    }

    public HealHisLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HealHisLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
      // Inflating with this view as root attaches the layout's children directly to this
      // FrameLayout, so bindViews can find them on the returned view.
      View v=  LayoutInflater.from(getContext()).inflate(
                R.layout.layout_healthy_history_line_view, this);
        bindViews(v);

        this.context=context;

    }



    private void bindViews(View v) {

        iconView = (ImageView) v.findViewById(
                R.id.healthy_history_line_view_icon);

        kindView = (TextView) v.findViewById(
                R.id.healthy_history_line_view_kind);

        unitView = (TextView) v.findViewById(
                R.id.healthy_history_line_view_unit);

        circleLayout=(LinearLayout)v.findViewById(R.id.lin_healthy_history_circle);

        // The circle row is shown only for accounts whose vip() is 1. This is decided once, at
        // construction, so a later account change does not update it.
        if (AccountHelper.getAccount().vip()==1){
            circleLayout.setVisibility(VISIBLE);
        }else {
            circleLayout.setVisibility(GONE);
        }

        chartView = (CurveChart) v.findViewById(
                R.id.healthy_history_line_view_icon_chartView);

    }



    public void setIcon(int resoure) {
        iconView.setImageResource(resoure);
    }

    public void setTitle(String str) {
        kindView.setText(str);
    }

    public void setUnit(String str) {
        unitView.setText(str);
    }

    public void setChartConfig(CurveChart.ChartConfig o) {
        chartView.setConfig(o);
    }


    /**
     * A null source is ignored and leaves the previous one in place. A source with a null category
     * is stored but changes nothing on screen.
     */
    public void setData(DataSource data) {
        if (data==null) return;

        this.data=data;
        if (data.getCategory()==null) return;

        setIcon(HealthMetric.getIconRes(data.getCategory(),false));
        setTitle(HealthMetric.getTitle(context,HealthMetric.fromValue(data.getCategory().value)));
        setUnit(HealthMetric.getUnit(data.getCategory()));

        // A fresh config is built on every call and handed to the chart; nothing from an earlier
        // config is carried over.
        CurveChart.ChartConfig config=buildChartConfig();
        setChartConfig(config);
    }

    /**
     * The Y range and the series come from fillChartValues, while the X labels, interval sizes and
     * X range all follow data.getMode(). With no records the config still gets its X settings, but
     * no Y range or series.
     */
    private CurveChart.ChartConfig buildChartConfig(){
        CurveChart.ChartConfig config=new CurveChart.ChartConfig();

        fillChartValues(config);

        config.setXLabels(getLineViewXStr());

        config.setYIntervalHeight(getLineViewYIntervalHeight());
        config.setXIntervalWidth(getLineViewXIntervalWidth());
        config.setXMin(getLineViewXMin());
        config.setXMax(getLineViewXMax());

        // getRawValue plots BVNumber values as hundredfold integers, so 5.5 becomes 550. The
        // config is flagged as scaled for that metric only.
        config.setScaledValues(data.getCategory()== HealthMetric.BVNumber);


        return config;
    }

    private void fillChartValues(CurveChart.ChartConfig config){
        List<HealthReport> list=data.getRecords();
        // With null or empty records the config's Y range and series stay unset.
        if (list==null || list.size()==0){
            clearChart();
            return;
        }

        // Blood pressure gets one shared Y axis. Min and max are seeded from the first record and
        // then taken over both the systolic and the diastolic value of every record.
        if (data.getCategory()==HealthMetric.BloodPress){
            //血压
            int max=getRawValue(list.get(0),data.getCategory(),true);
            int min=getRawValue(list.get(0),data.getCategory(),false);

            for (int i = 0; i < list.size(); i++) {
                HealthReport item= list.get(i);

                int m1=getRawValue(item,data.getCategory(),true);
                int m2=getRawValue(item,data.getCategory(),false);
                max=Math.max(Math.max(m1,max),m2);
                min=Math.min(Math.min(m1,min),m2);
            }
            int axisMin=calcAxisMin(min,max);
            int axisMax=calcAxisMax(min,max);
            int step=calcAxisStep(min,max);

            config.setYMin(axisMin);
            config.setYMax(axisMax);
            config.setYStep(step);

            // Two series, systolic first and diastolic second. Both pass uniqueColor false, so
            // neither gets the fill drawable.
            CurveChart.CurveSeries curve0 = buildSeries(list,false,true);
            CurveChart.CurveSeries curve1 = buildSeries(list,false,false);

            ArrayList<CurveChart.CurveSeries> list2 = new ArrayList<>();
            list2.add(curve0);
            list2.add(curve1);
            config.setSeries(list2);
        }else {
            ArrayList<CurveChart.CurveSeries> curves = new ArrayList<>();

            // Other metrics read one value per record; getRawValue ignores the false isSystolic
            // argument for them.
            int min =  getRawValue(list.get(0),data.getCategory(),false);
            int max =  getRawValue(list.get(0),data.getCategory(),false);

            for (int i = 0; i < list.size(); i++) {
                HealthReport item= list.get(i);
                int value=getRawValue(item,data.getCategory(),false);
                min = Math.min(min, value);
                max = Math.max(max, value);
            }

            int min2=calcAxisMin(min,max);
            int max2=calcAxisMax(min,max);
            int step=calcAxisStep(min,max);


            // BMI keeps the computed axis minimum but raises the top to at least 50 with a fixed
            // step of 10. Example: values 18 to 26 give step 20 and a top of 40, which then become
            // a top of 50 and a step of 10.
            if (data.getCategory()==HealthMetric.Bmi){
                max2=Math.max(max2,50);
                step=10;
            }

            config.setYMin(min2);
            config.setYMax(max2);
            config.setYStep(step);

            // A single series with uniqueColor true, which attaches the fill drawable under the
            // curve.
            CurveChart.CurveSeries curve = buildSeries(list,true,false);
            curves.add(curve);

            config.setSeries(curves);
        }

    }

    /**
     * The bottom sits five steps below calcAxisMax, clamped at 0. Example: min 60 and max 100 give
     * step 20 and top 120, so the bottom is 20. Min 60 and max 180 give step 40 and top 200, so
     * the bottom is 200 − 200 = 0.
     */
    private int calcAxisMin(int min,int max){
        //Y轴最小值

        int t=calcAxisMax(min,max)-calcAxisStep(min,max)*5;
        if (t<0) t=0;
        return t;
    }

    /**
     * Rounds max down to a multiple of the step and adds one step, so the top is always strictly
     * above max. Example: max 180 with step 40 gives 160 + 40 = 200.
     */
    private int calcAxisMax(int min,int max){
        //Y轴最大值  min:最小值 max:最大值
        return  max/calcAxisStep(min, max)*calcAxisStep(min, max)+calcAxisStep(min, max);
    }

    /**
     * The spread is rounded down to a multiple of 50, divided by 5 and increased by 20. Any spread
     * under 50 gives a step of 20. Example: spread 120 → 100 → 20 → step 40.
     */
    private int calcAxisStep(int min,int max){
        int t=(max-min)/50*50/5;
        if (t<=0) t=0;
        return t+20;
    }

    /**
     * Builds one curve from the records twice. Every record becomes a history point coloured by
     * level, and the newest record in each period becomes a green main point. uniqueColor here
     * only decides whether the fill drawable is attached; systolic picks which blood-pressure
     * value is used.
     */
    private CurveChart.CurveSeries buildSeries(List<HealthReport> records,boolean uniqueColor, boolean systolic) {
       //uniqueColor 单一颜色 systolic 收缩压

        CurveChart.CurveSeries curve = new CurveChart.CurveSeries();

        List<HealthReport> histories = records;

        //历史点
        Map<Long,HealthReport> records2 = new HashMap<>();//每个时段只保留最新的一条
        // Keyed by period start, so all records in one hour (mode 1) or one day (other modes)
        // collapse to the one with the latest update time. When update times are equal, the record
        // seen first stays.
        for (int i = 0; i < histories.size(); i++) {
            long updateTime = histories.get(i).getUpdateTime();

            if (records2.containsKey( alignToPeriod(updateTime)) ){
                HealthReport item= records2.get(alignToPeriod(updateTime));
                if (item.getUpdateTime()<updateTime){
                    records2.put(alignToPeriod(updateTime), histories.get(i));
                }

            }else {
                records2.put(alignToPeriod(updateTime), histories.get(i));
            }

        }

        List<HealthReport> historyList = new ArrayList<>();
        historyList.addAll(histories);
        // History points cover the full, uncollapsed list and take level colours, because
        // uniqueColor is false.
        ArrayList<CurveChart.CurvePoint> curveHistoryPoints = buildPoints(historyList,false,systolic);
        curve.setHistoryPoints(curveHistoryPoints);


        List<HealthReport> averageList = new ArrayList<>();
        // HashMap values come out in no defined order, so the main points are not sorted by time.
        // Their x positions come from each record's own time.
        averageList.addAll(records2.values());

        ArrayList<CurveChart.CurvePoint> curvePoints = buildPoints(averageList,true,systolic);
        curve.setPoints(curvePoints);

        if (uniqueColor) {
            curve.setFillDrawable(getFillDrawable());
        }

        return curve;
    }

    /**
     * Each record becomes one point. y is getRawValue for the current category. x is the whole
     * number of hours (mode 1) or days (modes 2 and 3) between the record's update time and the
     * start of its day, week or month.
     */
    private ArrayList<CurveChart.CurvePoint> buildPoints(List<HealthReport> records,boolean uniqueColor,boolean systolic){
        ArrayList<CurveChart.CurvePoint> curvePoints = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            CurveChart.CurvePoint point = new CurveChart.CurvePoint();

            if (uniqueColor) {
                point.setColor(colorGreen );
            }else point.setColor(pickColor(data.getCategory(), records.get(i), systolic));
            PointF p = new PointF();
            p.y=getRawValue(records.get(i),data.getCategory(),systolic);
            long updateTime = records.get(i).getUpdateTime();
            // Example in mode 1: a record at 14:30 is 52,200,000 ms past the start of its day, and
            // 52,200,000 / 3,600,000 truncates to x = 14. The resulting ranges (0–23, 0–6, 0 to
            // month length − 1) are those set by getLineViewXMax.
            long offset = updateTime - alignToPeriodOffset(updateTime);
            int x;
            switch (data.getMode()){
                case 1:
                    // hours since the start of the day
                    x = (int) (offset / 3600000L);
                    break;
                case 2:
                case 3:
                    // days since the start of the week or month
                    x = (int) (offset / 86400000L);
                    break;
                // Unknown modes put every point at x = 0.
                default:
                    x = 0;
            }
            p.x = x;
            point.setPoint(p);
            curvePoints.add(point);
        }

        return curvePoints;
    }

    private int pickColor(HealthMetric metric, HealthReport item, boolean isSystolic) {

        // Level colours are used only when AccountHelper.getVip() is 1; otherwise every point is
        // green.
        if (AccountHelper.getVip() !=1) return colorGreen;

        int level = getLevel(item, metric, isSystolic);
        // Level 1 is yellow and level 3 is orange. Level 2 and any other value are green.
        switch (level) {
            case 1:
                return colorYellow;
            case 2:
                return colorGreen;
            case 3:
                return colorOrange;
            default:
                return colorGreen;
        }
    }

    /**
     * Period used to collapse records in buildSeries: the start of the hour in mode 1, and the
     * start of the day in every other mode.
     */
    private long alignToPeriod(long time) {
        switch (data.getMode()){
            case 1:
                return DateUtil.getHourStart(time);
            case 2:
            case 3:
            default:
                return DateUtil.getDayStart(time);
        }
    }

    /**
     * Origin for x positions: start of the day in mode 1 and unknown modes, start of the week in
     * mode 2, start of the month in mode 3.
     */
    private long alignToPeriodOffset(long time) {
        switch (data.getMode()){
            case  1:
                return  DateUtil.getDayStart(time);
            case 2:
                return DateUtil.getWeekStart(time);
            case 3:
                return DateUtil.getMonthStart(time);
            default:
                return  DateUtil.getDayStart(time);
        }
    }

    /**
     * Metrics without a case return 2, which pickColor shows as green. BVNumber is graded on the
     * unscaled blood-viscosity value, not the hundredfold value that getRawValue plots.
     */
    public int getLevel(HealthReport record, HealthMetric metric, boolean isSystolic) {
        int level = 2;
        switch (metric) {
            case Rate:
                level = HealthLevels.rateLevel(record.getHeartRate());
                break;
            case BloodPress:
                if (isSystolic) {
                    level = HealthLevels.systolicLevel(record.getSystolicPressure());
                } else {
                    level = HealthLevels.diastolicLevel(record.getDiastolicPressure());
                }
                break;
            case BoNumber:
                level = HealthLevels.oxygenLevel(record.getBloodOxygen());
                break;
            case BVNumber:
                // the record's sync flag selects which level table applies
                if (record.getSyncFlags() == 0) {
                    level = HealthLevels.fastingGlucoseLevel(record.getBloodViscosity());
                } else {
                    level = HealthLevels.postMealGlucoseLevel(record.getBloodViscosity());
                }
                break;
            case  Bmi:
                level=HealthLevels.bmiLevel(record.getBmi());
                break;
        }

        return level;
    }

    /**
     * ARGB hex strings, parsed once when the class loads.
     */
    public final static int colorGreen = Color.parseColor("#FF00B480");
    public final static int colorYellow = Color.parseColor("#FFF3C145");
    public final static int colorOrange = Color.parseColor("#FFFF6D25");


    private Drawable getFillDrawable() {
        return getContext().getResources().getDrawable(
                R.drawable.health_curve_chart_fill_drawable);
    }

    /**
     * Returns 0 for metrics without a case, and 0 when a getter throws; the Throwable is printed,
     * not rethrown. Fractions are truncated, so a BMI of 23.7 becomes 23. Blood viscosity is
     * scaled by 100 before truncation, so 5.5 becomes 550.
     */
    private int  getRawValue(HealthReport report, HealthMetric metric, boolean isSystolic){

        int value=0;

        try{
            switch (metric){

                case Rate:
                    value = report.getHeartRate();
                    break;
                case BVNumber:
                    value = (int) (report.getBloodViscosity()*100.0);
                    break;
                case BoNumber:
                    value = report.getBloodOxygen();
                    break;
                case BloodPress:
                    value = (isSystolic ? report.getSystolicPressure() :
                            report.getDiastolicPressure());
                    break;
                case Bmi:
                    value=(int)report.getBmi();
                default:
                    break;

            }
        }catch (Throwable t){
            t.printStackTrace();
        }


        return value;
    }



    /**
     * One label per X slot. In modes 1 and 3 the label count equals getLineViewXMax + 1.
     */
    private String[] getLineViewXStr(){
        long time=data.getTime();
        int mode=data.getMode();

        // For any other mode this one-element array, holding null, is returned.
        String[] result = new String[1];
        switch (mode){
            case 1:

                // 24 hour slots, with a label every fourth hour from 0 to 20; the rest are blank.
                return new String[]{"0","","","","4", "", "", "","8",
                        "", "", "", "12", "", "", "", "16",
                        "", "", "", "20", "", "", ""};
            case 2:
              // Week labels come from a string resource split on commas, each piece labelling the
              // next slot in order.
              return context.getString(R.string.string_1000001).split(",");

            case 3:
                int total =  DateUtil.getMaxDayOfMonth(time);
                result= new String[total];

                for ( int i = 0; i < total; i++) {
                    // Every fifth day is labelled with its 1-based number: 1, 6, 11, 16, 21, 26
                    // and, in a 31-day month, 31.
                    if (i % 5 == 0) {
                        result[i] = Integer.toString(i + 1);
                    } else {
                        result[i] = "";
                    }
                }
                return result;
            default:
               return result;
        }
    }

    private int getLineViewXMin(){
        return 0;
    }

    /**
     * Last X index: hours 0–23, weekdays 0–6, or days 0 to month length − 1, matching the x values
     * buildPoints produces.
     */
    private int getLineViewXMax(){
        switch (data.getMode()){
            case 1:
                return 23;
            case 2:
                return 6;
            case 3:
                return DateUtil.getMaxDayOfMonth(data.getTime())-1;
            default:
                return 0;
        }
    }



    private int getLineViewYIntervalHeight(){
        // Fixed 44 dp between Y grid lines, converted to pixels.
        return DisplayUtils.dpToPx(getContext(),44.0F);
    }

    private int getLineViewXIntervalWidth(){
        // 80% of the screen width, split evenly across the slots with integer division. Example:
        // 1080 px gives 864 px, so 36 px per hour or 123 px per weekday. Unknown modes get a width
        // of 0.
        int screen= (int) (DisplayUtils.getScreenWidth(getContext())*0.8f);

        switch (data.getMode()){
            case 1:
                return screen/24;
            case 2:
                return screen/7;
            case 3:
                return screen/DateUtil.getMaxDayOfMonth(data.getTime());
            default:
                return 0;
        }
    }


    private void clearChart(){

    }
}
