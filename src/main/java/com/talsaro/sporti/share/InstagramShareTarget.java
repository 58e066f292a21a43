/*
 * Share target for the instagram channel; with no component set, shareTo restricts the send intent
 * by package alone.
 */
package com.talsaro.sporti.share;

import android.content.ComponentName;

public class InstagramShareTarget extends ShareTarget {

    @Override
    public ShareType channel() {
        return ShareType.instagram;
    }

    @Override
    public String packageName() {
        return "com.instagram.android";
    }

    @Override
    public ComponentName componentName() {
        return null;
    }

}
