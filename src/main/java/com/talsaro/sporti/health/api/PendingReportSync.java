/*
 * Contract for re-uploading locally stored reports that are still pending.
 */
package com.talsaro.sporti.health.api;

public interface PendingReportSync {
    void syncPending();
}
