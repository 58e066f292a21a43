/*
 * Re-uploads reports kept in the local database that are still waiting to be sent. syncPending
 * reads them on a background executor and calls uploadRecord for each; uploadRecord posts the same
 * fields the first submission sends and, when the server answers with a report id, stores that id
 * on the record, sets type 2 and writes it back through HealthDatabaseManager.
 */
package com.talsaro.sporti.health.report;

import android.content.Context;
import android.os.AsyncTask;

import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.util.ExecutorHolder;
import com.talsaro.sporti.health.api.PendingReportSync;
import com.talsaro.sporti.health.database.HealthDatabaseManager;
import com.talsaro.sporti.health.model.HealthReport;

import java.util.List;

import org.json.JSONObject;

public class PendingReportSyncImpl implements PendingReportSync {
    private Context context;
    public PendingReportSyncImpl(Context context) {
        this.context = context;
    }

    @Override
    public void syncPending() {
        // The database read runs on ExecutorHolder.executor, off the calling thread; the uploads
        // are asynchronous posts, so the loop waits for no answer.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                HealthDatabaseManager manager = HealthDatabaseManager.getInstance(context);
                // Status 1 is the report type ReportSubmitterImpl saves for a failed upload; a
                // null list means nothing is sent.
                List<HealthReport> list = manager.getRecordsByStatus(1);
                if (list != null) {
                    for (final HealthReport report : list) {
                        uploadRecord(report);
                    }
                }
                return null;
            }
        }.executeOnExecutor(ExecutorHolder.executor);
    }

    private void uploadRecord(final HealthReport report) {
        ParamMap params = new ParamMap();
        params.putLong("user_id", AccountHelper.getUid());
        params.putInt("heart_rate", report.getHeartRate());
        params.putInt("systolic_prssure", report.getSystolicPressure());
        params.putInt("diastolic_pressure", report.getDiastolicPressure());
        params.putInt("blood_oxygen", report.getBloodOxygen());
        params.putDouble("blood_viscosity", report.getBloodViscosity());
        // The pulse column holds the pulse JSON array that was built when the report was first
        // submitted.
        params.put("pulse", report.getPulse());
        params.putDouble("bmi", AccountHelper.getAccount().getUserInfo().getBmi());
        // The stored update time is in milliseconds and the server gets seconds, e.g. 12345678 ms
        // becomes 12345.
        params.putLong("measure_ts", report.getUpdateTime() / 1000L);
        ApiClient.getInstance().post(reportUrl, params, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult response) {
                // A success without a body or without a data object leaves the record unchanged.
                if (response.isSuccess()) {
                    JSONObject json = response.getBody();
                    if (json == null) {
                        return;
                    }
                    JSONObject info = json.optJSONObject("data");

                    if (info == null) {
                        return;
                    }
                    // A report_id that is missing or not a decimal number leaves the record
                    // pending.
                    Long reportId;
                    try {
                        reportId = Long.valueOf(info.optString("report_id"));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    if (reportId != null) {
                        report.setReportId(reportId);
                        // Type 2 is the value ReportSubmitterImpl stores for an uploaded report.
                        report.setReportType(2);
                        HealthDatabaseManager manager = HealthDatabaseManager.getInstance(context);
                        manager.updateRecord(report);
                    }

                } else {
                    // Failures are only logged; the record keeps its pending state for the next
                    // syncPending.
                    LogHelper.error("networks,report_health_examination_info:",response.getMessage());
                }
            }
        });
    }

    private static final String reportUrl = AppConfig.apiHost
            + "/ai_health_examination/report_health_examination_info";
}
