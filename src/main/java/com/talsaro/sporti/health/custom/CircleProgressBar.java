/*
 * Draws a circular progress ring as a stroked arc whose length follows a percentage. Radius,
 * stroke width and the two gradient colors are read from layout attributes at construction.
 * setProgress stores the value and requests a redraw, and onDraw rebuilds the gradient and arc
 * bounds around the view's center on every pass.
 */
package com.talsaro.sporti.health.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.talsaro.sporti.R;

/**
 * 圆形进度条
 */
public class CircleProgressBar extends View {

  // 半径
  private float radius = 0;
  // 起始颜色
  private int startColor = 0;
  // 结束颜色
  private int endColor   = 0;

  private float strokeWidth = 0;

  // 当前进度
  private float progress = 0;

  /**
   * Square bounds of the ring, reused and reset by each draw.
   */
  private RectF arcBounds;

  private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public CircleProgressBar(Context context) {
    super(context);
    arcBounds = new RectF();
  }

  public CircleProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    arcBounds = new RectF();
    // Reads radius, stroke width and colors from layout attributes; the other constructors leave
    // them at their zero defaults.
    readAttributes(context, attrs);
  }

  public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    arcBounds = new RectF();
  }

  public float getProgress() {
    return progress;
  }

  public void setProgress(float progress) {
    this.progress = progress;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    int circleX = getWidth() / 2;
    int circleY = getHeight() / 2;

    int[] colorsInts = {startColor, endColor};
    // The gradient spans the ring's horizontal diameter, from startColor at the left edge to
    // endColor at the right; CLAMP holds the end colors beyond it.
    LinearGradient linearGradient = new LinearGradient(circleX - radius, circleY, circleX + radius, circleY,
      colorsInts, null, Shader.TileMode.CLAMP);
    paint.setShader(linearGradient);
    paint.setStyle(Paint.Style.STROKE);

    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setStrokeWidth(strokeWidth);


    arcBounds.set(circleX - radius, circleY - radius, circleX + radius, circleY + radius);
    // Progress is a percentage mapped to degrees, e.g. 25 becomes a 90 degree sweep; the arc
    // starts at angle 0, the rightmost point, and grows clockwise.
    canvas.drawArc(arcBounds, 0, progress * 3.6f, false, paint);
  }

  private void readAttributes(Context context, AttributeSet attributeSet) {
    TypedArray attr = context.obtainStyledAttributes(attributeSet, R.styleable.CircleProgressBar);
    radius = attr.getDimension(1, 50);
    strokeWidth = attr.getDimension(3, 1);
    startColor = attr.getColor(2, Color.WHITE);
    endColor = attr.getColor(0, Color.BLACK);
    attr.recycle();
  }
}
