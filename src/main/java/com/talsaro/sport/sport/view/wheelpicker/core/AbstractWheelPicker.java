/*
 * A View that keeps a list of strings and an index, and turns vertical drags into index changes.
 * Touch moves add to scrollOffset, whole items are taken out of it into itemIndex, and on release
 * at most one more step rounds to the nearest item. Every index set from code or by release ends
 * in onWheelSelected, so the listener always learns the final index. Measuring and drawing both
 * use itemHeight and visibleHalf, so changing either needs a new layout.
 */
package com.talsaro.sport.sport.view.wheelpicker.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items. Dragging turns it; on release it settles on the nearest item
 * and tells the listener which one. Setting the index from code tells it too (the dialogs read
 * their value from the listener only).
 */
public abstract class AbstractWheelPicker extends View {

    /**
     * Reported on touch down and on release or cancel.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    public interface WheelChangeListener {
        void onWheelScrolling(float deltaX, float deltaY);

        void onWheelSelected(int index, String data);

        void onWheelScrollStateChanged(int state);
    }

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * setData stores the caller's list itself, so later edits to it show on the next draw.
     */
    protected List<String> data = new ArrayList<>();
    /**
     * Kept within 0..size-1 by every setter and touch step, and 0 when the list is empty.
     */
    protected int itemIndex;
    protected int textColor = Color.GRAY;
    protected int currentTextColor = Color.BLACK;
    protected int itemSpace;
    /** Items shown above and below the current one. */
    protected int visibleHalf = 2;
    /** Vertical drag distance not yet turned into items, in pixels. */
    protected float scrollOffset;
    private float lastY;
    private WheelChangeListener listener;

    public AbstractWheelPicker(Context context) {
        this(context, null);
    }

    public AbstractWheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 16 sp text and 16 dp spacing, converted to pixels.
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        itemSpace = (int) (16 * getResources().getDisplayMetrics().density);
    }

    public void setOnWheelChangeListener(WheelChangeListener listener) {
        this.listener = listener;
    }

    public void setData(List<String> data) {
        this.data = data;
        // Only a shrunken list moves the index, to the last item, and reports it. An index still
        // in range is not reported.
        if (itemIndex >= data.size()) {
            itemIndex = Math.max(0, data.size() - 1);
            if (listener != null && itemIndex < data.size()) {
                listener.onWheelSelected(itemIndex, data.get(itemIndex));
            }
        }
        // The measured width depends on the widest item.
        requestLayout();
        invalidate();
    }

    public void setItemIndex(int index) {
        // For example, with 3 items, 7 becomes 2 and -1 becomes 0; an empty list gives 0 and no
        // report. Any unfinished drag offset is dropped. The report fires even when the index is
        // unchanged.
        itemIndex = Math.max(0, Math.min(index, data.size() - 1));
        scrollOffset = 0;
        invalidate();
        if (listener != null && itemIndex < data.size()) {
            listener.onWheelSelected(itemIndex, data.get(itemIndex));
        }
    }

    public void setTextSize(int size) {
        // Paint takes pixels. The layout is redone because itemHeight follows the font spacing.
        paint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    public void setItemSpace(int space) {
        itemSpace = space;
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setCurrentTextColor(int color) {
        currentTextColor = color;
        invalidate();
    }

    /** Height of one item: text line plus spacing. */
    protected float itemHeight() {
        // For example, 50 px of font spacing plus 48 px of spacing gives 98 px per item.
        return paint.getFontSpacing() + itemSpace;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (String item : data) {
            widest = Math.max(widest, paint.measureText(item));
        }
        int width = (int) widest + getPaddingLeft() + getPaddingRight();
        // Fits 2*visibleHalf+1 items, e.g. 5 * 98 = 490 px plus padding. resolveSize lets the
        // parent's spec override either size.
        int height = (int) (itemHeight() * (visibleHalf * 2 + 1)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // Offset from the line centre to the baseline that centres the text vertically.
        float baseline = -(paint.ascent() + paint.descent()) / 2f;
        // One extra item on each side is drawn so items sliding in during a drag appear.
        for (int i = -visibleHalf - 1; i <= visibleHalf + 1; i++) {
            int index = itemIndex + i;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            float dy = i * itemHeight() + scrollOffset;
            // The current colour is used only at the centre while no drag offset is left.
            drawItem(canvas, data.get(index), centerX, centerY + dy + baseline, dy, i == 0 && scrollOffset == 0);
        }
    }

    /** Draws one item; dy is its distance from the centre line. */
    protected void drawItem(Canvas canvas, String text, float x, float y, float dy, boolean current) {
        paint.setColor(current ? currentTextColor : textColor);
        paint.setAlpha(itemAlpha(dy, current));
        canvas.drawText(text, x, y, paint);
    }

    /** Opacity of an item dy pixels from the centre line. */
    protected int itemAlpha(float dy, boolean current) {
        // Every item is drawn fully opaque here; subclasses can override this to fade by distance.
        return 255;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops a scrolling parent from taking over the vertical drag. Returning true on
                // down is what brings the later move and up events here.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onWheelScrollStateChanged(SCROLL_STATE_DRAGGING);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                lastY = event.getY();
                scrollOffset += dy;
                // Whole items dragged past the centre move the index; the ends stop it.
                int steps = (int) (scrollOffset / itemHeight());
                if (steps != 0) {
                    int target = Math.max(0, Math.min(itemIndex - steps, data.size() - 1));
                    scrollOffset -= (itemIndex - target) * itemHeight();
                    itemIndex = target;
                    // At either end the leftover offset is cleared, so the wheel cannot be dragged
                    // past its first or last item.
                    if ((itemIndex == 0 && scrollOffset > 0) || (itemIndex == data.size() - 1 && scrollOffset < 0)) {
                        scrollOffset = 0;
                    }
                }
                if (listener != null) {
                    // The raw finger delta of this move is passed on, not the leftover offset.
                    listener.onWheelScrolling(0, dy);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Settle on the nearest item.
                if (Math.abs(scrollOffset) > itemHeight() / 2) {
                    itemIndex = Math.max(0, Math.min(itemIndex - (int) Math.signum(scrollOffset), data.size() - 1));
                }
                scrollOffset = 0;
                invalidate();
                if (listener != null) {
                    listener.onWheelScrollStateChanged(SCROLL_STATE_IDLE);
                    // Selection is reported after idle on every release, even when the index did
                    // not change.
                    if (itemIndex < data.size()) {
                        listener.onWheelSelected(itemIndex, data.get(itemIndex));
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
