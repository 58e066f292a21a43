/*
 * Adapts the view factory contract to ImageView. createView delegates to createImageView, which
 * subclasses may override, and the View-typed bindView forwards to the abstract ImageView
 * overload.
 */
package com.talsaro.sporti.fitness.widget.banner.bannerloader;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public abstract class BaseImageViewFactory implements ViewFactory {

    @Override
    public View createView(Context context) {
        return createImageView(context);
    }

    public ImageView createImageView(Context context) {
        final ImageView imageView = new ImageView(context);
        return imageView;
    }

    @Override
    public void bindView(Context context, Object path, View view) {
        // The cast throws ClassCastException if the view is not an ImageView.
        bindView(context, path, (ImageView) view);
    }

    public abstract void bindView(Context context, Object path, ImageView imageView);
}
