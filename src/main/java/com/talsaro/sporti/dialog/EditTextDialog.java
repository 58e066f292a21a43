/*
 * Shows a dialog with a title, a subtitle and one text field, and reports confirm, cancel and text
 * edits to listeners. The dialog watches the field itself and copies its content into the text
 * field on every edit, then again when confirm is tapped. Because of that, getText returns what
 * the user typed by the time onConfirm runs. Confirm and cancel dismiss before calling back, while
 * the close icon only dismisses. setConfirmEnabled lets a caller gate the confirm button.
 */
package com.talsaro.sporti.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.talsaro.sporti.R;

public class EditTextDialog extends BaseDialog implements TextWatcher, View.OnClickListener {

    private TextView titleView;
    private TextView subtitleView;
    private ConfirmListener confirmListener;
    private TextChangeListener textChangeListener;
    private CancelListener cancelListener;
    private TextView cancelView;
    private TextView confirmView;
    /**
     * Holds the last seen field content. It stays null until the first edit, the first setText
     * call or a confirm tap.
     */
    private String text;
    private EditText editText;

    public EditTextDialog(Context context) {
        this(context, 0);
    }

    public EditTextDialog(Context context, int theme) {
        super(context, theme);

        initViews();
    }

    private void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_text);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.transparent);
        }

        titleView = (TextView) findViewById(R.id.confirm_info_tv);
        subtitleView = (TextView) findViewById(R.id.confirm_info_subtitle);
        editText = (EditText) findViewById(R.id.confirm_editText);
        editText.addTextChangedListener(this);
        findViewById(R.id.dialog_close_btn).setOnClickListener(this);

        confirmView = (TextView) findViewById(R.id.confirm_btn);
        confirmView.setOnClickListener(this);

        cancelView = (TextView) findViewById(R.id.cancel_btn);
        cancelView.setOnClickListener(this);
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setTextChangeListener(TextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    public void setTitleText(String info) {
        titleView.setText(info);
    }

    public void setSubtitle(String info) {
        subtitleView.setText(info);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_close_btn:
                dismissDialog();
                break;
            case R.id.confirm_btn:
                // Re-reading the field here keeps text current at confirm time, before the dialog
                // is dismissed and the listener is called.
                text = editText.getText().toString();
                confirm();
                break;
            case R.id.cancel_btn:
                dismissDialog();
                if (cancelListener != null) cancelListener.onCancel();
                break;
        }
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface TextChangeListener {
        void onChanged();
    }

    public interface CancelListener {
        void onCancel();
    }


    public void hideCancelButton() {
        if (cancelView != null) {
            cancelView.setVisibility(View.GONE);
        }
    }

    private void confirm() {
        dismiss();
        if (confirmListener != null) confirmListener.onConfirm();
    }

    private void dismissDialog() {
        dismiss();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        text = editable.toString();
        // The text change listener must be set before any edit, including one made through
        // setText, because every change calls it.
        textChangeListener.onChanged();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        editText.setText(text);
        // text must be non-null. The cursor is placed after its last character, so "abcd" puts it
        // at position 4.
        editText.setSelection(text.length());
    }

    public void setConfirmEnabled(boolean enabled) {
        // Besides enabling the button, the background drawable's level is set to 1 or 0. A
        // level-aware drawable can use that level to draw the two states.
        confirmView.setEnabled(enabled);
        if (enabled) {
            confirmView.getBackground().setLevel(1);
        } else {
            confirmView.getBackground().setLevel(0);

        }
    }
}
