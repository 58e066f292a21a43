// Stand-in for Fresco's GenericDraweeHierarchy (com.facebook.drawee.generic): the look of a
// SimpleDraweeView (scale type, placeholder, rounding), applied to the view it belongs to.
package com.facebook.drawee.generic;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;

/**
 * Settings made before attach are only stored and take effect when a view attaches; after that,
 * each setter applies at once. Rounding is only a clip of the view's outline to an oval or a
 * rounded rectangle, and with no rounding params clipping is switched off. The placeholder
 * replaces the image only while the loaded image is not shown.
 */
public class GenericDraweeHierarchy {
    private ImageView view;
    private ScalingUtils.ScaleType scaleType = ScalingUtils.ScaleType.CENTER_CROP;
    private int placeholderResId;
    private RoundingParams roundingParams;
    private boolean actualImageShown;

    /** Called by the view that shows this hierarchy. */
    public void attach(ImageView view) {
        this.view = view;
        apply();
        showPlaceholder();
    }

    /** Called by the view: true once the loaded image (not the placeholder) is shown. */
    public void setActualImageShown(boolean shown) {
        this.actualImageShown = shown;
    }

    public boolean isActualImageShown() {
        return actualImageShown;
    }

    /** Shows the placeholder unless the loaded image is shown; with none, shows nothing. */
    public void showPlaceholder() {
        if (view == null || actualImageShown) {
            return;
        }
        if (placeholderResId != 0) {
            view.setImageResource(placeholderResId);
        } else {
            view.setImageDrawable(null);
        }
    }

    public int getPlaceholderImage() {
        return placeholderResId;
    }

    public void setActualImageScaleType(ScalingUtils.ScaleType scaleType) {
        this.scaleType = scaleType;
        apply();
    }

    public ScalingUtils.ScaleType getActualImageScaleType() {
        return scaleType;
    }

    public void setPlaceholderImage(int resId) {
        this.placeholderResId = resId;
        showPlaceholder();
    }

    public void setRoundingParams(RoundingParams params) {
        this.roundingParams = params;
        apply();
    }

    public RoundingParams getRoundingParams() {
        return roundingParams;
    }

    private void apply() {
        if (view == null) {
            return;
        }
        view.setScaleType(scaleType.toImageViewScaleType());
        final RoundingParams params = roundingParams;
        if (params == null) {
            view.setClipToOutline(false);
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                if (params.roundAsCircle) {
                    outline.setOval(0, 0, v.getWidth(), v.getHeight());
                } else {
                    outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), params.cornersRadius);
                }
            }
        });
        view.setClipToOutline(true);
    }
}
