/*
 * Loads the history screen's data and pushes it to a DataCallback view. loadHistory reads the
 * stored measurement timestamps on a background executor and delivers them on the main thread.
 * loadMonth starts two independent loads for the month that contains a timestamp: a server request
 * and a local database query. Each load, when it finishes, sends a RecordInfo summary and its
 * record list to the view. The view can therefore receive two summaries for one month, in
 * whichever order the two loads finish.
 */
package com.talsaro.sporti.health.measure;

import android.content.Context;
import android.os.AsyncTask;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.util.ExecutorHolder;
import com.talsaro.sporti.health.model.HealthReport;
import com.talsaro.sporti.health.model.RecordInfo;
import com.talsaro.sporti.health.callback2.DataCallback;
import com.talsaro.sporti.health.contract.HealthHistoryPresenter;
import com.talsaro.sporti.health.data2.HealthLevels;
import com.talsaro.sporti.health.data2.HealthRecordFetcher;
import com.talsaro.sporti.health.database.HealthDatabaseManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HealthHistoryPresenterImpl implements HealthHistoryPresenter {
    private DataCallback view;
    private Context context;

    public HealthHistoryPresenterImpl(DataCallback view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void loadHistory() {
        // The query runs on ExecutorHolder.executor, and onPostExecute brings the resulting list
        // back to the main thread.
        new AsyncTask<Void, Void, List<Long>>() {
            @Override
            protected List<Long> doInBackground(Void... voids) {
                return queryTimestamps(voids);
            }

            @Override
            protected void onPostExecute(List<Long> data) {
                showTimestamps(data);
            }

            protected List<Long> queryTimestamps(Void... voids) {
                return HealthDatabaseManager.getInstance(AppContext.getContext()).getTimestamps();
            }

            protected void showTimestamps(List<Long> data) {
                super.onPostExecute(data);
                // The timestamp list is handed to the view through onMonthsLoaded.
                view.onMonthsLoaded(data);
            }
        }.executeOnExecutor(ExecutorHolder.executor);
    }

    @Override
    public void loadMonth(final long timestamp) {
        // load from network
        final long startTime = DateUtil.getMonthStart(timestamp);
        // end of the range: slightly before the next month starts
        final long nextMonthStamp = (DateUtil.getNextMonthStart(timestamp) - 10);
        // Both ends of the range are sent to the server as yyyyMMdd day strings, so the network
        // query works in whole days. The local query instead uses the raw month bounds.
        String start = formatDay(startTime);
        String end = formatDay(nextMonthStamp);
        HealthRecordFetcher.getInstance().fetchRecords(
                "all",
                "month",
                start,
                end,
                new HealthRecordFetcher.HealthRecordCallback() {
                    @Override
                    public void onSuccess(String healthResult, List<HealthReport> records) {
                        if (healthResult == null) {
                            healthResult = "";
                        }
                        // The abnormal count comes from HealthLevels.countAbnormal over the same
                        // list whose size gives the record count.
                        RecordInfo info = new RecordInfo(timestamp, healthResult, records.size(), HealthLevels.countAbnormal(records));
                        view.onSummaryLoaded(info);
                        view.onRecordsLoaded(records);
                    }

                    // A failed request still sends the view a summary for the month, with zero
                    // counts and an empty result, but sends no record list.
                    @Override
                    public void onFailure(String message) {
                        RecordInfo info = new RecordInfo(timestamp, "", 0, 0);
                        view.onSummaryLoaded(info);
                    }
                }
        );
        // The local load starts right after the request is queued, without waiting for it, so the
        // two loads run at the same time.
        loadLocalRecords(timestamp);
    }

    private void loadLocalRecords(final long timestamp) {
        new AsyncTask<Void, Void, List<HealthReport>>() {
            @Override
            protected List<HealthReport> doInBackground(Void... voids) {
                return queryRecords(voids);
            }

            @Override
            protected void onPostExecute(List<HealthReport> data) {
                showRecords(data);
            }

            protected List<HealthReport> queryRecords(Void... voids) {
                // The database is queried with the month's start and the next month's start as raw
                // timestamps, not with the day strings sent to the server.
                return HealthDatabaseManager.getInstance(context).queryByTimeRange(DateUtil.getMonthStart(timestamp), DateUtil.getNextMonthStart(timestamp));
            }

            protected void showRecords(List<HealthReport> data) {
                super.onPostExecute(data);
                // A null result from the database skips the view update entirely. An empty list
                // still sends a summary with zero counts.
                if (data == null) {
                    return;
                }
                int count = data.size();
                int abnormalCount = HealthLevels.countAbnormal(data);
                RecordInfo info = new RecordInfo(timestamp, "", count, abnormalCount);
                view.onSummaryLoaded(info);
                view.onRecordsLoaded(data);
            }
        }.executeOnExecutor(ExecutorHolder.executor);
    }

    /**
     * A new SimpleDateFormat is built on each call, in the default time zone, so the same instant
     * can give a different day string on devices set to different zones.
     */
    public static String formatDay(long time) {
        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date(time);
        return df.format(date);
    }
}
