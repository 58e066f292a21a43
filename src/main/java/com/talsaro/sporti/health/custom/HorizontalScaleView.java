/*
 * Implements a draggable horizontal ruler whose center line selects a value between a minimum and
 * a maximum in fixed steps. setScale must be called first: it fixes the tick count, the allowed
 * offset range and the starting offset, and until then tickCount is 0 and no ticks are drawn. Drag
 * moves and scroller frames both go through updateOffset, which shifts and clamps the shared
 * offset, recomputes the value and notifies the listener. Releasing the finger calls settle to
 * snap to the nearest tick, then fling, whose scroller computeScroll advances until it stops and
 * settles again.
 */
package com.talsaro.sporti.health.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.talsaro.sporti.R;

/**
 * 横向刻度尺
 */

public class HorizontalScaleView extends View {
  public interface OnValueChangeListener {
    void onValueChanged(float value);
  }

  /**
   * 是否根据距中心的距离渐隐刻度
   */
  private boolean fadeEnabled;

  /**
   * Horizontal shift of tick 0 from the center line, kept between minOffset and 0; 0 puts minValue
   * at the center and minOffset puts maxValue there.
   */
  private float  offset; // 偏移量

  private VelocityTracker velocityTracker; // 速率追踪器，用于触摸松开后控制标尺继续滑动

  private Scroller scroller; // 滑动帮助类
  private int lastTouchX; // 最后一次触摸

  private int touchDeltaX; // 两次触摸间差距

  private int minFlingVelocity; // 最小滑动速度

  private int viewWidth; // 控件宽度

  private int viewHeight; // 控件高度

  private float textHeight; // 文字高度

  private Paint labelPaint; // 文字画笔
  private Paint valuePaint;
  private Paint tickPaint; // 刻度线画笔
  private Paint majorTickPaint; // 长刻度线画笔

  private float currentValue = 50; // 当前值

  private float maxValue = 200; // 最大值

  private float minValue = 100; // 最小值

  private float step = 1; // 每次增长

  private int tickCount; // 刻度数量(整体的)

  private float tickSpacing = 5; // 刻度间距

  private float tickStrokeWidth = 4; // 刻度线宽

  private float scaleWidth = 42; // 刻度尺宽

  private float tickTop = 30; // 刻度上端 Y

  private float tickBottom = 17; // 刻度下端 Y

  private int minOffset; // 刻度最小偏移量,同时也是最大值对应的偏移量

  private float labelOffset = 10; // 刻度线下端到文字

  private float labelTextSize = 30;
  private float valueTextSize = 30;

  private int tickColor = 0xFF888888; // 刻度线颜色
  private int labelColor = Color.BLACK; // 文字颜色

  private OnValueChangeListener valueListener; // 变化监听器


  public HorizontalScaleView(Context context) {
    this(context, null);
  }

  public HorizontalScaleView(Context context, AttributeSet attributeSet) {
    this(context, attributeSet, 0);
  }

