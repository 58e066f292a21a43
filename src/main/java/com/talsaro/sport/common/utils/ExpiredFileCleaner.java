/*
 * Deletes files in a directory tree whose last-modified time is older than a cutoff. The cutoff is
 * fixed at construction as the current time minus maxInactiveMs, so any delay before startClean
 * does not move it. startClean hands off to the superclass execute, and doInBackground delegates
 * to cleanInBackground, which starts the recursive walk.
 */
package com.talsaro.sport.common.utils;

import com.litesuits.a.a.b_2;

import java.io.File;

public class ExpiredFileCleaner extends b_2<Void, Void, Void> {

    private final File dir;
    private final long cutoffTime;

    @Override
    protected Void doInBackground(Void... voids) {
        return cleanInBackground(voids);
    }

    public ExpiredFileCleaner(File dir, long maxInactiveMs) {
        this.dir = dir;
        // Example: a maxInactiveMs of 86,400,000 (one day) removes files last modified more than a
        // day before this object was built.
        cutoffTime = System.currentTimeMillis() - maxInactiveMs;
    }

    protected Void cleanInBackground(Void... voids) {
        deleteExpiredFiles(dir);
        return null;
    }

    private void deleteExpiredFiles(File dir) {
        try {
            File[] files = dir.listFiles();
            if (null == files || files.length <= 0) {
                return;
            }

            for (File file : files) {
                // Subdirectories are walked but never removed, so emptied folders remain. Each
                // level has its own try, so a failure inside one subdirectory does not stop the
                // walk of its siblings.
                if (file.isDirectory()) {
                    deleteExpiredFiles(file);
                } else {
                    if (file.lastModified() < cutoffTime) {
                        file.delete();
                    }
                }
            }
        } catch (Throwable t) {
        }
    }

    public void startClean() {
        super.execute(new Void[0]);
    }
}
