/*
 * Holds the four values that parseResult copies from result extras.
 */
package com.talsaro.sporti.bundle.jump;

public class JumpResult {
    public long userId;
    public String deviceId;
    public String token;
    public long timestamp;
}
