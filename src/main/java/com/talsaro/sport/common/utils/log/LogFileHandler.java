/*
 * A FileHandler that builds its file name pattern from a directory. FileHandler rotates at limit
 * bytes, keeps count files and, with append set, continues the newest file.
 */
package com.talsaro.sport.common.utils.log;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;

/**
 * Writes log records to rotating files log0.txt, log1.txt ... in a directory, which it creates.
 */
public class LogFileHandler extends FileHandler {

    public LogFileHandler(String dir, int limit, int count, boolean append) throws IOException {
        super(pattern(dir), limit, count, append);
    }

    /**
     * Must be static because it runs before super(). If mkdirs fails, FileHandler's constructor
     * throws the IOException.
     */
    private static String pattern(String dir) {
        new File(dir).mkdirs();
        return new File(dir, "log%g.txt").getPath();
    }
}
