// Stand-in for LiteSuits' AsyncTask under its obfuscated name (com.litesuits.a.a.b): runs
// doInBackground on a worker thread, then onPostExecute with its result on the main thread;
// publishProgress hands values to onProgressUpdate on the main thread.
package com.litesuits.a.a;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class b_2<Params, Progress, Result> {
    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "lite-async");
        t.setDaemon(true);
        return t;
    });
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final AtomicBoolean cancelled = new AtomicBoolean();
    private final AtomicBoolean started = new AtomicBoolean();

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled() {
    }

    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        if (!isCancelled()) {
            MAIN.post(() -> onProgressUpdate(values));
        }
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // mayInterruptIfRunning is ignored and doInBackground keeps running; unlike Android's
        // AsyncTask, where true interrupts the worker thread, cancelling here only makes the
        // main-thread step call onCancelled instead of onPostExecute.
        return cancelled.compareAndSet(false, true);
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    @SafeVarargs
    public final b_2<Params, Progress, Result> execute(final Params... params) {
        if (!started.compareAndSet(false, true)) {
            throw new IllegalStateException("Cannot execute task: the task has already been executed");
        }
        onPreExecute();
        EXECUTOR.execute(() -> {
            final Result result = doInBackground(params);
            MAIN.post(() -> {
                if (isCancelled()) {
                    onCancelled();
                } else {
                    onPostExecute(result);
                }
            });
        });
        return this;
    }
}
