/*
 * Summary panel for a finished activity: a top section with a type flag, nickname, time, distance
 * and a coloured bar, above a container that holds one four-value grid at a time. The default grid
 * is built in init, and the setOneText-style setters write to it. A second, dynamic grid is built
 * the first time it is needed and swapped in by setDynimic, while setNormal swaps the default grid
 * back. Swapping replaces the container's children, so the grid that is not shown keeps its
 * values.
 */
package com.talsaro.sport.history.ui.view.outer;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsaro.sport.R;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.data.RunFormatUtils;
import com.talsaro.sport.health.util.FontManager;

public class RunFinishDataView extends LinearLayout {

    public enum RunType {
        kRun,
        kIndoorRun,
        kRiding
    }

    /**
     * Types passed to RunFinishFourView and RunDataViewItem; DEFAULT_TYPE hides the third slot and
     * uses the regular typeface.
     */
    public static final int DEFAULT_TYPE = 0;
    public static final int DYNAMIC_TYPE = 1;
    protected ImageView runTypeView;
    protected TextView nickTextView;
    protected TextView timeTextView;
    protected TextView run_distance;
    protected View colorfulBar;
    protected LinearLayout container;
    protected LayoutParams params;
    private Context mContext;
    private RunFinishFourView finishFourView;
    private RunFinishFourView dynamicFourView;
    private LayoutInflater inflater;
    /**
     * Loaded once, when the class is first used, from the application context and not from any one
     * view's context.
     */
    public static final Typeface sportTypeFace = FontManager.getInstance(AppContext.getApplication()).getDinBoldItalic();

    public RunFinishDataView(Context context) {
        this(context, null);
    }

    public RunFinishDataView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RunFinishDataView(final Context context, final AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        init();
    }


    public void init() {
        inflater.inflate(R.layout.run_finish_data_view, this);
        run_distance = (TextView) findViewById(R.id.run_finish_data_distance);
        container = (LinearLayout) findViewById(R.id.review_container);
        runTypeView = (ImageView) findViewById(R.id.flag_run_type);
        colorfulBar = findViewById(R.id.colorful_bar);
        RunFormatUtils.applyRegularTypeface(mContext, run_distance);
        nickTextView = (TextView) findViewById(R.id.tv_sport_nick);
        timeTextView = (TextView) findViewById(R.id.tv_sport_time);

        // Shared layout params for whichever grid is placed in the container: full width, with
        // height taken from the content.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The default grid is created only if absent, so it is added to the container only once.
        if (finishFourView == null) {
            finishFourView = new RunFinishFourView(mContext, DEFAULT_TYPE);
            container.addView(finishFourView, params);
        }

    }

    public void setRunType(RunType type) {
        // A null or any other type leaves the current flag image unchanged.
        if (type == RunType.kRun) {
            runTypeView.setImageDrawable(getResources().getDrawable(R.drawable.flag_record_review_run));
        } else if (type == RunType.kIndoorRun) {
            runTypeView.setImageDrawable(getResources().getDrawable(R.drawable.flag_record_review_indoor_run));
        } else if (type == RunType.kRiding) {
            runTypeView.setImageDrawable(getResources().getDrawable(R.drawable.flag_record_review_riding));
        }
    }

    public void setColorfulBar(int colors) {
        colorfulBar.setBackgroundResource(colors);
    }

    public void onlyShowFourView() {
        // Hides the whole top section, leaving only the four-value container.
        findViewById(R.id.run_finish_data_top_layout).setVisibility(GONE);
    }

    public void setFourViewBackgroundResource(int resId) {
        container.setBackgroundResource(resId);
    }

    public void setDynimic() {
        if (dynamicFourView == null) {
            // Slot setup for the dynamic grid: slot 1 has no icon because onCurrent writes the
            // split label into its hint. Unlike in the default grid, the third slot stays visible
            // here.
            dynamicFourView = new RunFinishFourView(mContext, DYNAMIC_TYPE);
            dynamicFourView.getChildView(0).image.setImageResource(R.drawable.review_averagepace_grey);
            dynamicFourView.getChildView(0).hint.setText(R.string.string_10000070);

            dynamicFourView.getChildView(1).image.setVisibility(GONE);
            dynamicFourView.getChildView(1).hint.setText(R.string.string_307);

            dynamicFourView.getChildView(2).image.setImageResource(R.drawable.review_stopwatch_grey);
            dynamicFourView.getChildView(2).hint.setText(R.string.string_305);

            dynamicFourView.getChildView(3).image.setImageResource(R.drawable.elevation);
            dynamicFourView.getChildView(3).hint.setText(R.string.string_304);
        }
        // Comparing the container's first child avoids removing and re-adding a grid that is
        // already shown.
        if (container.getChildAt(0) != dynamicFourView) {
            container.removeAllViews();
            container.addView(dynamicFourView, params);
        }

    }

    public void setNormal() {

        if (container.getChildAt(0) != finishFourView) {
            container.removeAllViews();
            container.addView(finishFourView, params);
        }

    }

    public void setTime(String time) {
        timeTextView.setText(time);
    }


    public void setDistance(String distance) {
        // Long distance strings get a smaller text size: 40 for more than six characters, 44 for
        // exactly six. Shorter strings keep the current size, so a size set by an earlier long
        // value stays.
        if (distance.length() > 6) {
            run_distance.setTextSize(40);
        } else if (distance.length() == 6) {
            run_distance.setTextSize(44);
        }
        run_distance.setText(distance);
    }

    public void setNick(String nick) {
        nickTextView.setText(nick);
    }

    public void setOneText(String text) {
        // These setters write to the default grid even while the dynamic grid is shown.
        if (null != finishFourView)
            finishFourView.setOneText(text);
    }

    public void setTwoText(String text) {
        if (null != finishFourView)
            finishFourView.setTwoText(text);
    }

    public void setThreeText(String text) {
        if (null != finishFourView)
            finishFourView.setThreeText(text);
    }

    public void setFourText(String text) {
        if (null != finishFourView)
            finishFourView.setFourText(text);
    }

    public void setTwoHint(String hintText) {
        if (null != finishFourView)
            finishFourView.setTwoHint(hintText);
    }

    /**
     * Slot order: 0 speed, 1 km pace and label, 2 duration, 3 altitude. Only the first call swaps the
     * dynamic block in; later calls just update its text and do not undo setNormal.
     */
    public void onCurrent(String kmLabel, String kmPace, String speed, String duration, String altitude) {
        if (dynamicFourView == null) {
            setDynimic();
        }

        dynamicFourView.getChildView(0).data.setText(speed);
        dynamicFourView.getChildView(1).data.setText(kmPace);
        dynamicFourView.getChildView(1).hint.setText(kmLabel);
        dynamicFourView.getChildView(2).data.setText(duration);
        dynamicFourView.getChildView(3).data.setText(altitude);
    }

}
