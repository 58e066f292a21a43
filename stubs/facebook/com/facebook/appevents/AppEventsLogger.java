// Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.appevents): no analytics service
// here; events are dropped.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

/**
 * The context passed in is ignored.
 */
public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
    }
}
