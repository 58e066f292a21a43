/*
 * Builds and sends the exercise-plan requests to the server. Every method starts a fresh ParamMap,
 * adds user_id from AccountHelper.getUid() and then adds its own fields. The three fetch methods
 * go through a new CancelableRequest with a fresh model instance (PlanHomepage, UserPlan or
 * CourseDetail) and return a CancelAble. The report, operate and feedback methods post through the
 * shared ApiClient with a NetCallback and return the okhttp Call. No state is kept between calls,
 * so the methods can be called in any order.
 */
package com.talsaro.sporti.fitness;

import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.net.NetCallbacks.NetCallback;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.base.net.CancelableRequest;
import com.talsaro.sport.health.base.net.RequestCallback;
import com.talsaro.sporti.fitness.model.CourseDetail;
import com.talsaro.sporti.fitness.model.PlanHomepage;
import com.talsaro.sporti.fitness.model.UserPlan;

import okhttp3.Call;

public class ExercisePlanApi
{
    /**
     * Each URL is joined only once, when the class is initialized, from the value
     * AppConfig.apiHost has at that moment.
     */
    private static final String HOMEPAGE_URL = AppConfig.apiHost + "/exercise_plan/get_homepage";
    private static final String PLAN_DETAIL_URL = AppConfig.apiHost + "/exercise_plan/get_plan_detail_info";
    private static final String COURSE_DETAIL_URL = AppConfig.apiHost + "/exercise_plan/get_course_detail";
    private static final String REPORT_EVALUATION_URL = AppConfig.apiHost + "/exercise_plan/report_evaluation_record";
    private static final String OPERATE_PLAN_URL = AppConfig.apiHost + "/exercise_plan/operate_user_plan";
    private static final String FEEDBACK_URL = AppConfig.apiHost + "/exercise_plan/feedback";
    private static final String REPORT_TRAIN_URL = AppConfig.apiHost + "/exercise_plan/report_train_info";

    public static CancelAble fetchHomepage(RequestCallback callback)
    {
        ParamMap values = ParamMap.create();
        values.putLong("user_id", AccountHelper.getUid());
        return new CancelableRequest().request(HOMEPAGE_URL, values, callback, new PlanHomepage());
    }

    /**
     * Sends one training record as eight separate form fields; unlike the fetch methods, the
     * callback comes first in the argument list.
     */
    public static Call reportTrainInfo(NetCallback callback, int courseId, int actionId, int costTime
            , int caloric, long beginTs, long endTs, int dayIndex)
    {
        ParamMap values = ParamMap.create();
        values.putLong("user_id", AccountHelper.getUid());
        values.putInt("course_id", courseId);
        values.putInt("action_id", actionId);
        values.putInt("cost_time", costTime);
        values.putInt("caloric", caloric);
        // train_ts is the send time in whole seconds, so 5,999 ms becomes 5; beginTs and endTs are
        // passed on exactly as given, with no conversion.
        values.putLong("train_ts", System.currentTimeMillis() / 1000);
        values.putLong("begin_ts", beginTs);
        values.putLong("end_ts", endTs);
        values.putInt("day_index", dayIndex);
        return ApiClient.getInstance().request(REPORT_TRAIN_URL, values, callback);
    }

    public static CancelAble fetchPlanDetail(int planId, RequestCallback callback)
    {
        ParamMap values = ParamMap.create();
        values.putLong("user_id", AccountHelper.getUid());
        values.putInt("plan_id", planId);
        return new CancelableRequest().request(PLAN_DETAIL_URL, values, callback, new UserPlan());
    }

    public static CancelAble fetchCourseDetail(int courseId, RequestCallback callback)
    {
        ParamMap values = ParamMap.create();
        values.putLong("user_id", AccountHelper.getUid());
        values.putInt("course_id", courseId);
        // The course id is set on the CourseDetail up front because its parseJson caches the reply
        // under a preferences name built from that id; an instance without it would use
        // fitness_course_0.
        return new CancelableRequest().request(COURSE_DETAIL_URL, values, callback, new CourseDetail(courseId));
    }

    /**
     * healthReportId goes as a string field, while intensity and frequency go as ints, exactly as
     * passed.
     */
    public static Call reportEvaluation(String healthReportId, int exeIntensity, int exeFrequency, NetCallback callback)
    {
        ParamMap values = ParamMap.create();
        values.putLong("user_id", AccountHelper.getUid());
        values.put("health_report_id", healthReportId);
        values.putInt("exercise_intensity", exeIntensity);
        values.putInt("exercise_frequency", exeFrequency);
        return ApiClient.getInstance().request(REPORT_EVALUATION_URL, values, callback);
    }

    /**
     * operType is sent verbatim as oper_type; it is not checked against any set of values here.
     */
    public static Call operateUserPlan(int planId, String operType, NetCallback callback)
    {
        ParamMap values = ParamMap.create();
        values.putLong("user_id", AccountHelper.getUid());
        values.putInt("plan_id", planId);
        values.put("oper_type", operType);
        return ApiClient.getInstance().request(OPERATE_PLAN_URL, values, callback);
    }

    /**
     * A feedback entry carries the course, plan and action ids together with the free-text
     * comment, which is sent as given.
     */
    public static Call sendFeedback(int courseId, int planId, int actionId
            , String comment, NetCallback callback)
    {
        ParamMap values = ParamMap.create();
        values.putLong("user_id", AccountHelper.getUid());
        values.putInt("course_id", courseId);
        values.putInt("plan_id", planId);
        values.putInt("action_id", actionId);
        values.put("feedback_comment", comment);
        return ApiClient.getInstance().request(FEEDBACK_URL, values, callback);
    }
}
