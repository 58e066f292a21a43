// Stand-in for Fresco's DraweeController under its obfuscated name (com.facebook.drawee.b.a):
// the controller the pipeline builder makes, loading one image and telling its listener.
package com.facebook.drawee.b;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.e.g;

/**
 * attach loads the image through g and shows it. It reports the final image with only its size and
 * a null animatable. Intermediate images are never reported, and a null uri does nothing, not even
 * report a failure.
 */
public class a_2 implements DraweeController {
    private static int nextId;
    private final String id = "controller_" + (nextId++);
    private final Uri uri;
    private final ResizeOptions resizeOptions;
    private final d<com.facebook.imagepipeline.h.e> listener;

    @SuppressWarnings("unchecked")
    public a_2(Uri uri, ResizeOptions resizeOptions, d<?> listener) {
        this.uri = uri;
        this.resizeOptions = resizeOptions;
        this.listener = (d<com.facebook.imagepipeline.h.e>) listener;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public void attach(final ImageView view) {
        if (uri == null) {
            return;
        }
        g.getInstance().load(view.getContext(), uri, resizeOptions, new g.Callback() {
            @Override
            public void onLoaded(final Bitmap bitmap) {
                if (view instanceof SimpleDraweeView) {
                    ((SimpleDraweeView) view).showLoadedImage(a_2.this, bitmap);
                } else {
                    view.setImageBitmap(bitmap);
                }
                if (listener != null) {
                    listener.onFinalImageSet(id, new com.facebook.imagepipeline.h.e() {
                        @Override
                        public int getWidth() {
                            return bitmap.getWidth();
                        }

                        @Override
                        public int getHeight() {
                            return bitmap.getHeight();
                        }
                    }, null);
                }
            }

            @Override
            public void onFailed(Throwable t) {
                if (listener != null) {
                    listener.onFailure(id, t);
                }
            }
        });
    }
}
