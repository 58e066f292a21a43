/*
 * A serializable factory contract: createView builds a view of type T, and bindView fills it from
 * an arbitrary path object.
 */
package com.talsaro.sporti.fitness.widget.banner.bannerloader;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

public interface ViewFactory<T extends View> extends Serializable {

    T createView(Context context);

    void bindView(Context context, Object path, T view);
}
