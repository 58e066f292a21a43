/*
 * Runs a three-phase withdrawal setup: phone entry, wallet account entry and a completion page.
 * The phases are fragments held in one list and shown one at a time in a single container.
 * onCreate builds the list, reads the starting phase from the "index_type" extra and adds that
 * fragment. The nav bar's right button calls goNext, and the left button and the back key call
 * goPrevious. goNext validates the current phase before stepping forward, and in the wallet phase
 * it sends the account with the phone read from the phone fragment.
 */
package com.talsaro.sporti.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks.NetCallback;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.fragment.WithdrawComplete;
import com.talsaro.sporti.fragment.WithdrawPhoneFragment;
import com.talsaro.sporti.fragment.WithdrawWalletFragment;
import com.talsaro.sporti.manager.WalletApi;

import java.util.ArrayList;
import java.util.List;

public class ActivityWithdraw extends ActivitySportBase {
    private TextView nextButton;
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Phase constants double as indexes into fragments, which initFragments fills in the same
     * order.
     */
    private final int PHASE_PHONE = 0;
    private final int PHASE_WALLET = 1;
    private final int PHASE_COMPLETE = 2;
    private int currentIndex;
    /**
     * Starting phase; any value other than 0 to 2 makes fragments.get throw in onCreate.
     */
    private int initialIndex;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_phone);
        nextButton = navigationBar().getCompleteView();
        // The list must be filled before the initial index is used to pick a fragment, and
        // nextButton must be set before updateButtonText runs.
        initFragments();
        readIndexType();
        currentIndex = initialIndex;
        addFragment(fragments.get(currentIndex));
        updateButtonText();
        updateTitle();
    }

    @Override
    public void onNavRightBnClicked() {
        goNext();
    }


    @Override
    public void onNavLeftBnClicked() {
        goPrevious();
    }

    /**
     * Back is routed to goPrevious instead of super, so the key never pops the fragment back
     * stack; phase changes come only from goPrevious and goNext.
     */
    @Override
    public void onBackPressed() {
        onNavLeftBnClicked();
    }

    private void readIndexType() {
        initialIndex = getIntent().getIntExtra("index_type", 0);
    }

    private void initFragments() {
        fragments.add(PHASE_PHONE,new WithdrawPhoneFragment());
        fragments.add(PHASE_WALLET,new WithdrawWalletFragment());
        fragments.add(PHASE_COMPLETE, new WithdrawComplete());
    }

    /**
     * Phone and wallet share one label, and the completion phase has its own.
     */
    private void updateButtonText() {
        switch(currentIndex){
            case PHASE_PHONE:
            case PHASE_WALLET:
                nextButton.setText(getString(R.string.string_511));
                break;
            case PHASE_COMPLETE:
                nextButton.setText(getString(R.string.string_162));
            default:;
        }
    }

    private void updateTitle() {
        switch(currentIndex){
            case PHASE_PHONE:
                setTitle(getString(R.string.string_326));
                break;
            case PHASE_WALLET:
                setTitle(getString(R.string.string_165));
                break;
            case PHASE_COMPLETE:
                setTitle(getString(R.string.string_48));
                break;
            default:;
        }
    }

    private void goPrevious() {
        // From the phone or completion page, back closes the screen; from wallet it steps back to
        // phone.
        if(currentIndex == PHASE_COMPLETE || currentIndex == PHASE_PHONE){
            finish();
            return;
        }
        currentIndex--;
        if(currentIndex < 0){
            finish();
            return;
        }
        replaceFragment(fragments.get(currentIndex));
        updateButtonText();
        updateTitle();

    }

    private void goNext() {
        boolean hasError = false;
        switch (currentIndex){
            case PHASE_PHONE:
                // The two checks have opposite senses: isPhoneEmpty returns true on error and
                // validateWallet returns true on success, hence the negation below.
                hasError = isPhoneEmpty();
                break;

            case PHASE_WALLET:
                hasError = !validateWallet();
                break;
            
            case PHASE_COMPLETE:
                finish();
                return;
            default:;
        }
        if(hasError){
            return;
        }

        // From phone, a non-empty number moves to wallet. From wallet, once the request is sent,
        // it moves straight to the completion page without waiting for the server's answer.
        currentIndex++;
        if(currentIndex<0||currentIndex>2){
            return;
        }
        replaceFragment(fragments.get(currentIndex));
        updateButtonText();
        updateTitle();
    }

    private boolean isPhoneEmpty() {
        WithdrawPhoneFragment currentFrag = (WithdrawPhoneFragment) fragments.get(PHASE_PHONE);
        String phone = currentFrag.getPhone();
        if(TextUtils.isEmpty(phone)) {
            ToastUtils.showShortToast(AppContext.getContext(), getString(R.string.string_326));
            return true;
        }else{
            return false;
        }
    }

    // Returns true once the withdraw account request has been sent.
    private boolean validateWallet() {
        WithdrawPhoneFragment phoneFrag = (WithdrawPhoneFragment) fragments.get(PHASE_PHONE);
        WithdrawWalletFragment walletFragment = (WithdrawWalletFragment) fragments.get(PHASE_WALLET);
        phoneFrag.getPhone();
        String account = walletFragment.getAccount();
        String confirm = walletFragment.getConfirmAccount();
        if(TextUtils.isEmpty(account) || TextUtils.isEmpty(confirm)){
            ToastUtils.showShortToast(AppContext.getContext(), getString(R.string.string_165));
            return false;
        }
        // Account and confirmation are compared ignoring case; a mismatch shows the fragment's
        // tips and keeps the current phase.
        if (!account.equalsIgnoreCase(confirm)) {
            walletFragment.showTips();
            return false;
        }else{
            WalletApi.setWithdrawAccount(walletFragment.getWalletType(), account, phoneFrag.getPhone(), new NetCallback() {
                @Override
                public void onNetFinished(ApiResult result) {
                    // By the time this runs, goNext has normally advanced currentIndex, so the
                    // fragment for the current phase is put in again and the button text
                    // refreshed; the title is not updated here.
                    if(result.isSuccess()){
                        replaceFragment(fragments.get(currentIndex));
                        updateButtonText();
                    }else{
                        ToastUtils.showShortToast(AppContext.getContext(), result.getMessage());
                    }
                }
            });
        }
        return true;
    }

    /**
     * Used only for the first fragment, while later moves use replaceFragment; both put their
     * transaction on the back stack.
     */
    private void addFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.withdraw_container,fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.withdraw_container,fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
