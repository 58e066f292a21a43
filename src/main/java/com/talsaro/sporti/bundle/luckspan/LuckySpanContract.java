/*
 * Declares the lucky-spin presenter role and the display callbacks the presenter calls on its
 * view; the view receives its presenter through the inherited accept.
 */
package com.talsaro.sporti.bundle.luckspan;

import com.talsaro.sporti.bundle.Payload;
import com.talsaro.sporti.bundle.PayloadConsumer;

public class LuckySpanContract {

    interface LuckySpanContractPresenter extends Payload {

    }

    interface LuckySpanContractView extends PayloadConsumer<LuckySpanPresenter> {

        void showLoading();

        /**
         * Receives the spin result state.
         */
        void showIntegral(LuckySpanState state);

        void showMessage(String message);

        void showWarning(String message);

        void showError(String message);

        void showStatus(LuckySpanState state, String status);

        void hideLoading();

    }

}
