/*
 * Gives tab fragments one onCreateView and a cross-fade between status overlays. switchPage fades
 * currentPage out and a new page in over 300 ms. It keeps one fade-in and one fade-out animator,
 * so a new switch cancels the previous one. The retry button routes to onRetryClicked, which by
 * default calls showLoading. switchPage needs initStatusPage to have run first, because it fades
 * out currentPage.
 */
package com.talsaro.sporti.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.talsaro.sporti.R;

/**
 * Base for tab fragments. The layout from getLayoutId is either inflated alone or placed inside a
 * status page with loading, empty and error overlays.
 */
public abstract class BaseFragment extends Fragment implements SportTabCallback {


    private final String TAG = BaseFragment.class.getSimpleName();

    protected int layoutId;

    protected boolean statusPageEnabled = false;

    protected View rootView;

    /**
     * Set only by initStatusPage, where it holds the subclass layout inside the status frame.
     * Without the status page it stays null.
     */
    protected View contentView;

    /**
     * 表示正常内容状态页面
     */
    private boolean contentShown = true;
    /**
     * 错误页面
     */
    private boolean errorShown = false;
    /**
     * 空页面
     */
    private boolean emptyShown = false;
    /**
     * 加载中状态
     */
    private boolean loadingShown = false;
    /**
     * 当前显示的页面
     */
    protected View currentPage;
    /**
     * 状态页面
     */
    protected LinearLayout emptyPageLayout;
    /**
     * 状态页面
     */
    protected LinearLayout errorPageLayout;
    /**
     * 状态页面
     */
    protected LinearLayout loadingPageLayout;

    protected LinearLayout errorRetryButton;

    /**
     * Kept so that the next fadeInView or onDestroy can cancel a fade that is still running.
     */
    private ViewPropertyAnimator showAnimator;

    private ViewPropertyAnimator hideAnimator;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //设置切换显示模式
        statusPageEnabled = useStatusPage();
        // getLayoutId returns the layout resource. With 0 and no status page, nothing is inflated
        // and rootView stays null.
        layoutId = getLayoutId();
       // With the status page, subclasses bind to contentView, because rootView is then the status
       // frame.
       if(statusPageEnabled){
            initStatusPage(inflater,layoutId);
            bindViews(contentView);
        }else{
           //不需要加载状态页面
           if(layoutId!=0){
               rootView = inflater.inflate(layoutId,container,false);
           }
           bindViews(rootView);
        }
        return rootView;
    }

    public void initStatusPage(LayoutInflater inflater,int layoutId){
        // Inflated without a parent, so the XML root's layout params are dropped; the next line
        // sets them by hand.
        rootView = inflater.inflate(R.layout.base_status_page,null);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        contentView = inflater.inflate(layoutId,null);
        // The content is attached, above the overlays, only when the status layout root is a
        // FrameLayout.
        if(rootView instanceof FrameLayout){
            ((FrameLayout)rootView).addView(contentView);
        }
        // These casts require the status layout's ids to be LinearLayouts, otherwise a
        // ClassCastException is thrown.
        emptyPageLayout = (LinearLayout) rootView.findViewById(R.id.empty_page);
        errorRetryButton = (LinearLayout)  rootView.findViewById(R.id.error_to_load_button);
        errorPageLayout = (LinearLayout) rootView.findViewById(R.id.error_page);
        loadingPageLayout = (LinearLayout) rootView.findViewById(R.id.loading_page);
        // The content starts hidden and currentPage starts as the loading page, so the first
        // switchPage fades loading out.
        contentView.setVisibility(View.GONE);
        currentPage = loadingPageLayout;
        errorRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryClicked(v);
            }
        });
    }




    /**
     * loading page.
     */
    public void showLoading() {
        Log.d(TAG,"showLoading");
        // Switches only while contentShown is false. The flags are then reset with contentShown
        // true.
        if (!contentShown) {
            switchPage(loadingPageLayout);
            emptyShown = false;
            errorShown = false;
            contentShown = true;
            loadingShown = false;
        }
    }

    public void onRetryClicked(View v){
        showLoading();
    }

    /**
     *
     * @param showPageView 需要展示的页面
     */
    public void switchPage(View showPageView){
        //关闭当前页面
        fadeOutView(currentPage);
        //显示逻辑页面
        currentPage = showPageView;
        // currentPage is replaced before the fade-in starts, so the next switchPage fades out this
        // page.
        fadeInView(showPageView);
    }


    private void fadeInView(View viewToShow) {
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        // The view is made visible at alpha 0 first, so the page appears and fades in from
        // transparent.
        viewToShow.setVisibility(View.VISIBLE);
        viewToShow.setAlpha(0f);
        ViewPropertyAnimator viewPropertyAnimator = viewToShow.animate();
        showAnimator = viewPropertyAnimator.alpha(1f).setDuration(300L);
        showAnimator.start();
    }

    private void fadeOutView(final View viewToHide) {
        if (hideAnimator != null) {
            // The listener is detached before cancel. Otherwise the cancelled fade-out's end
            // callback would set its view GONE, even if that view was just chosen as the new page.
            hideAnimator.setListener(null);
            hideAnimator.cancel();
        }
        // Starts from full opacity, even if an earlier fade left the view part-way.
        viewToHide.setAlpha(1f);
        ViewPropertyAnimator viewPropertyAnimator = viewToHide.animate();
        hideAnimator = viewPropertyAnimator.alpha(0f).setDuration(300L);
        hideAnimator.start();
        hideAnimator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Hiding only when the fade ends keeps the page visible while it fades.
                viewToHide.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending fades are cancelled so that they stop changing views after destroy.
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
    }

    /**
     * Subclasses return true to get the status frame. The default false inflates getLayoutId
     * directly.
     */
    protected boolean useStatusPage(){
        return false;
    }


}
