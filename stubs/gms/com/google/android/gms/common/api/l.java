// Stand-in for Google Play services' ResultCallback under its obfuscated name
// (com.google.android.gms.common.api.l).
package com.google.android.gms.common.api;

public interface l<R> {
    /** onResult */
    void a(R result);
}
