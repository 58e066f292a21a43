/*
 * Builds cache image paths and checks URLs against comma-separated keyword lists read from
 * NetworkHelper, using built-in lists when the stored value is empty.
 */
package com.talsaro.sport.health.util;

import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.report.NetworkHelper;

public class WebUrlFilter {

    public static String newImagePath() {
        // The file name is the current time in milliseconds, so two calls in the same millisecond
        // give the same path.
        return AppConfig.getInstance().getCachePath()+"/"+System.currentTimeMillis()+".jpg";
    }



    public static boolean isNoRefreshUrl(String url){
        String noRefreshs= NetworkHelper.getInstance().getString("web_not_refresh_url", "");
        if (noRefreshs.equalsIgnoreCase("")){
            noRefreshs="editDiscussion,viewPic,viewGroupPic,viewFeedGroupPic,exchange/productDetailInfo,topic/replyDiscussion";
        }
        String[] refreshs = noRefreshs.split(",");
        for (String refresh : refreshs) {
            // A URL matches when it contains any list entry; ".../viewPic?id=3" contains
            // "viewPic".
            if (url.indexOf(refresh) != -1) {
                return true;
            }
        }
        // Also matches when the URL itself occurs inside the whole list string; "viewPic" matches
        // this way too.
        int index = noRefreshs.indexOf(url);
        if (index != -1) {
            return true;
        }
        return false;
    }


    public static boolean isShareViewUrl(String url){
        String noRefreshs= NetworkHelper.getInstance().getString("share_view_web_window", "");
        if (noRefreshs.equalsIgnoreCase("")){
            noRefreshs="claimed,weekClaimedReward,superise";
        }
        String[] refreshs = noRefreshs.split(",");
        for (String refresh : refreshs) {
            if (url.indexOf(refresh) != -1) {
                return true;
            }
        }
        int index = noRefreshs.indexOf(url);
        if (index != -1) {
            return true;
        }
        return false;
    }

}
