// Stand-in for Firebase's FirebaseInstanceId (com.google.firebase.iid): there is no push service
// here, so there is no token (null).
package com.google.firebase.iid;

/**
 * getInstance and a() return the same instance.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** getInstance */
    public static FirebaseInstanceId a() {
        return INSTANCE;
    }

    /** getToken */
    public String e() {
        return null;
    }
}
