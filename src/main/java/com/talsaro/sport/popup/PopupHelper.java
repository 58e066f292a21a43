/*
 * Wraps one PopupWindow configured from the Builder's fields. Dimming is a change to the host
 * activity's window alpha. Both show methods lower it before showing, and the dismiss listener
 * restores it. Because of that listener, the window comes back to full opacity however the popup
 * closes.
 */
package com.talsaro.sport.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A PopupWindow set up through a Builder. With the background enabled, the activity behind is
 * dimmed while the popup shows.
 */
public class PopupHelper {

    /**
     * The activity window's alpha while the popup shows; 1f restores it.
     */
    private static final float DIM_ALPHA = 0.7f;

    /**
     * Used only for dimming, which is skipped when this is not an Activity.
     */
    private final Context context;
    private final PopupWindow popupWindow;
    private final boolean backgroundEnabled;

    private PopupHelper(Builder builder) {
        context = builder.context;
        backgroundEnabled = builder.backgroundEnabled;
        popupWindow = new PopupWindow(builder.contentView, builder.width, builder.height);
        popupWindow.setFocusable(builder.focusable);
        popupWindow.setOutsideTouchable(builder.outsideTouchable);
        // A background lets touches outside (and back) dismiss the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // -1 means no style was set, leaving PopupWindow's default animation.
        if (builder.animationStyle != -1) {
            popupWindow.setAnimationStyle(builder.animationStyle);
        }
        // Runs on every dismissal, whether by dismiss(), an outside touch or back, so the dim
        // never outlasts the popup.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dimBackground(1f);
            }
        });
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public PopupHelper showAsDropDown(View anchor, int xOff, int yOff) {
        // The activity is dimmed before showing. The helper is returned for chaining.
        dimBackground(DIM_ALPHA);
        popupWindow.showAsDropDown(anchor, xOff, yOff);
        return this;
    }

    public PopupHelper showAtLocation(View parent, int gravity, int x, int y) {
        dimBackground(DIM_ALPHA);
        popupWindow.showAtLocation(parent, gravity, x, y);
        return this;
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * Both conditions must hold; otherwise nothing changes. The attributes are written back with
     * setAttributes, because changing the fetched copy alone does not apply them.
     */
    private void dimBackground(float alpha) {
        if (backgroundEnabled && context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            // This alpha covers the whole activity window, not a separate scrim.
            WindowManager.LayoutParams params = window.getAttributes();
            params.alpha = alpha;
            window.setAttributes(params);
        }
    }

    /**
     * Defaults: wrap-content size, not focusable, not outside-touchable, no animation style and no
     * dimming. Each setter returns the builder, and every build() makes a new PopupWindow.
     */
    public static class Builder {
        private final Context context;
        private View contentView;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private boolean focusable;
        private boolean outsideTouchable;
        private boolean backgroundEnabled;
        private int animationStyle = -1;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View view) {
            contentView = view;
            return this;
        }

        /**
         * An alias of setContentView.
         */
        public Builder setView(View view) {
            return setContentView(view);
        }

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setFocusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public Builder setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        public Builder setAnimationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        /** Dims the activity behind the popup while it shows. */
        public Builder setBackgroundEnabled(boolean enabled) {
            backgroundEnabled = enabled;
            return this;
        }

        public PopupHelper build() {
            return new PopupHelper(this);
        }

        /**
         * An alias of build.
         */
        public PopupHelper create() {
            return build();
        }
    }
}
