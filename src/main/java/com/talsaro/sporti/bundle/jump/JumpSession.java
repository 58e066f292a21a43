/*
 * Process-wide static values, written by refreshSession and read by JumpIntentBuilder.
 */
package com.talsaro.sporti.bundle.jump;

/**
 * 跳转时携带的 token 与时间戳
 */

public class JumpSession {
    public static String token;
    public static long timestamp;

}
