/*
 * Lists the two purchase kinds, each with an int code: INAPP 0, SUBS 1.
 */
package com.talsaro.sporti.api;

public enum PurchaseType {
    INAPP(0),
    SUBS(1);

    public int code;

    PurchaseType(int code) {
        this.code = code;
    }
}
