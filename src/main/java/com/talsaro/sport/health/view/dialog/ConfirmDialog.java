/*
 * A themed Dialog with a title, a message, left and right text buttons and extra views, all from
 * one layout. show sizes the window to nine tenths of the screen width, and onCreate, which
 * Android runs on the first show, gives the button row that same width. The view fields are set
 * only in onCreate, so the hide and show helpers must be called after show. A button click
 * notifies the LeftRightClickListener, if set, and then dismisses.
 */
package com.talsaro.sport.health.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsaro.sport.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private Context context = null;
    private LeftRightClickListener listener = null;
    private TextView titleView = null;
    private TextView messageView = null;
    private TextView leftButton = null;
    private TextView rightButton = null;
    private ImageView image;
    private LinearLayout buttonLayout;
    private CheckBox checkBox;
    private LinearLayout checkBoxLayout, adBannerLayout;
    private int dialogWidth;

    public ConfirmDialog(Context context) {
        super(context, R.style.sports_dialog_theme);
        this.context = context;
    }

    public void setClickListener(LeftRightClickListener clickListener) {
        this.listener = clickListener;
    }

    public void hideLeftButton() {
        leftButton.setVisibility(View.GONE);
    }

    public void hideRightButton() {
        rightButton.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout_container);
        titleView = (TextView) findViewById(R.id.dialog_title);
        messageView = (TextView) findViewById(R.id.dialog_msg);
        leftButton = (TextView) findViewById(R.id.dialog_left_but);
        rightButton = (TextView) findViewById(R.id.dialog_right_but);
        image = (ImageView) findViewById(R.id.dialog_image);
        buttonLayout = (LinearLayout) findViewById(R.id.llt_but_layout);
        adBannerLayout = (LinearLayout) findViewById(R.id.ad_banner_llt);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        checkBoxLayout = (LinearLayout) findViewById(R.id.dialog_checkbox_layout);
        checkBox = (CheckBox) findViewById(R.id.dialog_checkbox);
        // dialogWidth is already set here, because show computes it before super.show triggers
        // onCreate.
        LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) buttonLayout.getLayoutParams();
        para.width = dialogWidth;
        buttonLayout.setLayoutParams(para);
    }

    public void hideTitle() {
        titleView.setVisibility(View.GONE);
    }

    public void showTitle(String title) {
        titleView.setVisibility(View.VISIBLE);
        // An empty title makes the title visible but keeps its current text.
        if (title.length() > 0)
            titleView.setText(title);
    }

    public void setMessage(String message) {
        // An empty message keeps the current text; the null check covers calls made before
        // onCreate.
        if ((message.length() > 0) && (messageView != null)) {
            messageView.setText(message);
        }
    }

    public void showLeftButton(String title) {
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setText(title);
    }

    public void showRightButton(String title) {
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(title);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void show() {
        // Any exception while sizing or showing is printed and swallowed, so it does not reach the
        // caller.
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display d = wm.getDefaultDisplay();
            WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
            // The int product comes before the float division, and the cast truncates. A
            // 1080-pixel display gives 9720 / 10.0 = 972.
            dialogWidth = (int) (d.getWidth() * 9 / 10.0F);
            p.width = (int) (d.getWidth() * 9 / 10.0F);    //宽度设置为屏幕宽度0.9
            getWindow().setAttributes(p);
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {

        // The listener runs before dismiss, while the dialog is still showing.
        switch (view.getId()) {
            case R.id.dialog_left_but:
                if (listener != null) {
                    listener.onLeftClick();
                }
                dismiss();
                break;
            case R.id.dialog_right_but:
                if (listener != null) {
                    listener.onRightClick();
                }
                dismiss();
                break;
        }
    }
}
