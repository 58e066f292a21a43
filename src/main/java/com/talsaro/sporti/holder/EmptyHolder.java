/*
 * Declares a class with no fields or methods of its own.
 */
package com.talsaro.sporti.holder;

public class EmptyHolder {
}
