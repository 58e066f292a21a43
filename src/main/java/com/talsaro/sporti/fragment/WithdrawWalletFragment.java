/*
 * Collects e-wallet withdrawal details: a wallet type that toggles between "ovo" and "gopay", an
 * account field and a confirm-account field. Every view build resets the type to ovo with its
 * labels, and tapping the type text switches both labels and the type. The host reads the type and
 * both account texts through getters, and calls showTips to reveal the tips text. Any later edit
 * in either field hides it again.
 */
package com.talsaro.sporti.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talsaro.sporti.R;

public class WithdrawWalletFragment extends Fragment {

    private EditText accountInput;
    private EditText confirmInput;
    private TextView walletTypeText;
    private TextView nameText;
    private TextView tipsText;
    private String walletType;
    private final String OVO_TYPE = "ovo";
    private final String GOPAY_TYPE = "gopay";
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_withdraw_wallet, container, false);
        nameText = rootView.findViewById(R.id.withdraw_wallet_name);
        accountInput = rootView.findViewById(R.id.withdraw_account);
        confirmInput = rootView.findViewById(R.id.withdraw_account_confirm);
        walletTypeText = rootView.findViewById(R.id.withdraw_wallet_type);
        tipsText = rootView.findViewById(R.id.account_tips);
        tipsText.setVisibility(View.GONE);
        // Each view build resets to ovo, so a type chosen before the view was recreated is not
        // kept.
        walletType = OVO_TYPE;
        nameText.setText(getString(R.string.string_171));
        walletTypeText.setText(getString(R.string.string_39));
        // typeClickListener and accountWatcher are field initializers, so they already exist when
        // they are attached here during onCreateView.
        walletTypeText.setOnClickListener(typeClickListener);
        accountInput.addTextChangedListener(accountWatcher);
        // Both fields share one watcher, so editing either field hides the tips text.
        confirmInput.addTextChangedListener(accountWatcher);
        return rootView;
    }

    private View.OnClickListener typeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.withdraw_wallet_type) {
                // Only the exact OVO_TYPE value, ignoring case, moves to gopay. Any other value
                // resets to ovo, so two taps return to the start.
                if (walletType.equalsIgnoreCase(OVO_TYPE)) {
                    nameText.setText(getString(R.string.string_170));
                    walletTypeText.setText(getString(R.string.string_40));
                    walletType = GOPAY_TYPE;
                }else {
                    nameText.setText(getString(R.string.string_171));
                    walletTypeText.setText(getString(R.string.string_39));
                    walletType = OVO_TYPE;
                }
            }
        }
    };

    /**
     * Returns the account text, or null when the input has no Editable. getConfirmAccount follows
     * the same rule for the second field, and both need the view to exist.
     */
    public String getAccount() {
        Editable editable = accountInput.getText();
        String account = null;
        if (editable != null) {
            account = editable.toString();
        }
        return account;
    }

    public String getConfirmAccount() {
        Editable editable = confirmInput.getText();
        String account = null;
        if (editable != null) {
            account = editable.toString();
        }
        return account;
    }

    private TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Hiding on every edit means a tip shown by showTips lasts only until the user changes
            // either field.
            tipsText.setVisibility(View.GONE);
        }
    };

    public String getWalletType() {
        return walletType;
    }

    /**
     * tipsText is set only in onCreateView, so this must be called after the view exists.
     */
    public void showTips(){
        tipsText.setVisibility(View.VISIBLE);
    }

}
