/*
 * Shows a coin-burst effect by adding four 30dp coin images to this layout. One coin flies on an
 * arc from the start point to the middle point, then all four fly on a higher arc to the end point
 * and are removed. setPoints must be called before start, or start does nothing. All timing is
 * chained in one AnimatorSet, and the end of that set is reported to the caller's listener.
 */
package com.talsaro.sporti.bundle.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sporti.R;
import com.talsaro.sporti.health.smallchart.ChartDpUtil;

import java.util.ArrayList;
import java.util.List;

public class CoinsAnimView extends FrameLayout {

    private PointF startPoint;
    private PointF midPoint;
    private PointF endPoint;
    /**
     * Holds four drawables that createCoin reads by index 0 to 3; any other index would throw.
     */
    List<Drawable> coinIcons;
    /**
     * These durations and delays are in milliseconds, and the three delays stagger coins two to
     * four 100 ms apart.
     */
    private int firstDuration = 400;
    private int flyDuration = 600;
    private int startDelay1 = 100;
    private int startDelay2 = 200;
    private int startDelay3 = 300;

    public CoinsAnimView(Context context) {
        super(context);
        initIcons();
    }

    /**
     * Loads the same icon once per coin, so the list has exactly four entries.
     */
    private void initIcons() {
        coinIcons = new ArrayList<>();
        coinIcons.add(getResources().getDrawable(R.mipmap.icon_integral));
        coinIcons.add(getResources().getDrawable(R.mipmap.icon_integral));
        coinIcons.add(getResources().getDrawable(R.mipmap.icon_integral));
        coinIcons.add(getResources().getDrawable(R.mipmap.icon_integral));
    }

    public void setPoints(PointF start, PointF mid, PointF end) {
        startPoint = start;
        midPoint = mid;
        endPoint = end;
    }

    /**
     * If any point is missing, it returns early and the listener is never called.
     */
    public void start(Animator.AnimatorListener listener) {
        if (startPoint == null || midPoint == null || endPoint == null) {
            return;
        }
        ImageView coin1 = createCoin(0);
        ImageView coin2 = createCoin(1);
        ImageView coin3 = createCoin(2);
        ImageView coin4 = createCoin(3);
        //设置位置
        coin1.setX(startPoint.x);
        coin1.setY(startPoint.y);
        // Coins two to four wait, invisible, at the middle point where the first coin will land.
        coin2.setX(midPoint.x);
        coin2.setY(midPoint.y);
        coin3.setX(midPoint.x);
        coin3.setY(midPoint.y);
        coin4.setX(midPoint.x);
        coin4.setY(midPoint.y);
        //设置透明不可见
        coin1.setAlpha(0f);
        coin2.setAlpha(0f);
        coin3.setAlpha(0f);
        coin4.setAlpha(0f);
        //第一个动画
        ValueAnimator mov1 = createMoveAnimator(coin1, startPoint, midPoint, new LeftArcEvaluator());
        mov1.setDuration(firstDuration);

        //之后的动画
        ValueAnimator valueAnimatorG10 = createMoveAnimator(coin1, midPoint, endPoint, new TopArcEvaluator());
        valueAnimatorG10.setDuration(flyDuration);

        ValueAnimator valueAnimatorG11 = createMoveAnimator(coin2, midPoint, endPoint, new TopArcEvaluator());
        valueAnimatorG11.setDuration(flyDuration);
        valueAnimatorG11.setStartDelay(startDelay1);

        ValueAnimator valueAnimatorG12 = createMoveAnimator(coin3, midPoint, endPoint, new TopArcEvaluator());
        valueAnimatorG12.setDuration(flyDuration);
        valueAnimatorG12.setStartDelay(startDelay2);

        ValueAnimator valueAnimatorG13 = createMoveAnimator(coin4, midPoint, endPoint, new TopArcEvaluator());
        valueAnimatorG13.setDuration(flyDuration);
        valueAnimatorG13.setStartDelay(startDelay3);

        //alpha动画
        ValueAnimator alphaAnimatorG10 = createFadeAnimator(coin1, 1, 0f);
        ValueAnimator alphaAnimatorG11 = createFadeAnimator(coin2, 1, 0f);
        ValueAnimator alphaAnimatorG12 = createFadeAnimator(coin3, 1, 0f);
        ValueAnimator alphaAnimatorG13 = createFadeAnimator(coin4, 1, 0f);
        ValueAnimator alphaAnimatorG20 = createFadeAnimator(coin1, 0f, 1);
        ValueAnimator alphaAnimatorG21 = createFadeAnimator(coin2, 0f, 1);
        ValueAnimator alphaAnimatorG22 = createFadeAnimator(coin3, 0f, 1);
        ValueAnimator alphaAnimatorG23 = createFadeAnimator(coin4, 0f, 1);
        //set动画
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(alphaAnimatorG20).before(mov1);
        animatorSet.play(mov1).before(valueAnimatorG10);
        // These with() calls tie coins two to four to the start of coin one's flight, and their
        // own start delays produce the stagger.
        animatorSet.play(valueAnimatorG10).with(valueAnimatorG11);
        animatorSet.play(valueAnimatorG10).with(valueAnimatorG12);
        animatorSet.play(valueAnimatorG10).with(valueAnimatorG13);

        // The waiting coins fade in as soon as the first leg ends.
        animatorSet.play(alphaAnimatorG21).after(mov1);
        animatorSet.play(alphaAnimatorG22).after(mov1);
        animatorSet.play(alphaAnimatorG23).after(mov1);
        animatorSet.play(valueAnimatorG10).before(alphaAnimatorG10);
        animatorSet.play(valueAnimatorG11).before(alphaAnimatorG11);
        animatorSet.play(valueAnimatorG12).before(alphaAnimatorG12);
        animatorSet.play(valueAnimatorG13).before(alphaAnimatorG13);
        // The listener is attached to the whole set, so its end callback fires after the last
        // fade-out.
        animatorSet.addListener(listener);
        animatorSet.start();
    }

