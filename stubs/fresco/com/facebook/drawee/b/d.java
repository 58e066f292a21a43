// Stand-in for Fresco's ControllerListener under its obfuscated name (com.facebook.drawee.b.d):
// told when a controller's image is set or fails.
package com.facebook.drawee.b;

import android.graphics.drawable.Animatable;

/**
 * The listener a controller reports to.
 */
public interface d<INFO> {
    void onFinalImageSet(String id, INFO imageInfo, Animatable animatable);

    void onIntermediateImageSet(String id, INFO imageInfo);

    void onFailure(String id, Throwable throwable);
}
