// Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common): why a
// connection failed.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;
    private final String errorMessage;

    public ConnectionResult(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        // Prints the bare number; Play services names the status code and adds the resolution.
        return "ConnectionResult{" + errorCode + ", " + errorMessage + "}";
    }
}