  public HorizontalScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initAttributes(context, attrs);
  }

  // 初始化各种属性
  protected void initAttributes(Context context, AttributeSet attributeSet) {
    scroller = new Scroller(context);

    tickSpacing = dpToPx(25);

    tickStrokeWidth = dpToPx(2);

    scaleWidth = dpToPx(100);

    tickTop = dpToPx(60);

    tickBottom = dpToPx(40);

    textHeight = dpToPx(40);

    TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.HorizontalScaleView);
    fadeEnabled = a.getBoolean(0,
      fadeEnabled);
    tickSpacing = a.getDimension(5,
      tickSpacing);
    tickStrokeWidth = a.getDimension(6,
      tickStrokeWidth);
    scaleWidth = a.getDimension(2,
      scaleWidth);
    tickTop = a.getDimension(3,
      tickTop);
    tickBottom = a.getDimension(4,
      tickBottom);
    tickColor = a.getColor(1,
      tickColor);
    labelTextSize = a.getDimension(14,
      labelTextSize);

    valueTextSize = a.getDimension(10, labelTextSize);

    labelColor = a.getColor(12,
      labelColor);
    labelOffset = a.getDimension(13,
      labelOffset);

    currentValue = a.getFloat(11,
      0);
    minValue = a.getFloat(8,
      0);
    maxValue = a.getFloat(7,
      100);
    step = a.getFloat(9,
      0.1f);

    ViewConfiguration configuration = ViewConfiguration.get(getContext());
    minFlingVelocity = configuration.getScaledMinimumFlingVelocity();

    labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 设置抗锯齿.
    labelPaint.setTextSize(labelTextSize);
    labelPaint.setColor(labelColor);
    textHeight = getTextHeight(labelPaint);

    valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    valuePaint.setTextSize(valueTextSize);
    valuePaint.setColor(tickColor);

    tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    tickPaint.setStrokeWidth(tickStrokeWidth);
    tickPaint.setColor(tickColor);

    majorTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    majorTickPaint.setStrokeWidth(tickStrokeWidth + 3);
    majorTickPaint.setColor(tickColor);
  }

  // 获取文字高度
  private float getTextHeight(Paint paint) {
    Paint.FontMetrics fontMetrics = paint.getFontMetrics();

    // Ascent is negative, so the difference is the full height from the top of the tallest glyph
    // to the bottom of the lowest.
    return fontMetrics.descent - fontMetrics.ascent;
  }

  // 设置标尺数据
  public void setScale(float currentValue, float minValue, float maxValue, float step) {
    this.currentValue = currentValue;
    this.maxValue = maxValue;
    this.minValue = minValue;
    // The step is stored in tenths. Example: min 0, max 100 and step 1 give a stored step of 10
    // and tickCount 1000 / 10 + 1 = 101. minOffset is then -100 spacings, and a current value of
    // 50 gives an offset of -50 spacings, which puts tick 50 on the center line.
    this.step = (int) (step * 10);

    // 计算刻度数量
    tickCount = (int) ((maxValue * 10 - minValue * 10) / this.step) + 1;

    // 计算最小偏移量
    minOffset = (int) ((1 - tickCount) * tickSpacing);
    // 计算当前偏移量
    offset = tickSpacing * ((minValue - currentValue) / this.step) * 10;
    // 刷新控件
    invalidate();

    setVisibility(VISIBLE);
  }

  public void setOnValueChangeListener(OnValueChangeListener valueListener) {
    this.valueListener = valueListener;
  }

  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    if (w > 0 && h > 0) {
      viewWidth = w;
      viewHeight = h;
    }
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    float tickX; // 刻度线X轴坐标
    float tickY; // 刻度线Y轴坐标
    float cX = viewWidth / 2; // 中心X轴坐标
    float startY = tickTop;

    int alpha = 0;

    for (int i = 0; i < tickCount; ++i) {
      // Tick i sits i spacings to the right of offset plus center, so the tick whose index equals
      // -offset / tickSpacing lies on the center line.
      tickX = offset + cX + tickSpacing * i; // 计算刻度线X轴坐标
      if (tickX < 0 || tickX > viewWidth) continue; // 跳出不可见区域刻度线.

      // 每5个刻度为一条长线
      tickY = i % 5 == 0 ? tickBottom - 20 : tickBottom - 5;

      // Alpha falls off with the square of the distance ratio: a tick halfway to the edge has fade
      // 0.5 and alpha 63, the center tick 255, and the edges 0.
      if (fadeEnabled) {
        float fade = 1 - Math.abs(tickX - cX) / cX;
        alpha = (int) (255 * fade * fade);
        tickPaint.setAlpha(alpha);
      }

      // 绘制刻度
      canvas.drawLine(tickX, startY, tickX, tickY, tickPaint);
      // Joins each tick to the next along the base at startY; the last tick has no neighbor to its
      // right.
      if (i != tickCount - 1) {
        canvas.drawLine(tickX, startY, tickX + tickSpacing, startY, tickPaint);
      }

      canvas.drawLine(cX, startY + 10, cX, tickY - 10, majorTickPaint);
      if (i % 5 == 0) {
        // Every fifth tick gets a label with the integer part of its value, e.g. min 0, stored
        // step 10 and i 5 give 5. The label is centered under the tick by subtracting half the
        // text width.
        String value = String.valueOf((int) (minValue + i * step / 10));
        if (fadeEnabled) labelPaint.setAlpha(alpha);
        canvas.drawText(value, tickX - labelPaint.measureText(value) / 2, tickY
          + labelOffset + textHeight +30, labelPaint);
      }
    }
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    int x, action;
    action = event.getAction();
    x = (int) event.getX(); // 获取X轴坐标
    if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
    velocityTracker.addMovement(event);
    switch (action) {
      case MotionEvent.ACTION_DOWN: // 按下

        scroller.forceFinished(true);

        lastTouchX = x;
        touchDeltaX = 0;

        break;
      case MotionEvent.ACTION_MOVE: // 移动

        // The delta is positive when the finger moves left; updateOffset subtracts it, so the
        // ruler moves with the finger.
        int delta = lastTouchX - x;
        touchDeltaX = delta;
        updateOffset();

        break;
      case MotionEvent.ACTION_CANCEL: // 取消
      case MotionEvent.ACTION_UP: // 抬起

        // settle must run before fling: it snaps the value and resets lastTouchX to 0, the origin
        // the scroller starts from, so the first delta in computeScroll is measured from the right
        // point.
        settle();
        fling();

        return false;
    }
    lastTouchX = x;
    return true;
  }

  // 飞速移动
  private void fling() {
    velocityTracker.computeCurrentVelocity(1000);
    float velocity = velocityTracker.getXVelocity();
    if (Math.abs(velocity) > minFlingVelocity) {
      // The scroller range is unbounded; the clamp in updateOffset is what limits the movement.
      scroller.fling(0, 0, (int) velocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
    }
  }

  // 停止滑动后对齐到最近的刻度
  private void settle() {
    offset -= touchDeltaX;
    if (offset <= minOffset) {
      offset = minOffset;
    } else if (offset >= 0) {
      offset = 0;
    }
    lastTouchX = 0;
    touchDeltaX = 0;
    // Index of the nearest tick, e.g. spacing 25 and offset -130 give round(5.2) = 5.
    float stopValue = Math.round(Math.abs(offset) * 1f / tickSpacing);
    currentValue = minValue + stopValue * step / 10;
    // Rebuilds the offset from the snapped value so that tick lands exactly on the center: in the
    // example above, -130 becomes -125.
    offset = tickSpacing * ((minValue - currentValue) / step) * 10;
    notifyValueChanged();
    postInvalidate();
  }

  // 更新偏移量
  private void updateOffset() {
    offset -= touchDeltaX;
    if (offset <= minOffset) {
      offset = minOffset;
      touchDeltaX = 0;

      scroller.forceFinished(true);
    } else if (offset >= 0) {
      offset = 0;
      touchDeltaX = 0;
      scroller.forceFinished(true);
    }
    touchDeltaX = 0;
    // The value follows the nearest tick, while the offset itself stays unsnapped until settle.
    currentValue = minValue + Math.round(Math.abs(offset) * 1f / tickSpacing) * step / 10;
    notifyValueChanged();
    postInvalidate();
  }

  private void notifyValueChanged() {
    if (valueListener != null) {
      valueListener.onValueChanged(currentValue);
    }
  }

  @Override public void computeScroll() {

    super.computeScroll();

    // Runs during each draw while the scroller is active; postInvalidate in updateOffset requests
    // the next frame, so the fling keeps moving until it reaches its final x and settles.
    if (scroller.computeScrollOffset()) {
      if (scroller.getCurrX() == scroller.getFinalX()) { // over
        settle();
      } else {
        int currentX = scroller.getCurrX();
        int delta = lastTouchX - currentX;
        touchDeltaX = delta;
        updateOffset();
        lastTouchX = currentX;
      }
    }
  }

  public static int dpToPx(float dp) {
    // Rounds to the nearest whole number without applying screen density, so 25 stays 25 pixels.
    return (int) (dp * 1 + 0.5f);
  }
}
