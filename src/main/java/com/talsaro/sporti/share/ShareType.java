/*
 * Channels for ShareTarget; shareTo skips its c.a check only for system.
 */
package com.talsaro.sporti.share;

public enum ShareType {
    whatsapp,
    instagram,
    messenger,
    line,
    system,
    more
}
