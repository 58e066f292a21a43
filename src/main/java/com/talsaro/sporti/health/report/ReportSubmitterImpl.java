/*
 * Uploads one finished measurement to the report endpoint and keeps a local copy of it.
 * submitReport encodes the pulse records as a JSON array string, posts all values with the user
 * id, BMI and a timestamp in seconds, and in the callback calls the listener and saveLocally. A
 * successful upload is saved with the server's report id and type 2; a failed one with id 0 and
 * type 1, the type PendingReportSyncImpl queries. Local saves run on ExecutorHolder.executor.
 */
package com.talsaro.sporti.health.report;

import android.content.Context;
import android.os.AsyncTask;

import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.entity.UserInfo;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.util.ExecutorHolder;
import com.talsaro.sporti.health.api.ReportSubmitter;
import com.talsaro.sporti.health.callback.ResultListener;
import com.talsaro.sporti.health.database.HealthDatabaseManager;
import com.talsaro.sporti.health.model.HealthReport;
import com.talsaro.sporti.health.view.HealthUserInfoActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReportSubmitterImpl implements ReportSubmitter {
    private Context context;
    /**
     * Holds the pulse string of the latest submission; each call overwrites it.
     */
    private  String pulseJson;
    /**
     * Nothing in this class changes it, so every saved record gets sync flags 0.
     */
    private int attempts = 0;

    public ReportSubmitterImpl(Context context) {
        this.context = context;
        loadUserInfo();
    }

    private void loadUserInfo() {
        UserInfo userInfo = HealthUserInfoActivity.pendingUserInfo;
    }

    @Override
    public void submitReport(final int hr, final int sbp, final int dbp,
                             final int oxy, final double blood, final List<String> ecgPoints,
                             final long timestamp, final ResultListener listener) {
        // Converted before posting and before returning, so the caller may clear ecgPoints right
        // after the call.
        final String pulse = toJsonArray(ecgPoints);
        pulseJson = pulse;
        ParamMap params = new ParamMap();
        params.putLong("user_id", AccountHelper.getUid());
        params.putInt("heart_rate", hr);
        params.putInt("systolic_prssure", sbp);
        params.putInt("diastolic_pressure", dbp);
        params.putInt("blood_oxygen", oxy);
        params.putDouble("blood_viscosity", blood);
        params.put("pulse", pulseJson);
        // BMI comes from the account profile at submit time.
        params.putDouble("bmi", AccountHelper.getAccount().getUserInfo().getBmi());
        // Milliseconds become seconds, e.g. 12345678 becomes 12345.
        params.putLong("measure_ts", timestamp / 1000L);
        ApiClient.getInstance().post(reportUrl, params, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult result) {
                // A success result with a null body falls to the else branch and is stored as
                // pending.
                if (result.isSuccess() && result.getBody() != null) {
                    JSONObject json = result.getBody();
                    if (json == null) {
                        return;
                    }
                    JSONObject info = json.optJSONObject("data");
                    if (info == null) {
                        return;
                    }
                    // Without a data object or a non-empty report_id neither the listener is
                    // called nor anything saved.
                    String reportId = info.optString("report_id");
                    if (reportId != null && reportId.length() > 0) {
                        // The listener hears of success before the local save is queued.
                        listener.onSuccess(reportId);
                        saveLocally(hr, sbp, dbp, oxy, blood, pulse,
                                timestamp, reportId, 2, attempts);
                    }
                } else {
                    // Failures are stored with id "0" and type 1 before the listener is told.
                    saveLocally(hr, sbp, dbp, oxy, blood, pulse,
                            timestamp, "0", 1, attempts);
                    listener.onFailure(result.getMessage());
                }
            }
        });
    }

    // reportType 2 marks an uploaded report, 1 one still to be uploaded
    private void saveLocally(final int hr, final int sbp, final int dbp, final int oxy,
                             final double blood, final String pulse, final long timestamp,
                             final String reportId,
                             final int reportType, final int attempts) {
        // Builds one record and inserts it as a one-element list on ExecutorHolder.executor, off
        // the network callback.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                HealthDatabaseManager databaseManager = HealthDatabaseManager.getInstance(context);
                List<HealthReport> list = new ArrayList<HealthReport>();
                HealthReport report = new HealthReport();
                report.setHeartRate(hr);
                report.setSystolicPressure(sbp);
                report.setDiastolicPressure(dbp);
                report.setBloodOxygen(oxy);
                report.setBloodViscosity(blood);
                report.setPulse(pulse);
                report.setUpdateTime(timestamp);
                report.setReportType(reportType);
                // The id string is parsed as a long, so it must be a decimal number; failed
                // uploads store 0.
                report.setReportId(Long.valueOf(reportId));
                report.setSyncFlags(attempts);
                list.add(report);
                databaseManager.insertRecords(list);
                return null;
            }
        }.executeOnExecutor(ExecutorHolder.executor);
    }

    /**
     * Wraps each entry in double quotes as it stands and joins them with commas, e.g.
     * ["{1520,3}","{1560,5}"]; an empty list gives "[]" and null gives an empty string.
     */
    private String toJsonArray(List<String> ecgPoints) {
        if (ecgPoints == null) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("[");
        for (int i = 0; i < ecgPoints.size(); i++) {
            stringBuffer.append("\"");
            stringBuffer.append(ecgPoints.get(i));
            stringBuffer.append("\"");
            if (i != ecgPoints.size() - 1) {
                stringBuffer.append(",");
            }

        }
        stringBuffer.append("]");
        return stringBuffer.toString();
    }

    /**
     * Same endpoint PendingReportSyncImpl posts pending reports to.
     */
    private static final String reportUrl = AppConfig.apiHost
            + "/ai_health_examination/report_health_examination_info";
}
