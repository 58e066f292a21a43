// Stand-in for Fresco's entry point under its obfuscated name
// (com.facebook.drawee.backends.pipeline.a).
package com.facebook.drawee.backends.pipeline;

import com.facebook.imagepipeline.e.g;

/**
 * Both forward to Fresco's static methods.
 */
public class a_2 {
    /** newDraweeControllerBuilder */
    public static c a() {
        return Fresco.newDraweeControllerBuilder();
    }

    /** getImagePipeline */
    public static g c() {
        return Fresco.getImagePipeline();
    }
}
