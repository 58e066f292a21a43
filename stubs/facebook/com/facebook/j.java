// Stand-in for the Facebook SDK's FacebookException under its obfuscated name (com.facebook.j).
package com.facebook;

/**
 * Carries only a message.
 */
public class j extends RuntimeException {
    public j(String message) {
        super(message);
    }
}
