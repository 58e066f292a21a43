/*
 * Delays bindViews until the view exists and the fragment is visible, checking both in
 * setUserVisibleHint and in onResume. dataLoaded is set once the view is created and cleared after
 * binding. So the first qualifying call binds, and later calls do nothing until the view is
 * created again.
 */
package com.talsaro.sporti.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Defers bindViews until the view exists and the fragment is visible.
 */
public abstract class BaseLazyLoadFragment extends BaseFragment {

    private boolean dataLoaded = false;

    protected void loadData(){
        // Binds against rootView, which is the status frame, not contentView, when the status page
        // is enabled.
        bindViews(rootView);
        dataLoaded = false;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //设置切换显示模式
        statusPageEnabled = useStatusPage();
        layoutId = getLayoutId();
        if(statusPageEnabled){
            initStatusPage(inflater,layoutId);
        }else{
            //不需要加载状态页面
            if(layoutId!=0){
                rootView = inflater.inflate(layoutId,container,false);
            }
        }
        dataLoaded = true;
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (dataLoaded && isVisibleToUser) {
            loadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(dataLoaded 
                && !isHidden() 
                && getUserVisibleHint()){
            loadData();
        }
    }
}
