// Stand-in for Fresco's GenericDraweeHierarchy under its obfuscated name
// (com.facebook.drawee.d.a).
package com.facebook.drawee.d;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;

/**
 * Forwards to GenericDraweeHierarchy's setters.
 */
public class a_2 extends GenericDraweeHierarchy {
    /** setActualImageScaleType */
    public void a(ScalingUtils.ScaleType scaleType) {
        setActualImageScaleType(scaleType);
    }

    /** setPlaceholderImage */
    public void a(int resId) {
        setPlaceholderImage(resId);
    }

    /** setRoundingParams */
    public void a(RoundingParams params) {
        setRoundingParams(params);
    }
}
