/*
 * Pairs a login video presenter role with a view role that receives its LoginVideoPresenter as a
 * payload.
 */
package com.talsaro.sporti.bundle.login;

import com.talsaro.sporti.bundle.Payload;
import com.talsaro.sporti.bundle.PayloadConsumer;

public interface LoginContract {

    interface LoginContractPresenter
        extends Payload {
    }

    interface LoginContractView
        extends PayloadConsumer<LoginVideoPresenter> {
    }

}
