/*
 * Enumerates activity categories as plain constants with no fields or behavior.
 */
package com.talsaro.sport.health.base.entity.run.info;

public enum ActivityType {
    innerRun,
    outterRun,
    still,
    run,
    walk,
    unkown,
    sit,
    move,
    quiet,
    transport,
    checkAdd,
    stillHardwareStep
}
