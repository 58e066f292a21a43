/*
 * Base screen with a square map area on top and a draggable bottom sheet, where subclasses fill
 * the title bar, map overlay and sheet through the setSliding* methods. onCreate inflates a fixed
 * layout and initView wires the bottom sheet behaviour into the root SlidingCoordinatorLayout,
 * giving it the map height. Dragging the sheet fades the title bar in only near full expansion. A
 * single loading dialog is created lazily, reused across showProgress calls, and cleared either by
 * dismissProgress or by its own dismiss callback.
 */
package com.talsaro.sport.health.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.talsaro.sport.R;
import com.talsaro.sporti.widget.FixedWHRatioFrameLayoutV2;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.view.SlidingCoordinatorLayout;
import com.talsaro.sport.health.view.dialog.DialogContainer;
import com.talsaro.sport.health.view.dialog.LoadingDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ActivitySlidingBase extends AppCompatActivity implements DialogContainer.DismissListener {
    /**
     * Holds at most one loading dialog; null means the next showProgress builds a new one.
     */
    protected LoadingDialog mProgressDialog;

    /**
     * Set only when the inflated root is a SlidingCoordinatorLayout; initView calls it directly.
     */
    protected SlidingCoordinatorLayout rootView;

    public class SlidingBottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {

        @Override
        public void onStateChanged(View bottomSheet, int newState) {

        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
            // The title shows only in the last quarter of the slide: offset 0.8 gives alpha 0.8,
            // while 0.5 gives alpha 0, so the title stays hidden for most of the drag.
            if (slideOffset > 0.75) {
                relativeLayoutTitle.setAlpha(slideOffset);
            } else {
                relativeLayoutTitle.setAlpha(0);
            }
        }
    }

    protected BottomSheetBehavior bottomSheetBehavior;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = View.inflate(this, R.layout.sliding_activity_main, null);
        if (rootView instanceof SlidingCoordinatorLayout) {
            this.rootView = (SlidingCoordinatorLayout) rootView;
        }
        setContentView(rootView);
        initView();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context goes through the philology call first and then through ViewPump, so
        // inflation in this activity passes through both wrappers.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(com.jcminarro.philology.a_2.a.a(newBase)));
    }

    private TextView shareFrameLayout;//分享
    private FixedWHRatioFrameLayoutV2 relativeContent;
    private RelativeLayout relativeLayoutTitle;
    private RelativeLayout relativeLayoutBottomSheet;

    private NestedScrollView nestedScrollView;

    /**
     * 初始化
     */
    private void initView() {
        shareFrameLayout = (TextView) findViewById(R.id.layout_share);
        relativeContent = (FixedWHRatioFrameLayoutV2) findViewById(R.id.sliding_content);
        relativeLayoutTitle = (RelativeLayout) findViewById(R.id.sliding_title);
        relativeLayoutBottomSheet = (RelativeLayout) findViewById(R.id.sliding_bottom_sheet);
        // The sheet content sits inside a NestedScrollView created here, so tall content scrolls
        // within the sheet rather than stretching it.
        nestedScrollView = new NestedScrollView(this);
        nestedScrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        relativeLayoutBottomSheet.addView(nestedScrollView);
        bottomSheetBehavior = BottomSheetBehavior.from(relativeLayoutBottomSheet);
        relativeLayoutTitle.setAlpha(0);
        bottomSheetBehavior.setBottomSheetCallback(new SlidingBottomSheetCallback());
        shareFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShareClick();
            }
        });
        relativeContent.setWHRatio(1f);
        // The map height is the screen width; with the 1:1 ratio set just above, a 1080-pixel-wide
        // screen gives a 1080 by 1080 map area.
        int height = getResources().getDisplayMetrics().widthPixels;
        rootView.setBehavior(bottomSheetBehavior);
        rootView.setMapHeight(height);
    }

    public void showProgress() {
        showProgress(false, null);
    }

    public void showProgress(boolean cancelAble, DialogContainer.OutsideClickListener listener) {
        showProgress(null, cancelAble, listener);
    }

    /**
     * The message and listener are used only when a new dialog is built; while a dialog is kept,
     * later calls just show it again. Errors while showing are logged and swallowed.
     */
    public void showProgress(String message, boolean cancelAble, final DialogContainer.OutsideClickListener listener) {
        try {
            if (this.isFinishing()) {
                return;
            }

            if (mProgressDialog == null) {
                mProgressDialog = new LoadingDialog(this, message, listener, this);
            }
            mProgressDialog.show();
        } catch (Throwable e) {
            LogHelper.error("ActivitySlidingBase", "error: " + e.getMessage());
        }
    }

    public void dismissProgress() {
        if (mProgressDialog != null) {
            // While the activity is finishing, the dialog is neither dismissed nor cleared.
            if (!isFinishing()) {
                mProgressDialog.dismissDialog();
                mProgressDialog = null;
            }
        }
    }

    /**
     * 设置标题栏
     *
     * @param view 需要加入内容
     */
    public void setSlidingTitleView(View view) {
        relativeLayoutTitle.addView(view);
    }

    /**
     * 地图上方添加View
     *
     * @param view 需要加入内容
     */
    public void setSlidingContentView(View view) {
        relativeContent.addView(view);
    }

    /**
     * 抽屉内容
     *
     * @param view 需要加入内容
     */
    public void setSlidingBottomSheetView(View view) {
        // Views are added to the scroll view, which can hold only one direct child, so subclasses
        // should pass a single container.
        nestedScrollView.addView(view);
    }


    /**
     * Empty hook for subclasses, called from the share button's click listener.
     */
    public void onShareClick() {
    }

    @Override
    public void onDismiss(DialogContainer dialog) {
        // Clears the reference when the dialog dismisses itself, so the next showProgress creates
        // a new one.
        mProgressDialog = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
