/*
 * Sends one measurement with its pulse points and timestamp, reporting the outcome to a listener.
 */
package com.talsaro.sporti.health.api;

import com.talsaro.sporti.health.callback.ResultListener;

import java.util.List;

public interface ReportSubmitter {
    void submitReport(int hr, int sbp, int dbp, int oxy, double blood,
                      List<String> ecgPoints, long timestamp, ResultListener listener);
}
