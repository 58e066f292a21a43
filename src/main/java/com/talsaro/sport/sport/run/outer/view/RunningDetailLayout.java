/*
 * Shows the live run figures: distance, elapsed time, speed and calories, plus tips for opening or
 * closing the map. It also acts as a top sheet once setSheetListener installs a TopSheetBehavior.
 * The behavior's callbacks treat state 4 as expanded and 3 as collapsed: they flip sheetExpanded,
 * lock the sheet briefly while the tips change, and notify the SheetListener. Slide offsets scale
 * the distance text and move the distance and start views along the Y axis. Tip visibility is
 * driven only through setMapTipsState, and the parent coordinator layout supplies the peek height
 * used in the translations.
 */
package com.talsaro.sport.sport.run.outer.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.talsaro.sport.R;
import com.talsaro.sport.health.data.RunFormatUtils;
import com.talsaro.sport.health.data.StepMetrics;
import com.talsaro.sport.health.util.DisplayUtils;

public class RunningDetailLayout extends FrameLayout implements View.OnClickListener {

    // 距离文字
    protected TextView distanceText;
    // 计时时间
    protected TextView timeText;
    // 速度
    protected TextView speedText;
    protected TextView speedTypeText;
    // 卡路里
    protected TextView calText;
    protected TextView powerTipsText;
    // 计时布局
    protected ViewGroup timeLayout;
    // 速度布局
    protected ViewGroup speedLayout;
    // 卡路里布局
    protected ViewGroup calLayout;
    protected ViewGroup startSportLayout;
    // 开启地图调整提示
    protected ViewGroup openMapTipsLayout;
    // 关闭地图调整提示
    protected ViewGroup closeMapTipsLayout;
    /**
     * This stays null until setSheetListener runs. animateSheet and settleSheet check for null;
     * onClick does not.
     */
    private TopSheetBehavior sheetBehavior;

    private final float headerRatio = 0.12f;
    private final float midRatio = 0.365f;
    private final float peekDp = 120f;
    private final float tipPaddingDp = 16f;
    /**
     * The peek height is subtracted from the translation targets in updateSheetLayout.
     * RunningCoordinatorLayout sets it on each layout pass while running.
     */
    private int peekHeight = 0;

    // 基准文字大小
    private final float baseTextSize = 46;
    private final float minTextSize = 14;
    // 可调整的文字大小
    private float textScale = 0f;
    // 滑动进度
    private float slideProgress = 1f;
    /**
     * Starting at -1, this differs from every valid state, so the first setMapTipsState call is
     * always applied.
     */
    private float mapTipsState = -1;
    /**
     * Set to true once state 4 is handled and to false once state 3 is handled, so a repeated
     * state is told apart from a transition.
     */
    private boolean sheetExpanded = false;
    private boolean firstTip = true;

    private SheetListener listener;

    public RunningDetailLayout(Context context) {
        super(context);
        initViews();
    }

