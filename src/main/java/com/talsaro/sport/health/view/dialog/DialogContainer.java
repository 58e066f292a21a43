/*
 * Shows a content view as an in-window dialog by adding a full-screen shaded FrameLayout to the
 * activity's decor view, and removes it again on dismiss. The container carries the id dlg_base
 * and a tag pointing to itself, so show can find an attached container and remove it first; show
 * therefore leaves at most one attached per window. The showing flag makes show and dismiss
 * idempotent. dismiss runs onAnimationEnd directly, which detaches the container and notifies the
 * DismissListener. Outside touches and the back key dismiss only while cancelable.
 */
package com.talsaro.sport.health.view.dialog;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.talsaro.sport.R;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.log.LogHelper;

public class DialogContainer implements View.OnKeyListener, Animation.AnimationListener {
    public interface DismissListener {
        public void onDismiss(DialogContainer dialog);
    }

    public interface OutsideClickListener {
        public void onOutsideClick(DialogContainer dialog);
    }

    private FrameLayout container;
    private View contentView;

    private boolean showing = false;
    private boolean cancelable = true;
    private boolean touchOutsideEnabled = false;

    private ActivitySportBase activity;
    private DismissListener dismissListener;
    private OutsideClickListener outsideClickListener;

    public void setAnimations(int enterAnim, int exitAnim) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ((FrameLayout) activity.getWindow().getDecorView()).removeView(container);
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }


    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Detaches without clearing showing or calling the DismissListener; failures are logged rather
     * than thrown.
     */
    public synchronized void removeFromWindow() {
        try {
            contentView.clearAnimation();
            container.clearAnimation();
            FrameLayout activityRoot = (FrameLayout) activity.getWindow().getDecorView();
            activityRoot.removeView(container);
        }catch (Exception e){
            LogHelper.error("removeView", e.getMessage() == null ? " null " : e.getMessage());
        }
    }

    public void dismissIfCancelable() {
        if (cancelable) {
            dismiss();
        }
    }

    /**
     * Returns the decor view's tag cast to DialogContainer, or null when there is no decor view.
     */
    public static DialogContainer from(ActivitySportBase activity) {
        View decorView = activity.getWindow().getDecorView();
        return decorView == null ? null : (DialogContainer) decorView.getTag();
    }

    public DialogContainer(ActivitySportBase activity) {
        this.activity = activity;
        container = new FrameLayout(activity);
        container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        container.setBackgroundColor(activity.getResources().getColor(R.color.dlg_shadow_color));
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Event coordinates and the content's bounds are both relative to the
                        // container. The strict comparisons count the content's edges as outside.
                        if (contentView.getTop() < event.getY() &&
                                contentView.getBottom() > event.getY() &&
                                contentView.getLeft() < event.getX() &&
                                contentView.getRight() > event.getX()) {
                            break;
                        } else if (cancelable && touchOutsideEnabled) {
                            dismiss();
                            if (outsideClickListener != null) {
                                outsideClickListener.onOutsideClick(DialogContainer.this);
                            }
                        }
                        break;
                }
                // Every touch is consumed, so nothing reaches the views under the shade.
                return true;
            }
        });
        container.setId(R.id.dlg_base);
        container.setTag(this);
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * The content spans the full width, wraps its height and is placed by gravity. Each call adds
     * another child without removing earlier ones.
     */
    public void setContent(View contentView, int gravity) {
        this.contentView = contentView;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = gravity;
        container.addView(contentView, params);
    }

    public synchronized void show() {
        if (showing) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        // An attached container is removed without its dismiss callbacks, so its own showing flag
        // stays set.
        View baseLayout = decorView.findViewById(R.id.dlg_base);
        if (baseLayout != null) {
            ((DialogContainer) baseLayout.getTag()).removeFromWindow();
        }
        showing = true;
        FrameLayout activityRoot = (FrameLayout) activity.getWindow().getDecorView();
        activityRoot.addView(container);
        container.setOnKeyListener(this);
    }

    public void dismiss() {
        if (!showing) {
            return;
        }

        showing = false;
        onAnimationEnd(null);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Back-key releases are consumed even when not cancelable; other keys pass through.
        if ((KeyEvent.ACTION_UP == event.getAction()) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (cancelable) {
                dismiss();
            }
            return true;
        }
        return false;
    }
}
