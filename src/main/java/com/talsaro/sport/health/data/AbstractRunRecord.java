package com.talsaro.sport.health.data;

/**
 * Declares no members; all state belongs to subclasses.
 */
public abstract class AbstractRunRecord  {
}
