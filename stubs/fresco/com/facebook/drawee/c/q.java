// Stand-in for Fresco's ScalingUtils under its obfuscated name (com.facebook.drawee.c.q);
// q.b_2 is ScalingUtils.ScaleType.
package com.facebook.drawee.c;

import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;

/**
 * Only FIT_CENTER and CENTER_CROP are defined here.
 */
public class q {
    public static class b_2 extends ScalingUtils.ScaleType {
        /** FIT_CENTER */
        public static final b_2 f_3 = new b_2(ImageView.ScaleType.FIT_CENTER);
        /** CENTER_CROP */
        public static final b_2 g_3 = new b_2(ImageView.ScaleType.CENTER_CROP);

        b_2(ImageView.ScaleType imageViewType) {
            super(imageViewType);
        }
    }
}
