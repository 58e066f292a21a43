// Stand-in for Fresco's BaseControllerListener under its obfuscated name
// (com.facebook.drawee.b.c): a ControllerListener whose callbacks do nothing until overridden.
package com.facebook.drawee.b;

import android.graphics.drawable.Animatable;

/**
 * Subclasses override only the callbacks they need.
 */
public class c<INFO> implements d<INFO> {
    @Override
    public void onFinalImageSet(String id, INFO imageInfo, Animatable animatable) {
    }

    @Override
    public void onIntermediateImageSet(String id, INFO imageInfo) {
    }

    @Override
    public void onFailure(String id, Throwable throwable) {
    }
}
