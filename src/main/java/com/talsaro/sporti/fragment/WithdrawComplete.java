/*
 * Inflates the static completion layout for a withdrawal and holds its root view; it has no other
 * logic.
 */
package com.talsaro.sporti.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.talsaro.sporti.R;

public class WithdrawComplete extends Fragment {

    private View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_withdraw_complete, container, false);
        return rootView;
    }
}
