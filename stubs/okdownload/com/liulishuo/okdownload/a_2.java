// Stand-in for OkDownload's DownloadListener under its obfuscated name
// (com.liulishuo.okdownload.a), as its callers use it: progress, then the end of the task.
package com.liulishuo.okdownload;

public interface a_2 {
    /** Bytes so far of total (total 0 or less when unknown). */
    void a(c task, long soFar, long total);

    /** The task ended: error is null when the file is complete. */
    void a(c task, Exception error);
}
