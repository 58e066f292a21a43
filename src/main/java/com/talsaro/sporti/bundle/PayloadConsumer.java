/*
 * Callback that receives one Payload of type T through accept.
 */
package com.talsaro.sporti.bundle;

public interface PayloadConsumer<T extends Payload> {
    void accept(T payload);
}
