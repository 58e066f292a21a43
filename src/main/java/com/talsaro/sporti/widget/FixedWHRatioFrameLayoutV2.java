/*
 * Frame layout whose height always follows its width by a fixed width-to-height ratio. The ratio
 * is read from the FixedWHRatio styleable attribute or set with setWHRatio.
 */
package com.talsaro.sporti.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.talsaro.sporti.R;

public class FixedWHRatioFrameLayoutV2 extends FrameLayout {
    /**
     * Width divided by height; stays 1 when no attributes are given.
     */
    private float ratio = 1.0f; //w:h

    public FixedWHRatioFrameLayoutV2(Context context) {
        super(context);
    }

    public FixedWHRatioFrameLayoutV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public FixedWHRatioFrameLayoutV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }


    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) return;
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FixedWHRatio);
        ratio = a.getFloat(0, 1f);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width spec is used. Example: width 1080 at ratio 1.5 gives height 720, and
        // children are measured against exactly 1080 by 720.
        int  w = MeasureSpec.getSize(widthMeasureSpec);
        int  h = (int) ((float) w / ratio);
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
        );
        setMeasuredDimension(w, h);
    }

    public void setWHRatio(float ratio){
        this.ratio = ratio;
        // requestLayout re-runs onMeasure so the new ratio applies.
        requestLayout();
    }
}
