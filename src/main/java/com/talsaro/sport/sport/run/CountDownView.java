package com.talsaro.sport.sport.run;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsaro.sport.R;
import com.talsaro.sport.health.util.DisplayUtils;
import com.talsaro.sport.health.data.RunFormatUtils;
import com.talsaro.sport.health.voice.VoiceManager;
import com.talsaro.sport.sport.run.outer.RunningActivity;

/**
 * Countdown view component.
 * Displays a countdown animation before a workout starts.
 * Extends RelativeLayout to hold two TextViews for numbers that swap with animations.
 */
public class CountDownView extends RelativeLayout {

    /**
     * When true, each tick goes through speakIndoorCountdownNumber instead of
     * speakCountdownNumber. The flag is read on every tick, so a change takes effect mid-count.
     */
    public boolean indoorMode = false;

    /**
     * Interface for countdown completion callbacks.
     */
    public interface CountDownListener {
        /**
         * Called when the countdown finishes.
         */
        void onCountDownFinished();
    }

    private Context context;
    private TextView numberView;
    private TextView prevNumberView;

    // Handler for countdown ticks
    private Handler handler = new Handler();

    // Animations for number transitions
    private AnimationSet showAnimation;
    private AnimationSet hideAnimation;

    // Current value to display
    private int remainingCount;

    /**
     * The animations capture this value when initViews builds them, so it must be set before that
     * call. Changing it later does not change how far the numbers move.
     */
    private float translateDistance;

    // Configuration attributes
    private int countNum = 3;
    /**
     * The constructor always overwrites this. setTextSize reads it as sp.
     */
    private float textSize = 100f;
    private int textColor = Color.WHITE;

    private CountDownListener listener;

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // Read custom attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CountDownView, defStyleAttr, 0);

        // The count runs from this value down to 1. The default is 3.
        this.countNum = a.getInt(R.styleable.CountDownView_count_num, 3);
        // The attribute is read in pixels, but setTextSize expects sp, so it is converted back.
        // With no attribute the size is 150 sp.
        this.textSize = DisplayUtils.px2sp(context, a.getDimension(R.styleable.CountDownView_num_textSize, DisplayUtils.sp2px(context, 150f)));
        this.textColor = a.getColor(R.styleable.CountDownView_num_textColor, 0XFFFFFFFF);
        this.translateDistance = a.getDimension(R.styleable.CountDownView_num_translateDistance, DisplayUtils.dip2px(context, 110f));

        // Every attribute is read above because the TypedArray must not be used after recycle.
        a.recycle();

