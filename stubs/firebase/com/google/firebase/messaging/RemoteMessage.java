// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase.messaging): a push
// message and its data.
package com.google.firebase.messaging;

import java.util.Map;

/**
 * Keeps the given map itself, not a copy.
 */
public final class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    /** getData (null when the message carries none) */
    public Map<String, String> a() {
        return data == null || data.isEmpty() ? null : data;
    }
}
