// Stand-in for Fresco's DraweeController (com.facebook.drawee.interfaces): what a
// SimpleDraweeView shows, loaded by the image pipeline when set on the view.
package com.facebook.drawee.interfaces;

import android.widget.ImageView;

public interface DraweeController {
    /** Loads this controller's image into the view. */
    void attach(ImageView view);
}
