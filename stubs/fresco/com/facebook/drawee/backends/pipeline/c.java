// Stand-in for Fresco's PipelineDraweeControllerBuilder under its obfuscated name
// (com.facebook.drawee.backends.pipeline.c), with its real-named members beside the obfuscated
// ones: collects the image, its size and the listener, and builds the controller.
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.drawee.b.a_2;
import com.facebook.drawee.b.d;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * The old controller and auto-play settings are ignored. setUri and setImageRequest each replace
 * the uri, and empty text gives none. Resize options change only through setImageRequest.
 */
public class c {
    private Uri uri;
    private ResizeOptions resizeOptions;
    private d<?> listener;

    public c setImageRequest(ImageRequest request) {
        this.uri = request == null ? null : request.getSourceUri();
        this.resizeOptions = request == null ? null : request.getResizeOptions();
        return this;
    }

    public c setOldController(DraweeController oldController) {
        return this;
    }

    public c setAutoPlayAnimations(boolean autoPlay) {
        return this;
    }

    public c setUri(String uriString) {
        this.uri = uriString == null || uriString.length() == 0 ? null : Uri.parse(uriString);
        return this;
    }

    /** setUri */
    public c a(String uriString) {
        return setUri(uriString);
    }

    public c setControllerListener(d<?> listener) {
        this.listener = listener;
        return this;
    }

    /** setControllerListener */
    public c a(d<?> listener) {
        return setControllerListener(listener);
    }

    public a_2 build() {
        return new a_2(uri, resizeOptions, listener);
    }

    /** build */
    public a_2 h() {
        return build();
    }
}
