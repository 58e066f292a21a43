/*
 * Title-bar view that inflates the nav_title_bar layout into itself and finds the back button,
 * title, right-hand "complete" text and red badge count inside it. Setters change text and
 * visibility, and setRedNumText sizes the badge for one digit or more than one. A single listener
 * gets each click, and a tap on the badge is reported the same way as a tap on the right-hand
 * text.
 */
package com.talsaro.sport.health.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsaro.sport.R;
import com.talsaro.sport.health.util.DisplayUtils;

public class NavigationBar extends FrameLayout implements View.OnClickListener {

    private LayoutInflater inflater = null;

    private NavigationBarListener listener = null;


    private ImageView backButton;

    private TextView titleView;

    private TextView completeView;

    private TextView redNumView;

    public NavigationBar(Context context){
        this(context, null);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All three constructors end here, so the layout is inflated whichever one is used.
     */
    public NavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(context);
        initViews();
    }

    private void initViews(){
        // Passing this as the root attaches the inflated views straight into this FrameLayout.
        inflater.inflate(R.layout.nav_title_bar, this);
        backButton = (ImageView) findViewById(R.id.navi_action_back);
        titleView = (TextView) findViewById(R.id.navi_action_title);
        completeView = (TextView) findViewById(R.id.navi_action_complete);
        redNumView = (TextView) findViewById(R.id.navi_action_red_num);
        backButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        completeView.setOnClickListener(this);
        redNumView.setOnClickListener(this);
    }

    public void setNaviTitle(CharSequence title){
        // The views are found in initViews, so these null checks only matter if the layout lacks
        // one of those ids.
        if (titleView != null){
            titleView.setText(title);
        }
    }

    public void setNaviCompleteContent(CharSequence content){
        if (completeView != null){
            completeView.setText(content);
        }
    }

    public void setNaviBackVisibility(int visibility){
        if (backButton != null){
            backButton.setVisibility(visibility);
        }
    }

    public void setNaviTitleVisibility(int visibility){
        if (titleView != null){
            titleView.setVisibility(visibility);
        }
    }

    public void setNaviCompleteVisibility(int visibility){
        if (completeView != null){
            completeView.setVisibility(visibility);
        }
    }

    public void setRedNumText(int number){
        // Zero or a negative number hides the badge.
        if(number <= 0){
            redNumView.setVisibility(GONE);
        }else {
            redNumView.setVisibility(VISIBLE);
            // The cast works only while the badge's parent in the layout is a RelativeLayout.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) redNumView.getLayoutParams();
            // One digit uses a 16dp badge with a 12dp right margin; two or more use a 26dp badge
            // with an 8dp margin, so 5 shows "5" in the narrow shape and 150 shows "99+" in the
            // wide one.
            if(number < 10){
                lp.width = DisplayUtils.dpToPx(getContext(), 16);
                lp.rightMargin = DisplayUtils.dpToPx(getContext(), 12);
                redNumView.setBackgroundResource(R.drawable.shaper_red_num);
            }else{
                lp.width = DisplayUtils.dpToPx(getContext(), 26);
                lp.rightMargin = DisplayUtils.dpToPx(getContext(), 8);
                redNumView.setBackgroundResource(R.drawable.shaper_msg_red_num);
            }
            // The changed params are set again so the new width and margin are laid out.
            redNumView.setLayoutParams(lp);
            if(number > 99)
                redNumView.setText("99+");
            else
                redNumView.setText(String.valueOf(number));
        }
    }

    public TextView getCompleteView(){ return completeView;}

    /**
     * Makes the right view visible, shows the drawable to the left of where its text would be and
     * clears the text so only the icon appears.
     */
    public void setRightImage(int drawable){
        if(completeView != null){
            completeView.setVisibility(VISIBLE);
            completeView.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
            completeView.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener set, every click is ignored.
        if (listener == null){
            return ;
        }
        int id = v.getId();
        if (id == R.id.navi_action_title) {
            if (listener != null){
                listener.onNavTitleClicked();
            }
        } else if (id == R.id.navi_action_back) {
            if (listener != null){
                listener.onNavLeftBnClicked();
            }
        } else if (id == R.id.navi_action_complete || id == R.id.navi_action_red_num) {
            if (listener != null){
                listener.onNavRightBnClicked();
            }
        }
    }


    public interface NavigationBarListener{
        public void onNavLeftBnClicked();
        public void onNavRightBnClicked();
        public void onNavTitleClicked();
    }

    /**
     * Replaces any earlier listener; passing null turns off all click callbacks.
     */
    public void setNavBnClickedListener(NavigationBarListener listener){
        this.listener = listener;
    }
}
