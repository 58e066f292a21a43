/*
 * Coordinates downloading the files of one course, or of every course in a user plan. Construction
 * at once starts fetching course details through ExercisePlanApi one request at a time, each
 * response triggering the next. After the last response the fetched details configure the
 * per-course DownloadManager2 tasks and the done listener is told. start then downloads the
 * courses one after another, this object acting as each task's listener, and progress from all
 * courses is folded into one percentage for the callback. Calling start before the details have
 * arrived only marks the start as pending.
 */
package com.talsaro.sporti.fitness.media;

import android.util.SparseArray;

import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.health.base.entity.json.JsonEntity;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.net.RequestCallback;
import com.talsaro.sporti.fitness.model.CourseDetail;
import com.talsaro.sporti.fitness.model.UserPlan;

import java.util.ArrayList;
import java.util.List;

public class DownloadManager implements DownloadManager2.DownloadListener {

    /**
     * Told once, after every detail request has answered, whether it succeeded or not.
     */
    public interface DoneListener {
        void onDetailsLoaded();
    }

    public interface DownloadCallback {
        void onAllDone();

        void onProgress(int progress, DownloadManager manager);

        void onDownloadFailed(DownloadManager manager);
    }

    private DownloadCallback callback;
    private DoneListener doneListener;
    private int courseId;
    private UserPlan plan;
    /**
     * Course ids in fetch order. A course listed twice in a plan is fetched twice but keeps one
     * entry in details and in tasks, since both are keyed by id.
     */
    private List<Integer> courseIds = new ArrayList<Integer>();
    /**
     * Holds only the details that were fetched successfully; a course whose request fails is never
     * configured, downloaded or counted in the total progress.
     */
    private SparseArray<CourseDetail> details = new SparseArray<CourseDetail>();
    private SparseArray<DownloadManager2> tasks = new SparseArray<DownloadManager2>();
    private DownloadManager2 currentTask;
    private int totalProgress = 0;
    private int lastProgress = 0;

    public DownloadManager(int courseId) {
        this.courseId = courseId;
        initSingle();
    }

    public DownloadManager(UserPlan plan) {
        this.plan = plan;
        initFromPlan();
    }

    private void initFromPlan() {
        courseIds.clear();
        details.clear();
        // planInfos and each day's course list are used without null checks.
        List<UserPlan.PlanDay> days = plan.planInfos;
        int dayCount = days.size();
        for (int i = 0; i < dayCount; i++) {
            List<UserPlan.PlanCourse> dayCourses = days.get(i).courses;
            int courseCount = dayCourses.size();
            for (int j = 0; j < courseCount; j++) {
                UserPlan.PlanCourse item = dayCourses.get(j);
                // Entries whose id is 0 or negative are skipped entirely.
                if (item.courseId > 0) {
                    courseIds.add(item.courseId);
                    DownloadManager2 task = DownloadManager2.getInstance(item.courseId);
                    tasks.put(item.courseId, task);
                    DownloadManager2.release();
                }
            }
        }
        fetchNextDetail();
    }

    private void initSingle() {
        courseIds.clear();
        details.clear();
        tasks.clear();
        if (courseId > 0) {
            courseIds.add(courseId);
            DownloadManager2 task = DownloadManager2.getInstance(courseId);
            tasks.put(courseId, task);
            DownloadManager2.release();
        }
        fetchNextDetail();
    }

    /**
     * Starts at -1 so the first fetchNextDetail moves it to 0.
     */
    private int fetchIndex = -1;
    /**
     * Indexes details rather than courseIds; -1 means no download has started yet.
     */
    private int downloadIndex = -1;
    private boolean pendingStart = false;
    private boolean fetchDone;

