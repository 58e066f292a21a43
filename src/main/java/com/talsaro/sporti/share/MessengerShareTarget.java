/*
 * Share target for the messenger channel; with a null component, shareTo restricts the send intent
 * by package alone.
 */
package com.talsaro.sporti.share;

import android.content.ComponentName;

public class MessengerShareTarget extends ShareTarget {

    @Override
    public ShareType channel() {
        return ShareType.messenger;
    }

    @Override
    public String packageName() {
        return "com.facebook.orca";
    }

    @Override
    public ComponentName componentName() {
        return null;
    }

}
