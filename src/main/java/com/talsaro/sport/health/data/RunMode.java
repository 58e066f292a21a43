/*
 * Each mode carries a fixed integer code. ALL_MODES is filled once, in declaration order (Deamon
 * then Run), when the enum class initializes.
 */
package com.talsaro.sport.health.data;

import java.util.ArrayList;

/**
 * 应用级运动模式。用来切换独立运动及守护模式。
 *
 */
public enum RunMode {
    /**
     * 守护模式
     */
    Deamon(2),

    /**
     * 独立运动计步
     */
    Run(0);

    private RunMode(int code) {
        this.code = code;
    }

    public final int code;

    public static ArrayList<RunMode> ALL_MODES = new ArrayList<>();

    private static void populateModes() {
        for (RunMode mode : values()) {
            ALL_MODES.add(mode);
        }
    }

    static {
        populateModes();
    }
}
