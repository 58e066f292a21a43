// Stand-in for Fresco's ImageRequest under its obfuscated name (com.facebook.imagepipeline.l.a).
package com.facebook.imagepipeline.l;

import com.facebook.imagepipeline.request.ImageRequest;

public class a_2 {
    /** ImageRequest.fromUri */
    public static ImageRequest a(String uri) {
        return ImageRequest.fromUri(uri);
    }
}
