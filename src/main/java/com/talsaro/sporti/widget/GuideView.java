/*
 * Abstract base for overlay guide screens: inflate() loads the subclass layout from getResId()
 * into this frame and hands it to onViewInflated, and every layout pass then calls bindViews so
 * subclasses can read child positions after they are placed. getRectRelativeTo turns a target's
 * window position into a rectangle in a parent's coordinates for that purpose. Subclasses that use
 * views found in onViewInflated need inflate() to run before the first layout pass.
 */
package com.talsaro.sporti.widget;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public abstract class GuideView extends FrameLayout {
    private View contentView;
    /**
     * Guards inflate() so repeat calls neither add a second copy of the layout nor rerun
     * onViewInflated.
     */
    private boolean inflated;

    public GuideView(Context context) {
        this(context, null);
    }

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void inflate() {
        if (inflated) {
            return;
        }
        inflated = true;
        // With attachToRoot true the returned view is this frame itself, not the layout's root
        // element.
        contentView = LayoutInflater.from(getContext()).inflate(getResId(), this, true);
        onViewInflated(contentView);
    }

    /**
     * 获取布局文件资源id
     * @return 布局文件资源id
     */
    public abstract int getResId();

    /**
     * 布局加载完回调，提供基本布局的视图
     * 在这里进行findViewById操作
     */
    public abstract void onViewInflated(View view);

    /**
     * 绑定视图，提供具体的视图参数
     */
    public abstract void bindViews();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after children are positioned, so locations read in bindViews reflect this pass; it
        // runs on every layout, not only when changed is true.
        bindViews();
    }

    /**
     * 获取目标控件相对于父容器的Rect
     */
    public static RectF getRectRelativeTo(View target, View parent) {
        // Both locations are window coordinates, so subtracting removes the parent's offset; e.g.
        // a target at (120, 300) in a parent at (0, 80) gives left 120, top 220. Width and height
        // come from measured sizes, not laid-out bounds.
        int parentAbs[] = new int[2];
        parent.getLocationInWindow(parentAbs);
        RectF rectF = new RectF();
        int[] targetAbs = new int[2];
        target.getLocationInWindow(targetAbs);
        rectF.left = targetAbs[0] - parentAbs[0];
        rectF.top = targetAbs[1] - parentAbs[1];
        rectF.right = rectF.left + target.getMeasuredWidth();
        rectF.bottom = rectF.top + target.getMeasuredHeight();
        return rectF;
    }
}
