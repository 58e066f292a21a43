/*
 * Static helpers that report analytics events and a few server pings. reportRawData,
 * reportKeyValues, reportDataString and reportSdkEvent wrap their input as JSON, usually under a
 * "data" key. They hand its text to EventStatistics as the event label and return null instead of
 * a Call. reportRunDuration goes through EventReporter. reportLocation and reportRunningRecover
 * post to the API host through ApiClient. reportLocation throttles itself with a timestamp kept in
 * the simple key-value preferences.
 */
package com.talsaro.sport.health.base.net;

import android.text.TextUtils;

import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.common.utils.NetUtil;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.geo.RunnerDbHelper;
import com.talsaro.sport.health.base.entity.run.RunRecord;
import com.talsaro.sport.health.base.location.SiteInfo;
import com.talsaro.sport.health.base.location.SiteInfoManager;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.statistics.EventStatistics;
import com.talsaro.sport.health.base.report.EventReporter;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ReportRequests {
    private static final String baseUrl = AppConfig.reportRunningCmdUrl;
    private static int netTypeCache = -1;
    private static final String uploadFileUrl = AppConfig.apiHost + "/sport/upload_file";


    /**
     * Logs the JSON text of an object holding szRawData under "data". Any error is printed and
     * swallowed.
     */
    public static Call reportRawData(String event, final String szRawData) {
        try {
            JSONObject rawHubData = new JSONObject();
            rawHubData.put("data", szRawData);
            EventStatistics.logEventWithLabel(event, rawHubData.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 上报KEY-VALUE数据
     * @param event 事件ID
     * @param params 上报变长参数, 前一个为key，后一个为Value, ex: reportKeyValues("event_id", "key1", 12, "key2", "23", "key3", 23.3)
     */
    public static Call reportKeyValues(String event, Object... params) {
        try {
            JSONObject attrsObj = new JSONObject();
            int len = params.length;

            // With two or more params, they are read as key/value pairs and each value is turned
            // into a string. The pairs object is nested, as text, under "data". For example,
            // ("k1", 12, "k2", 2.5) logs data holding the text of an object mapping k1 to "12" and
            // k2 to "2.5". An odd trailing param is dropped by the i+1 < len bound.
            if(len > 1) {

                for(int i=0; i+1 < len; i+=2) {
                    // A key that is not a String throws ClassCastException. The catch below
                    // swallows it, so nothing is logged for the event.
                    String key = (String) params[i];

                    attrsObj.put(key, String.valueOf(params[i+1]));
                }

                JSONObject rawHubData = new JSONObject();
                rawHubData.put("data", attrsObj.toString());
                EventStatistics.logEventWithLabel(event, rawHubData.toString());

            } else if(len == 1) {
                // A single param is stored under "data" as it is, with no string conversion and no
                // nesting.
                attrsObj.put("data", params[0]);
                EventStatistics.logEventWithLabel(event, attrsObj.toString());
            } else {
                // No params logs an empty data string.
                attrsObj.put("data", "");
                EventStatistics.logEventWithLabel(event, attrsObj.toString());
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }


    public static Call reportDataString(String event, final String data) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("data", data);
            EventStatistics.logEventWithLabel(event, obj.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    public static Call reportDeprecated(String event, Object... params) {
        return null;
    }

    /**
     * The data field holds the fixed text "data", with time, user_id and sdk_type alongside. Only
     * JSONException is caught here, and the event is logged even after a failed put, with whatever
     * fields were added.
     */
    public static Call reportSdkEvent(String eventName, long time, long userId, String sdkType){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("data", "data");
            jsonObject.put("time", time);
            jsonObject.put("user_id", userId);
            jsonObject.put("sdk_type", sdkType);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventStatistics.logEventWithLabel(eventName, jsonObject.toString());

        return null;
    }

    /**
     * 上报时长累计
     */
    public static void reportRunDuration(RunRecord record, boolean isFinish) {
        // Stays -1 when the run is not finished.
        long timeDiff = -1;
        if(isFinish) {
            long lastTime = RunnerDbHelper.getInstance().queryLastGpsTime(record.localId);
            // A record whose last GPS time is 0 reports nothing at all.
            if(lastTime == 0)
                return;

            // Now is taken in whole seconds and the last GPS time is subtracted from it, so now
            // 1000 and last 940 give a duration of 60.
            long lastSecond = System.currentTimeMillis()/1000;
            timeDiff = lastSecond-lastTime;
        }
        Map<String, Object> params = new HashMap<>();
        try {
            params.put("duration", timeDiff);
            params.put("localid", record.getLocalId());
            params.put("time", record.getTime());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Both cases send event 149. The second argument is 1 for a finished run and 2 otherwise.
        if(isFinish)
            EventReporter.reportEvent(149, 1, 1, params);
        else EventReporter.reportEvent(149, 2, 1, params);
    }

    /**
     * 上报位置
     */
    public static Call reportLocation(final double longitude, final double latitude, boolean needOnce) {
        try {
            // 7200000 ms is two hours. With needOnce set, a call within two hours of the last
            // stored report time returns null without sending anything. Without needOnce, the
            // report always goes ahead.
            long lastReportTs = AppContext.getSimpleKvPreferences().getLong("last_report_loc_ts", 0);
            if((System.currentTimeMillis() - lastReportTs) < 7200000
                    && needOnce) {
                return null;
            }

            // needOnce also picks the coordinates. When it is set, the given longitude and
            // latitude are sent. Otherwise the current site from SiteInfoManager is used, and no
            // coordinates are sent if there is none.
            final boolean customLocation = needOnce;
            String network;
            // The network name is "wifi" on Wi-Fi and otherwise what NetUtil reports. It is sent
            // only together with the timing fields below.
            if(NetUtil.isWifiConnected(AppContext.getContext())) {
                network = "wifi";
            } else {
                network = NetUtil.getNetworkType(AppContext.getContext());
            }

            ParamMap m = ParamMap.create();
            m.putLong("user_id", AccountHelper.getUid());

            if(customLocation) {
                m.putDouble("longitude", longitude);
                m.putDouble("latitude", latitude);

            } else {
                SiteInfo site = SiteInfoManager.getInstance().getSite();
                if(site != null) {
                    m.putDouble("longitude", site.getLongitude());
                    m.putDouble("latitude", site.getLatitude());
                }
            }

            // net_ts must be a '|'-separated string of at least five parts: the dns, connect,
            // request and receive times as integers, then an action name. Fewer parts, or a part
            // that is not an integer, throws. The outer catch swallows that, so no request is sent
            // and null is returned.
            String netTs = AppContext.getDefaultPreferences().getString("net_ts", null);
            if(!TextUtils.isEmpty(netTs)) {
                String segment[] = netTs.split("\\|");
                String dns_time = segment[0];
                String connect_time = segment[1];
                String request_post = segment[2];
                String api_back_time = segment[3];
                String aciton = segment[4];

                m.putInt("dns_time", Integer.valueOf(dns_time));
                m.putInt("connect_time", Integer.valueOf(connect_time));
                m.putInt("request_time", Integer.valueOf(request_post));
                m.putInt("receive_time", Integer.valueOf(api_back_time));
                m.put("net_type", network);
                m.put("aciton", aciton);
            }

            String url = AppConfig.apiHost + "/sport/v2/report_location";
            // The Call is returned so the caller can cancel it. The callback only records the
            // throttle time.
            return ApiClient.getInstance().request(
                    url, m, new NetCallbacks.NetCallback() {
                @Override
                public void onNetFinished(ApiResult ret) {
                    // The throttle timestamp is written only after a successful custom report with
                    // a non-zero longitude. The value stored is the current time.
                    if(longitude != 0
                            && customLocation
                            && ret.isSuccess()) {
                        LogHelper.error("report_location", "longitude: "+longitude
                                +" latitude: "+latitude);
                        AppContext.getSimpleKvPreferences().edit()
                                .putLong("last_report_loc_ts", System.currentTimeMillis()).apply();
                        return;
                    }
                }
            });
        } catch (Throwable e) {

        }
        // Reached only when a step above threw, and the error is dropped without logging.
        return null;
    }

    /**
     * 上报跑步记录恢复情况
     */
    public static Call reportRunningRecover(int kindId, boolean bRecover) {
        // No callback is given, so the response is ignored.
        ParamMap m = ParamMap.of("user_id", AccountHelper.getUid()
                , "kind_id", kindId, "bRecover", bRecover);

        String url = AppConfig.apiHost + "/sport/v2/report_running_recover";
        return ApiClient.getInstance().request(url, m, null);
    }

    public static Call reportNoop(String event, final String data) {
        return null;
    }
    public static Call reportKeyValuesNoop(String event, Object... params) {

        return null;
    }
}