        initViews();
    }

    /**
     * Initialize the views and animations.
     */
    private void initViews() {
        // Setup animations
        initAnimations();

        // Create layout params for centering
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);

        // Create main number view
        numberView = new TextView(context);
        numberView.setTextColor(textColor);
        numberView.setTextSize(textSize);
        numberView.setGravity(CENTER_IN_PARENT);
        numberView.setTypeface(RunningActivity.typeface);
        RunFormatUtils.applyMediumTypeface(context,numberView);
        addView(numberView, layoutParams);

        // Create previous number view (for animation)
        prevNumberView = new TextView(context);
        prevNumberView.setTextColor(textColor);
        prevNumberView.setTextSize(textSize);
        prevNumberView.setTypeface(RunningActivity.typeface);
        prevNumberView.setVisibility(GONE);
        prevNumberView.setGravity(CENTER_IN_PARENT);
        RunFormatUtils.applyMediumTypeface(context,prevNumberView);
        // This view is added after numberView, so the outgoing number draws over the incoming one.
        addView(prevNumberView, layoutParams);
    }

    /**
     * Initialize the show/hide animations.
     */
    private void initAnimations() {
        // Show animation: scale up and translate down
        initShowAnimation();

        // Hide animation: scale down and translate down
        initHideAnimation();
    }

    /**
     * Initialize show animation (number appears).
     */
    private void initShowAnimation() {
        // The set is built once and restarted on every tick. Passing true makes both children
        // share one interpolator.
        showAnimation = new AnimationSet(true);

        // Scale animation
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                0.7f, 1f, 0.7f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // Keeps the final scale after the 200 ms run instead of snapping back to 0.7.
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(200);
        showAnimation.addAnimation(scaleAnimation);

        // Translate animation: move down to center
        TranslateAnimation translateAnimation = new TranslateAnimation(
                0f, 0f,
                -translateDistance, 0f
        );
        // The number starts translateDistance above the center and ends on it. 200 ms is well
        // inside the 1000 ms tick spacing, so each transition ends before the next tick.
        translateAnimation.setDuration(200);
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (numberView != null) {
                    numberView.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        showAnimation.addAnimation(translateAnimation);
    }

    private void speakCountdownNumber(float number) {

        VoiceManager.getInstance().speakNumber(number);
    }

    private void speakIndoorCountdownNumber(float number) {
        VoiceManager.getInstance().speakNumber(number);

    }

    /**
     * Initialize hide animation (number disappears).
     */
    private void initHideAnimation() {
        // Mirrors the show set: the number shrinks from 1 to 0.7 and slides from the center down
        // by translateDistance.
        hideAnimation = new AnimationSet(true);

        // Scale animation
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1f, 0.7f, 1f, 0.7f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(200);
        hideAnimation.addAnimation(scaleAnimation);

        // Translate animation: move down from center
        TranslateAnimation translateAnimation = new TranslateAnimation(
                0f, 0f,
                0f, translateDistance);
        translateAnimation.setDuration(200);
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the outgoing view at the end so its filled-after final frame does not stay
                // on screen.
                if (prevNumberView != null) {
                    prevNumberView.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        hideAnimation.addAnimation(translateAnimation);
    }

    /**
     * The countdown tick runnable.
     */
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs countNum + 1 times per start. With countNum 3 it shows 3 at 0 ms, 2 at 1000 ms
            // and 1 at 2000 ms, then finishes at 3000 ms.
            if (remainingCount > 0) {
                // The first tick has no previous number to animate out.
                if (remainingCount != countNum) {
                    // Setup previous number for hide animation
                    prevNumberView.setVisibility(VISIBLE);
                    // remainingCount was decremented at the end of the previous tick, so the
                    // number still on screen is remainingCount + 1.
                    prevNumberView.setText(String.valueOf(remainingCount + 1));
                    prevNumberView.startAnimation(hideAnimation);
                    numberView.setVisibility(GONE);
                }

                if(indoorMode)
                    speakIndoorCountdownNumber(remainingCount * 1f);
                else
                    speakCountdownNumber(remainingCount * 1f);

                // Update main number and show animation
                numberView.setText(String.valueOf(remainingCount));
                numberView.startAnimation(showAnimation);

                // The decrement comes after display so the next tick can rebuild the previous
                // number as remainingCount + 1.
                remainingCount--;
            } else {
                // Countdown finished
                numberView.setVisibility(GONE);
                prevNumberView.setVisibility(GONE);
                // Runs on the thread whose looper the handler took when this view was created.
                // With no listener, finishing only hides both numbers.
                if (listener != null) {
                    listener.onCountDownFinished();
                }
            }
        }
    };

    /**
     * Start the countdown.
     */
    public void start() {
        // Removes ticks from an earlier start so a restart does not run two schedules at once.
        handler.removeCallbacks(tickRunnable);
        remainingCount = countNum;
        // Show first number immediately
        handler.post(tickRunnable);

        // Schedule remaining ticks
        for (int i = 1; i <= countNum; i++) {
            // All ticks are posted up front with fixed delays, so one removeCallbacks in stop
            // cancels every remaining tick.
            handler.postDelayed(tickRunnable, 1000 * i);
        }
    }

    /**
     * Stop the countdown.
     */
    public void stop() {
        // Leaves remainingCount unchanged. start resets it.
        handler.removeCallbacks(tickRunnable);
    }

    /**
     * Release resources.
     */
    public void release() {
        stop();
    }

    /**
     * Set countdown listener.
     */
    public void setCountDownListener(CountDownListener listener) {
        // Replaces any earlier listener. Passing null drops the finish callback.
        this.listener = listener;
    }
}
