/*
 * Shows a list of strings one at a time in a ViewFlipper, advancing on a timer posted to this
 * view. initAttrs reads styling, timing and animation choice from XML, builds the flipper and
 * starts the timer, and setDatas fills the flipper with one styled TextView per string. The
 * running and detached flags gate the timer, so it stops when the view leaves the window and
 * restarts when it returns. A tap reports the shown string and its index.
 */
package com.talsaro.sporti.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.talsaro.sport.health.util.DisplayUtils;
import com.talsaro.sporti.R;

import java.util.List;

public class TextBannerView extends RelativeLayout
{
    /**
     * item点击监听事件
     */
    public interface ItemClickListener
    {
        public void onItemClick(String str, int position);
    }

    /**
     * 多条切换间隔时间
     */
    private int interval = 3000;
    /**
     * 展示的文本列表
     */
    private List<String> datas;
    /**
     * 是否单行展示
     */
    private boolean singleLine = false;
    /**
     * 文字颜色
     */
    private int textColor = Color.BLACK;
    /**
     * 文字大小
     */
    private int textSize = 16;
    /**
     * 文字对齐方式
     */
    private int gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    /**
     * 切换动画
     */
    private boolean hasAnimation = false;
    /**
     * 切换动画类型
     */
    private int animationType = 0;
    /**
     * 切入动画
     */
    private int inAnimRes = R.anim.text_banner_anim_bottom_in;
    /**
     * 切出动画
     */
    private int outAnimRes = R.anim.text_banner_anim_top_out;
    /**
     * 动画时长
     */
    private boolean hasDuration = false;
    /**
     * Length in ms of each in and out animation; FlipTask also adds it to the wait between flips.
     */
    private int duration = 1500;
    /**
     * 文本中划线类型
     */
    private int paintFlags = -1;
    /**
     * 文字风格
     */
    private int textStyle = Typeface.NORMAL;
    /**
     * 点击事件监听器
     */
    private ItemClickListener itemClickListener;

    private ViewFlipper flipper;

    private FlipTask flipTask = new FlipTask();

    /**
     * Set while the view is off the window, so that startFlipping will not post the task.
     */
    private boolean detached;
    /**
     * True while a FlipTask is scheduled. It keeps startFlipping from posting twice and
     * stopFlipping from acting when nothing is scheduled.
     */
    private boolean running;


    public TextBannerView(Context context)
    {
        this(context, null);
    }

