/*
 * Measures phase timings for four app endpoints and stores them as one preference string. The
 * factory attaches a listener only to matching URLs and gives every other call the no-op listener.
 * okhttp's phase callbacks record wall-clock times into fields, and responseBodyEnd() builds the
 * summary. For three of the endpoints, each completed response also triggers a location report.
 */
package com.talsaro.sport.common.net;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.base.net.ReportRequests;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;
import okhttp3.Request;

public  class HttpTimingListener extends EventListener{

    public static final Factory factory = new EventListener.Factory() {

        @Override
        public EventListener create(Call call) {

            // Matching is by substring of the full URL, so any host or query carrying the same
            // path also matches.
            String url = call.request().url().toString();

            if(url.contains("/app_config/app_config")
                    || url.contains("/sport/v2/draw_group_run_reward")
                    || url.contains("/sport/v2/get_user_info")
                    || url.contains("/v2/get_balance") ){

                return new HttpTimingListener(url);

            }

            return NONE;

        }

    };

    private String url;
    /**
     * Fields stay 0 for phases that never fire, such as DNS and connect on a reused connection,
     * which makes that figure 0.
     */
    private long dnsEndMillis;
    private long dnsStartMillis;
    private long connectEndMillis;
    private long connectStartMillis;
    private long requestHeadersEndMillis;
    private long requestHeadersStartMillis;
    private long responseHeadersStartMillis;
    private long responseBodyEndMillis;
    private StringBuilder builder;

    public HttpTimingListener(String url){
        this.url = url;
        builder =new StringBuilder();
    }

    private void report(String eventName){

        // The summary lists DNS, connect, request and response durations, pipe-separated and
        // followed by the endpoint tag: 12, 30, 2 and 150 ms on a get_user_info call give
        // 12|30|2|150|get_user_info.
        if(eventName.equalsIgnoreCase("responseBodyEnd")){
            //append event
            builder
                    .append(dnsEndMillis - dnsStartMillis).append("|")
                    .append(connectEndMillis - connectStartMillis).append("|")
                    .append(requestHeadersEndMillis - requestHeadersStartMillis).append("|")
                    .append(responseBodyEndMillis - responseHeadersStartMillis)
                    .append("|").append(classifyUrl(url));
            // Each completed call overwrites the single net_ts preference, so only the latest
            // timing is kept; apply() writes it asynchronously.
            AppContext.getDefaultPreferences().edit().putString("net_ts",builder.toString()).apply();

        }

        // Runs on every report call whatever the event name, passing the fixed values 0.0, 0.0 and
        // false.
        if(url.contains("/sport/v2/draw_group_run_reward")   ||
                url.contains("/sport/v2/get_user_info")|| url.contains("/v2/get_balance")){
            ReportRequests.reportLocation(0.0, 0.0, false);

        }
    }

    /**
     * Checked in order and the first match wins; an unmatched URL gives none.
     */
    private String  classifyUrl(String url){

        if(url.contains("/app_config/app_config")){
            return "app_config";
        }else if(url.contains("/sport/v2/draw_group_run_reward")){
            return "draw_group_run_reward";
        }else if(url.contains("/sport/v2/get_user_info")){
            return "get_user_info";
        }else if(url.contains("v2/get_balance")){
            return "get_balance";
        }

        return "none";
    }
    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        dnsStartMillis = System.currentTimeMillis();
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        dnsEndMillis = System.currentTimeMillis();
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        connectStartMillis = System.currentTimeMillis();
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        connectEndMillis = System.currentTimeMillis();
    }

    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        requestHeadersStartMillis = System.currentTimeMillis();
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        requestHeadersEndMillis = System.currentTimeMillis();
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        requestHeadersEndMillis = System.currentTimeMillis();
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        responseHeadersStartMillis = System.currentTimeMillis();
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        // The end time must be set before report() runs, because the summary reads it.
        responseBodyEndMillis = System.currentTimeMillis();
        report("responseBodyEnd");
    }
}
