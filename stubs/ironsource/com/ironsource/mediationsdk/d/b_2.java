// Stand-in for IronSource's IronSourceError under its obfuscated name
// (com.ironsource.mediationsdk.d.b).
package com.ironsource.mediationsdk.d;

public class b_2 {
    private final int errorCode;
    private final String errorMessage;

    public b_2(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "errorCode:" + errorCode + ", errorMessage:" + errorMessage;
    }
}
