/*
 * Holds the prices and rates for paid features, read from the app config's pay_point object. parse
 * returns null for a null object; otherwise a missing int key becomes 0 and a missing double key
 * becomes NaN, as optDouble returns.
 */
package com.talsaro.sport.health.appconfig;

import org.json.JSONObject;

public class PayPoint {
    public int start;
    /**
     * 获取专业报告
     */
    public int professionalReport;
    /**
     * 查看详细报告
     */
    public int detailedReport;
    /**
     * 节省比例
     */
    public double saveRate;
    /**
     * 当前价格
     */
    public double currentPrice;


    public static PayPoint parse(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        PayPoint payPoint = new PayPoint();
        payPoint.start = jo.optInt("start");
        payPoint.professionalReport = jo.optInt("get_professional_report");
        payPoint.detailedReport = jo.optInt("view_detailed_report");
        payPoint.saveRate = jo.optDouble("save_rate");
        payPoint.currentPrice = jo.optDouble("current_price");
        return payPoint;
    }
}
