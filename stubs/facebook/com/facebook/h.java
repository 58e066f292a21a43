// Stand-in for the Facebook SDK's FacebookCallback under its obfuscated name (com.facebook.h):
// a(result) success, a() cancel, a(j) error.
package com.facebook;

/**
 * The three outcomes are told apart by overload.
 */
public interface h<RESULT> {
    void a(RESULT result);

    void a();

    void a(j error);
}
