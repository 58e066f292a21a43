// Stand-in for OkDownload's UnifiedListenerManager under its obfuscated name
// (com.liulishuo.okdownload.i): attaches listeners to tasks and starts them.
package com.liulishuo.okdownload;

import java.util.HashMap;
import java.util.Map;

public class i {
    private final Map<Integer, c> tasks = new HashMap<>();

    /** attachAndEnqueueIfNotRun */
    public synchronized void a(c task, a_2 listener) {
        tasks.put(task.c(), task);
        task.addListener(listener);
        task.enqueue();
    }

    /** detachListener(task, listener) */
    public synchronized void b(c task, a_2 listener) {
        task.removeListener(listener);
    }

    /** Forgets the task of this id (its run and listeners go on). */
    public synchronized void b(int id) {
        // Listeners stay attached, unlike OkDownload's detachListener(id), which drops the
        // listeners of that task.
        tasks.remove(id);
    }
}
