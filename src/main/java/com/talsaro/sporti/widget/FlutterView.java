/*
 * Animates bitmaps falling and spinning down the view. An endlessly repeating ValueAnimator serves
 * only as a frame clock. Each tick moves every item by the time since the last tick, wraps items
 * that leave the bottom and invalidates, and onDraw then renders each item rotated about its
 * centre. Bitmaps must be supplied before the view is sized, because onSizeChanged rebuilds the
 * items for the new width and restarts the clock.
 */
package com.talsaro.sporti.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

public class FlutterView extends View implements ValueAnimator.AnimatorUpdateListener {

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        //计算漂浮物位置
        long now = System.currentTimeMillis();
        // Elapsed time is scaled so that 80 ms counts as one unit: a 16 ms frame gives dt 0.2,
        // moving an item 0.2 × speed pixels.
        float dt = (now - lastFrameTime) / 80f;
        lastFrameTime = now;
        for (int i = 0; i < itemCount; i++) {
            FallingItem item = items.get(i);
            //坠落
            item.posY += item.speed * dt;
            if (item.posY > getHeight()) {
                // Restarts the item just above the top edge so it falls back into view.
                item.posY = 0 - item.height;
            }
            //旋转
            item.angle += item.angularSpeed * dt;
        }
        invalidate();
    }

    /**
     * lastFrameTime drives movement; startTime marks the start of the current fps window.
     */
    private long startTime, lastFrameTime; //fps计算与帧间隔计算所使用
    private ArrayList<FallingItem> items;
    private ArrayList<Bitmap> bitmaps;
    private Matrix matrix;
    private int itemCount;

    //fps计算
    private int frameCount = 0;
    private float fps = 0;

    private FlutterTouchCallback touchCallback;

    public void setOnFlutterTouchCallback(FlutterTouchCallback cb) {
        touchCallback = cb;
    }


    public FlutterView(Context context) {
        this(context, null);
    }

    public FlutterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlutterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        items = new ArrayList<>();
        bitmaps = new ArrayList<>();
        matrix = new Matrix();
        initAnimator();
    }

    public ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);

    public void initAnimator() {
        animator.addUpdateListener(this);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(3_000);
    }

    public void setFlutterBitmaps(ArrayList<Bitmap> list) {
        bitmaps = list;
    }

    public void setFlutterBitmaps(int... drawableIds) {
        for (int id : drawableIds) {
            bitmaps.add(BitmapFactory.decodeResource(getResources(), id));
        }
    }

    public void createItems(int count) {
        items.clear();
        Random r = new Random();
        for (int i = 0; i < count; i++) {
            // Needs at least one bitmap, because Random.nextInt(0) throws IllegalArgumentException
            // on an empty list.
            Bitmap bitmap = bitmaps.get(r.nextInt(bitmaps.size()));
            FallingItem item = FallingItem.create(getContext(), bitmap, getWidth());
            items.add(item);
        }
        itemCount = count;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //按新宽度重新生成漂浮物
        items.clear();
        // itemCount from the previous createItems call is reused, so the same number of items is
        // rebuilt for the new width.
        createItems(itemCount);

        animator.cancel();
        lastFrameTime = startTime = System.currentTimeMillis();
        frameCount = 0;

        animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //重新附着且已完成布局时恢复动画
        if (getWidth() > 0 && !animator.isStarted()) {
            lastFrameTime = System.currentTimeMillis();
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画漂浮物
        for (int i = 0; i < itemCount; i++) {
            FallingItem item = items.get(i);
            //先把中心平移到原点
            matrix.setTranslate(-item.width / 2, -item.height / 2);
            //再旋转
            matrix.postRotate(item.angle);
            //最后平移到目的地
            matrix.postTranslate(item.width / 2 + item.posX, item.height / 2 + item.posY);
            canvas.drawBitmap(item.bitmap, matrix, null);
        }

        frameCount++;
        long now = System.currentTimeMillis();
        long diff = now - startTime;
        // Once more than a second has passed, e.g. 61 frames in 1016 ms, fps becomes about 60 and
        // a new window begins.
        if (diff > 1_000) {
            fps = (frameCount / (diff / 1_000f));
            startTime = now;
            frameCount = 0;
        }
    }

    public void resume() {
        animator.start();
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (touchCallback != null) {
                float x = ev.getX();
                float y = ev.getY();

                for (FallingItem fallingItem : items) {
                    // The hit test compares against the item's posX/posY, which is its drawn
                    // top-left corner, within 30 px on each axis. Every item in range is reported,
                    // so one tap can trigger several callbacks.
                    if (Math.abs(fallingItem.posX - x) < 30 && Math.abs(fallingItem.posY - y) < 30) {
                        touchCallback.onItemTouched(fallingItem);
                    }
                }
            }
        }
        return super.onTouchEvent(ev);
    }

    public interface FlutterTouchCallback {
        void onItemTouched(FallingItem item);
    }

}
