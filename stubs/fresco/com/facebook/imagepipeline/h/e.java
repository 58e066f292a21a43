// Stand-in for Fresco's ImageInfo under its obfuscated name (com.facebook.imagepipeline.h.e):
// the size of a loaded image.
package com.facebook.imagepipeline.h;

public interface e {
    int getWidth();

    int getHeight();
}
