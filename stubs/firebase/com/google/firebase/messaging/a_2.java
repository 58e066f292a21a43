// Stand-in for Firebase Cloud Messaging's entry point under its obfuscated name
// (com.google.firebase.messaging.a).
package com.google.firebase.messaging;

/**
 * Forwards to FirebaseMessaging's shared instance.
 */
public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    /** getInstance */
    public static a_2 a() {
        return INSTANCE;
    }

    /** setAutoInitEnabled */
    public void a(boolean enable) {
        FirebaseMessaging.getInstance().setAutoInitEnabled(enable);
    }
}
