// Stand-in for Fresco's SimpleDraweeView (com.facebook.drawee.view): an ImageView that shows the
// image of the URI or resource it is given, loaded by the stand-in image pipeline, with the
// scale type, placeholder and rounding of its hierarchy.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.b.a_2;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.e.g;

public class SimpleDraweeView extends ImageView {
    private com.facebook.drawee.d.a_2 hierarchy;
    private DraweeController controller;

    public SimpleDraweeView(Context context) {
        this(context, null);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sets the pipeline's context itself, so no initialize call is needed first; Fresco's
        // SimpleDraweeView fails when Fresco was not initialized.
        g.setContext(context);
        setHierarchy(new com.facebook.drawee.d.a_2());
    }

    public com.facebook.drawee.d.a_2 getHierarchy() {
        return hierarchy;
    }

    public void setHierarchy(com.facebook.drawee.d.a_2 hierarchy) {
        boolean shown = this.hierarchy == null ? getDrawable() != null : this.hierarchy.isActualImageShown();
        this.hierarchy = hierarchy;
        hierarchy.setActualImageShown(shown);
        hierarchy.attach(this);
    }

    public DraweeController getController() {
        return controller;
    }

    public void setController(DraweeController controller) {
        this.controller = controller;
        hierarchy.setActualImageShown(false);
        hierarchy.showPlaceholder();
        if (controller != null) {
            controller.attach(this);
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        setController(new a_2(uri, null, null));
    }

    public void setImageURI(String uriString) {
        setImageURI(uriString == null || uriString.length() == 0 ? null : Uri.parse(uriString));
    }

    @Override
    public void setImageResource(int resId) {
        controller = null;
        super.setImageResource(resId);
        if (hierarchy != null) {
            hierarchy.setActualImageShown(true);
        }
    }

    /** Called by a controller with the image it loaded for this view. */
    public void showLoadedImage(DraweeController from, Bitmap bitmap) {
        if (from == controller) {
            hierarchy.setActualImageShown(true);
            setImageBitmap(bitmap);
        }
    }
}
