// Stand-in for OkDownload's DownloadTask under its obfuscated name (com.liulishuo.okdownload.c):
// downloads one URL to one file on a worker thread, telling its listeners of progress and of the
// end; cancellable.
package com.liulishuo.okdownload;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class c {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "okdownload");
        t.setDaemon(true);
        return t;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final int id = NEXT_ID.getAndIncrement();
    private final String url;
    private final File file;
    private final int minIntervalMillis;
    private final boolean callbackOnMainThread;
    private final boolean passIfAlreadyCompleted;
    private final List<com.liulishuo.okdownload.a_2> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean running;
    private volatile boolean canceled;

    c(String url, File file, int minIntervalMillis, boolean callbackOnMainThread, boolean passIfAlreadyCompleted) {
        this.url = url;
        this.file = file;
        this.minIntervalMillis = minIntervalMillis;
        this.callbackOnMainThread = callbackOnMainThread;
        this.passIfAlreadyCompleted = passIfAlreadyCompleted;
    }

    /** getId */
    public int c() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public File getFile() {
        return file;
    }

    public boolean isRunning() {
        return running;
    }

    void addListener(com.liulishuo.okdownload.a_2 listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void removeListener(com.liulishuo.okdownload.a_2 listener) {
        listeners.remove(listener);
    }

    /** cancel */
    public void x() {
        canceled = true;
    }

    /** Starts the download unless it is already running. */
    void enqueue() {
        if (running) {
            return;
        }
        running = true;
        canceled = false;
        EXECUTOR.execute(this::run);
    }

    private void run() {
        Exception error = null;
        try {
            // Any non-empty file counts as complete here, while OkDownload checks its stored
            // breakpoint record of the task instead.
            if (!(passIfAlreadyCompleted && file.isFile() && file.length() > 0)) {
                download();
            }
        } catch (Exception e) {
            error = e;
        }
        running = false;
        final Exception end = error;
        deliver(() -> {
            for (com.liulishuo.okdownload.a_2 l : listeners) {
                l.a(this, end);
            }
        });
    }

    private void download() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            final long total = connection.getContentLengthLong();
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            long soFar = 0;
            long lastCallback = 0;
            // The file is always rewritten from its first byte over one connection, while
            // OkDownload resumes from saved progress and may split the download into blocks.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (canceled) {
                        throw new IOException("canceled");
                    }
                    out.write(buffer, 0, n);
                    soFar += n;
                    long now = System.currentTimeMillis();
                    if (now - lastCallback >= minIntervalMillis) {
                        lastCallback = now;
                        final long progress = soFar;
                        deliver(() -> {
                            for (com.liulishuo.okdownload.a_2 l : listeners) {
                                l.a(this, progress, total);
                            }
                        });
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    private void deliver(Runnable r) {
        if (callbackOnMainThread) {
            MAIN.post(r);
        } else {
            r.run();
        }
    }

    /** Builder(url, folder) */
    public static class a_2 {
        private final String url;
        private final File parent;
        private String filename;
        private int minIntervalMillis = 3000;
        private boolean callbackOnMainThread = true;
        private boolean passIfAlreadyCompleted = true;

        public a_2(String url, File parent) {
            this.url = url;
            this.parent = parent;
        }

        /** setFilename */
        public a_2 a(String filename) {
            this.filename = filename;
            return this;
        }

        /** setMinIntervalMillisCallbackProcess */
        public a_2 a(int millis) {
            this.minIntervalMillis = millis;
            return this;
        }

        /** setAutoCallbackToUIThread */
        public a_2 a(boolean onMainThread) {
            this.callbackOnMainThread = onMainThread;
            return this;
        }

        /** setPassIfAlreadyCompleted */
        public a_2 b(boolean pass) {
            this.passIfAlreadyCompleted = pass;
            return this;
        }

        /** build */
        public c a() {
            // Without a filename the given folder path itself becomes the target file, unlike
            // OkDownload, which treats it as a folder and takes the name from the response or URL.
            File target = filename != null ? new File(parent, filename) : parent;
            return new c(url, target, minIntervalMillis, callbackOnMainThread, passIfAlreadyCompleted);
        }
    }
}
