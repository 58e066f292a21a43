/*
 * Two static factories, the Future one converting its argument and then delegating to the
 * Runnable-like one.
 */
package io.a;

import java.util.concurrent.Future;

public abstract class a_2 {

    public static a_2 a(io.a.c.a_2 run) {
        io.a.d.b.b_2.a(run, "run is null");
        return io.a.e.a_2.a(new io.a.d.d.a.a_2(run));
    }


    public static a_2 a(Future<?> future) {
        io.a.d.b.b_2.a(future, "future is null");
        return a(io.a.d.b.a_2.a(future));
    }
}