    private RequestCallback requestCallback = new RequestCallback() {
        @Override
        public <T extends JsonEntity> void onRequest(int err_code, String err_msg, T rst_obj, CancelAble request_ctx) {
            if (err_code == 0) {
                if (rst_obj instanceof CourseDetail) {
                    CourseDetail d = (CourseDetail) rst_obj;
                    // fetchIndex still points at this response's course because only one request
                    // is in flight at a time.
                    details.put(courseIds.get(fetchIndex), d);
                }
            } else {
                LogHelper.info("getCourseDetail callback", "err_msg :" + err_msg);
            }
            // When no id is left to fetch, the fetch phase ends here and everything that waited on
            // it runs.
            if (!fetchNextDetail()) {
                fetchDone = true;
                computeTotalProgress();
                int size = details.size();
                for (int i=0;i<size;i++){
                    // Every key in details came from courseIds, and each of those ids was put in
                    // tasks during setup, so the lookup finds a task.
                    tasks.get(details.keyAt(i)).setConfig(details.valueAt(i));
                }
                if (doneListener != null) {
                    doneListener.onDetailsLoaded();
                }
                if (pendingStart) {
                    startNextDownload();
                }
            }
        }
    };

    /**
     * Advances fetchIndex on every call and returns false without a request once every id has been
     * asked for.
     */
    private boolean fetchNextDetail() {
        boolean ret = false;
        fetchIndex++;
        if (fetchIndex < courseIds.size()) {
            com.talsaro.sporti.fitness.ExercisePlanApi.fetchCourseDetail(courseIds.get(fetchIndex), requestCallback);
            ret = true;
        }
        return ret;
    }

    private void computeTotalProgress() {
        // Each fetched course counts as 100 units; three courses give 300.
        totalProgress = details.size() * 100;
    }

    private boolean startNextDownload() {
        boolean ret = false;
        downloadIndex++;
        // SparseArray keeps its keys sorted, so courses download in ascending id order rather than
        // plan order.
        if (downloadIndex < details.size()) {
            currentTask = DownloadManager2.getInstance(details.keyAt(downloadIndex));
            currentTask.setConfig(details.valueAt(downloadIndex));
            currentTask.setListener(this);
            currentTask.downloadNext();
            ret = true;
        }
        return ret;
    }

    public boolean needsDownload() {
        boolean ret = false;
        int size = tasks.size();
        for (int i = 0; i < size; i++) {
            DownloadManager2 task = tasks.valueAt(i);
            if (task.hasMissingFiles()) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public void start() {
        // Before the detail fetch finishes, the request is only remembered and the fetch callback
        // starts the download.
        if (fetchDone) {
            startNextDownload();
        } else {
            pendingStart = true;
        }
    }

    /**
     * Pauses only the running task; with no current task it does nothing.
     */
    public void cancel() {
        if (currentTask != null) {
            currentTask.pause();
            // Steps back so the next start() resumes this same course.
            downloadIndex--;
            currentTask = null;
        }
    }

    @Override
    public void onComplete() {
        currentTask = null;
        // When no course is left the callback hears onAllDone once and is then dropped, so a later
        // completion stays silent.
        if (!startNextDownload() && callback != null) {
            callback.onAllDone();
            callback = null;
        }
    }

    private int downloaded = 0;

    @Override
    public void onProgress(int progress) {
        // Per-course readings are summed: a rise adds the difference and a lower reading, as from
        // the next course, adds its full value. With a total of 300, readings 30, 80 and then 10
        // give 30 + 50 + 10 = 90, which the next line turns into 30.
        if (progress > lastProgress) {
            downloaded += progress - lastProgress;
        } else {
            downloaded += progress;
        }
        lastProgress = progress;
        // Float division, then scaling by 100, truncated by the int cast.
        int allDownloadProgress = (int) (((float) downloaded / (1.0f * totalProgress)) * 100);

        LogHelper.error("PlanDownloadManager", "onFileDownloadProgressChanged: returned downloadProgress = " + allDownloadProgress + ", progress" + progress + ", totalProgress = " + totalProgress);
        if (callback != null) {
            callback.onProgress(allDownloadProgress, DownloadManager.this);
        }
    }

    @Override
    public void onError(ApiResult result) {
        if (callback != null) {
            // Resets the index so the next start begins again from the first course; this happens
            // only while a callback is set.
            downloadIndex = -1;
            callback.onDownloadFailed(DownloadManager.this);
        }
    }

    /**
     * Sums the video sizes reported by each successfully fetched course detail.
     */
    public int getTotalVideoSize() {
        int c = 0;
        int size = details.size();
        for (int i = 0; i < size; i++) {
            CourseDetail d = details.valueAt(i);
            c += d.getTotalVideoSize();
        }
        return c;
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    public void setDoneListener(DoneListener doneListener) {
        this.doneListener = doneListener;
    }
}
