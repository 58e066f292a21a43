// Stand-in for Google Play services' ConnectionResult under its obfuscated name
// (com.google.android.gms.common.b).
package com.google.android.gms.common;

public class b_2 extends ConnectionResult {
    public b_2(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }

    /** getErrorMessage */
    public String e() {
        return getErrorMessage();
    }
}