    public TextBannerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Only this constructor does the setup, with defStyleAttr 0; the one-argument constructor
        // delegates here.
        initAttrs(context, attrs, 0);
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr)
    {
        // 按 TextBannerViewStyle 中的下标读取属性
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextBannerViewStyle, defStyleAttr, 0);
        interval = a.getInteger(4, interval);
        singleLine = a.getBoolean(5, false);
        textColor = a.getColor(6, textColor);
        if (a.hasValue(7))
        {
            // The dimension comes back in pixels and is turned into sp, since TextView.setTextSize
            // takes sp by default.
            textSize = (int) a.getDimension(7, textSize);
            textSize = DisplayUtils.px2sp(context, textSize);
        }
        // Values 0, 1 and 2 pick left, centre and right; any other value keeps the default left
        // alignment.
        switch (a.getInt(3, 0))
        {
            case 0:
                gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;
            case 1:
                gravity = Gravity.CENTER;
                break;
            case 2:
                gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
        }
        hasDuration = a.hasValue(0);
        duration = a.getInt(0, duration);
        // If the type is set and is 0, or is not set at all, the anim_bottom_in and anim_top_out
        // pair is used; any other set type keeps the text_banner_ pair.
        hasAnimation = a.hasValue(1);
        animationType = a.getInt(1, animationType);
        if (hasAnimation)
        {
            if (animationType == 0)
            {
                inAnimRes = R.anim.anim_bottom_in;
                outAnimRes = R.anim.anim_top_out;
            }
        }
        else
        {
            inAnimRes = R.anim.anim_bottom_in;
            outAnimRes = R.anim.anim_top_out;
        }
        paintFlags = a.getInt(2, paintFlags);
        // 0 means strikethrough and 1 means underline. Anti-aliasing is included in every case
        // because bindItem replaces all paint flags with this value.
        switch (paintFlags)
        {
            case 0:
                paintFlags = Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG;
                break;
            case 1:
                paintFlags = Paint.ANTI_ALIAS_FLAG | Paint.UNDERLINE_TEXT_FLAG;
                break;
            default:
                paintFlags = Paint.ANTI_ALIAS_FLAG;
                break;
        }
        textStyle = a.getInt(8, textStyle);
        // 1, 2 and 3 map to the Typeface styles; any other value is kept as read.
        switch (textStyle)
        {
            case 1:
                textStyle = Typeface.BOLD;
                break;
            case 2:
                textStyle = Typeface.ITALIC;
                break;
            case 3:
                textStyle = Typeface.BOLD_ITALIC;
                break;
        }
        flipper = new ViewFlipper(getContext());
        flipper.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(flipper);
        // The timer starts right away, before setDatas has added any children.
        startFlipping();
        flipper.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The displayed child index matches the datas index because setDatas adds views in
                // list order. The size check covers a datas list that was replaced without
                // rebuilding the views.
                int postion = flipper.getDisplayedChild();
                if (itemClickListener != null && datas != null && postion < datas.size())
                {
                    itemClickListener.onItemClick(datas.get(postion), postion);
                }
            }
        });
    }

    public void stopFlipping()
    {
        if (running)
        {
            // Removing the posted task stops the cycle, and clearing running lets startFlipping
            // post again.
            this.removeCallbacks(flipTask);
            running = false;
        }
    }

    public void startFlipping()
    {
        if (!running && !detached)
        {
            running = true;
            // The first flip waits one interval, 3000 ms by default.
            this.postDelayed(flipTask, interval);

        }
    }

    /**
     * Each run loads fresh animations and moves to the next child, wrapping to the first after the
     * last. It then reposts itself after interval plus duration, 3000 + 1500 = 4500 ms with the
     * defaults, so the animation does not cut into the pause.
     */
    private class FlipTask implements Runnable
    {
        @Override
        public void run()
        {
            if (running)
            {
                setAnimations(inAnimRes, outAnimRes);
                flipper.showNext();
                postDelayed(this, interval + duration);
            }
            else
            {
                stopFlipping();
            }
        }
    }

    private void setAnimations(int inAnimRes, int outAnimRes)
    {
        Animation in = AnimationUtils.loadAnimation(getContext(), inAnimRes);
        in.setDuration(duration);
        flipper.setInAnimation(in);
        Animation out = AnimationUtils.loadAnimation(getContext(), outAnimRes);
        out.setDuration(duration);
        flipper.setOutAnimation(out);
    }

    public void setDatas(List<String> datas)
    {
        this.datas = datas;
        // A null or empty list replaces datas but leaves the old children in place.
        if (DisplayUtils.isNotEmpty(this.datas))
        {
            flipper.removeAllViews();
            for (int i = 0; i < this.datas.size(); i++)
            {
                TextView t = new TextView(getContext());
                bindItem(t, i);
                flipper.addView(t, i);
            }
        }
    }

    private void bindItem(TextView t, int i)
    {
        t.setText(datas.get(i));
        t.setSingleLine(singleLine);
        t.setEllipsize(TextUtils.TruncateAt.END);
        t.setTextColor(textColor);
        t.setTextSize(textSize);
        t.setGravity(gravity);
        // Replaces every paint flag with the value mapped in initAttrs.
        t.getPaint().setFlags(paintFlags);
        // A null typeface keeps the default family and applies the chosen style.
        t.setTypeface(null, textStyle);
    }

    public void setItemOnClickListener(ItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // detached is set before stopping, so any startFlipping call is ignored until the view is
        // attached again.
        detached = true;
        stopFlipping();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        detached = false;
        // After a restart the next flip waits a full interval.
        startFlipping();
    }
}
