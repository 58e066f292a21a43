// Stand-in for Fresco's GenericDraweeHierarchyBuilder under its obfuscated name
// (com.facebook.drawee.d.b).
package com.facebook.drawee.d;

import android.content.res.Resources;

import com.facebook.drawee.drawable.ScalingUtils;

/**
 * Resources are ignored, and the placeholder scale type becomes the actual image's scale type.
 */
public class b_2 {
    private int placeholderResId;
    private ScalingUtils.ScaleType placeholderScaleType;

    public b_2(Resources resources) {
    }

    /** setPlaceholderImage(resId, scaleType) */
    public b_2 a(int resId, ScalingUtils.ScaleType scaleType) {
        this.placeholderResId = resId;
        this.placeholderScaleType = scaleType;
        return this;
    }

    /** build */
    public a_2 t() {
        a_2 hierarchy = new a_2();
        if (placeholderScaleType != null) {
            hierarchy.setActualImageScaleType(placeholderScaleType);
        }
        hierarchy.setPlaceholderImage(placeholderResId);
        return hierarchy;
    }
}
