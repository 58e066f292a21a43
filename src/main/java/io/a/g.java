/*
 * Single-method interface that takes an f_2 of T or a supertype.
 */
package io.a;

public interface g<T> {

    void a(f_2<? super T> observer);
}
