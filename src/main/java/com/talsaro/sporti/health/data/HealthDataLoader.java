/*
 * The caller sets a mode and a time, then calls reload. Reload starts a LoadTask on the shared
 * executor with a snapshot of those values. The task works out a time range and queries the local
 * database off the main thread. On the main thread it then replaces the contents of the loader's
 * single records list and fires onRefresh(null, true, "", true). Readers of getRecords, including
 * wrappers, hold that same list, so they see each reload in place.
 */
package com.talsaro.sporti.health.data;

import android.os.AsyncTask;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.util.ExecutorHolder;
import com.talsaro.sporti.health.model.HealthReport;
import com.talsaro.sporti.health.callback.RefreshListener;
import com.talsaro.sporti.health.callback2.DataSource;
import com.talsaro.sporti.health.data2.HealthMetric;
import com.talsaro.sporti.health.database.HealthDatabaseManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads reports for a day, week or month window around a reference time from the local database,
 * then notifies the listener.
 */
public class HealthDataLoader implements DataSource {

    /**
     * Selects the range in computeRange: 1 is a day, 2 a week, 3 a month. The default is 0, which
     * matches no case, so the query then runs with both bounds still 0.
     */
    private int mode;
    private long startTime;
    private HealthMetric category;
    private RefreshListener listener;
    /**
     * Created once and only cleared and refilled, so a reference taken from getRecords stays valid
     * across reloads.
     */
    private List<HealthReport> records;
    LoadTask loadTask;

    public HealthDataLoader(){
        startTime = System.currentTimeMillis();
        category = HealthMetric.Total;
        records = new ArrayList<>();
    }

    public void reload(){
        // A cancelled AsyncTask does not run onPostExecute, so a slower earlier load cannot
        // overwrite the results of this newer one.
        if (loadTask!=null){
            loadTask.cancel(true);
        }
        // Mode and time are copied now, so setMode or setTime calls made after this point only
        // apply to the next reload.
        loadTask = new LoadTask(this, mode, startTime);
        loadTask.executeOnExecutor(ExecutorHolder.executor);
    }

    public void notifyListener(){
        if (listener!=null){
            listener.onRefresh(null, true, "", true);
        }
    }

    @Override
    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public long getTime() {
        return startTime;
    }

    public void setTime(long startTime){
        this.startTime = startTime;
    }


    @Override
    public List<HealthReport> getRecords() {
        return records;
    }

    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public HealthMetric getCategory() {
        return category;
    }

    public void setCategory(HealthMetric category) {
        this.category = category;
    }

    public class LoadTask extends AsyncTask<Void, Void , List<HealthReport>>{
        private int mode;
        /**
         * Held weakly so a pending task does not keep the loader alive; if the loader is
         * collected, applyRecords does nothing.
         */
        private final WeakReference<HealthDataLoader> mLoader;
        private long referenceTime;
        private long startTime;
        private long endTime;

        public LoadTask(HealthDataLoader dataLoader, int mode, long time){
            this.mode = mode;
            this.referenceTime = time;
            mLoader = new WeakReference<>(dataLoader);
        }

        @Override
        protected List<HealthReport> doInBackground(Void... unused) {
            computeRange();
            return queryRecords();
        }

        @Override
        protected void onPostExecute(List<HealthReport> records) {
            applyRecords(records);
        }

        private List<HealthReport> queryRecords(){
            return HealthDatabaseManager.getInstance(AppContext.getContext()).queryByTimeRange(startTime, endTime);
        }

        protected void applyRecords(List<HealthReport> records){
            if (mLoader.get() != null){
                // The list is cleared even when the query returns null, so a failed or empty load
                // leaves no old records and the listener is still notified.
                mLoader.get().getRecords().clear();
                if (records!=null){
                    mLoader.get().getRecords().addAll(records);
                }
                mLoader.get().notifyListener();
            }
        }

        // 1 = day, 2 = week (capped at now), 3 = month
        private void computeRange(){
            switch (mode){
                case 1:
                    startTime = DateUtil.getDayStart(referenceTime);
                    // Exactly 24 hours in milliseconds after the start of the reference day.
                    endTime = startTime + 86400000L;
                    break;
                case 2:
                    startTime = DateUtil.getWeekStart(referenceTime);
                    // 604800000 ms is seven days. For the current week the end is cut to now, so a
                    // load on Wednesday ends at the present moment instead of the coming Monday.
                    if (startTime + 604800000L> System.currentTimeMillis()){
                        endTime = System.currentTimeMillis();
                    }else{
                        endTime = startTime + 604800000L;
                    }
                    break;
                case 3:
                    startTime = DateUtil.getMonthStart(referenceTime);
                    // The end comes from the start of the following month, so months of different
                    // lengths are covered without a fixed span.
                    endTime = DateUtil.getNextMonthStart(referenceTime);
                    break;
            }
        }
    }
}
