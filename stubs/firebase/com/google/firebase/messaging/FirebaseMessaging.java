// Stand-in for Firebase Cloud Messaging's entry point (com.google.firebase.messaging): no push
// service here; the auto-init switch is only kept.
package com.google.firebase.messaging;

/**
 * The auto-init flag is stored but never read.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private boolean autoInitEnabled;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void setAutoInitEnabled(boolean enable) {
        autoInitEnabled = enable;
    }

}