    /**
     * Creates a 30dp square coin and adds it to this layout right away; the index picks its
     * drawable.
     */
    private ImageView createCoin(int index) {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(coinIcons.get(index));
        int width = ChartDpUtil.dpToPx(AppContext.getContext(), 30);
        int height = ChartDpUtil.dpToPx(AppContext.getContext(), 30);
        LayoutParams layoutParams = new LayoutParams(width, height);
        imageView.setLayoutParams(layoutParams);
        addView(imageView);
        return imageView;
    }


    /**
     * Fades alpha over 100 ms. Only a fade to exactly 0 removes the view when it ends, so fade-ins
     * keep the view attached.
     */
    private ValueAnimator createFadeAnimator(final ImageView view, final float from, final float to) {
        ValueAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", from, to);
        alphaAnimator.setDuration(100);
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (to == 0f) {
                    removeView(view);
                }
            }
        });
        return alphaAnimator;
    }

    /**
     * Animates a PointF through the given evaluator with ease-in-out timing and copies each
     * frame's value into the view's x and y.
     */
    private ValueAnimator createMoveAnimator(final ImageView view, PointF start, PointF end, TypeEvaluator<PointF> evaluator) {
        ValueAnimator valueAnimator = ValueAnimator.ofObject(evaluator, start, end);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF pointFG = (PointF) animation.getAnimatedValue();
                view.setX(pointFG.x);
                view.setY(pointFG.y);
            }
        });
        valueAnimator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // This is a default of 1000 ms; each caller in start overrides it with setDuration.
        valueAnimator.setDuration(1000);
        return valueAnimator;
    }





    /**
     * Bends the path toward y = 30 px through a control point halfway between the two x values.
     * For example, start (100,500) and end (300,100) give control (200,30), and at fraction 0.5
     * the point is (200,165).
     */
    public class TopArcEvaluator implements TypeEvaluator<PointF> {


        @Override
        public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
            PointF controlPF = new PointF((startValue.x + endValue.x) / 2, 30);
            PointF pointF = BezierHelper.cubicBezier(fraction, startValue, controlPF, endValue);
            return pointF;
        }
    }

    /**
     * Puts the control point at the midpoint x and at start.y minus (start.x − end.x). For
     * example, start (300,400) and end (100,200) give control (200,200), and at fraction 0.5 the
     * point is (200,250).
     */
    public class LeftArcEvaluator implements TypeEvaluator<PointF> {


        @Override
        public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
            PointF controlPF = new PointF((endValue.x + (startValue.x - endValue.x) / 2), startValue.y - (startValue.x - endValue.x));
            PointF pointF = BezierHelper.cubicBezier(fraction, startValue, controlPF, endValue);
            return pointF;

        }
    }

}
