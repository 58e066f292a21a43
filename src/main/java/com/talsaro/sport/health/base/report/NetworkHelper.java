/*
 * Lazily created singleton that checks connectivity through the system ConnectivityManager, using
 * a context set beforehand. setContext must run first, or the check reports false. getFloat,
 * getInt and getString ignore the key and return the default passed in.
 */
package com.talsaro.sport.health.base.report;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talsaro.sport.health.base.log.LogHelper;

public class NetworkHelper {
    private static  NetworkHelper instance = null;
    private Context context = null;
    private NetworkHelper(){
    }
    public static final synchronized  NetworkHelper getInstance(){
        if (instance == null){
            instance = new NetworkHelper();
        }
        return  instance;
    }
    public void setContext(Context context){
        this.context = context;
    }


    /**
     * Any exception, including the NullPointerException from a missing context, is logged and
     * leaves the result false. The outcome is logged at info level on every call.
     */
    public boolean isNetworkAvailable(){
        Context context = this.context;

        boolean available = false;

        try {
            ConnectivityManager connect = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connect.getActiveNetworkInfo();
            available = ((network != null) && (network.isAvailable()) ? true
                    : false);
        } catch (Exception e) {
            LogHelper.error("Tools",
                    "Fail to check network status" + e.toString());
        }

        LogHelper.info("Tools", "NetWork reachable : " + available);
        return available;
    }

    /**
     * Returns defValue whatever the key.
     */
    public float getFloat(String key, float defValue){
        return  defValue;
    }

    public int getInt(String key, int defValue){
        return  defValue;
    }

    public String getString(String key, String defValue){
        return  defValue;
    }
}
