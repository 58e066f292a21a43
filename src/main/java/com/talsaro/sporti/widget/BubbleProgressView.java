/*
 * Draws a horizontal progress track with a speech-bubble label riding above its filled end. The
 * fraction in progress drives both drawing steps. drawProgress strokes the grey track, then the
 * green part up to that share of its length. drawBubble asks the shared PathMeasure for the point
 * at that fraction and builds an arrow and a rounded box there. onSizeChanged must run first,
 * because it lays out trackPath and hands it to pathMeasure.
 */
package com.talsaro.sporti.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talsaro.sporti.R;

public class BubbleProgressView extends View {
    private Paint textPaint;
    private Paint strokePaint;
    private Paint fillPaint;
    private int primaryColor = Color.WHITE;
    private float strokeWidth = 10;
    private Path bubblePath;
    private Path progressPath;
    private Path trackPath;
    private PathMeasure pathMeasure;
    private int trackColor;
    private int progressColor;

    /**
     * Fraction of the track length, normally 0 to 1; setProgress(int) divides by maxProgress to
     * get it.
     */
    private float progress = 0f;
    private float maxProgress = 100f;
    private float arrowSize = 10f;
    /**
     * Base width in pixels of the label box, also used as its corner radius. drawBubble's local
     * bubbleWidth holds the extra width that depends on the text.
     */
    private float bubbleWidth = 30f;
    private String text = "0";
    private float textSize = 20f;
    private Paint.FontMetricsInt fontMetrics;

    private float paddingHeight = 30f;
    private float paddingWidth = 5f;

    public BubbleProgressView(Context context) {
        this(context, null);
    }

    public BubbleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);

        primaryColor = getResources().getColor(R.color.color_00B480);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStrokeWidth(1);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(primaryColor);
        textSize = getResources().getDimensionPixelSize(R.dimen.sp_15);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        trackPath = new Path();
        progressPath = new Path();
        bubblePath = new Path();
        pathMeasure = new PathMeasure();

        trackColor = getResources().getColor(R.color.color_eeeeee);
        progressColor = getResources().getColor(R.color.color_00B480);

        fillPaint.setColor(getResources().getColor(R.color.color_33_00B480));

        fontMetrics = textPaint.getFontMetricsInt();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The track is inset 50 px from each side and sits two stroke widths above the bottom,
        // e.g. y = h - 20 with the default width of 10.
        trackPath.moveTo(50, h - strokeWidth * 2);
        trackPath.lineTo(w - 50, h - strokeWidth * 2);
        pathMeasure.setPath(trackPath, false);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgress(canvas);
        drawBubble(canvas);
    }

    private void drawBubble(Canvas canvas) {
        Rect r = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), r);
        int bubbleWidth = (int) (r.width() + paddingWidth);
        int bubbleHeight = (int) (r.height() + paddingHeight);
        // The width from the text bounds is kept at 60 px or more, so short numbers still get a
        // readable box.
        if (bubbleWidth < 60) {
            bubbleWidth = 60;
        }

        bubblePath.reset();

        float[] pos = new float[2];
        float[] tan = new float[2];
        pathMeasure.getPosTan(pathMeasure.getLength() * progress, pos, tan);

        bubblePath.moveTo(pos[0], pos[1] - strokeWidth);
        bubblePath.lineTo(pos[0] + arrowSize, pos[1] - arrowSize - strokeWidth);
        bubblePath.lineTo(pos[0] - arrowSize, pos[1] - arrowSize - strokeWidth);
        bubblePath.close();

        // Clamping to 0.2–0.8 keeps part of the box on both sides of the arrow. Example at
        // progress 0.1 and width 60: left = x - 10 - 15 - 12 and right = x + 10 + 15 + 48, so near
        // the start the box extends mostly to the right.
        float offset = progress;
        if (offset < 0.2) {
            offset = 0.2f;
        } else if (offset > .8) {
            offset = .8f;
        }

        RectF bubbleRect = new RectF(
                pos[0] - arrowSize - this.bubbleWidth / 2 - offset * bubbleWidth,
                pos[1] - arrowSize - strokeWidth - bubbleHeight,
                pos[0] + arrowSize + this.bubbleWidth / 2 + (1 - offset) * bubbleWidth,
                pos[1] - arrowSize - strokeWidth
        );

        bubblePath.addRoundRect(bubbleRect, this.bubbleWidth, this.bubbleWidth, Path.Direction.CW);
        canvas.drawPath(bubblePath, fillPaint);
        // Offset from the box's vertical centre to the text baseline, so the digits are centred
        // vertically.
        int baseline = (fontMetrics.bottom - fontMetrics.ascent) / 2 - fontMetrics.bottom;
        canvas.drawText(text, bubbleRect.centerX(), bubbleRect.centerY() + baseline, textPaint);
    }

    private void drawProgress(Canvas canvas) {
        progressPath.reset();
        strokePaint.setColor(trackColor);
        canvas.drawPath(trackPath, strokePaint);

        float stop = pathMeasure.getLength() * progress;
        pathMeasure.getSegment(0, stop, progressPath, true);
        strokePaint.setColor(progressColor);
        canvas.drawPath(progressPath, strokePaint);
    }

    private void setProgress(float f) {
        progress = f;
        invalidate();
    }

    /**
     * Example: value 30 with the default max of 100 shows "30" and fills 0.3 of the track.
     */
    public void setProgress(int value) {
        text = String.valueOf(value);
        setProgress(value / maxProgress);
    }

    /**
     * Takes effect on the next setProgress(int) call; the current fraction is not recalculated.
     */
    public void setMaxProgress(int value) {
        maxProgress = value;
    }

    /**
     * target is a fraction, animated up from 0 over two seconds; the label text keeps its last
     * value.
     */
    public void setProgressWithAnim(float target) {
        ValueAnimator progressAnim = ValueAnimator.ofFloat(0, target);
        progressAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((float) (Float) animation.getAnimatedValue());
            }
        });
        progressAnim.setDuration(2000);
        progressAnim.start();
    }
}
