// Stand-in for LiteSuits' TaskExecutor under its obfuscated name (com.litesuits.a.a.g): runs a
// Runnable on a worker thread.
package com.litesuits.a.a;

public class g {
    /** start */
    public static void a(Runnable runnable) {
        b_2.EXECUTOR.execute(runnable);
    }
}
