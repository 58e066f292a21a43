/*
 * Implementations are what WLogBaseProvider.getLogger returns for each model name.
 */
package com.talsaro.sport.common.utils.log;

import java.util.logging.Level;

/**
 * A named log that stores key/value entries.
 */
public interface WLogger {
    void log(String key, String value);

    void log(String key, String value, Level level);
}
