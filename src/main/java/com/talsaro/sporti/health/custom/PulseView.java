/*
 * Draws a line chart of integer samples, one point every pointSpacing pixels, colored by a
 * diagonal gradient. Samples are either appended one at a time into a sliding window sized to the
 * view width or replaced all at once, and each change requests a redraw. onSizeChanged anchors the
 * chart to the left edge and the bottom of the view, and onDraw joins consecutive samples with
 * straight segments.
 */
package com.talsaro.sporti.health.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.talsaro.sporti.R;

import java.util.ArrayList;
import java.util.List;

/**
 * pulse view
 */

public class PulseView extends View {

  private int maxPoints; // 整个view最大可容纳的点数
  private int viewWidth = 0; // view的宽度
  private int viewHeight = 0; // view的高度，初始化为0
  private int pointSpacing = 2; // 每个点之间的间隔为2像素
  private int amplitude = 1; // 脉络振幅

  private int gradientStart; // 渐变色起始颜色
  private int gradientEnd; // 渐变色结束颜色
  private int baseColor; // 基本颜色
  private float strokeWidth; // 画笔宽度

  private float valueScale = 0.1f; // 根据实际数值。调整心跳线振幅

  private int drawWidth = 0; // view中可以用来画脉络线的区域宽度
  private int paddingLeft = 30; // 第一个连线的起始点

  private int baseline = 250; // 基线

  private List<Integer> values = new ArrayList<>();

  public PulseView(Context context, AttributeSet attrs) {
    super(context, attrs);

    readAttributes(context, attrs);
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    Paint paint = new Paint();
    paint.setStyle(Paint.Style.STROKE);
    paint.setAntiAlias(true);
    paint.setStrokeWidth(strokeWidth);


    // 渐变色
    Shader mShader = new LinearGradient(0, 0, viewWidth, viewHeight,
      new int[] { gradientStart, gradientEnd}, null, Shader.TileMode.REPEAT);

    paint.setShader(mShader);

    if (values != null) {
      if (values.size() > 1) {
        for (int i = 1; i < values.size(); i++) {
          // Point i is at x = paddingLeft + pointSpacing * i and rises above the baseline by value
          // * valueScale * amplitude, e.g. a sample of 500 with scale 0.1 and amplitude 1 sits 50
          // pixels above the bottom.
          canvas.drawLine(paddingLeft + pointSpacing * (i - 1), baseline
              - values.get(i - 1) * valueScale * amplitude,
            paddingLeft + pointSpacing * (i), baseline
              - values.get(i) * valueScale * amplitude, paint);
        }
      }
    }
  }

  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    if (w > 0 && h > 0) {
      viewWidth = w;
      viewHeight = h;
      drawWidth = viewWidth;
      paddingLeft = 0;
      baseline = viewHeight;
      // Sets the window size: a 400 pixel wide view with spacing 2 holds 200 points. pointSpacing
      // must be nonzero, or this integer division throws.
      maxPoints = viewWidth / pointSpacing;
    }
  }

  private void readAttributes(Context context, AttributeSet attributeSet) {
    TypedArray attr = context.obtainStyledAttributes(attributeSet, R.styleable.PulseView);
    baseColor = attr.getColor(2, context.getResources().getColor(R.color.red50));
    gradientStart = attr.getColor(1, context.getResources().getColor(R.color.red50));
    gradientEnd = attr.getColor(0, context.getResources().getColor(R.color.red));
    strokeWidth = attr.getDimension(3, 2);
    pointSpacing = attr.getInt(4, 2);
    amplitude = attr.getInt(5, 1);
  }

  /**
   * 添加单一新数据
   */
  public void setListSingleData(int value) {
    if (values != null) {
      // Drops the oldest sample once the window is full; before the first size change maxPoints is
      // 0, so only the newest sample is kept.
      if (!values.isEmpty() && values.size() >= maxPoints) {
        values.remove(0);
      }

      values.add(value);

      invalidate();
    }
  }

  /**
   * 更新整个数据列表
   */
  public void setListAllDate(List<Integer> list) {
    if (values == null) {
      values = list;
    } else {
      // Replaces the contents of the held list rather than the list itself; the copied values are
      // not trimmed to maxPoints.
      values.clear();
      values.addAll(list);
      invalidate();
    }
  }

  public void clearData() {
    if (values != null) {
      values.clear();

      invalidate();
    }
  }
}
