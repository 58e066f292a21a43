/*
 * Callback interface for subscription, one success value or an error.
 */
package io.a;

public interface f_2<T>  {

    void onSubscribe(io.a.a.b_2 d);

    void onSuccess(T t);

    void onError(Throwable e);
}
