// Stand-in for Google Maps' MapsInitializer (com.google.android.gms.maps): nothing to set up here.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public static int initialize(Context context) {
        return 0;
    }
}
