/*
 * A single static check that reads the stopped flag of the shared StepManager instance each time
 * it is called.
 */
package com.talsaro.sport.health.util;

import com.talsaro.sport.health.controller.StepManager;

/**
 * Tells which run mode the step counting is in.
 */
public class RunModeChecker {

    /**
     * True while the all-day step counting (RunMode.Deamon) records.
     */
    public static boolean isAutoStep() {
        return !StepManager.getInstance().isStopped();
    }
}
