/*
 * Builds the feedback request from the report id, a result flag and free text, adds the report's
 * vitals for flag 2, and posts it once to the feedback endpoint through the shared ApiClient. The
 * answer arrives asynchronously in the callback, which talks to the Refreshable view and Context
 * given at construction.
 */
package com.talsaro.sporti.health.measure;

import android.content.Context;
import android.widget.Toast;

import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sporti.health.callback2.Refreshable;
import com.talsaro.sporti.health.contract.HealthDetailCallback;
import com.talsaro.sporti.health.model.HealthReport;

import org.json.JSONObject;

/**
 * Sends the user's verdict on a report. On success the view is notified; on failure the server
 * message is shown as a toast.
 */
public class FeedbackSubmitterImpl implements HealthDetailCallback {

    private Refreshable view;
    private Context context;

    public FeedbackSubmitterImpl(Refreshable view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void submitFeedback(final String reportId, final int result, final String content, final HealthReport report) {
        // A null report, id or text sends nothing, and neither the view nor a toast is touched.
        if(report == null || reportId == null || content == null) {
            return;
        }
        ParamMap params = new ParamMap();
        params.putLong("user_id", AccountHelper.getUid());

        params.put("report_id", reportId);
        // Flags 0, 1 and 2 all send the text; flag 2 also sends the report's pressures and heart
        // rate. Any other flag posts only user_id and report_id.
        if(result == 0){
            params.putInt("result_flag", 0);
            params.put("other_feedback", content);
        } else if(result == 1){
            params.putInt("result_flag", 1);
            params.put("other_feedback", content);
        } else if(result == 2){
            params.putInt("result_flag", 2);
            params.put("other_feedback", content);
            params.putInt("systolic_prssure", report.getSystolicPressure());
            params.putInt("diastolic_pressure", report.getDiastolicPressure());
            params.putInt("heart_rate", report.getHeartRate());
        }
        // The callback reuses the name result for the ApiResult, hiding the int parameter inside
        // it.
        ApiClient.getInstance().post(feedbackUrl, params, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult result) {
                if (result.isSuccess()) {
                    JSONObject json = result.getBody();
                    // A success response without a body does not notify the view.
                    if(json== null) {
                        return;
                    }
                    view.onFeedbackSubmitted();
                } else {
                    Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Built once from AppConfig.apiHost when the class is initialised.
     */
    private static final String feedbackUrl = AppConfig.apiHost
            + "/ai_health_examination/report_user_feedback";
}
