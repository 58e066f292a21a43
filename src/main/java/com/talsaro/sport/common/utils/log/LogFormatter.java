/*
 * Formats each record as one line: a timestamp, the level, optionally the source, then the
 * formatted message.
 */
package com.talsaro.sport.common.utils.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line a record: "2024-05-01 08:30:00.123 INFO message", with the source class and method
 * after the level when withSource is set.
 */
public class LogFormatter extends Formatter {
    private final boolean withSource;
    /**
     * Locale.ENGLISH keeps the digits ASCII on every device; the default time zone applies.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

    public LogFormatter(boolean withSource) {
        this.withSource = withSource;
    }

    /**
     * Synchronized because the single SimpleDateFormat instance is not thread-safe.
     */
    @Override
    public synchronized String format(LogRecord record) {
        StringBuilder sb = new StringBuilder(format.format(new Date(record.getMillis())))
                .append(' ').append(record.getLevel().getName()).append(' ');
        if (withSource) {
            sb.append(record.getSourceClassName()).append('.').append(record.getSourceMethodName()).append(' ');
        }
        // formatMessage fills in the record's parameters and resource-bundle text before the line
        // ends with '\n'.
        return sb.append(formatMessage(record)).append('\n').toString();
    }
}
