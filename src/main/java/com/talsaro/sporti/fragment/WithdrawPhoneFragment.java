/*
 * Holds the phone-number input for a withdrawal and lets the host read its text through getPhone.
 */
package com.talsaro.sporti.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.talsaro.sporti.R;

public class WithdrawPhoneFragment extends Fragment {

    private EditText phoneInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_withdraw_phone, container, false);
        phoneInput = view.findViewById(R.id.withdraw_phone);
        return view;
    }

    /**
     * Returns the current text, or null when the input has no Editable. It must be called after
     * onCreateView, since phoneInput is set only there.
     */
    public String getPhone() {
        Editable editable = phoneInput.getText();
        if (editable != null) {
            return editable.toString();
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
