/*
 * Share target for the whatsapp channel; with a null component, shareTo restricts the send intent
 * by package alone.
 */
package com.talsaro.sporti.share;

import android.content.ComponentName;

public class WhatsappShareTarget extends ShareTarget {

    @Override
    public ShareType channel() {
        return ShareType.whatsapp;
    }

    @Override
    public String packageName() {
        return "com.whatsapp";
    }

    @Override
    public ComponentName componentName() {
        return null;
    }

}
