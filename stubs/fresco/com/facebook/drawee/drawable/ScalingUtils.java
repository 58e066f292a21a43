// Stand-in for Fresco's ScalingUtils (com.facebook.drawee.drawable): how an image is fitted into
// its view. Each scale type maps onto the platform ImageView's own.
package com.facebook.drawee.drawable;

import android.widget.ImageView;

/**
 * Only FIT_XY, FIT_CENTER and CENTER_CROP are defined, unlike Fresco's larger set.
 */
public class ScalingUtils {
    public static class ScaleType {
        public static final ScaleType FIT_XY = new ScaleType(ImageView.ScaleType.FIT_XY);
        public static final ScaleType FIT_CENTER = new ScaleType(ImageView.ScaleType.FIT_CENTER);
        public static final ScaleType CENTER_CROP = new ScaleType(ImageView.ScaleType.CENTER_CROP);
        /** FIT_XY (obfuscated name) */
        public static final ScaleType a = FIT_XY;

        private final ImageView.ScaleType imageViewType;

        protected ScaleType(ImageView.ScaleType imageViewType) {
            this.imageViewType = imageViewType;
        }

        public ImageView.ScaleType toImageViewScaleType() {
            return imageViewType;
        }
    }
}
