/*
 * Writes log entries to files through a java.util.logging Logger that has one LogFileHandler in
 * the StoragePaths log directory. The constructor records the current day start and calls
 * initLogger, which builds the Logger only once. Each log call first runs rotateLogFileIfNeeded,
 * which swaps in a fresh handler when the day start has advanced. Logger and lastRotateTime are
 * static, so all instances share one Logger, named after the first instance's loggerName.
 */
package com.talsaro.sport.health.base.log;

import android.content.Context;

import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.common.utils.log.LogFileHandler;
import com.talsaro.sport.common.utils.log.LogFormatter;
import com.talsaro.sport.common.utils.log.WLogger;
import com.talsaro.sport.health.appconfig.StoragePaths;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileLogger implements WLogger {

    private static Logger logger;
    private static volatile long lastRotateTime;
    private Context context;
    private String loggerName;

    public FileLogger(Context context, String loggerName) {
        this.context = context;
        this.loggerName = loggerName;
        // Each new instance resets the shared rotation mark to the current day start.
        lastRotateTime = DateUtil.getDayStart(System.currentTimeMillis());
        initLogger();
    }

    @Override
    public void log(String k, String v) {
        rotateLogFileIfNeeded();
        // k and v are joined with " , ", so key a and value b are logged as "a , b".
        logger.log(Level.INFO, k + " , " + v);
    }

    @Override
    public void log(String k, String v, Level level) {
        rotateLogFileIfNeeded();
        logger.log(level, k + " , " + v);
    }

    public void rotateLogFileIfNeeded() {
        long now = DateUtil.getDayStart(System.currentTimeMillis());
        // Example: with lastRotateTime at the start of one day, the first call whose day start is
        // later swaps the handlers and moves the mark. Later calls with that same day start skip
        // this block.
        if (logger != null && now > lastRotateTime) {
            try {
                Handler[] handlers = logger.getHandlers();
                for (Handler handler : handlers) {
                    handler.close();
                    logger.removeHandler(handler);
                }
                String filePath = StoragePaths.getLogDir();
                LogFileHandler fileHandler = new LogFileHandler(
                        filePath, 1024 * 10 * 1000, 15, true);
                fileHandler.setEncoding("UTF-8");
                fileHandler
                        .setFormatter(new LogFormatter(false));
                logger.setUseParentHandlers(false);
                logger.addHandler(fileHandler);
                // Set last, so a failure above leaves the mark unchanged and the next log call
                // tries the swap again.
                lastRotateTime = now;
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    protected void initLogger() {
        try {
            // Only the first instance builds the Logger; later ones reuse it whatever their
            // loggerName.
            if (logger == null) {
                logger = Logger.getLogger(loggerName);
                logger.setLevel(Level.INFO);

                // Any handlers already on a Logger of this name are closed and dropped, so entries
                // go only to the new file handler.
                Handler[] handlers = logger.getHandlers();
                for (Handler handler : handlers) {
                    handler.close();
                    logger.removeHandler(handler);
                }

                // 添加 文件 handler
                String filePath = StoragePaths.getLogDir();
                LogFileHandler fileHandler = new LogFileHandler(
                        filePath, 1024 * 10 * 1000, 15, true);
                fileHandler.setEncoding("UTF-8");
                fileHandler
                        .setFormatter(new LogFormatter(false));
                logger.setUseParentHandlers(false);
                logger.addHandler(fileHandler);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}
