/*
 * Broadcast receiver that tracks connectivity. Each broadcast is handed to a lazily started
 * background HandlerThread, which re-reads connectivity, replaces the shared static NetworkState
 * and posts it on EventBus. In the main process, a connected state also schedules a delayed push
 * check that reports ping stats and pushes records when one is pending or overdue. getCurrentState
 * gives other classes the cached snapshot without waiting for a broadcast, refreshing it on first
 * use or when a disconnected state has aged.
 */
package com.talsaro.sport.health.base.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.NetUtil;
import com.talsaro.sport.health.appconfig.DataSyncManager;
import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.health.base.report.EventReporter;

import org.greenrobot.eventbus.EventBus;

/**网络状态监听*/
public class NetStatusObserver extends BroadcastReceiver{

    long lastChangeTime = 0;
    int changeCount = 0;
    private static NetStatusObserver instance;
    private static NetworkState currentState;
    private HandlerThread thread;
    private NetStatusHandler handler;

    /**
     * Runs on the handler thread; it pushes when a push waits on connectivity or the last push is
     * more than 30 minutes old, and any failure is only printed.
     */
    private Runnable pushRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                EventReporter.reportEvent(142, 1, 1, NetUtil.getPingStats());
                if (DataSyncManager.getPushMgr().waitPushOnNetConnect
                        || System.currentTimeMillis() - DataSyncManager.getPushMgr().lastPushTs > 30*60*1000) {
                    DataSyncManager.getPushMgr().tryPushRecord(true);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    public NetStatusObserver(){

    }

    public static NetStatusObserver getInstance(){
        if(instance == null){
            instance = new NetStatusObserver();
        }
        return instance;
    }

    /**
     * Refreshes synchronously on first use; after that, a disconnected snapshot at least 2 minutes
     * old is re-read, while a connected one is returned as cached until the next broadcast.
     */
    public static NetworkState getCurrentState(){
        if(currentState == null)
            refreshState();

        if(!currentState.isConnected
                && System.currentTimeMillis() - currentState.timestamp >=2 * 60 * 1000){
            refreshState();
        }
        return currentState;
    }

    public static void refreshState() {
        boolean isConnected = NetUtil.isNetworkAvailable(AppContext.getContext());
        // Wi-Fi is queried only when connected, so a disconnected state always has isWifi false.
        boolean isWifi = isConnected ? NetUtil.isWifiConnected(AppContext.getContext()) : false;
        currentState = new NetworkState(isConnected,isWifi);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.error("netStatusObserver","net change 网络状态改变");
        //context 为空时不处理
        if(context == null){
            DebugLog.error("netStatusObserver","net change content null");
            return;
        }
        // The thread and handler are created on the first broadcast and reused, so checks run off
        // the receiving thread and in arrival order.
        ensureHandler();
        handler.sendEmptyMessage(0);
    }

    private void ensureHandler() {
        if(thread == null){
            thread = new HandlerThread("net_work");
            thread.start();
        }
        if(handler == null){
            handler = new NetStatusHandler(thread.getLooper());
        }
    }


    private class NetStatusHandler extends Handler{

        public NetStatusHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            boolean isConnected = NetUtil.isNetworkAvailable(AppContext.getContext());
            boolean isWifi = false;
            if(isConnected) {
                isWifi = NetUtil.isWifiConnected(AppContext.getContext());
                if (AppContext.isMainProcess()) {
                    // Removing the earlier callback first means a burst of connect broadcasts
                    // yields one push check, 2 minutes after the last one.
                    handler.removeCallbacks(pushRunnable);
                    handler.postDelayed(pushRunnable, 1 * 2 * 60 * 1000);
                }
            }
            // A new snapshot is built each time, so its timestamp marks this check, and
            // subscribers receive the NetworkState object itself.
            currentState = new NetworkState(isConnected,isWifi);
            EventBus.getDefault().post(currentState);
        }
    }

}
