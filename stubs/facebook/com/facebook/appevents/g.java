// Stand-in for the Facebook SDK's AppEventsLogger under its obfuscated name
// (com.facebook.appevents.g): events are dropped.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

/**
 * The context passed in is ignored.
 */
public class g {
    /** newLogger */
    public static g a(Context context) {
        return new g();
    }

    /** logEvent */
    public void a(String eventName, Bundle parameters) {
    }
}
