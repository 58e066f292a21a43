/*
 * Declares a class with no fields or methods.
 */
package com.talsaro.sport.health.base.entity.holder;

public class EmptyHolder {
}
