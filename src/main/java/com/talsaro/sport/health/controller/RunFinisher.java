/*
 * Singleton that sends the end of a run to one of two review screens, chosen by overload. The
 * outdoor finishRun passes every argument through openRecordReview to ActivityRunData. The indoor
 * one goes to ActivityInnerRecordReview.
 */
package com.talsaro.sport.health.controller;

import android.content.Context;

import com.talsaro.sport.history.ui.activity.ActivityInnerRecordReview;
import com.talsaro.sport.history.ui.activity.ActivityRunData;

/**
 * Opens the review screen of a saved run: at the end of a run and from the history timeline.
 */
public class RunFinisher {

    private static final RunFinisher sInstance = new RunFinisher();

    public static RunFinisher getInstance() {
        return sInstance;
    }

    /**
     * The review of a stored outdoor run (ActivityRunData), by its local id.
     */
    public void openRecordReview(Context context, long localId, int kindId, int groupId,
                                 boolean showStretch, String from) {
        ActivityRunData.open(context, localId, kindId, groupId, showStretch, from);
    }

    /**
     * End of an outdoor run: its review opens.
     */
    public void finishRun(Context context, long localId, int kindId, int groupId,
                          boolean showStretch, String from) {
        openRecordReview(context, localId, kindId, groupId, showStretch, from);
    }

    /**
     * End of an indoor run: its review opens with the result panel and the step total.
     */
    public void finishRun(Context context, long localId, int kindId, int groupId,
                          boolean showStretch, boolean showResult, long totalStep) {
        // kindId and groupId are not passed on. This overload is picked over the outdoor one by
        // its boolean and long trailing arguments.
        ActivityInnerRecordReview.open(context, localId, showStretch, showResult, totalStep);
    }
}
