// Stand-in for Fresco's entry point (com.facebook.drawee.backends.pipeline.Fresco).
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.e.g;

/**
 * initialize only hands the context to g.
 */
public class Fresco {
    private static boolean initialized;

    public static void initialize(Context context) {
        g.setContext(context);
        initialized = true;
    }

    public static c newDraweeControllerBuilder() {
        return new c();
    }

    public static g getImagePipeline() {
        return g.getInstance();
    }
}
