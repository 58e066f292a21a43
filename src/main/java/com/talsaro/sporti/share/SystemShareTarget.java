/*
 * Share target with neither package nor component, so any app may handle the intent and shareTo
 * skips c.a.
 */
package com.talsaro.sporti.share;

import android.content.ComponentName;

public class SystemShareTarget extends ShareTarget {

    @Override
    public ShareType channel() {
        return ShareType.system;
    }

    @Override
    public String packageName() {
        return null;
    }

    @Override
    public ComponentName componentName() {
        return null;
    }

}
