// Stand-in for Google Play services' PendingResult (com.google.android.gms.common.api): a result
// handed to its callback on the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /** setResultCallback */
    public void a(final l<R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.a(result));
    }
}
