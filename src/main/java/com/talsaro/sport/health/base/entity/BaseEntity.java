/*
 * Abstract base for entities that expose a string identifier through getId.
 */
package com.talsaro.sport.health.base.entity;

public abstract class BaseEntity {

    public abstract String getId();
}
