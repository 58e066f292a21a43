/*
 * Schedules a Runnable by getting a worker from the abstract a(), wrapping the task and passing it
 * to the worker. The returned handle runs the task and then calls its own a(), which picks between
 * two worker calls depending on whether it runs on the task's thread.
 */
package io.a;

import java.util.concurrent.TimeUnit;

public abstract class d_2 {

    public void b() {

    }

    public io.a.a.b_2 a(Runnable run) {
        // A zero delay in nanoseconds means immediate scheduling.
        return a(run, 0L, TimeUnit.NANOSECONDS);
    }

    public io.a.a.b_2 a(Runnable run, long delay, TimeUnit unit) {
        final b_2 w = a();

        final Runnable decoratedRun = io.a.e.a_2.a(run);

        // The wrapper is both the scheduled task and the handle returned to the caller.
        a_2 sr = new a_2(decoratedRun, w);

        w.a(sr, delay, unit);

        return sr;
    }



    public abstract b_2 a();


    public abstract static class b_2 implements io.a.a.b_2 {

        public io.a.a.b_2 a(Runnable run) {
            return a(run, 0L, TimeUnit.NANOSECONDS);
        }

        public long a(TimeUnit unit) {
            // Converts wall-clock milliseconds to the requested unit.
            return unit.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        }

        public abstract io.a.a.b_2 a(Runnable run, long delay, TimeUnit unit);
    }

    /**
     * Given in minutes by the system property, with a default of 15, and stored in nanoseconds.
     */
    static final long a = TimeUnit.MINUTES.toNanos(Long.getLong("rx2.scheduler.drift-tolerance", 15));

    static final class a_2 implements io.a.a.b_2, Runnable {
        final Runnable a;

        final b_2 b;

        Thread c;

        a_2(Runnable task, b_2 worker) {
            this.a = task;
            this.b = worker;
        }

        @Override
        public void run() {
            // Records the running thread so a() can tell whether it was called from inside the
            // task.
            c = Thread.currentThread();
            try {
                a.run();
            } finally {
                // Runs even if the task throws.
                a();
                c = null;
            }
        }

        @Override
        public void a() {
            if (c == Thread.currentThread() && b instanceof io.a.d.f.g) {
                ((io.a.d.f.g)b).c();
            } else {
                b.a();
            }
        }
    }
}
