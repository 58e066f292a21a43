/*
 * Abstract base type with no members, so it requires nothing of subclasses.
 */
package com.talsaro.ad.base;

public abstract class AdBase {
}
