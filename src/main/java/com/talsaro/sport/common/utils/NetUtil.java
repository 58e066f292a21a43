/*
 * Reports connectivity state through Android's ConnectivityManager and TelephonyManager, and
 * gathers simple ping statistics toward the configured API host. The availability and Wi-Fi checks
 * return false on any thrown error instead of propagating it, and getNetworkType returns "none" in
 * the same way. getPingStats resolves the host through CachedDns when a cached address exists,
 * then runs the system ping and parses its summary lines. It labels the result "wifi" or with the
 * cellular generation, using the other two methods.
 */
package com.talsaro.sport.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.talsaro.sport.common.net.CachedDns;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.log.LogHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NetUtil
{
    /**
     * 检测网络是否可用
     */
    public static boolean isNetworkAvailable(Context context)
    {
        // Reads the application context from AppContext rather than the context argument, and
        // reports no network while that context is unset.
        if (AppContext.getContext() == null)
        {
            return false;
        }

        try
        {
            ConnectivityManager conn = (ConnectivityManager) AppContext.getContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (conn == null)
            {
                LogUtil.logWarn("get CONNECTIVITY_SERVICE failed");
                return false;
            }

            // 检测主动连接的网络
            NetworkInfo activeNetwork = conn.getActiveNetworkInfo();
            // An active network that reports itself available is enough to return true.
            if (activeNetwork != null && activeNetwork.isAvailable())
            {
                // 网络正常
                LogUtil.logVerbose(activeNetwork.getTypeName() + " net is connected");
                return true;
            }

            // 检测所有已连接的网络
            NetworkInfo[] networks = conn.getAllNetworkInfo();
            if (networks != null)
            {
                // Otherwise, any network in the full list that is connected counts, even when it
                // is not the active one.
                for (int i = 0; i < networks.length; i++)
                {
                    if (networks[i].isConnected())
                    {
                    	LogUtil.logVerbose(networks[i].getTypeName() + " net is connected");
                        return true;
                    }
                }
            }
        }
        catch (Throwable e)
        {
        }
        // Reached when nothing is connected, or when any call above threw.
        LogUtil.logVerbose("no net is connected");
        return false;
    }

    /**
     * 检测WIFI是否可用
     */
    public static boolean isWifiConnected(Context context)
    {
        try
        {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conn == null)
            {
                LogUtil.logWarn("get CONNECTIVITY_SERVICE failed");
                return false;
            }
            NetworkInfo[] networks = conn.getAllNetworkInfo();
            if (networks == null)
            {
                LogUtil.logWarn("getAllNetworkInfo failed");
                return false;
            }
            else
            {
                // Only the first TYPE_WIFI entry is consulted, and its connected state is the
                // answer. A list with no Wi-Fi entry gives false.
                for (NetworkInfo networkInfo : networks)
                {
                    LogUtil.logVerbose("type: " + networkInfo.getType() + ", isConnected: " + networkInfo.isConnected());
                    if (ConnectivityManager.TYPE_WIFI == networkInfo.getType())
                    {
                        return (true == networkInfo.isConnected());
                    }
                }
            }
        }
        catch (Throwable e)
        {
        }
        return false;
    }
    
    public static String getNetworkType(Context ctx) {
		try {
			TelephonyManager mTelephonyManager = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			int networkType = mTelephonyManager.getNetworkType();
			// Radio types are grouped into generation labels. Unknown and unlisted codes return
			// "none", as does any thrown error, such as a null telephony service.
			switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_GSM:
				return "2G";
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
				return "3G";
			case TelephonyManager.NETWORK_TYPE_LTE:
			case TelephonyManager.NETWORK_TYPE_IWLAN:
			case 19:
				return "4G";
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				return "none";
			default:
				return "none";
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return "none";
    }
    
    public static Map<String, Object> getPingStats() throws Throwable{
        String apiDomain = AppConfig.apiHost;
        LinkedHashMap<String, List<InetAddress>> cache = CachedDns.cache;
        String host = apiDomain.substring(apiDomain.lastIndexOf("/") + 1);
        if(!cache.isEmpty() && cache.containsKey(host)) {
            // With a cached entry, the first cached address is pinged instead of the host name.
            apiDomain = cache.get(host).get(0).getHostAddress();
        }
        // Sends four echo requests. The read loop below blocks until ping's output ends.
        Process p = Runtime.getRuntime().exec("ping -c 4 "+apiDomain);
        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String lost_pkg = null;
        String delay = null;
        String inputLine = null;
        Map<String, Object> stats = new LinkedHashMap<>();
        while ((inputLine = in.readLine()) != null) {
            if(inputLine.contains("packet loss")) {
                int left_index = inputLine.indexOf("received");
                int right_index = inputLine.indexOf("%");
                right_index = right_index > 0 ? right_index-1 : right_index;
                // For a summary such as "4 packets transmitted, 4 received, 0% packet loss",
                // skipping 10 characters past "received" lands after the ", ". The end index stops
                // just before the %, giving "0".
                lost_pkg = inputLine.substring(left_index+10,right_index+1);
            }
            if(inputLine.contains("avg")) {
                // Starting the search at index 20 skips the slashes in the "min/avg/max/mdev"
                // label. For "rtt min/avg/max/mdev = 10.5/20.7/...", the text between the next
                // slash and the following dot is "20", the whole-millisecond part of the average.
                int left_index = inputLine.indexOf("/",20);
                int right_index = inputLine.indexOf(".", left_index);
                delay = inputLine.substring(left_index+1,right_index);
            }
        }
        String net_type = isWifiConnected(AppContext.getContext()) ? "wifi":getNetworkType(AppContext.getContext());
        // A value stays null when its summary line never appeared in ping's output.
        stats.put("lost_pkg",lost_pkg);
        stats.put("delay",delay);
        stats.put("net_type",net_type);
        LogHelper.logError("NetUtil","lost_pkg ",lost_pkg," delay ",delay," net_type ",net_type);
        return stats;

    }
}
