/*
 * VideoView that takes whatever size its parent offers instead of fitting the video's aspect
 * ratio.
 */
package com.talsaro.sporti.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class FullScreemVideoView extends VideoView {
    public FullScreemVideoView(Context context) {
        this(context, null);
    }

    public FullScreemVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FullScreemVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec size for EXACTLY and AT_MOST and 0 for UNSPECIFIED, so
        // the video is stretched to fill the offered space.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
