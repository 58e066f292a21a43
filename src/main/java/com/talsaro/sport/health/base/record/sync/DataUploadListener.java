/*
 * Two-callback contract reporting whether an upload succeeded or failed.
 */
package com.talsaro.sport.health.base.record.sync;

public interface DataUploadListener{
    void onUploadSuccess();
    void onUploadFail();
}
