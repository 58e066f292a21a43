/*
 * Connectivity snapshot holding connection and Wi-Fi flags plus its creation time, which
 * NetStatusObserver uses to judge a cached disconnected state stale.
 */
package com.talsaro.sport.health.base.net;

/**网络状态模型*/
public class NetworkState {
    /**网络是否可以用*/
    public boolean isConnected;
    /**判断网络是否是wifi*/
    public boolean isWifi;
    /**网络状态返回的时间*/
    public long timestamp = 0;

    public NetworkState(boolean isConnected,boolean isWifi){
        this.isConnected = isConnected;
        this.isWifi = isWifi;
        timestamp = System.currentTimeMillis();
    }
}
