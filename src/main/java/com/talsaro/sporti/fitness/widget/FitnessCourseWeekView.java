/*
 * Draws one row of seven weekday labels, each centred in an equal-width column. The constructor
 * rotates the built-in names so the week starts on Sunday. readAttributes may then override
 * colour, size and names from XML, and initPaint builds the single Paint that onDraw reuses. When
 * the parent gives only an upper bound, onMeasure falls back to a fixed 300dp by 35dp size.
 */
package com.talsaro.sporti.fitness.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.talsaro.sporti.R;
import com.talsaro.sporti.health.calendarview.util.CalendarViewUtils;

public class FitnessCourseWeekView extends View {

    private Context         context;
    /**
     * Always holds seven names, and onDraw draws every entry into a column one seventh of the
     * width.
     */
    private String[]        dayNames = new String[] {"Mon", "Tues", "Wed", "Thur", "Fri", "Sat", "Sun"};
    /**
     * textSize starts in sp and is converted to pixels at the end of readAttributes.
     */
    private int             textSize = 12, textColor = 0xff000000;
    private Paint           paint;


    public FitnessCourseWeekView(Context context) {
        this(context,null);
    }

    public FitnessCourseWeekView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
    }

    public FitnessCourseWeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        String[] days = new String[]{"Mon","Tues","Wed","Thur","Fri","Sat","Sun"};
        // Sunday moves to index 0, and Monday through Saturday each shift right by one.
        dayNames[0]=days[6];
        for(int i=1;i<days.length;i++){
            dayNames[i]=days[i-1];
        }
        readAttributes(attrs);
        initPaint();
        setBackgroundColor(0xffffffff);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.FitnessCourseWeekView);
        String customDayNames = null;
        for (int i = 0; i < styles.getIndexCount(); i++) {
            int attr = styles.getIndex(i);
            // Compares against styleable indices 0, 1 and 2, read as text colour, integer text
            // size and a custom name list.
            if (attr == 0) {
                textColor = styles.getColor(attr, textColor);
            } else if (attr == 1) {
                textSize = styles.getInteger(attr, textSize);
            } else if (attr == 2) {
                customDayNames = styles.getString(attr);
            }
        }
        styles.recycle();
        if (!TextUtils.isEmpty(customDayNames)) {
            String [] parts = customDayNames.split("\\.");
            // Custom names must be dot-separated with exactly seven parts. Any other count returns
            // early and keeps the Sunday-first defaults.
            if (parts.length != 7) {
                return;
            }
            System.arraycopy(parts, 0, dayNames, 0, 7);
        }
        textSize = CalendarViewUtils.sp2px(context, textSize);
    }

    private void initPaint() {
        paint = new Paint();
        // readAttributes must run first so the paint gets the final colour and pixel size.
        paint.setColor(textColor);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec), wM = MeasureSpec.getMode(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec), hM = MeasureSpec.getMode(heightMeasureSpec);
        // EXACTLY and UNSPECIFIED keep the size from the spec, and only AT_MOST is replaced.
        if (hM == MeasureSpec.AT_MOST) {
            h = CalendarViewUtils.dp2px(context, 35);
        }
        if (wM == MeasureSpec.AT_MOST) {
            w = CalendarViewUtils.dp2px(context, 300);
        }
        setMeasuredDimension(w, h);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        int part = w / 7;
        for (int i = 0; i < dayNames.length; i++) {
            String day = dayNames[i];
            // x centres each label in its column. For example, width 700 gives columns of 100, and
            // a 40px label at i=2 starts at 230. The baseline h/2 - (ascent+descent)/2 centres the
            // glyphs vertically because ascent is negative. Integer division leaves up to six
            // spare pixels at the right edge.
            canvas.drawText(day, part * i + (part - (int)paint.measureText(day)) / 2, (int)(h / 2 - (paint.ascent() + paint.descent()) / 2f), paint);
        }
    }

}
