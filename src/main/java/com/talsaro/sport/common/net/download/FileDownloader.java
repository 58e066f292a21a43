/*
 * Downloads a URL into a target file through a sibling "_tmp" file, resuming with an HTTP Range
 * header when partial data is already on disk, then renaming the temp file into place. start
 * checks login and issues a GET through NetCallbacks. ResponseCallback writes the body, reports
 * progress, and posts the outcome to the NetCallbacks handler, where complete listeners run once
 * and are then dropped. The call field marks a running download and is cleared on completion,
 * failure, cancel and discard.
 */
package com.talsaro.sport.common.net.download;

import android.text.TextUtils;

import com.talsaro.sport.common.database.ErrorLogger;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.utils.FileUtil;
import com.talsaro.sport.common.utils.LogUtil;
import com.talsaro.sport.common.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FileDownloader {
    private static HashMap<String, FileDownloader> INSTANCES = new HashMap<>();

    public interface ProgressListener {
        void onProgress(FileDownloader downloader, int progress);
    }

    public interface CompleteListener {
        void onComplete(FileDownloader downloader, ApiResult result);
    }

    private boolean stale = false;

    protected File file;
    private File tempFile;
    protected String url;
    private Call call;
    private ProgressListener progressListener;
    private LinkedList<CompleteListener> listeners;

    public FileDownloader(String url, File file) {
        this.url = url;
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    /**
     * A missing target file counts as stale whatever the flag holds, so a discarded or
     * never-downloaded file is always reported stale.
     */
    public boolean isStale() {
        if (!file.exists()) return true;

        return stale;
    }

    /**
     * start sets the call field, and cancel, discard, onFailure and notifyComplete clear it.
     */
    public boolean isRunning() {
        return call != null;
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
            call = null;
        }
    }

    /**
     * Unlike cancel, this also deletes the partial temp file and the target, so the next start
     * begins from byte zero.
     */
    public void discard() {
        if (call != null) {
            call.cancel();
            call = null;
        }

        if (tempFile != null) {
            tempFile.delete();
            tempFile = null;
        }

        file.delete();
    }

    /**
     * The name comes from the target's absolute path, so the same target always maps to the same
     * temp file and a partial download can be resumed by a later instance.
     */
    private File getTempFile() {
        return new File(file.getAbsolutePath() + "_tmp");
    }

    public void start() {
        if (isRunning()) return;

        // Without login no request is made; the login-expired result reaches the listeners through
        // a Runnable while call stays null.
        if (!NetCallbacks.getInstance().isLoggedIn()) {
            com.litesuits.common.b.a_2.a(new Runnable() {
                @Override
                public void run() {
                    notifyComplete(ApiResult.loginExpired());
                }
            });
            return;
        }

        tempFile = getTempFile();

        // Only http and https URLs issue a request; for other URLs start returns with call still
        // null.
        if (!isNotHttpUrl(url)) {
            if (tempFile.exists()) {
                // Resume a partial download from the temp file's current length
                long range = tempFile.length();
                HashMap<String, String> headers = new HashMap<String, String>();
                // The value asks for everything from offset N, e.g. a 400-byte temp file sends
                // "bytes=400-".
                headers.put("RANGE", StringUtils.concat("bytes=", range, '-'));
                call = NetCallbacks.getInstance().request(NetCallbacks.HttpMethod.kHttpGet, url, null, false,
                        headers, new ResponseCallback(true));
            } else {
                call = NetCallbacks.getInstance().request(NetCallbacks.HttpMethod.kHttpGet, url, null, false,
                        null, new ResponseCallback(true));
            }
        }
    }

    /**
     * The list is copied and cleared before calling out, so each listener fires once per
     * completion and may add or remove listeners during its callback without disturbing the loop;
     * listeners added then wait for the next completion.
     */
    protected void notifyComplete(ApiResult result) {
        call = null;
        if (listeners != null) {
            LinkedList<CompleteListener> list = new LinkedList<>(this.listeners);
            listeners.clear();
            for (CompleteListener listener : list) {
                listener.onComplete(this, result);
            }
        }
    }

    /**
     * Progress arrives on the thread copying the body, so it is posted to the NetCallbacks handler
     * before reaching the listener.
     */
    private void notifyProgress(final int progress) {
        if (progressListener != null) {
            NetCallbacks.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    progressListener.onProgress(FileDownloader.this, progress);
                }
            });
        }
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    public void addListener(CompleteListener listener) {
        if (listeners == null) {
            listeners = new LinkedList<>();
        }
        listeners.add(listener);
    }

    public void removeListener(CompleteListener listener) {
        if (listeners == null) {
            return;
        }
        listeners.remove(listener);
    }

    private class ResponseCallback implements Callback {
        private boolean resume;
        int startOffset = 0;
        int maxPercent = 0;

        /**
         * This runs right after start assigns the temp file, so the offset equals the bytes
         * already on disk, or zero if there are none.
         */
        ResponseCallback(boolean resume) {
            this.resume = resume;

            if (resume) {
                startOffset = (int) tempFile.length();
            }
        }

        public void onProgress(long written, long total) {
            LogUtil.logDebug(StringUtils.concat("onProgress written:", written, ", total:", total));

            // The reply's length covers only the remaining bytes, so the offset is added to both
            // sides, e.g. offset 400 with 100 of 600 written gives 500/1000 = 50 percent.
            int percent = (int) ((float) (written + startOffset) / (float) (total + startOffset) * 100);
            if (percent > maxPercent) {
                maxPercent = percent;
            }

            notifyProgress(percent);
        }

        @Override
        public void onFailure(final Call call, final IOException e) {
            // This is cleared at once on the network thread, so isRunning turns false before the
            // posted completion runs.
            FileDownloader.this.call = null;
            final ApiResult result = ApiResult.fromIOException(e);
            NetCallbacks.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    notifyComplete(result);
                }
            });
        }

        @Override
        public void onResponse(Call call, final Response response) throws IOException {
            // A 304 counts as success only when the file is present; with no file it is outside
            // the 2xx range and ends in the last branch as an error.
            if (response.code() == 304 && file.exists()) {
                stale = false;
                NetCallbacks.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyComplete(ApiResult.success());
                    }
                });
            } else if (response.isSuccessful()) {
                InputStream inputStream = null;
                ApiResult result;
                try {
                    inputStream = response.body().byteStream();
                    final long contentLength = response.body().contentLength();

                    FileUtil.ProgressCallback progressCallback = null;
                    // Without a progress listener a null callback is passed, so no per-chunk
                    // progress is computed.
                    if (progressListener != null) {
                        progressCallback = new FileUtil.ProgressCallback() {
                            @Override
                            public void onProgress(long bytes) {
                                ResponseCallback.this.onProgress(bytes, contentLength);
                            }
                        };
                    }

                    // Opens the temp file in append mode only for a 206 reply, so new bytes land after
                    // the partial data whose length set the Range start; a full reply overwrites it.
                    boolean ok = FileUtil.copyStream(inputStream, new FileOutputStream(tempFile, resume && response.code() == 206), progressCallback);
                    if (!ok) {
                        result = new ApiResult(-52);
                    } else {
                        // When the temp file holds at least the reply's length, the old target is
                        // deleted first so the rename does not have to replace an existing file.
                        if (contentLength <= tempFile.length()) {
                            FileUtil.deleteFile(file);
                        }
                        // A temp file shorter than the reply's length counts as truncated. After a
                        // resumed 206, 400 bytes kept plus a 600-byte reply gives 1000, which is
                        // at least 600. OkHttp reports an unknown length as -1, which always
                        // passes.
                        if (contentLength > tempFile.length() || !tempFile.renameTo(file)) {
                            ErrorLogger.logDetails("src", tempFile.getAbsolutePath(),
                                    "dest", file.getAbsolutePath());
                            result = new ApiResult(-100);
                        } else {
                            stale = false;

                            result = ApiResult.success();
                        }
                    }
                } catch (IOException e) {
                    // An I/O error while copying yields the same code as a failed copy.
                    result = new ApiResult(-52);
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    // The body is closed in finally, so the connection is released on success and
                    // failure alike.
                    response.body().close();
                }

                final ApiResult finalResult = result;
                NetCallbacks.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyComplete(finalResult);
                    }
                });
            } else {
                // Other replies pass their HTTP code and message to the listeners as the result.
                NetCallbacks.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ApiResult result = new ApiResult(response.code(), response.message());
                        notifyComplete(result);
                    }
                });
            }
        }
    }

    private boolean isNotHttpUrl(String url) {
        return TextUtils.isEmpty(url) || (!url.startsWith("http://") && !url.startsWith("https://"));
    }
}
