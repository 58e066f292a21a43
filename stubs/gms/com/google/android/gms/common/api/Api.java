// Stand-in for Google Play services' Api (com.google.android.gms.common.api): names a service a
// client is built for.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
