/*
 * Checks that ShellUtil.runCommand returns the whole output of a 100000-line pipeline, with exit
 * code 0.
 */
package com.talsaro.sport.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShellUtilTest {

    /**
     * The timeout turns a run that blocks on a full pipe into a failure instead of a hang.
     */
    @Test(timeout = 20000)
    public void outputLargerThanThePipeComesBackWhole() {
        ShellUtil.CommandResult result = ShellUtil.runCommand("yes | head -n 100000", false);

        assertEquals(0, result.exitCode);
        // Each line of yes is a single y, so 100000 characters means every line came back with its
        // line break dropped.
        assertEquals(100000, result.successMsg.length());
    }
}