    public RunningDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RunningDetailLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        findViews();
    }

    private void findViews() {
        // The layout is inflated straight into this view. onLayout depends on the first four
        // children coming in the order this layout defines.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_running_detail, this);
        distanceText = (TextView) findViewById(R.id.out_sport_distance);
        timeText = (TextView) findViewById(R.id.out_sport_time);
        speedText = (TextView) findViewById(R.id.out_sport_speed);
        speedTypeText = (TextView) findViewById(R.id.out_sport_speed_type);
        calText = (TextView) findViewById(R.id.out_sport_cal);
        powerTipsText = (TextView) findViewById(R.id.tv_power_tips);
        timeLayout = (ViewGroup) findViewById(R.id.ly_out_sport_time);
        speedLayout = (ViewGroup) findViewById(R.id.ly_out_sport_speed);
        calLayout = (ViewGroup) findViewById(R.id.ly_out_sport_cal);
        startSportLayout = (ViewGroup) findViewById(R.id.start_sport_layout);
        openMapTipsLayout = (ViewGroup) findViewById(R.id.ly_open_map_tips);
        closeMapTipsLayout = (ViewGroup) findViewById(R.id.ly_close_map_tips);
        openMapTipsLayout.setOnClickListener(this);
        closeMapTipsLayout.setOnClickListener(this);
        setBackgroundColor(0xFFFFFFFF);
        applyFonts();
        initTextScale();
    }

    private void initTextScale(){
        textScale = 74f;
    }

    private void applyFonts() {
        RunFormatUtils.applyRegularTypeface(getContext(), distanceText);
        RunFormatUtils.applyRegularTypeface(getContext(), timeText);
        RunFormatUtils.applyRegularTypeface(getContext(), speedText);
        RunFormatUtils.applyRegularTypeface(getContext(), calText);
        // The distance shows "0.00km" until the first update arrives.
        setSportDistance("0.00");
    }

    /**
     * Example: height 1000, peek 320, offset 0.5. The text size is 46 + 74 × 0.5 = 83. The header
     * target is 880 − 320 = 560, so the distance moves down by 280. The mid target is 635 − 320 =
     * 315, so the start layout moves down by 157.5. At offset 1 neither view moves.
     */
    private void updateSheetLayout(float slideOffset) {
        distanceText.setTextSize(baseTextSize + textScale * slideOffset);
        float distanceHeaderY = getHeight() * 0.88f - peekHeight;
        float distanceMidY = getHeight() * 0.635f - peekHeight;
        distanceText.setTranslationY((1 - slideOffset) * distanceHeaderY);
        startSportLayout.setTranslationY((1 - slideOffset) * distanceMidY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The four children are placed by child index at fixed fractions of the height, ignoring their
     * measured sizes. For h = 1000 they span 160–410, 500–620, 930–1020 and 740–860, so the third
     * child reaches past the bottom edge.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View distanceText = getChildAt(0);
        View timeLayout = getChildAt(1);
        View fsLayout = getChildAt(2);
        View mapTips = getChildAt(3);
        float _h = (b - t);
        distanceText.layout(l, (int) (0.16f * _h), r, (int) (0.41f * _h));
        timeLayout.layout(l, (int) (0.5f * _h), r, (int) (0.62f * _h));
        fsLayout.layout(l, (int) (0.93f * _h), r, (int) (1.02f * _h));
        mapTips.layout(l, (int) (0.74f * _h), r, (int) (_h * 0.86f));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The translations depend on getHeight(), so they are worked out again for the new size.
        updateSheetLayout(slideProgress);
    }

    /**
     * "km" is appended and only those two characters are set to 16 dp and grey. For "3.25", begin
     * is 4 and the spans cover characters 4 to 6.
     */
    public void setSportDistance(String distance) {
        int begin = distance.length();
        SpannableString span = new SpannableString(distance + "km");
        AbsoluteSizeSpan aSpan = new AbsoluteSizeSpan(DisplayUtils.dp2px(getContext(), 16));
        ForegroundColorSpan fSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_666666));
        span.setSpan(aSpan, begin, begin + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        span.setSpan(fSpan, begin, begin + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        distanceText.setText(span);
    }

    /**
     * The time is in seconds. 3725 gives hours = 1 and "1:02:05" at 20 sp; 125 gives "02:05" at 25
     * sp. Minutes are taken modulo the hour in both branches.
     */
    public void setSportTime(int time) {
        int hours = time / 60 / 60;
        if (hours > 0) {
            timeText.setTextSize(20f);
            timeText.setText(String.format("%1$01d:%2$02d:%3$02d", hours, (time % 3600) / 60, time % 60));
        } else {
            timeText.setTextSize(25f);
            timeText.setText(String.format("%1$02d:%2$02d", (time % 3600) / 60, time % 60));
        }
    }

    public void setSpeedType(String type) {
        speedTypeText.setText(type);
    }

    public void setSportSpeed(String speed) {
        speedText.setText(speed);
    }

    /**
     * The distance is converted to calories before display. Four or more digits get the smaller
     * 20 sp size.
     */
    public void setSportCol(int distance) {
        int calories = StepMetrics.getInstance().calcCalories(distance);
        if (calories >= 1000) {
            calText.setTextSize(20f);
        } else {
            calText.setTextSize(25f);
        }
        calText.setText(Integer.toString(calories));
    }

    /**
     * Stores the offset so that a later size change can apply it again, then updates the layout at
     * once.
     */
    public void setSildeProgress(float progress) {
        slideProgress = progress;
        updateSheetLayout(progress);
    }

    /**
     * The early return on the same state means the power tip check in state 0 only runs when the
     * state actually changes into 0. State 0 shows the open tip, state 3 shows the close tip, and
     * states 1, 2 and 4 hide both.
     */
    public void setMapTipsState(int temp) {
        if (mapTipsState == temp) {
            return;
        }
        mapTipsState = temp;
        switch (temp) {
            case 1: {
                openMapTipsLayout.setVisibility(GONE);
                closeMapTipsLayout.setVisibility(GONE);
                break;
            }
            case 0: {
                // 提示文字只在第一次显示
                if (firstTip) {
                    powerTipsText.setVisibility(VISIBLE);
                    firstTip = false;
                } else {
                    powerTipsText.setVisibility(GONE);
                }
                openMapTipsLayout.setVisibility(VISIBLE);
                closeMapTipsLayout.setVisibility(GONE);
                break;
            }
            case 2: {
                openMapTipsLayout.setVisibility(GONE);
                closeMapTipsLayout.setVisibility(GONE);
                break;
            }
            case 3: {
                openMapTipsLayout.setVisibility(GONE);
                closeMapTipsLayout.setVisibility(VISIBLE);
                break;
            }
            case 4: {
                openMapTipsLayout.setVisibility(GONE);
                closeMapTipsLayout.setVisibility(GONE);
                break;
            }
        }
    }

    /**
     * This must be called after the view has CoordinatorLayout.LayoutParams, meaning it sits in a
     * CoordinatorLayout; otherwise the cast or setBehavior fails. It replaces any existing
     * behavior and starts in state 3 with dragging turned off.
     */
    public void setSheetListener(SheetListener listener) {
        this.listener = listener;
        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) getLayoutParams();
        layoutParams.setBehavior(new TopSheetBehavior<>());
        sheetBehavior = TopSheetBehavior.from(this);
        sheetBehavior.setState(3);
        sheetBehavior.setDraggable(false);
        sheetBehavior.setBottomSheetCallback(new TopSheetBehavior.Callback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Reaching a state that differs from sheetExpanded is a real transition: the flag
                // flips, the tips are locked for 800 ms, and the listener is notified. Reaching
                // the state it is already in just shows that state's tip again and settles the
                // sheet.
                switch (newState) {
                    case 3: {
                        if (sheetExpanded) {
                            sheetExpanded = false;
                            animateSheet(800);
                            if (RunningDetailLayout.this.listener != null) {
                                RunningDetailLayout.this.listener.onSheetCollapsed();
                            }
                        } else {
                            setMapTipsState(0);
                            settleSheet();
                        }
                        break;
                    }
                    case 4: {
                        if (!sheetExpanded) {
                            sheetExpanded = true;
                            animateSheet(800);
                            if (RunningDetailLayout.this.listener != null) {
                                RunningDetailLayout.this.listener.onSheetExpanded();
                            }
                        } else {
                            setMapTipsState(3);
                            settleSheet();
                        }
                        break;
                    }
                    case 2: {
                        // Locked here, the sheet is unlocked again only by the delayed task in
                        // animateSheet.
                        sheetBehavior.setLocked(true);
                        break;
                    }
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // Both tips are hidden while the sheet is partway through a drag, between 0.4 and
                // 0.8.
                if (slideOffset > 0.4f && slideOffset < 0.8f) {
                    setMapTipsState(2);
                }
                setSildeProgress(slideOffset);
            }
        });
        setMapTipsState(0);
    }

    public void setPeekHeight(int peekHeight) {
        this.peekHeight = peekHeight;
    }

    /**
     * The delay is in milliseconds. The sheet is locked and the tips hidden (4 when expanded, 1
     * when collapsed); after the delay, the tip for the current state is shown and the sheet
     * unlocked.
     */
    private void animateSheet(int delay) {
        if (sheetBehavior != null) {
            sheetBehavior.setLocked(true);
            if(sheetExpanded){
                setMapTipsState(4);
            }else {
                setMapTipsState(1);
            }
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // sheetExpanded is read when the task runs, not when it is posted, so a state
                    // change during the delay shows up here.
                    if (sheetExpanded) {
                        setMapTipsState(3);
                    } else {
                        setMapTipsState(0);
                    }
                    sheetBehavior.setLocked(false);
                }
            }, delay);
        }
    }

    private void settleSheet() {
        if (sheetBehavior != null)
            sheetBehavior.settle();
    }

    @Override
    public void onClick(View view) {
        // Each tip asks for the opposite sheet state and hides both tips. The resulting
        // onStateChanged call then animates and notifies the listener.
        switch (view.getId()) {
            case R.id.ly_open_map_tips: {
                sheetBehavior.setState(4);
                setMapTipsState(2);
                break;
            }
            case R.id.ly_close_map_tips: {
                sheetBehavior.setState(3);
                setMapTipsState(2);
                break;
            }
        }
    }

    /**
     * Callbacks fired once for each real transition between the collapsed and expanded states, as
     * onStateChanged tracks them.
     */
    public interface SheetListener {
        void onSheetExpanded();

        void onSheetCollapsed();
    }
}
