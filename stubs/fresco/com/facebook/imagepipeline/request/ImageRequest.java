// Stand-in for Fresco's ImageRequest (com.facebook.imagepipeline.request): which image to load,
// and at what size.
package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.common.ResizeOptions;

public class ImageRequest {
    private final Uri sourceUri;
    private final ResizeOptions resizeOptions;

    ImageRequest(Uri sourceUri, ResizeOptions resizeOptions) {
        this.sourceUri = sourceUri;
        this.resizeOptions = resizeOptions;
    }

    public static ImageRequest fromUri(String uri) {
        return uri == null || uri.length() == 0 ? null : new ImageRequest(Uri.parse(uri), null);
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    public ResizeOptions getResizeOptions() {
        return resizeOptions;
    }
}
